/*
 * Drives ItemTouchHelper drags and swipes for a list whose data changes go to an ItemTouchCallback
 * adapter, while a MovePolicy decides which rows are fixed and which targets refuse a move. Drags
 * start on long press, and the allowed directions depend on the layout manager. During a swipe the
 * row fades and follows the finger. SwipeStateListener holders are told when a drag or swipe
 * starts and when the row is released.
 */
package com.minoto.book.widget;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.uilib.widget.ItemTouchCallback;
import com.minoto.uilib.widget.SwipeStateListener;

public class SimpleItemTouchCallback extends ItemTouchHelper.Callback {
    private boolean swipeEnabled;
    private ItemTouchCallback adapter;
    private MovePolicy policy;

    public SimpleItemTouchCallback(ItemTouchCallback adapter, MovePolicy policy) {
        this.adapter = adapter;
        this.policy = policy;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Fixed rows get no drag or swipe directions at all.
        if (policy.isFixed(viewHolder)) {
            return makeMovementFlags(0, 0);
        }

        // Grids drag in four directions with no swipe; other layouts drag vertically and swipe
        // toward start or end.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Only rows of the same view type may swap, and the policy can refuse a target; in either
        // refusal the adapter is not told.
        if (source.getItemViewType() != target.getItemViewType() || policy.isMoveBlocked(target)) {
            return false;
        }

        adapter.onItemMove(source, target);

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha falls linearly with swipe distance: a dX of -150 on a 300 px row gives 1 -
            // 150/300 = 0.5, reaching 0 at a full row width.
            final float alpha = 1 - (Math.abs(dX) / (float) viewHolder.itemView.getWidth());
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any active state, drag or swipe, counts as opening; the idle notice goes only to the
        // superclass.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof SwipeStateListener) {
                SwipeStateListener listener = (SwipeStateListener) viewHolder;
                listener.onSwipeOpen();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Alpha is restored here because the swipe branch of onChildDraw changed it directly.
        viewHolder.itemView.setAlpha(1);
        if (viewHolder instanceof SwipeStateListener) {
            SwipeStateListener listener = (SwipeStateListener) viewHolder;
            listener.onSwipeClose();
        }
    }

    public interface MovePolicy {
        boolean isFixed(RecyclerView.ViewHolder viewHolder);

        boolean isMoveBlocked(RecyclerView.ViewHolder target);
    }
}
