package com.minoto.uilib.widget;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchCallback {
  /**
   * Both arguments are view holders, not integer positions.
   */
  boolean onItemMove(RecyclerView.ViewHolder fromPosition, RecyclerView.ViewHolder toPosition);

  void onItemSwiped(int position);
}
