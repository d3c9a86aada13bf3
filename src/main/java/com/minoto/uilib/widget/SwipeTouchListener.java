/*
 * Passes each touch event to a GestureDetector and turns a down into onTouchDown and a fling into
 * one of four direction hooks, which are empty here for a subclass to override. onTouch returns
 * false, so this listener never reports the touch as consumed.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

  private final GestureDetector gestureDetector;

  public SwipeTouchListener(Context c) {
    gestureDetector = new GestureDetector(c, new SwipeGestureListener());
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    gestureDetector.onTouchEvent(event);
    return false;
  }

  private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
      onTouchDown();
      return true;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

      // Either fling event may be null, and the fling is then left unhandled.
      if (e1 != null && e2 != null) {
        switch (getSwipeDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY())) {
          case 1:
            onSwipeUp();
            return true;
          case 2:
            onSwipeLeft();
            return true;
          case 3:
            onSwipeDown();
            return true;
          case 4:
            onSwipeRight();
            return true;
        }
        return false;
      }

      return false;

    }
  }

  public int getSwipeDirection(float x1, float y1, float x2, float y2) {
    // y is taken as y1 - y2 because screen y grows downward, so 0 degrees is right, 90 is up, plus
    // or minus 180 is left and -90 is down. A move from (0, 0) to (10, -10) gives 45 degrees,
    // which counts as right, since up needs more than 45.
    Double d = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
    if (d > 45 && d <= 135) {
      return 1; // up
    } else if (d >= 135 && d <= 180 || d < -135 && d >= -180) {
      return 2; // left
    } else if (d < -45 && d >= -135) {
      return 3; // down
    } else if (d > -45 && d <= 45) {
      return 4; // right
    }
    return 0; // default
  }

  public void onSwipeRight() {
  }

  public void onSwipeLeft() {
  }

  public void onSwipeUp() {
  }

  public void onSwipeDown() {
  }

  public void onTouchDown() {

  }
}
