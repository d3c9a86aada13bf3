/*
 * Drives a crop screen for a single CropImageValue. loadImage fetches the image through Glide,
 * applying the stored rotation and flip, and keeps a private copy of the bitmap. It then fits a
 * crop rectangle with the element's aspect ratio into the view, scales the bitmap up until it
 * covers that rectangle, and shows both. rotate changes imageRot, resets the crop corners from the
 * spec and rotates the bitmap, while applyCrop writes user-chosen normalized corners back and
 * notifies the view. rotate, getCropWidthRatio and getFitScale depend on the bitmap and the crop
 * size set during loading, and releaseBitmap frees the bitmap at the end.
 */
package com.minoto.appbase.common.ui.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.spec.NormalizedRect;
import com.minoto.common.spec.media.CropCalculator;
import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.model.glide.TransformationPipeline;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageCropPresenter {

    private CropView view;
    private CropImageValue cropValue;

    /**
     * The presenter owns this bitmap: every replaced bitmap is recycled in rotate and
     * scaleBitmapToFit, and releaseBitmap recycles the current one.
     */
    private Bitmap bitmap;
    /**
     * Written by fitCropRect on each updateView and read by getCropWidthRatio and getFitScale;
     * both stay zero until the first layout.
     */
    private int cropWidth, cropHeight;

    public interface CropView{
        void finish();
        void setCropVisible(boolean visible);
        void showBitmap(Bitmap bitmap, Rect cropRect);
        int getViewWidth();
        int getViewHeight();
        Context getContext();
        void showLoading();
        void hideLoading();
        void onCropChanged(CropImageValue cropValue);
    }

    public ImageCropPresenter(CropView view, CropImageValue cropValue){
        this.view = view;
        this.cropValue = cropValue;
    }

    public void loadImage(){
        view.setCropVisible(false);
        view.showLoading();

        // Rotation and flip direction are both derived from cropValue.imageRot, and the pipeline
        // runs as a Glide transformation, so the bitmap reaching onResourceReady has already been
        // transformed.
        final int correctRot = AsBitmapUtils.correctRotation(cropValue.image.imageUrl, cropValue.imageRot);
        AsBitmapUtils.FlipDirection flipDirection = AsBitmapUtils.getFlipDirection(cropValue.imageRot);
        RequestOptions options = ((RequestOptions) GlideOptionPresets.get().configure(true))
                .transform(new TransformationPipeline(correctRot, cropValue.imgFlip, flipDirection));

        // The target asks for the view's width and height as they are at this moment.
        Glide.with(view.getContext())
                .asBitmap().load(cropValue.image.imageUrl).apply(options)
                .into(new SimpleTarget<Bitmap>(view.getViewWidth(),
                                            view.getViewHeight()) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        // Bitmap.copy makes a separate immutable bitmap, which this presenter can
                        // later recycle without touching the one Glide delivered.
                        onBitmapLoaded(resource.copy(resource.getConfig(), false));
                        view.hideLoading();
                    }
                });
    }

    /**
     * The field is assigned before the check, so when the result is null or recycled, finish
     * closes the screen and updateView is never reached.
     */
    private void onBitmapLoaded(Bitmap bitmap){
        this.bitmap = bitmap;
        if(bitmap == null || bitmap.isRecycled()){
            view.finish();
            return;
        }
        updateView();
    }

    /**
     * Does nothing until a bitmap has loaded. The Java remainder keeps the sign, so 270 + 90 gives
     * 0, while 0 + -90 stays -90. Any crop from applyCrop is replaced by the spec's default
     * rectangle for the new rotation.
     */
    public void rotate(int degrees){
        if(this.bitmap == null){
            return;
        }

        // The event is logged with the rotation as it was before this tap.
        Analytics.logEvent("TapRotateInEditor", "" + cropValue.imageRot);
        cropValue.imageRot += degrees;
        cropValue.imageRot = cropValue.imageRot % 360;

        //calc rect from spec
        NormalizedRect centerPart = CropCalculator.cropFromSpec(cropValue.image.imageUrl, cropValue.imageRot, cropValue.elementWidth, cropValue.elementHeight);
        // Corners are taken from the spec's rectangle computed for the new imageRot; LU is
        // left/top and RL is right/bottom.
        cropValue.cropLUX = centerPart.left;
        cropValue.cropLUY = centerPart.top;
        cropValue.cropRLX = centerPart.right;
        cropValue.cropRLY = centerPart.bottom;

        // The source is recycled on the next line, so the rotated result has to be a different
        // bitmap.
        Bitmap newBitmap = AsBitmapUtils.rotateBitmap(bitmap, degrees);
        this.bitmap.recycle();
        this.bitmap = newBitmap;

        updateView();
    }

    /**
     * Only the stored corners change and the view is told; the bitmap and its layout stay as they
     * are.
     */
    public void applyCrop(NormalizedRect rect){
        cropValue.cropLUX = rect.left;
        cropValue.cropLUY = rect.top;
        cropValue.cropRLX = rect.right;
        cropValue.cropRLY = rect.bottom;

        view.onCropChanged(cropValue);
    }

    public void cancel(){
        view.finish();
    }

    // Scales the bitmap up so that it covers the crop area.
    private void scaleBitmapToFit(int cropWidth, int cropHeight) {
        if(bitmap == null){
            return;
        }

        // Each axis is checked in turn and the aspect ratio is kept. Example: for a 400x300 bitmap
        // and cropWidth 600, scaledHeight is 600 / 400 * 300 = 450, giving 600x450. The height
        // check then compares cropHeight against 450.
        if (cropWidth > bitmap.getWidth()) {
            int scaledHeight = (int) (1.0f * cropWidth / bitmap.getWidth() * bitmap.getHeight());
            Bitmap scaled = ThumbnailUtils.extractThumbnail(bitmap, cropWidth, scaledHeight);
            // The old bitmap is recycled as soon as its scaled copy exists, so the field never
            // points at a recycled bitmap here.
            bitmap.recycle();
            bitmap = scaled;
        }

        if (cropHeight > bitmap.getHeight()) {
            int scaledWidth = (int) (1.0f * cropHeight / bitmap.getHeight() * bitmap.getWidth());
            Bitmap scaled = ThumbnailUtils.extractThumbnail(bitmap, scaledWidth, cropHeight);
            bitmap.recycle();
            bitmap = scaled;
        }
    }

    /**
     * The padding is taken once from each dimension, which leaves half of it on each side.
     * Example: a 1080x1920 view with padding 150 and a 2:1 element gives width 930 and height 465,
     * which fits under 1770, so the rect is left 75, top 727. A 1:2 element would need height
     * 1860, so it is capped at 1770 and the width becomes 885.
     */
    private Rect fitCropRect(int width, int height, int padding) {
        final int maxEdgeLength = height - padding;

        cropWidth = width - padding;

        final double aspectRatio = cropValue.elementWidth / cropValue.elementHeight;
        cropHeight = (int) Math.round(cropWidth / aspectRatio);
        if (cropHeight > maxEdgeLength) {
            cropHeight = maxEdgeLength;
            cropWidth = (int) Math.round(maxEdgeLength * aspectRatio);
        }

        // This may replace the bitmap, which is why updateView checks the bitmap only after this
        // call.
        scaleBitmapToFit(cropWidth, cropHeight);

        // Integer division when centring can leave the odd pixel on the far side.
        return centeredRect(width, height, cropWidth, cropHeight);
    }

    private Rect centeredRect(int width, int height, int cropWidth, int cropHeight) {
        Rect rect = new Rect();
        rect.top = (height - cropHeight) / 2;
        rect.left = (width - cropWidth) / 2;
        rect.right = rect.left + cropWidth;
        rect.bottom = rect.top + cropHeight;
        return rect;
    }

    /**
     * Dividing the on-screen crop width by the normalized crop span gives the width of the whole
     * image at that scale, and that is then divided by the bitmap width. Example: cropWidth 900,
     * span 0.5 and a bitmap width of 1200 give 1800 / 1200 = 1.5. This needs a loaded bitmap.
     */
    public float getCropWidthRatio(){
        double crop = cropWidth / (cropValue.cropRLX - cropValue.cropLUX);
        return (float) crop / bitmap.getWidth();
    }

    /**
     * Takes the larger of the two axis scales, so the scaled bitmap covers the crop on both axes.
     * Example: a 900x450 crop over a 1200x800 bitmap gives max(0.75, 0.5625) = 0.75.
     */
    public float getFitScale() {
        return Math.max(((1.0f * cropWidth) / bitmap.getWidth()), ((1.0f * cropHeight) / bitmap.getHeight()));
    }

    public CropImageValue getCropValue(){
        return cropValue;
    }

    /**
     * The isRecycled check means later calls do nothing more; the field keeps its reference.
     */
    public void releaseBitmap(){
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    private void updateView(){
        // 50dp, converted to pixels, is the total padding that fitCropRect takes from each view
        // dimension.
        Rect cropRect = fitCropRect(view.getViewWidth(), view.getViewHeight(), DimensionUtils.dpToPx(view.getContext(), 50.0F));
        // Checked only after fitCropRect, because that call may have swapped the bitmap.
        if(this.bitmap == null || this.bitmap.isRecycled()){
            return;
        }
        view.showBitmap(this.bitmap, cropRect);
        view.setCropVisible(true);
    }
}
