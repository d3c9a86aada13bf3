package com.minoto.productbase.book.widget.preview.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows one page of an adapter at a time and turns pages like a book. Dragging to the left lifts
 * the right half of the page and turns it onto the left half, showing the next page; dragging to
 * the right turns back. On release the view settles on the nearest page, or on the next one in the
 * direction of a fling.
 *
 * The turn is tracked as a flip distance of FLIP_DISTANCE_PER_PAGE (degrees) per page, so page n
 * lies at n * 180 and halfway through a turn the sheet stands upright. Only the current page and
 * its two neighbours are attached; detached pages go to a ViewRecycler and are handed back to the
 * adapter as convert views.
 */
public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        /**
         * A drag has started turning pages.
         */
        default void onFlipStart() {
        }

        /**
         * The view has come to rest on another page; id is the adapter's item id for it.
         */
        void onPageFlipped(FlipView flipView, int page, long id);
    }

    static final int FLIP_DISTANCE_PER_PAGE = 180;
    private static final int MAX_SETTLE_DURATION = 300;
    /** A release faster than this, in dp per second, turns to the next page. */
    private static final int MIN_FLING_VELOCITY_DP = 400;
    private static final int MAX_SHADE_ALPHA = 110;

    private final ViewRecycler recycler = new ViewRecycler();
    private final SparseArray<View> activePages = new SparseArray<>();
    private final Camera camera = new Camera();
    private final Matrix matrix = new Matrix();
    private final Paint shadePaint = new Paint();
    private final Rect leftRect = new Rect();
    private final Rect rightRect = new Rect();

    private ListAdapter adapter;
    private int pageCount;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    private OnFlipListener onFlipListener;
    private OverFlipEffect overFlipEffect;

    private float flipDistance;
    private int currentPage;
    private ValueAnimator settleAnimator;

    private boolean interceptTouches;
    private boolean dragLocked;
    private boolean beingDragged;
    private boolean childTouched;
    private float downX;
    private float downY;
    private float lastX;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = Math.max(configuration.getScaledMinimumFlingVelocity(),
                (int) (MIN_FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density));
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        shadePaint.setColor(Color.BLACK);
        setOverFlipMode(OverFlipMode.GLOW);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        stopSettling();
        removeAllPages();
        this.adapter = adapter;
        pageCount = adapter == null ? 0 : adapter.getCount();
        flipDistance = 0;
        currentPage = 0;
        reportedPage = 0;
        if (adapter != null) {
            recycler.setViewTypeCount(Math.max(1, adapter.getViewTypeCount()));
            adapter.registerDataSetObserver(dataSetObserver);
        }
        populate();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * The page the view shows, or is nearest to during a turn. 0 while there are no pages.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    public void setOverFlipMode(OverFlipMode overFlipMode) {
        overFlipEffect = OverFlipEffectFactory.create(this, overFlipMode);
    }

    /**
     * With true, touches turn pages but never reach the pages' own views.
     */
    public void setInterceptTouches(boolean interceptTouches) {
        this.interceptTouches = interceptTouches;
    }

    /**
     * With true, moves no longer turn pages; a turn already dragged stays where it is until the
     * finger is lifted.
     */
    public void setDragLocked(boolean dragLocked) {
        this.dragLocked = dragLocked;
    }

    /**
     * True while a page is being dragged or is settling.
     */
    public boolean isFlipping() {
        return beingDragged || (settleAnimator != null && settleAnimator.isRunning());
    }

    /**
     * Shows the page at once, without a turn. The listener hears of it when the page changes. An
     * index outside the pages is brought to the nearest page.
     */
    public void flipTo(int page) {
        if (pageCount == 0) {
            return;
        }
        stopSettling();
        int target = clampPage(page);
        int before = currentPage;
        setFlipDistance(target * FLIP_DISTANCE_PER_PAGE);
        if (target != before) {
            notifyPageFlipped();
        }
    }

    private int clampPage(int page) {
        return Math.max(0, Math.min(pageCount - 1, page));
    }

    private float maxFlipDistance() {
        return Math.max(0, pageCount - 1) * FLIP_DISTANCE_PER_PAGE;
    }

    private void setFlipDistance(float distance) {
        flipDistance = distance;
        int page = clampPage(Math.round(distance / FLIP_DISTANCE_PER_PAGE));
        if (page != currentPage || activePages.size() == 0) {
            currentPage = page;
            populate();
        }
        invalidate();
    }

    private void dataSetChanged() {
        stopSettling();
        pageCount = adapter.getCount();
        removeAllPages();
        recycler.markAllUnused();
        if (pageCount == 0) {
            flipDistance = 0;
            currentPage = 0;
        } else {
            currentPage = clampPage(currentPage);
            flipDistance = currentPage * FLIP_DISTANCE_PER_PAGE;
        }
        reportedPage = currentPage;
        populate();
        invalidate();
    }

    /**
     * Attaches the current page and its neighbours, and detaches every other page into the
     * recycler.
     */
    private void populate() {
        if (adapter == null || pageCount == 0) {
            return;
        }
        for (int i = activePages.size() - 1; i >= 0; i--) {
            int position = activePages.keyAt(i);
            if (Math.abs(position - currentPage) > 1) {
                View view = activePages.valueAt(i);
                activePages.removeAt(i);
                removeView(view);
                recycler.addScrapView(view, position, adapter.getItemViewType(position));
            }
        }
        for (int position = currentPage - 1; position <= currentPage + 1; position++) {
            if (position >= 0 && position < pageCount && activePages.get(position) == null) {
                activePages.put(position, obtainPage(position));
            }
        }
    }

    private View obtainPage(int position) {
        ViewRecycler.ScrapView scrap = recycler.getScrapView(position, adapter.getItemViewType(position));
        View view = adapter.getView(position, scrap == null ? null : scrap.view, this);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof FrameLayout.LayoutParams)) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, params);
        return view;
    }

    private void removeAllPages() {
        for (int i = 0; i < activePages.size(); i++) {
            View view = activePages.valueAt(i);
            removeView(view);
            if (adapter != null) {
                int position = activePages.keyAt(i);
                if (position < adapter.getCount()) {
                    recycler.addScrapView(view, position, adapter.getItemViewType(position));
                }
            }
        }
        activePages.clear();
    }

    /* ---------------- Touch ---------------- */

    /**
     * Every event is taken here. A horizontal drag beyond the touch slop turns pages, and the page
     * view gets a cancel; otherwise events go on to the current page's view, unless touches are
     * intercepted.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pageCount == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                beingDragged = false;
                if (settleAnimator != null && settleAnimator.isRunning()) {
                    // Catching a settling page takes it over where it is.
                    stopSettling();
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragLocked) {
                    break;
                }
                if (!beingDragged) {
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(event.getY() - downY);
                    if (dx > touchSlop && dx > dy) {
                        beingDragged = true;
                        lastX = event.getX();
                        cancelChildTouch(event);
                        if (onFlipListener != null) {
                            onFlipListener.onFlipStart();
                        }
                    }
                }
                if (beingDragged) {
                    dragBy(lastX - event.getX());
                    lastX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    settle(velocityTracker.getXVelocity());
                }
                beingDragged = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }

        if (!beingDragged && !interceptTouches) {
            View page = activePages.get(currentPage);
            if (page != null) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    childTouched = true;
                }
                if (childTouched) {
                    page.dispatchTouchEvent(event);
                }
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            childTouched = false;
        }
        return true;
    }

    private void cancelChildTouch(MotionEvent event) {
        View page = activePages.get(currentPage);
        if (childTouched && page != null) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            page.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        childTouched = false;
    }

    /**
     * A drag over the full width turns one page. Past the first or last page the over-flip effect
     * decides where the pages stand; without one they stop at the bound.
     */
    private void dragBy(float dx) {
        int width = getWidth();
        if (width == 0) {
            return;
        }
        float distance = flipDistance + dx / width * FLIP_DISTANCE_PER_PAGE;
        float max = maxFlipDistance();
        if (distance < 0 || distance > max) {
            distance = overFlipEffect != null
                    ? overFlipEffect.calculateOverFlip(distance, 0, max)
                    : Math.max(0, Math.min(max, distance));
        } else if (overFlipEffect != null && overFlipEffect.getOverFlip() != 0) {
            overFlipEffect.reset();
        }
        setFlipDistance(distance);
    }

    /**
     * A fling turns to the next page in its direction (a leftward fling goes forward); a slow
     * release goes to the nearest page.
     */
    private void settle(float velocityX) {
        if (overFlipEffect != null) {
            overFlipEffect.reset();
        }
        float pages = flipDistance / FLIP_DISTANCE_PER_PAGE;
        int target;
        if (Math.abs(velocityX) > minFlingVelocity) {
            target = velocityX < 0 ? (int) Math.floor(pages) + 1 : (int) Math.ceil(pages) - 1;
        } else {
            target = Math.round(pages);
        }
        settleTo(clampPage(target));
    }

    private void settleTo(final int page) {
        float end = page * FLIP_DISTANCE_PER_PAGE;
        if (end == flipDistance) {
            settled(page);
            return;
        }
        float pages = Math.abs(end - flipDistance) / FLIP_DISTANCE_PER_PAGE;
        settleAnimator = ValueAnimator.ofFloat(flipDistance, end);
        settleAnimator.setDuration((long) (MAX_SETTLE_DURATION * Math.min(1f, pages)));
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFlipDistance((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    settled(page);
                }
            }
        });
        settleAnimator.start();
    }

    private int reportedPage;

    private void settled(int page) {
        setFlipDistance(page * FLIP_DISTANCE_PER_PAGE);
        if (page != reportedPage) {
            notifyPageFlipped();
        }
    }

    private void notifyPageFlipped() {
        reportedPage = currentPage;
        if (onFlipListener != null) {
            onFlipListener.onPageFlipped(this, currentPage, adapter.getItemId(currentPage));
        }
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSettling();
        super.onDetachedFromWindow();
    }

    /* ---------------- Drawing ---------------- */

    /**
     * At rest only the current page is drawn. During a turn between pages a and a + 1, the left
     * half of a and the right half of a + 1 lie flat, and the turning sheet is drawn over them:
     * the right half of a while it rises, the left half of a + 1 once it is past upright.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        long time = getDrawingTime();
        int width = getWidth();
        int height = getHeight();
        float clamped = Math.max(0, Math.min(maxFlipDistance(), flipDistance));
        int first = (int) Math.floor(clamped / FLIP_DISTANCE_PER_PAGE);
        float angle = clamped - first * FLIP_DISTANCE_PER_PAGE;
        View from = activePages.get(first);
        View to = activePages.get(first + 1);

        if (angle == 0 || to == null || from == null) {
            View page = activePages.get(currentPage);
            if (page != null) {
                drawChild(canvas, page, time);
            }
        } else {
            leftRect.set(0, 0, width / 2, height);
            rightRect.set(width / 2, 0, width, height);
            drawClipped(canvas, from, leftRect, time);
            drawClipped(canvas, to, rightRect, time);
            if (angle < FLIP_DISTANCE_PER_PAGE / 2f) {
                drawTurning(canvas, from, rightRect, -angle, angle, time);
            } else {
                float back = FLIP_DISTANCE_PER_PAGE - angle;
                drawTurning(canvas, to, leftRect, back, back, time);
            }
        }

        if (overFlipEffect != null && overFlipEffect.draw(canvas)) {
            postInvalidateOnAnimation();
        }
    }

    private void drawClipped(Canvas canvas, View page, Rect clip, long time) {
        int restore = canvas.save();
        canvas.clipRect(clip);
        drawChild(canvas, page, time);
        canvas.restoreToCount(restore);
    }

    /**
     * Draws one half of a page turned about the page's middle line, shaded darker the further it
     * stands from flat (tilt 0 to 90 degrees).
     */
    private void drawTurning(Canvas canvas, View page, Rect half, float rotation, float tilt, long time) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        camera.save();
        camera.rotateY(rotation);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

        int restore = canvas.save();
        canvas.concat(matrix);
        canvas.clipRect(half);
        drawChild(canvas, page, time);
        shadePaint.setAlpha((int) (MAX_SHADE_ALPHA * tilt / (FLIP_DISTANCE_PER_PAGE / 2f)));
        canvas.drawRect(half, shadePaint);
        canvas.restoreToCount(restore);
    }
}
