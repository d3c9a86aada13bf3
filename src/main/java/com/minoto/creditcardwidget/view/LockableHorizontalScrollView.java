/*
 * A horizontal scroll view whose scrolling can be switched off, blocking both touch scrolling and
 * scrollTo calls.
 */
package com.minoto.creditcardwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Extension of {@link HorizontalScrollView} to allow for locking in the scrollable area.
 */
public class LockableHorizontalScrollView extends HorizontalScrollView
{

    /**
     * Defaults to false, so the view starts locked until setScrollingEnabled(true) is called.
     */
    private boolean scrollEnabled;

    public LockableHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LockableHorizontalScrollView(
            Context context,
            AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enabled)
    {
        scrollEnabled = enabled;
    }

    @Override public void scrollTo(int x, int y)
    {
        // Also ignores programmatic scrolls while locked, so the position stays fixed.
        if (!scrollEnabled)
        {
            return;
        }
        super.scrollTo(x, y);
    }

    @Override public boolean onTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (scrollEnabled)
            {
                return super.onTouchEvent(ev);
            }
            else
            {
                // Declining the down event means the rest of that gesture is normally not
                // delivered to this view.
                return false;
            }
        }
        else
        {
            return super.onTouchEvent(ev);
        }
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (scrollEnabled)
        {
            return super.onInterceptTouchEvent(ev);
        }
        else
        {
            // Never intercepts while locked, so child views keep receiving their touches.
            return false;
        }
    }

}
