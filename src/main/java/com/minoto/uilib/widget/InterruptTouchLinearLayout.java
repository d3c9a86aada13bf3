/*
 * Linear layout that can block touches to its children: setInterruptTouch(true) makes
 * onInterceptTouchEvent return true so this layout takes the events, while false leaves the
 * decision to the superclass.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterruptTouchLinearLayout extends ZnoLinearLayout {
    private boolean interruptTouch;

    public InterruptTouchLinearLayout(Context context) {
        super(context);
    };

    public InterruptTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    };

    public InterruptTouchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is checked on each intercept call, so a change takes effect from the next
        // event.
        return interruptTouch || super.onInterceptTouchEvent(ev);
    }

    public void setInterruptTouch(boolean interruptTouch) {
        this.interruptTouch = interruptTouch;
    }
}
