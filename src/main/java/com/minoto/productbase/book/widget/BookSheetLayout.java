/*
 * Treats the left and right halves of the layout as two switch zones for an open flag. A touch
 * that starts on the half not matching the current state flips the flag, tells the
 * SheetStateListener and is swallowed, while any other touch reaches the children as usual.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class BookSheetLayout extends FrameLayout {
    private SheetStateListener listener;
    /**
     * Starts true. A touch on the left half stands for open and one on the right half for closed.
     */
    private boolean open;

    public BookSheetLayout(Context context) {
        super(context);
        initState(context);
    }

    public BookSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState(context);
    }

    public BookSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState(context);
    }

    private void initState(Context context) {
        open = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {

            // Integer division sets the split: for width 301 it falls at 150, so x 149.9 counts as
            // left and x 150 as right. Only ACTION_DOWN is checked, and a consumed down never
            // reaches the children.
            boolean onLeftSide = event.getX() < getWidth() / 2;

            // A touch on the inactive half switches the state and consumes the event.
            if (onLeftSide && !open) {
                open = true;
                listener.onSheetStateChanged(true);
                return true;
            } else if (!onLeftSide && open) {
                open = false;
                listener.onSheetStateChanged(false);
                return true;
            }
        }

        // Without a listener no switching happens, and every touch passes through to the children.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Changes the flag without calling the listener.
     */
    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setSheetStateListener(SheetStateListener listener) {
        this.listener = listener;
    }

    public interface SheetStateListener {
        void onSheetStateChanged(boolean open);
    }
}
