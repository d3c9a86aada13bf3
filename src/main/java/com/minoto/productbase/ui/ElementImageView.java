/*
 * Shows one photo element in a zoomable ZoomImageRender and relays gestures to an ImagePresenter,
 * which owns the element data and does the loading. The presenter drives this view through the
 * PresenterView callbacks: setBounds, setBitmap, fitElement, pan and showWarning. The view reports
 * taps, crop changes from onMove, long-click drags and drops back to the presenter. setBounds and
 * setBitmap fill viewSize and bitmapSize, which the scale and crop math reads. A low-resolution
 * badge is placed by a chain of Handler callbacks that compare screen captures taken before and
 * after the badge appears.
 */
package com.minoto.productbase.ui;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.common.utils.RectUtils;
import com.minoto.productbase.R;
import com.minoto.uilib.widget.ImageDragShadowBuilder;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.minoto.uilib.widget.element.DragHolder;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.ElementView;
import com.minoto.uilib.widget.zoom.ImageViewTouch;
import com.minoto.uilib.widget.zoom.ZoomImageRender;

public class ElementImageView extends ZnoFrameLayout implements
        View.OnLongClickListener, ImagePresenter.PresenterView, ElementView, DragHolder, ImageViewTouch.OnSingleTapListener, ZoomImageRender.OnDrawableChangedListener, ZoomImageRender.OnMoveListener, ZoomImageRender.OnZoomAnimationListener {

    /**
     * Static, so every instance shares it. Zero means not yet measured. While it is zero,
     * showWarning captures maskBitmap and isMaskMatch computes the value from it.
     */
    private static int referenceDiff;

    protected ZoomImageRender zoomRender;
    /**
     * Width and height of the current bitmap, written by setBitmap. Both are zero until the first
     * bitmap arrives.
     */
    protected int[] bitmapSize = new int[2];
    /**
     * Width and height of this view in pixels, written by setBounds.
     */
    protected int[] viewSize = new int[2];

    private ImagePresenter presenter;
    private ElementHost host;

    protected View dimOverlay;
    /**
     * Set by the presenter through setLoading. While it is true, fitElement does nothing, so a
     * masked image is never refitted.
     */
    private boolean loading = false;


    public ElementImageView(Context context, ElementHost host) {
        super(context);
        // initViews must run before bind, because bind calls back into this view at once
        // (setBounds, and hideLowPixelsMask via loadImage), and those calls need zoomRender and
        // the mask views.
        initViews(context);
        handler = new Handler();
        this.host = host;
        presenter = new ImagePresenter(host, this);
        presenter.bind();
    }

    public static ElementView create(Context context, ElementHost host) {
        return new ElementImageView(context, host);
    }

    private void initViews(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.comp_image_element, this);

        zoomRender = new ZoomImageRender(context);
        zoomRender.setDisplayType(ImageViewTouch.DisplayType.NONE);
        zoomRender.setOnZoomAnimationListener(this);
        zoomRender.setOnMoveListener(this);
        zoomRender.setOnSingleTapListener(this);
        zoomRender.initialize();
        zoomRender.setOnDrawableChangedListener(this);
        zoomRender.setLongClickListener(this);
        // Index 0 puts the render below the inflated badge and delete views, so they draw on top
        // of the photo.
        addView(zoomRender, 0);
        setBackgroundColor(Color.TRANSPARENT);
        maskContainer = this.findViewById(R.id.container_low_pixels_mask);
        maskIcon = this.findViewById(R.id.iv_low_pixels_mask);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        if (!(event.getLocalState() instanceof DragHolder)) {
            return false;
        }
        DragHolder holder = (DragHolder) event.getLocalState();
        if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            setDragAlpha(true);
        } else if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
            setDragAlpha(false);
        } else if (event.getAction() == DragEvent.ACTION_DROP) {
            setDragAlpha(false);
            if (holder.getDragType() == Type.ELEMENT) {
                ImagePresenter slave = (ImagePresenter) holder.getDragData();
                // A drop without presenter data is consumed without any change.
                if (slave == null) return true;
                presenter.applyOperation(slave, slave.getElement().id);
            } else if (holder.getDragType() == Type.IMAGE) {
                presenter.applyValue(holder.getDragTag());
            }
        }
        return true;
    }

    private float getElementScale(PhotoElement element) {
        // Scale at which the crop's width fills the view. For example, a view 300 wide, crop width
        // 0.5 and bitmap width 1200 give 300 / 0.5 = 600, then 600 / 1200 = 0.5.
        return (float) (viewSize[0] / (element.cropRLX - element.cropLUX)) / bitmapSize[0];
    }

    private float getBaseScale() {
        // Takes the larger ratio so the bitmap covers the view in both directions. A 300x200 view
        // over a 1200x600 bitmap gives max(0.25, 0.333) = 0.333.
        return Math.max(viewSize[0] * 1f / bitmapSize[0], viewSize[1] * 1f / bitmapSize[1]);
    }

    @Override
    public void onZoomAnimationCompleted() {
        RectF rectF = zoomRender.getVisibleRect();
        presenter.onPan(rectF);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return handleTap();
    }

    @Override
    public void onDrawableChanged(Drawable drawable) {
        presenter.refresh();
    }


    /**
     * State for placing the badge: sourceView is the ancestor that gets captured, and sourceBitmap
     * is its capture without the badge. maskBitmap is the one-off reference capture of the
     * container, maskWidth and maskHeight are the step sizes, and offsetX and offsetY are the
     * badge position inside this view.
     */
    View sourceView;
    Bitmap sourceBitmap;
    Bitmap maskBitmap;
    float maskWidth;
    float maskHeight;
    int offsetX;
    int offsetY;
    private void showLowPixelsMask(final String message) {
        // Makes the badge visible and sets a click handler that logs an event and builds an alert
        // dialog holding the warning text.
        maskContainer.setVisibility(View.VISIBLE);
        maskIcon.setVisibility(View.VISIBLE);
        maskContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("ClickShowLowPixelsMask");
                new AlertDialogs.AlertDialogBuilder(getContext())
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, (OnClickListener) null)
                        .create();
            }
        });
    }

    @Override
    public void hideLowPixelsMask() {
        maskContainer.setVisibility(View.INVISIBLE);
        maskIcon.setVisibility(View.INVISIBLE);
    }


    @Override
    public void setBounds(float x, float y, int width, int height) {
        viewSize[0] = width;
        viewSize[1] = height;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewSize[0], viewSize[1]);
        setLayoutParams(params);
        setX(x);
        setY(y);
        params = new FrameLayout.LayoutParams(viewSize[0], viewSize[1]);
        this.zoomRender.setLayoutParams(params);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.zoomRender.setImageBitmap(bitmap);
        bitmapSize[0] = bitmap.getWidth();
        bitmapSize[1] = bitmap.getHeight();
        this.zoomRender.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void showWarning(final String message) {
        handler.removeCallbacksAndMessages(null);
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        hideLowPixelsMask();
        offsetX = 0;
        offsetY = this.zoomRender.getHeight() - maskContainer.getHeight();
        maskContainer.setX(offsetX);
        maskContainer.setY(offsetY);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sourceView = locateView(maskIcon, location);
                sourceBitmap = AsBitmapUtils.captureView(sourceView);
                if (sourceBitmap == null) return;
                if (referenceDiff == 0) {
                    maskBitmap = AsBitmapUtils.captureView(maskContainer);
                }
                locX = location[0];
                locY = location[1];
                maskWidth = maskIcon.getWidth();
                maskHeight = maskWidth * zoomRender.getHeight() / zoomRender.getWidth();
                showLowPixelsMask(message);
                scheduleMaskCheck();
            }
        }, 500);
    }

    // Moves the mask diagonally up and right until it stands out enough against the captured content.
    private void scheduleMaskCheck() {
        // The offsets change on each round, so the position is applied again before the next
        // capture.
        maskContainer.setX(offsetX);
        maskContainer.setY(offsetY);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int w = maskIcon.getWidth();
                int h = maskIcon.getHeight();
                boolean matched = false;
                // A badge rectangle outside the captured bitmap cannot be cut out, because
                // Bitmap.createBitmap throws for out-of-range bounds. Such a position counts as no
                // match.
                if (locX <= 0 || locY <= 0 || locX + w >= sourceView.getWidth() || locY + h >= sourceView.getHeight()) {
                    matched = false;
                } else {
                    // Captures again now that the badge is visible, and compares the same
                    // rectangle before and after.
                    Bitmap iconTmp = AsBitmapUtils.captureView(sourceView);
                    Bitmap first = Bitmap.createBitmap(sourceBitmap, locX, locY, w, h);
                    Bitmap second = Bitmap.createBitmap(iconTmp, locX, locY, w, h);
                    matched = isMaskMatch(first, second);
                    first.recycle();
                    second.recycle();
                    iconTmp.recycle();
                }
                // Stops when the badge stands out, or when it has reached the right or top edge.
                // Recycling sourceBitmap ends the chain. Otherwise it steps one icon width right
                // and maskHeight up: with the numbers above, (0, 520) becomes (40, 440).
                if (matched || locX + w >= sourceView.getWidth() || locY <= 0) {
                    sourceBitmap.recycle();
                } else {
                    offsetX += maskWidth;
                    offsetY -= maskHeight;
                    locX += maskWidth;
                    locY -= maskHeight;
                    scheduleMaskCheck();
                }
            }
        }, 100);
    }

    private boolean isMaskMatch(Bitmap iconTmp, Bitmap captureBitmap) {
        // Bitmaps of different sizes never match.
        if (iconTmp.getHeight() != captureBitmap.getHeight() ||
                iconTmp.getWidth() != captureBitmap.getWidth()) {
            return false;
        }
        if (referenceDiff == 0) {
            // The reference is the pixel difference between the earlier capture of the container
            // and a capture of it now. Both bitmaps are recycled afterwards, so maskBitmap is
            // valid only for this first comparison.
            Bitmap maskTmp = AsBitmapUtils.captureView(maskContainer);
            referenceDiff = countDiffPixels(maskBitmap, maskTmp);
            maskBitmap.recycle();
            maskTmp.recycle();
        }

        int diff = countDiffPixels(iconTmp, captureBitmap);
        // The badge counts as visible once more than 90% of the reference difference shows. A
        // reference of 1000 needs more than 900 differing pixels.
        if (diff > referenceDiff * 0.9) {
            return true;
        }
        return false;
    }

    private int countDiffPixels(Bitmap iconTmp, Bitmap captureBitmap) {
        // Counts the pixels whose summed absolute red, green and blue differences exceed 50. Alpha
        // is ignored. For example, (100,100,100) against (120,130,110) gives 20 + 30 + 10 = 60,
        // which counts. The loop uses the first bitmap's size, and isMaskMatch checks that the
        // sizes are equal.
        int diffCount = 0;
        int ref = 50;
        for (int i = 0; i < iconTmp.getWidth(); i++) {
            for (int j = 0; j < iconTmp.getHeight(); j++) {
                int pixelA = iconTmp.getPixel(i, j);

                int r1 = Color.red(pixelA);
                int b1 = Color.blue(pixelA);
                int g1 = Color.green(pixelA);

                pixelA = captureBitmap.getPixel(i, j);
                int r2 = Color.red(pixelA);
                int b2 = Color.blue(pixelA);
                int g2 = Color.green(pixelA);

                if (Math.abs(r2 - r1) + Math.abs(b2 - b1) + Math.abs(g2 - g1) > ref) {
                    diffCount++;
                }
            }
        }
        return diffCount;
    }

    // Sums the view's offset up through its parents, stopping below a ViewPager or the root; returns the last parent reached.
    private View locateView(View v, int[] inOutLocation) {
        if (inOutLocation == null || inOutLocation.length < 2) {
            throw new IllegalArgumentException("inOutLocation must be an array of two integers");
        }

        View root = null;
        float[] position = new float[]{0.0f, 0.0f};

        // The view's own transform is applied to its origin before its left and top offsets are
        // added.
        if (!isIdentityMatrix(v)) {
            v.getMatrix().mapPoints(position);
        }

        position[0] += v.getLeft();
        position[1] += v.getTop();

        ViewParent viewParent = v.getParent();
        while (viewParent instanceof View) {
            root = (View) viewParent;
            viewParent = root.getParent();
            // The loop stops before adding the offsets of a view whose parent is a ViewPager or is
            // not a View. The result is therefore relative to the returned view.
            if (!(viewParent instanceof View) || viewParent instanceof ViewPager) {
                break;
            }

            // Each parent first subtracts its scroll, then applies its transform, then adds its
            // own offset. This matches the order in which the parent draws its children.
            position[0] -= root.getScrollX();
            position[1] -= root.getScrollY();

            if (!isIdentityMatrix(root)) {
                root.getMatrix().mapPoints(position);
            }

            position[0] += root.getLeft();
            position[1] += root.getTop();
        }

        inOutLocation[0] = Math.round(position[0]);
        inOutLocation[1] = Math.round(position[1]);
        return root;
    }

    private boolean isIdentityMatrix(View v) {
        return v.getMatrix().isIdentity();
    }


    @Override
    public void fitElement(PhotoElement element) {
        if (loading) return;
        zoomRender.setAnimationDuration(1000f);
        zoomRender.setZoom(getBaseScale() * zoomRender.getMinScale());
        zoomRender.setMinZoom(getElementScale(element) * zoomRender.getMinScale());
        onZoomAnimationCompleted();
    }

    @Override
    public void pan(float dx, float dy) {
        // The presenter passes the crop origin's position in the drawn image. Translating by its
        // negative brings that point to the view's top-left corner.
        zoomRender.translate(-dx, -dy);
        notifyMove();
    }

    private void notifyMove() {
        // Posting to the render's queue runs the listener after the current gesture step. The
        // listener is fetched again each time because it may be null.
        this.zoomRender.post(new Runnable() {
            @Override
            public void run() {
                if (host.getActionListener() != null) {
                    host.getActionListener().onElementAction();
                }
            }
        });
    }

    @Override
    public void resetZoom() {
        zoomRender.initialize();
        zoomRender.reset();
    }

    @Override
    public void setScrollEnabled(boolean enable) {
        zoomRender.setScrollEnabled(enable);
    }

    @Override
    public void setDoubleTapEnabled(boolean enable) {
        zoomRender.setDoubleTapEnabled(enable);
    }

    @Override
    public void setScaleEnabled(boolean enable) {
        zoomRender.setScaleEnabled(enable);
    }

    @Override
    public PhotoElement getPhotoElement() {
        return presenter.getElement();
    }

    public ElementIndexProvider getIndexProvider() {
        return host.getDragSource();
    }

    private Handler handler;
    private int locX;
    private int locY;
    int[] location = new int[2];
    private View maskContainer;
    private View maskIcon;


    void setDragAlpha(boolean drag) {
        // The 0.6 alpha marks a view that a drag is hovering over, or the view being dragged.
        if (drag) {
            setAlpha(0.6f);
        } else {
            setAlpha(1f);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.zoomRender.setSelected(selected);
    }

    @Override
    public String getDragTag() {
        // Returns an empty string when there is no image. A drop whose drag type is IMAGE passes
        // this tag to applyValue.
        return presenter.getElement().isExistImage() ? presenter.getElement().image().imageUrl : "";
    }

    @Override
    public void setDimmed(boolean dim) {
        // The overlay is created on first use. Added last, it covers every child with translucent
        // white, and GONE removes it from layout when not dimmed.
        if (dimOverlay == null) {
            dimOverlay = new View(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            dimOverlay.setLayoutParams(layoutParams);
            dimOverlay.setBackgroundColor(0xa0ffffff);
            addView(dimOverlay);
        }
        dimOverlay.setVisibility(dim ? VISIBLE : GONE);
    }

    public void animateScale(final boolean outOfScope) {
        // Shrinks to 0.8 when outOfScope and grows back from 0.8 otherwise. The pivot is the
        // current center, and fillAfter keeps the final scale after the 500 ms run.
        float fromX = 1f;
        float toX = 0.8f;
        float fromY = 1f;
        float toY = 0.8f;
        if (!outOfScope) {
            fromX = 0.8f;
            toX = 1f;
            fromY = 0.8f;
            toY = 1f;
        }
        float pivotX = getWidth()/2f;
        float pivotY = getHeight()/2f;
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY);
        animation.setFillAfter(true);
        animation.setDuration(500);
        this.startAnimation(animation);
    }

    @Override
    public boolean onMove() {
        // Returns false without any change for an invalid rect or an element without an image.
        // Otherwise the presenter stores the new crop and reloads.
        RectF rectF = getRelativeRect();
        if (!RectUtils.isValid(rectF)) {
            return false;
        }
        if (!presenter.getElement().isExistImage()) return false;

        presenter.onCropChanged(rectF, bitmapSize[0], bitmapSize[1]);
        notifyMove();
        return true;
    }

    private RectF getRelativeRect() {
        // Treats the rect from getVisibleRect as the drawn bitmap's bounds in view pixels. For a
        // 1200x800 bitmap drawn at 600x400 with left -150 and top -100 in a 300x200 view, the
        // width is 1200 * 300 / 600 = 600, the height is 400, left is 1200 * 150 / 600 = 300 and
        // top is 200, giving (300, 200, 900, 600).
        RectF visibleRect = zoomRender.getVisibleRect();
        if (visibleRect == null) {
            return null;
        }
        float width = bitmapSize[0] * viewSize[0] / visibleRect.width();
        float height = bitmapSize[1] * viewSize[1] / visibleRect.height();
        float left = -visibleRect.left >= 0 ? -visibleRect.left : 0;
        left = bitmapSize[0] * left / visibleRect.width();
        float top = -visibleRect.top >= 0 ? -visibleRect.top : 0;
        top = bitmapSize[1] * top / visibleRect.height();
        return new RectF(left, top, left + width, top + height);
    }

    /* ---------------- Drag Start --------------------*/
    @Override
    public boolean onLongClick(View v) {
        // The presenter starts the drag only when there is an image and an operation listener.
        // Otherwise the long click stays unconsumed.
        return presenter.canStartDrag();
    }

    @Override
    public boolean startDrag(String elementId) {
        // Always returns true. The alpha dims only if the system accepted the drag, and the
        // ClipData carries the element id.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(30);
        }
        // The local state is this view; drop targets read its presenter through getDragData().
        if (startDrag(ClipData.newPlainText("", elementId), new ImageDragShadowBuilder(this), this, 0)) {
            setDragAlpha(true);
        }
        return true;
    }

    @Override
    public Object getDragData() {
        return presenter;
    }

    @Override
    public Type getDragType() {
        return Type.ELEMENT;
    }

    @Override
    public void setImageRotation(int degree) {
        // Rotates the whole view, badges and delete icon included.
        this.setRotation(degree);
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setDeleteVisible(boolean deleteVisible) {
        // The delete icon stays hidden without an image, even when requested. Its click handler is
        // attached only when visibility is requested.
        View view = this.findViewById(R.id.iv_delete);
        view.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
        if (!getPhotoElement().isExistImage()) {
            view.setVisibility(View.GONE);
        }

        if (deleteVisible) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.getDeleteListener().onDeleteElement(ElementImageView.this, getPhotoElement().id);
                }
            });
        }
    }

    protected boolean handleTap() {
        // Returns true only when the host has a click listener.
        return presenter.onClick(this);
    }

    @Override
    public View getView() {
        return this;
    }
}
