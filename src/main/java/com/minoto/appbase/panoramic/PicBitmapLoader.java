/*
 * Loads a photo element's image as a bitmap through Glide, prepared for display on its page.
 * Rotation and flip are applied first, then the element's crop corners, then the page bleed. The
 * result goes to the BitmapCallback given at construction. Only onResourceReady is overridden, so
 * the callback hears of success only. Each call starts a new request.
 */
package com.minoto.appbase.panoramic;

import android.content.Context;
import android.graphics.Bitmap;

import com.minoto.appbase.common.model.size.Size;
import com.minoto.appbase.common.model.size.ThumbnailSize;
import com.minoto.appbase.print.model.Page;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.uilib.model.glide.BleedTransformation;
import com.minoto.uilib.model.glide.CropTransformation;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.model.glide.TransformationPipeline;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class PicBitmapLoader {
    private BitmapCallback callback;

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public PicBitmapLoader(BitmapCallback callback) {
        this.callback = callback;
    }

    public void loadBitmap(Context context, Page page, PhotoElement photoElement,
                           int width, int height){

        // The requested width and height pass through ThumbnailSize, and its size, not the raw
        // arguments, becomes the target size.
        Size preferSize = new ThumbnailSize(width, height);
        // Rotation is corrected using the image URL together with the stored angle. The flip
        // direction is derived from the stored angle as it is, and is passed next to the element's
        // own imgFlip.
        int imgRot = AsBitmapUtils.correctRotation(photoElement.image().imageUrl, photoElement.imgRot);
        AsBitmapUtils.FlipDirection imgFlip = AsBitmapUtils.getFlipDirection(photoElement.imgRot);

        TransformationPipeline tp = new TransformationPipeline(imgRot, photoElement.imgFlip, imgFlip);

        CropTransformation crop = new CropTransformation(photoElement.cropLUX, photoElement.cropLUY,
                photoElement.cropRLX, photoElement.cropRLY);

        BleedTransformation bleed = new BleedTransformation(page);

        // Glide applies several transformations in the order given, so cropping works on the
        // rotated and flipped image before bleed is applied.
        RequestOptions request =
                GlideOptionPresets.baseOptions()
                        .transform(tp, crop, bleed);

        Glide.with(context)
                .asBitmap()
                .load(photoElement.image().imageUrl)
                .apply(request)
                .into(new SimpleTarget<Bitmap>(preferSize.getWidth(), preferSize.getHeight()) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        callback.onBitmapLoaded(resource);
                    }
                });

    }
}
