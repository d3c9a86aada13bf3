/*
 * Keeps a bottom sheet from reacting to the user's touches and nested scrolls while leaving the
 * rest of BottomSheetBehavior in place. Each touch and nested-scroll hook shown is overridden to
 * refuse or ignore the event, so drags and flings from the user never move the sheet. State
 * changes made from code go through the inherited methods untouched.
 */
package com.minoto.productbase.ui.model;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {


    /**
     * Declining here keeps CoordinatorLayout from treating this sheet as a nested scroll target;
     * the empty pre-scroll and stop overrides cover any calls that still arrive.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull final CoordinatorLayout coordinatorLayout, @NonNull final V child, @NonNull final View directTargetChild,
                                       @NonNull final View target, final int axes) {
        return false;
    }

    @Override
    public void onNestedPreScroll(@NonNull final CoordinatorLayout coordinatorLayout, @NonNull final V child, @NonNull final View target, final int dx, final int dy,
                                  @NonNull final int[] consumed) {
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull final CoordinatorLayout parent, @NonNull final V child, @NonNull final MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull final CoordinatorLayout parent, @NonNull final V child, @NonNull final MotionEvent event) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull final CoordinatorLayout coordinatorLayout, @NonNull final V child, @NonNull final View target, final float velocityX,
                                    final float velocityY) {
        return false;
    }

    @Override
    public void onStopNestedScroll(@NonNull final CoordinatorLayout coordinatorLayout, @NonNull final V child, @NonNull final View target) {
    }

}
