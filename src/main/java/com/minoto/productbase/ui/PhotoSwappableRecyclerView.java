/*
 * Lets the user long-press a photo card and drag a bitmap copy of it onto another card to swap
 * their photos. A long press, seen by the GestureDetector, records the pressed cell and marks its
 * photo as the adapter's current photo. It then shows a floating ImageView in the parent view.
 * Later move events reposition that view, highlight the card under the finger and auto-scroll when
 * the finger is near the top or bottom edge. On up or cancel, the adapter swaps the photos if they
 * differ, both cells are refreshed and the drag state is cleared. The casts require the adapter to
 * be a PhotoSwappableAdapter and the parent to be a ViewGroup.
 */
package com.minoto.productbase.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.common.utils.DensityUtils;
import com.minoto.uilib.widget.element.ElementIndexProvider;

public class PhotoSwappableRecyclerView extends RecyclerView {
    private static final String TAG = PhotoSwappableRecyclerView.class.getSimpleName();
    private GestureDetector gestureDetector;

    /**
     * Edge bands in pixels: a dragging finger above topBoundary scrolls toward the first item, and
     * one below bottomBoundary scrolls toward the end. Both are set in onSizeChanged.
     */
    private float topBoundary;
    private float bottomBoundary;
    private ImageView dragView;
    private int dragWidth, dragHeight;
    private ElementIndexProvider draggedElement;
    /**
     * Last touch point stored while auto-scrolling, so scroll callbacks can re-highlight cards
     * that slide under a finger that is not moving.
     */
    private float lastX, lastY;

    private ElementImageView highlightedCard;
    /**
     * Set by a long press and cleared on every up or cancel; while it is set, events are not
     * passed to the gesture detector.
     */
    private boolean dragging = false;

    public PhotoSwappableRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public PhotoSwappableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoSwappableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 40dp band, e.g. 120px at density 3, so a view 2000px tall gets bottomBoundary = 1880.
        topBoundary = DensityUtils.dpToPx(getContext(), 40);
        bottomBoundary = h - topBoundary;
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new LongPressListener(context));
        setLayoutManager(new SmoothLinearLayoutManager(getContext()));
        // Auto-scroll moves cards under a finger that may be still, so each scroll step repeats
        // the hit test at the stored point.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isDragActive()) {
                    highlightCardAt(lastX, lastY);
                }
            }
        });
    }

    /**
     * Layout manager whose smooth scroll uses a scroller of fixed speed, so edge auto-scroll runs
     * at a steady pace.
     */
    private class SmoothLinearLayoutManager extends LinearLayoutManager {

        public SmoothLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return SmoothLinearLayoutManager.this.
                            computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel; at 480 dpi this is about 1.04 ms, so scrolling
                    // 1000px takes about one second.
                    return 500f / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isDragActive()) {
                    boolean needScroll = false;

                    moveDragView(ev.getX(), ev.getY());
                    highlightCardAt(ev.getX(), ev.getY());

                    // Rounded y is compared against the edge bands to decide whether to
                    // auto-scroll.
                    float touchY = Math.round(ev.getY());

                    if (touchY < topBoundary) {
                        needScroll = true;
                        smoothScrollToPosition(0);
                    } else if (touchY > bottomBoundary) {
                        needScroll = true;
                        // Targeting itemCount, one past the last index, keeps scrolling toward the
                        // end until stopScroll is called or the list runs out.
                        smoothScrollToPosition(getAdapter().getItemCount());
                    }

                    // The point is stored only while scrolling; otherwise stopScroll halts any
                    // auto-scroll that an earlier move started once the finger leaves the bands.
                    if (needScroll) {
                        lastX = x;
                        lastY = y;
                    } else {
                        stopScroll();
                    }
                    // Consuming the move keeps children and the RecyclerView's own scrolling from
                    // acting on it during a drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                boolean consumed = false;

                if (isDragActive()) {
                    PhotoSwappableAdapter theAdapter = (PhotoSwappableAdapter) getAdapter();

                    ElementImageView card = findCardAt(x, y);

                    if (card != null) {
                        ElementIndexProvider targetCell = card.getIndexProvider();

                        if (targetCell != null) {
                            // Photos are swapped only when the ids differ, so dropping a card on
                            // itself just refreshes that cell.
                            if (!TextUtils.equals(theAdapter.getCurrentPhoto().id, card.getPhotoElement().id)) {
                                theAdapter.swapPhotos(theAdapter.getCurrentPhoto(), card.getPhotoElement());

                                if (draggedElement.getIndex() != targetCell.getIndex()) {
                                    theAdapter.onPhotoIndexChanged(targetCell.getIndex());
                                }
                            }

                            theAdapter.notifyItemChanged(targetCell.getIndex());
                        }
                    }

                    // This runs even when the drop missed every card: the current photo is cleared
                    // and the dragged cell is reported and rebound.
                    theAdapter.setCurrentPhoto(null);
                    theAdapter.onPhotoIndexChanged(draggedElement.getIndex());
                    theAdapter.notifyItemChanged(draggedElement.getIndex());

                    if (highlightedCard != null) {
                        highlightedCard.setDragAlpha(false);
                        highlightedCard = null;
                    }

                    if (dragView != null) {
                        dragView.setVisibility(GONE);
                    }

                    consumed = true;
                }
                // Cleared on every up or cancel, even when no drag was active.
                dragging = false;
                stopScroll();

                if (consumed) {
                    return true;
                }

                break;
        }

        // The detector is fed only when no drag is running, so a second long press cannot start
        // during a drag.
        if (!dragging) {
            gestureDetector.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    private boolean isDragActive() {
        return dragging && draggedElement != null;
    }

    private void moveDragView(float x, float y) {
        // Centres the copy on the finger; with integer halving, a card 301px wide is offset by
        // 150px.
        dragView.setX(x - dragWidth / 2);
        dragView.setY(y - dragHeight / 2);
    }

    private void highlightCardAt(float x, float y) {
        ElementImageView card = findCardAt(x, y);

        // Skips empty spots, the card already highlighted, cards with no index provider and the
        // card holding the dragged photo itself. The previous highlight stays on when the finger
        // is over a gap.
        if (card == null || card == highlightedCard || card.getIndexProvider() == null ||
                TextUtils.equals(card.getPhotoElement().id, draggedElement.getPhotoElement().id)) {
            return;
        }

        if (highlightedCard != null) {
            highlightedCard.setDragAlpha(false);
        }

        card.setDragAlpha(true);
        highlightedCard = card;
    }

    private ElementImageView findCardAt(float x, float y) {
        return findCardInGroup(x, y, this, 0, 0);
    }

    /**
     * Depth-first hit test in this view's coordinates. ox and oy add up the offsets of the
     * enclosing groups, e.g. a child at x=100, width 200, in a group at ox=10, covers (110, 310).
     * Only ViewGroup children are tested, and edges are exclusive.
     */
    private ElementImageView findCardInGroup(float x, float y, ViewGroup parent, float ox, float oy) {
        for (int i = 0; i <= parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                float cardLeft = child.getX() + ox;
                float cardRight = cardLeft + child.getWidth();
                float cardTop = child.getY() + oy;
                float cardBottom = cardTop + child.getHeight();

                if (x > cardLeft && x < cardRight && y > cardTop && y < cardBottom) {
                    if (child instanceof ElementImageView) {
                        return (ElementImageView) child;
                    }

                    ElementImageView card = findCardInGroup(x, y,
                            (ViewGroup) child,
                            child.getX() + ox, child.getY() + oy);

                    if (card != null) {
                        return card;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Starts a drag when the gesture detector reports a long press on a card.
     */
    private class LongPressListener extends GestureDetector.SimpleOnGestureListener {
        private Context context;

        private LongPressListener(Context context) {
            this.context = context;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d(TAG, "onLongPress: ");

            ElementImageView card = findCardAt(e.getX(), e.getY());

            if (card == null) {
                return;
            }

            // A card without an index provider cannot be dragged, and dragging stays false.
            draggedElement = card.getIndexProvider();
            if (draggedElement == null) {
                return;
            }

            dragging = true;

            PhotoElement photo = card.getPhotoElement();
            ((PhotoSwappableAdapter) getAdapter()).setCurrentPhoto(photo);

            // The floating view is created and added to the parent once, then reused for every
            // later drag.
            if (dragView == null) {
                dragView = new ImageView(context);
                ((ViewGroup) getParent()).addView(dragView);
            }

            dragWidth = card.getWidth();
            dragHeight = card.getHeight();

            ViewGroup.LayoutParams dragParams = dragView.getLayoutParams();
            if (dragParams != null) {
                dragParams.width = dragWidth;
                dragParams.height = dragHeight;
                dragView.setLayoutParams(dragParams);
            }

            // A snapshot of the card, stretched with FIT_XY to the card's size.
            Bitmap bitmap = AsBitmapUtils.captureView(card);

            dragView.setImageBitmap(bitmap);
            dragView.setScaleType(ImageView.ScaleType.FIT_XY);

            moveDragView(e.getX(), e.getY());

            dragView.setVisibility(VISIBLE);
            // The source card is dimmed while its copy is dragged.
            card.setDimmed(true);
        }
    }
}
