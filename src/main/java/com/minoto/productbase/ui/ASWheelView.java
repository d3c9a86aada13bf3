/*
 * Holds back the wheel's selection callback until the finger is off the wheel. An inner listener
 * records each selection, passes it at once to a ValueChangeListener, and forwards it to the
 * client listener only if touchReleased is true. On up or cancel, a slow release notifies at once
 * with the last recorded selection; after a fling, the inner listener fires when the wheel
 * settles. The VelocityTracker is recycled on detach and obtained again on the next touch.
 */
package com.minoto.productbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.wx.wheelview.widget.WheelView;

/**
 * Wheel view that notifies the selection listener only after the touch
 * has been released
 * */
public class ASWheelView<T> extends WheelView<T> {

    private WheelView.OnWheelItemSelectedListener<T> listener;
    private int selectedIndex;
    private T selectedItem;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * False until the first release, so selections made before any touch never reach the client
     * listener; after a release, programmatic ones do.
     */
    private boolean touchReleased = false;

    public ASWheelView(Context context) {
        super(context);
        initialize(context);
    }

    public ASWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ASWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        velocityTracker = VelocityTracker.obtain();
    }

    /**
     * Any explicit selection also makes the wheel visible.
     */
    @Override
    public void setSelection(int selection) {
        super.setSelection(selection);
        setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            touchReleased = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchReleased = true;

            // Velocity is in pixels per second (units of 1000 ms), capped at the maximum fling
            // speed.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

            final float initialVelocity = velocityTracker.getYVelocity(event.getPointerId(0));
            // Below the minimum fling speed the selection is final now; above it, notification
            // waits for the wheel to settle.
            if (Math.abs(initialVelocity) < minFlingVelocity) {
                // below the fling velocity the list will not scroll on and
                // trigger a change notification, so notify immediately
                notifySelected();
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        // A null listener is ignored and the previous one stays in place.
        if (listener != null) {
            this.listener = listener;
            super.setOnWheelItemSelectedListener(new OnWheelItemSelectedListener<T>() {
                @Override
                public void onItemSelected(int selection, T item) {
                    selectedIndex = selection;
                    selectedItem = item;
                    // A ValueChangeListener hears every change, including those made while the
                    // finger is still down.
                    if (ASWheelView.this.listener instanceof ValueChangeListener) {
                        ((ValueChangeListener) ASWheelView.this.listener).onValueChanged(selection, item);
                    }
                    notifySelected();
                }
            });
        }
    }

    private void notifySelected() {
        // selectedItem stays null until the inner listener first fires, so nothing is sent before
        // then.
        if (touchReleased && listener != null && selectedItem != null) {
            listener.onItemSelected(selectedIndex, selectedItem);
        }
    }

    public interface ValueChangeListener<T> extends OnWheelItemSelectedListener {
        void onValueChanged(int selection, T item);
    }
}
