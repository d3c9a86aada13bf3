/*
 * A ViewPager whose swiping can be turned off. The setting comes from an attribute (default true)
 * or from setSwipeable. When swiping is off, intercepting and touch handling both return false
 * without calling the superclass, so the pages do not move but child views still get their
 * touches.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.minoto.uilib.R;

/**
 * 可禁止滚动的 ViewPager
 */

public class ASViewPager extends ViewPager {

    private boolean swipeable = true;
    private SwipeTouchListener touchListener;

    private RelativeDimensionHelper helper;

    public ASViewPager(Context context) {
        super(context);
        init(context, null);
    }

    public ASViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.ASViewPager);
        try {
            swipeable = attr.getBoolean(R.styleable.ASViewPager_swipeable, true);
        } finally {
            attr.recycle();
        }

        helper = new RelativeDimensionHelper(this, context, attrs);
    }

    /**
     * Returns this so calls can be chained.
     */
    public ASViewPager setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When a listener is held, it sees each event before normal dispatch, and its return value
        // is ignored.
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because && short-circuits, the superclass never sees the event while swiping is off, so
        // no drag tracking starts.
        boolean should = swipeable && super.onInterceptTouchEvent(event);
        return should;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean should = swipeable && super.onTouchEvent(event);
        return should;
    }

}
