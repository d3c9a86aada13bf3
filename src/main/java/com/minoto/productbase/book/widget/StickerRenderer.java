/*
 * Lays out and loads one sticker. Its position and size are the element's values times the source
 * scale, and its decoration image is fetched by id through Glide with a crop transform applied.
 * The listener receives placeAt, then startLoading. On success it gets stopLoading and then
 * showBitmap, and on failure it gets only stopLoading.
 */
package com.minoto.productbase.book.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.minoto.common.AppContext;
import com.minoto.common.project.element.StickerElement;
import com.minoto.productbase.book.model.CoverDesignAssetManager;
import com.minoto.uilib.model.glide.CropTransformation;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class StickerRenderer {

    private StickerSource host;
    private StickerRenderListener listener;

    private StickerElement sticker;

    public StickerRenderer(StickerSource host, StickerRenderListener listener) {
        this.host = host;
        this.listener = listener;
        // The element is captured once here, so render uses this instance even if the source later
        // returns another.
        this.sticker = host.getSticker();
    }

    public void render() {
        // Size is rounded but position is not; for example, width 10.4 at scale 1.5 is 15.6, which
        // rounds to 16.
        int width = (int) Math.round(sticker.width * host.getScale());
        int height = (int) Math.round(sticker.height * host.getScale());
        float x = (float) (sticker.x * host.getScale());
        float y = (float) (sticker.y * host.getScale());
        listener.placeAt(x, y, width, height);
        RequestOptions glideOptions = GlideOptionPresets.baseOptions()
                .transform(new CropTransformation(sticker.cropLUX, sticker.cropLUY, sticker.cropRLX, sticker.cropRLY));
        listener.startLoading();
        Glide.with(AppContext.getActivity())
                .asBitmap()
                .load(CoverDesignAssetManager.getInstance().getCoverDesignUrl(sticker.decorationId))
                .apply(glideOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        listener.stopLoading();
                        listener.showBitmap(resource);
                        // The source's action listener, if any, is notified only after a
                        // successful load.
                        if (host.getElementActionListener() != null) {
                            host.getElementActionListener().onElementAction();
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        listener.stopLoading();
                    }
                });
    }

    interface StickerRenderListener {
        void placeAt(float x, float y, int width, int height);
        void showBitmap(Bitmap bitmap);
        void startLoading();
        void stopLoading();
    }
}
