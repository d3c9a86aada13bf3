/*
 * A FrameLayout that calls its own click listener on ACTION_UP only when the press lasted no
 * longer than the system long-press timeout. The duration is measured by the wall clock from the
 * last ACTION_DOWN. Every event is still passed to the children and reported as consumed.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 长按时不触发点击的容器,并消费所有触摸事件。
 */

public class GestureClickRenderer extends FrameLayout {

    private int longPressTimeout;

    private long pressTime;
    private OnClickListener clickListener;

    public GestureClickRenderer(Context context) {
        super(context);
        pressTime = 0;
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public GestureClickRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        pressTime = 0;
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public GestureClickRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pressTime = 0;
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // With a 500 ms timeout, a press from 1000 to 1400 lasts 400 ms and clicks, and
            // exactly 500 ms still clicks. Events other than ACTION_UP, such as ACTION_CANCEL,
            // never click.
            boolean longPressed = System.currentTimeMillis() - pressTime > longPressTimeout;

            if (clickListener != null && !longPressed) {
                clickListener.onClick(this);
            }
        }

        // The children's result is ignored. Returning true keeps the rest of each gesture coming
        // to this view.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is not passed to the superclass, so the view's built-in click handling
        // stays unset.
        this.clickListener = l;
    }

}
