/*
 * Frame layout that reports left and right swipes to a SwipeTouchListener by comparing the down
 * point with the up or cancel point. It can also swallow every touch before its children see it.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeLayout extends ZnoFrameLayout {
    private float downX, downY;
    private boolean touchEnabled;
    private SwipeTouchListener swipeListener;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float upX = ev.getX();
                float upY = ev.getY();

                if (swipeListener != null) {
                    // The listener computes the direction code; 2 calls onSwipeLeft, 4 calls
                    // onSwipeRight, and any other value does nothing.
                    int direction = swipeListener.getSwipeDirection(downX, downY, upX, upY);

                    switch (direction) {
                        case 2:
                            swipeListener.onSwipeLeft();
                            break;
                        case 4:
                            swipeListener.onSwipeRight();
                            break;
                    }
                }
                break;
        }

        // With touchEnabled true the event is consumed here and super is skipped, so children get
        // nothing; swipe detection above runs in both cases.
        return touchEnabled || super.dispatchTouchEvent(ev);
    }

    public void setSwipeListener(SwipeTouchListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }
}
