/*
 * Callbacks for a RecyclerView item moved onto another item, or for an item swiped at a position.
 */
package com.minoto.uilib.widget;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchCallback {
  boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

  void onItemSwiped(int position);
}
