package com.minoto.uilib.widget;

/**
 * One callback when a swipe opens, one when it closes.
 */
public interface SwipeStateListener {
  void onSwipeOpen();

  void onSwipeClose();
}
