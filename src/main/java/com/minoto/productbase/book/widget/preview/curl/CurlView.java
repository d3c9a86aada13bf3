package com.minoto.productbase.book.widget.preview.curl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Turns the pages of a book by curling them: the finger takes the outer edge of a page and folds
 * it over, so the back of the sheet and the page underneath come into view. Pages come as bitmaps
 * from a BitmapProvider, four at a time: {front, back} of the spread the curl starts from and
 * {front, back} of the spread it turns to. A front is the spread's left page mirrored, a back its
 * right page; the curling sheet is the back, and the next front is what its reverse side shows.
 *
 * In two-page mode the spread fills the page area (the view less its margins) with its left page
 * on the left half; in one-page mode only the right page is shown, over the whole area. A curl to
 * the left turns forward; a curl to the right turns back, which is the forward curl of the
 * previous spread played in reverse.
 */
public class CurlView extends View implements View.OnTouchListener {

    public static final int SHOW_ONE_PAGE = 1;
    public static final int SHOW_TWO_PAGES = 2;

    /** getBitmaps index for {previous front, previous back, current front, current back}. */
    public static final int BITMAPS_BACKWARD = 1;
    /** getBitmaps index for {current front, current back, next front, next back}. */
    public static final int BITMAPS_FORWARD = 2;

    private static final int ANIMATION_DURATION = 300;
    private static final int SHADOW_COLOR = 0x66000000;

    /**
     * Supplies the page bitmaps. index is BITMAPS_BACKWARD or BITMAPS_FORWARD; width and height are
     * the size of one page on screen. Entries may be null for a missing page.
     */
    public interface BitmapProvider {
        int getPageCount();

        Bitmap[] getBitmaps(int index, int width, int height);
    }

    private BitmapProvider pageProvider;
    private CurlListener curlListener;
    private int viewMode = SHOW_TWO_PAGES;
    private boolean allowLastPageCurl = true;
    private boolean flipping;
    private int currentIndex;

    private float marginLeft;
    private float marginTop;
    private float marginRight;
    private float marginBottom;
    private final RectF pageArea = new RectF();

    /** The spread shown at rest: {front, back} of the current index. */
    private Bitmap[] restBitmaps;
    /** The four bitmaps of a curl under way, as in getBitmaps. */
    private Bitmap[] curlBitmaps;
    private boolean curling;
    private boolean curlForward;
    /** Where the curling sheet's outer edge is, in view coordinates. */
    private float edgeX;
    private float touchOffset;
    private float downX;
    private boolean pointerDown;
    private ValueAnimator animator;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadowPaint = new Paint();

    public CurlView(Context context) {
        this(context, null);
    }

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public void setPageProvider(BitmapProvider pageProvider) {
        this.pageProvider = pageProvider;
        refresh();
    }

    public void setCurlListener(CurlListener curlListener) {
        this.curlListener = curlListener;
    }

    /**
     * SHOW_ONE_PAGE or SHOW_TWO_PAGES; any other value is taken as two pages.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        updatePageArea();
        invalidate();
    }

    /**
     * With false, the last page cannot be curled forward.
     */
    public void setAllowLastPageCurl(boolean allowLastPageCurl) {
        this.allowLastPageCurl = allowLastPageCurl;
    }

    /**
     * Told by the host while another view is turning the pages; no curl starts meanwhile.
     */
    public void setFlipping(boolean flipping) {
        this.flipping = flipping;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Shows this page at rest. A curl under way is dropped.
     */
    public void setCurrentIndex(int index) {
        if (animator != null) {
            animator.cancel();
        }
        curling = false;
        currentIndex = index;
        refresh();
    }

    /**
     * Margins are fractions of the view's width (left, right) and height (top, bottom).
     */
    public void setMargins(float left, float top, float right, float bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        updatePageArea();
        refresh();
    }

    /**
     * True when a curl can start: there are pages and no other view is turning them.
     */
    public boolean canCurl() {
        return pageProvider != null && pageProvider.getPageCount() > 0 && !flipping;
    }

    /**
     * For the host's resume: the pages may have changed while it was away, so they are drawn
     * again.
     */
    public void onResume() {
        updatePageArea();
        refresh();
    }

    /**
     * Asks the provider again for the current spread and redraws it.
     */
    public void refresh() {
        if (pageProvider != null && !curling && pageArea.width() > 0) {
            Bitmap[] bitmaps = pageProvider.getBitmaps(BITMAPS_FORWARD, pageWidth(), (int) pageArea.height());
            restBitmaps = bitmaps == null ? null : new Bitmap[]{bitmaps[0], bitmaps[1]};
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePageArea();
        refresh();
    }

    private void updatePageArea() {
        int width = getWidth();
        int height = getHeight();
        pageArea.set(width * marginLeft, height * marginTop, width - width * marginRight, height - height * marginBottom);
    }

    private float middle() {
        return viewMode == SHOW_ONE_PAGE ? pageArea.left : pageArea.centerX();
    }

    private int pageWidth() {
        return (int) (pageArea.right - middle());
    }

    /** The edge position once the sheet lies fully turned, on the far side of the middle. */
    private float turnedEdge() {
        return 2 * middle() - pageArea.right;
    }

    /* ---------------- Touch ---------------- */

    /**
     * Down takes hold of the page; the first move decides the direction (left is forward) and
     * starts the curl; up lets go, and the sheet falls to the side it is nearer.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null && animator.isRunning()) {
                    return true;
                }
                pointerDown = true;
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pointerDown) {
                    return false;
                }
                if (!curling && event.getX() != downX) {
                    startCurl(event.getX() < downX);
                }
                if (curling) {
                    setEdge(event.getX() + touchOffset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pointerDown) {
                    return false;
                }
                pointerDown = false;
                if (curling) {
                    release();
                }
                return true;
            default:
                return false;
        }
    }

    private void startCurl(boolean forward) {
        if (!canCurl()) {
            return;
        }
        int pageCount = pageProvider.getPageCount();
        if (forward && (currentIndex >= pageCount - 1 && !allowLastPageCurl || currentIndex >= pageCount)) {
            return;
        }
        if (!forward && currentIndex <= 0) {
            return;
        }
        curlForward = forward;
        curlBitmaps = pageProvider.getBitmaps(forward ? BITMAPS_FORWARD : BITMAPS_BACKWARD, pageWidth(), (int) pageArea.height());
        if (curlBitmaps == null) {
            curlBitmaps = new Bitmap[4];
        }
        // A forward curl holds the sheet's outer edge at the right; a backward one brings the sheet
        // of the previous spread back from the far side.
        float startEdge = forward ? pageArea.right : turnedEdge();
        touchOffset = startEdge - downX;
        edgeX = startEdge;
        curling = true;
        if (curlListener != null) {
            curlListener.onCurlStarted(this);
        }
    }

    private void setEdge(float x) {
        edgeX = Math.max(turnedEdge(), Math.min(pageArea.right, x));
        invalidate();
    }

    private void release() {
        // The sheet falls to the side of the middle its edge is on.
        final boolean turned = edgeX < middle();
        float target = turned ? turnedEdge() : pageArea.right;
        animator = ValueAnimator.ofFloat(edgeX, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setEdge((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    curlEnded(turned);
                }
            }
        });
        animator.start();
    }

    /**
     * A forward curl that turned, or a backward one that did not, ends on the later spread.
     */
    private void curlEnded(boolean turned) {
        curling = false;
        int newIndex = currentIndex;
        if (curlForward && turned) {
            newIndex = currentIndex + 1;
        } else if (!curlForward && !turned) {
            newIndex = currentIndex - 1;
        }
        if (newIndex != currentIndex) {
            currentIndex = newIndex;
            if (curlListener != null) {
                curlListener.onCurlPageChanging(currentIndex, this);
            }
        }
        refresh();
        if (curlListener != null) {
            curlListener.onCurlAnimationEnd();
        }
    }

    /* ---------------- Drawing ---------------- */

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageArea.width() <= 0) {
            return;
        }
        if (curling) {
            drawCurl(canvas, curlBitmaps, edgeX);
        } else if (restBitmaps != null) {
            drawFront(canvas, restBitmaps[0], pageArea.left, middle());
            drawBitmap(canvas, restBitmaps[1], middle(), pageArea.right);
        }
    }

    /**
     * Draws a forward curl of {front, back, nextFront, nextBack} with the sheet's edge at edge.
     * The fold lies halfway between the edge and the right side: the sheet's part left of the
     * fold still shows back, the part right of it is folded over and shows nextFront mirrored
     * about the fold, and nextBack lies uncovered under it.
     */
    private void drawCurl(Canvas canvas, Bitmap[] bitmaps, float edge) {
        float middle = middle();
        float right = pageArea.right;
        float fold = (edge + right) / 2;

        drawFront(canvas, bitmaps[0], pageArea.left, middle);

        int restore = canvas.save();
        canvas.clipRect(fold, pageArea.top, right, pageArea.bottom);
        drawBitmap(canvas, bitmaps[3], middle, right);
        canvas.restoreToCount(restore);

        restore = canvas.save();
        canvas.clipRect(middle, pageArea.top, fold, pageArea.bottom);
        drawBitmap(canvas, bitmaps[1], middle, right);
        canvas.restoreToCount(restore);

        // Shadow the folded sheet casts on the uncovered page.
        float shadowWidth = Math.min(right - fold, pageWidth() / 8f);
        if (shadowWidth > 0) {
            shadowPaint.setShader(new LinearGradient(fold, 0, fold + shadowWidth, 0, SHADOW_COLOR, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawRect(fold, pageArea.top, fold + shadowWidth, pageArea.bottom, shadowPaint);
        }

        // The folded part: the sheet from the fold to its far side, reflected about the fold.
        restore = canvas.save();
        canvas.clipRect(Math.max(edge, pageArea.left), pageArea.top, fold, pageArea.bottom);
        canvas.scale(-1, 1, fold, 0);
        canvas.clipRect(fold, pageArea.top, right, pageArea.bottom);
        drawBitmap(canvas, bitmaps[2], middle, right);
        canvas.restoreToCount(restore);
    }

    /** A front is a mirrored left page, so it is mirrored back to be shown flat. */
    private void drawFront(Canvas canvas, Bitmap front, float left, float right) {
        if (front == null || right <= left) {
            return;
        }
        int restore = canvas.save();
        canvas.scale(-1, 1, (left + right) / 2, 0);
        drawBitmap(canvas, front, left, right);
        canvas.restoreToCount(restore);
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, float left, float right) {
        if (bitmap == null || bitmap.isRecycled() || right <= left) {
            return;
        }
        canvas.drawBitmap(bitmap, null, new RectF(left, pageArea.top, right, pageArea.bottom), bitmapPaint);
    }
}
