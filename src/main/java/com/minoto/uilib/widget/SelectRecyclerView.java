/*
 * RecyclerView that turns horizontal drags into range selection and reports single taps by adapter
 * position. dispatchTouchEvent feeds every event to a gesture detector for taps and records the
 * anchor item on down. On move, handleDragMove decides whether a drag selection starts; once it
 * has, moves are consumed and selectRange reports selected or deselected positions to
 * OnSelectionListener. Dragging near the top or bottom edge smooth-scrolls, and the scroll
 * listener re-runs selectRange at the last finger point so rows passing under it join the range.
 * Up or cancel ends the drag.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectRecyclerView extends RecyclerView {
    public interface OnItemTapListener {
        void onItemTap(int position);
    }

    public interface OnSelectionListener {
        boolean isItemSelected(int position);
        void onItemSelected(int position);
        void onItemDeselected(int position);
    }

    /**
     * Grid layout manager whose smooth scrolls move at the fixed speed per pixel set below.
     */
    public static class SpeedyLinearLayoutManager extends GridLayoutManager {
        public SpeedyLinearLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, final int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel: 3.125 ms at 160 dpi and about 1.04 ms at 480 dpi, so
                    // the speed in dp per second is the same on every density.
                    return 500f / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    private GestureDetector gestureDetector;
    private OnItemTapListener tapListener;

    private boolean dragging = false;
    private boolean deselectingOnDrag;
    /**
     * Item where the current range begins; -1 when the down landed off any item, which disables
     * drag selection until the next down.
     */
    private Integer anchorPosition;
    /**
     * lastX and lastY hold the last finger point and are stored only while an edge auto-scroll
     * runs, so onScrolled can extend the range while the finger stays still.
     */
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;

    /**
     * Positions changed during the current drag only. Cleared on ACTION_UP or ACTION_CANCEL.
     */
    private List<Integer> selectedPositions;
    private OnSelectionListener selectionListener;
    /**
     * A move must exceed this many pixels (20dp) on either axis before a drag can start.
     */
    private float touchSlop;
    /**
     * Edge bands for auto-scroll; both are set in onSizeChanged.
     */
    private float topThreshold;
    private float bottomThreshold;
    private RelativeDimensionHelper measureHelper;

    public SelectRecyclerView(Context context) {
        super(context);
        // No-op defaults let the touch code call the listeners without null checks, and the
        // setters ignore null so these stay in place; isItemSelected returning false means every
        // drag selects.
        selectionListener = new OnSelectionListener() {
            @Override
            public boolean isItemSelected(int position) {return false;}
            @Override
            public void onItemSelected(int position) {}
            @Override
            public void onItemDeselected(int position) {}
        };
        tapListener = new OnItemTapListener() {
            @Override
            public void onItemTap(int position) {}
        };

        selectedPositions = new ArrayList<>();
        initView(context, null);
    }

    public SelectRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionListener = new OnSelectionListener() {
            @Override
            public boolean isItemSelected(int position) {return false;}
            @Override
            public void onItemSelected(int position) {}
            @Override
            public void onItemDeselected(int position) {}
        };
        tapListener = new OnItemTapListener() {
            @Override
            public void onItemTap(int position) {}
        };

        selectedPositions = new ArrayList<>();
        initView(context, attrs);
    }

    public SelectRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectionListener = new OnSelectionListener() {
            @Override
            public boolean isItemSelected(int position) {return false;}
            @Override
            public void onItemSelected(int position) {}
            @Override
            public void onItemDeselected(int position) {}
        };
        tapListener = new OnItemTapListener() {
            @Override
            public void onItemTap(int position) {}
        };

        selectedPositions = new ArrayList<>();
        initView(context, attrs);
    }

    public void setOnItemTapListener(OnItemTapListener tapListener) {
        if (tapListener == null)
            return;

        this.tapListener = tapListener;
    }

    public void setOnSelectionListener(OnSelectionListener selectionListener) {
        if (selectionListener == null)
            return;

        this.selectionListener = selectionListener;
    }

    private void initView(Context context, AttributeSet attrs) {
        measureHelper = new RelativeDimensionHelper(this, context, attrs);
        this.setContentDescription(this.getClass().getSimpleName());
        touchSlop = DensityUtils.dpToPx(context, 20f);

        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Auto-scroll moves rows under a still finger, so the range is recomputed at the
                // last stored point.
                if (isDragSelecting())
                    selectRange(lastX, lastY);
            }
        });

        // The detector is used only to catch single taps; its result does not change how events
        // are dispatched.
        gestureDetector = new GestureDetector(getContext(), new SingleTapListener(), null, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // If 40dp is 80 px, a 1000 px tall view scrolls up above y 80 and down below y 920.
        topThreshold = DensityUtils.dpToPx(getContext(), 40f);
        bottomThreshold = h - topThreshold;
    }

    private void onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        // Can be -1 when the touch lands between items, and isItemSelected then receives -1.
        anchorPosition = getPositionAt(downX, downY);

        // If the item under ACTION_DOWN is selected, the whole drag deselects (see selectRange).
        deselectingOnDrag = selectionListener.isItemSelected(anchorPosition);
    }

    private void resetDrag() {
        dragging = false;
        selectedPositions.clear();
        stopScroll();
    }

    private boolean handleDragMove(MotionEvent event) {
        boolean scrolled;
        float curX = event.getX();
        float curY = event.getY();

        // Until dragging is true, every move past the slop re-checks the angle from the down
        // point, so a move that starts vertical can still turn into a drag later.
        if (! dragging) {
            if (Math.abs(curX - downX) > touchSlop ||
                Math.abs(curY - downY) > touchSlop) {
                // Only mostly horizontal drags start a drag selection
                double angle = Math.toDegrees(Math.atan2(downY - curY, curX - downX));
                // dy is flipped so up is positive. Angles within 45 degrees of 0 or 180 start a
                // drag. For example, dx 30 and dy 10 give about 18 degrees. A drag stays on until
                // ACTION_UP or ACTION_CANCEL, and vertical moves fall through to normal scrolling.
                dragging = (angle >= 135f && angle <= 180f) ||
                           (angle < -135f && angle > -180f) ||
                           angle > -45f && angle <= 45f;
            }
        }

        if (isDragSelecting()) {
            // The range is extended first, then the same point decides edge scrolling.
            selectRange(event.getX(), event.getY());

            int y = Math.round(event.getY());

            if (y < topThreshold) {
                smoothScrollToPosition(0);
                scrolled = true;
            } else if (y > bottomThreshold) {
                smoothScrollToPosition(getAdapter().getItemCount());
                scrolled = true;
            } else
                scrolled = false;

            if (scrolled) {
                lastX = curX;
                lastY = curY;
            } else {
                // Leaving the edge bands stops any auto-scroll started earlier in this drag.
                stopScroll();
            }
            // Consumed moves never reach RecyclerView, so the list does not follow the finger
            // while selecting.
            return true;
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event reaches the detector first, including moves that are consumed below.
        gestureDetector.onTouchEvent(event);

        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            onTouchDown(event);
        }

        if (MotionEvent.ACTION_MOVE == event.getAction())
            if (handleDragMove(event))
                return true;

        if (MotionEvent.ACTION_UP == event.getAction() ||
            MotionEvent.ACTION_CANCEL == event.getAction())
            resetDrag();

        // Up and cancel still reach super after the reset, so RecyclerView finishes its own
        // gesture handling.
        return super.dispatchTouchEvent(event);
    }

    private boolean isDragSelecting() {
        return dragging && anchorPosition != -1;
    }

    private void selectRange(float x, float y) {
        Integer position = getPositionAt(x, y);

        // Nothing happens when the finger is off any item or still on the anchor.
        if (position == -1 || position.intValue() == anchorPosition.intValue())
            return;

        List<Integer> positions = new ArrayList<>();
        // The range includes both ends in ascending order, so anchor 3 and position 6 give 3, 4,
        // 5, 6.
        for (Integer i = Math.min(anchorPosition, position);
             i <= Math.max(anchorPosition, position);
             ++i)
            positions.add(i);

        // Going back over positions this drag already selected deselects them: after 3 to 6 the
        // list holds 3, 4, 5, 6, and moving back to 4 gives 4, 5, 6, all contained, so those three
        // are removed and reported as deselected.
        boolean unselect = deselectingOnDrag ||
                selectedPositions.containsAll(positions);

        for (Integer i : positions) {
            if (unselect) {
                // Because i is an Integer, remove drops the matching value rather than an index.
                selectedPositions.remove(i);
                selectionListener.onItemDeselected(i);
            } else {
                selectedPositions.add(i);
                selectionListener.onItemSelected(i);
            }
        }

        // The anchor follows the finger, so the next call covers only the span moved since this
        // one.
        anchorPosition = position;
    }

    private Integer getPositionAt(float x, float y) {
        View view = findChildViewUnder(x, y);
        if (view != null) {
            RecyclerView.ViewHolder holder = findContainingViewHolder(view);
            // getAdapterPosition can itself return -1 (RecyclerView.NO_POSITION), which callers
            // treat the same as off-item.
            if (holder != null)
                return holder.getAdapterPosition();
        }
        return -1;
    }

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap between items reports -1.
            if (tapListener != null)
                tapListener.onItemTap(getPositionAt(e.getX(), e.getY()));

            return super.onSingleTapUp(e);
        }
    }
}
