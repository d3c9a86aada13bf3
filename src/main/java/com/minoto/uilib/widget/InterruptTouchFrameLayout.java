/*
 * Frame layout that intercepts every touch from its children while interruptTouch is true, and
 * otherwise leaves interception to its superclass; interruptTouch starts false.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterruptTouchFrameLayout extends ZnoFrameLayout {

    private boolean interruptTouch;

    public InterruptTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterruptTouchFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interruptTouch || super.onInterceptTouchEvent(ev);
    }
}
