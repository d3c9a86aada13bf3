/*
 * A zoomable image view for a panoramic photo, fixed to fit-to-screen with scrolling off.
 * loadPhoto starts a PicBitmapLoader with this view as its callback and shows the optional loading
 * view. onBitmapLoaded swaps in the bitmap and hides the loading view again. Touch input can be
 * switched off as a whole.
 */
package com.minoto.appbase.panoramic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.minoto.appbase.common.model.size.Size;
import com.minoto.appbase.common.model.size.ThumbnailSize;
import com.minoto.appbase.panoramic.PicBitmapLoader;
import com.minoto.appbase.print.model.Page;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.uilib.widget.zoom.ImageViewTouch;

public class PicDisplayRender extends ImageViewTouch implements PicBitmapLoader.BitmapCallback {
    private View loadingView;
    /**
     * Starts true, so touch works until setTouchEnabled(false) is called.
     */
    private boolean touchEnabled = true;

    public PicDisplayRender(Context context) {
        super(context);
        init();
    }

    public PicDisplayRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PicDisplayRender(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setDisplayType(DisplayType.FIT_TO_SCREEN);
        setScrollEnabled(false);
    }

    public void loadPhoto(Page page, PhotoElement photo) {
        // With no image, the bitmap is cleared at once and the loading view is left as it is.
        if (!photo.isExistImage()) {
            setImageBitmap(null);
            return;
        }
        // Posted rather than run inline, so getWidth and getHeight are read when the message runs,
        // not at call time.
        post(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                // Load at a quarter of the view size
                Size thumbnailSize = new ThumbnailSize(getWidth() / 4, getHeight() / 4);
                // A 1080x540 view asks the loader for a 270x135 bitmap.
                new PicBitmapLoader(PicDisplayRender.this).loadBitmap(getContext(), page, photo, thumbnailSize.getWidth(), thumbnailSize.getHeight());
            }
        });
    }

    /**
     * With touch off the view ignores all touch input: no zoom, scroll or taps.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits, so when touch is off the zoom handling in super never sees the event.
        return touchEnabled && super.onTouchEvent(event);
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The previous image is cleared before the new bitmap is set.
        clearImage();
        setImageBitmap(bitmap);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
