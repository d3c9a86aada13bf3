/*
 * Runs a photo crop editor that loads one image, lets the user rotate, flip or replace it, and
 * writes the chosen crop back into a CropImageValue as normalized edges. loadBitmap fetches the
 * image through Glide with its rotation and flip applied, and onBitmapLoaded keeps a copy of it.
 * refreshDisplay then fits a rectangle with the element's aspect ratio into the view, enlarges the
 * bitmap if it is smaller than that rectangle, and hands both to the EditImageView. rotate and
 * flip swap the held bitmap for a transformed one and update the crop value, while saveCrop and
 * onReplaceImageResult end the screen with that value.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.R;
import com.minoto.common.AppContext;
import com.minoto.common.project.Image;
import com.minoto.common.spec.ImageSize;
import com.minoto.common.spec.NormalizedRect;
import com.minoto.common.spec.media.CropCalculator;
import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.model.glide.TransformationPipeline;
import com.minoto.uilib.util.DimensionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class EditImagePresenter {

    /** Width of the crop area on screen */
    private int cropWidth;
    /** Height of the crop area on screen */
    private int cropHeight;

    private EditImageView view;
    private CropImageValue cropValue;
    /**
     * The bitmap on screen. Each rotate, flip or enlargement replaces it and recycles the bitmap
     * it held before. It is null after a failed load.
     */
    private Bitmap bitmap;

    /**
     * cropValue is the caller's object and is changed in place by rotate, flip, applyCropRect and
     * onReplaceImageResult.
     */
    EditImagePresenter(EditImageView view, CropImageValue value){
        this.view = view;
        this.cropValue = value;
    }

    void loadBitmap(){
        // Done stays hidden until refreshDisplay has a usable bitmap to show.
        view.setDoneButtonVisible(false);
        view.showProgress();

        int correctRot  = AsBitmapUtils.correctRotation(cropValue.image.imageUrl, cropValue.imageRot);
        AsBitmapUtils.FlipDirection flip = AsBitmapUtils.getFlipDirection(cropValue.imageRot);
        RequestOptions option = ((RequestOptions) GlideOptionPresets.defaults().useAnimationPool(true)).transform(
                new TransformationPipeline(correctRot, cropValue.imgFlip, flip)
        );
        // The target is sized to the view's crop area, so Glide is asked for a bitmap of about
        // that size.
        Glide.with(AppContext.getActivity()).asBitmap().load(cropValue.image.imageUrl).apply(option)
        .into(new SimpleTarget<Bitmap>(view.getCropWidth(), view.getCropHeight()){
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Copying gives the presenter its own bitmap, which it can recycle later without
                // touching the one Glide handed over.
                onBitmapLoaded(resource.copy(resource.getConfig(), false)); //copy the loaded bitmap
                view.hideProgress();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                view.hideProgress();
                onBitmapLoaded(null);
            }
        });
    }

    private void onBitmapLoaded(Bitmap bitmap){
        this.bitmap = bitmap;
        // A failed or recycled load leaves nothing to edit, so the editor closes.
        if(this.bitmap == null || bitmap.isRecycled()){
            view.finish();
            return;
        }

        refreshDisplay();
    }

    void rotate(int rotate){
        if(this.bitmap == null){
            return;
        }

        // The event carries the rotation from before the turn. Example: an imageRot of 270 turned
        // by 90 becomes 360, and % 360 stores 0.
        Analytics.logEvent("TapRotateInEditor", cropValue.imageRot + "");
        cropValue.imageRot += rotate;
        cropValue.imageRot %= 360;

        // A turn drops the user's crop and computes a default crop for the new rotation.
        resetCrop();

        Bitmap newBitmap = AsBitmapUtils.rotateBitmap(this.bitmap, rotate);
        this.bitmap.recycle();
        this.bitmap = newBitmap;

        refreshDisplay();
    }

    public void flip(NormalizedRect uiRect) {
        if(this.bitmap == null){
            return;
        }

        cropValue.imgFlip = !cropValue.imgFlip;

        // The on-screen crop is synced first, so the mirroring below acts on what the user sees
        // rather than on the last saved crop.
        applyCropRect(uiRect, cropValue); //first, sync current crop value to crop settings
        //Then make the crop mirrored accordingly
        AsBitmapUtils.FlipDirection direction = AsBitmapUtils.getFlipDirection(cropValue.imageRot);
        if(direction == AsBitmapUtils.FlipDirection.HORIZONTAL){
            double cropLUX = cropValue.cropLUX;
            // Mirroring across the axis: left 0.1 and right 0.6 become left 0.4 and right 0.9, so
            // the crop keeps its width of 0.5.
            cropValue.cropLUX = 1 - cropValue.cropRLX;
            cropValue.cropRLX = 1 - cropLUX;
        }else{
            double cropLUY = cropValue.cropLUY;
            cropValue.cropLUY = 1 - cropValue.cropRLY;
            cropValue.cropRLY = 1 - cropLUY;
        }

        Bitmap newBitmap = AsBitmapUtils.flipBitmap(this.bitmap, direction);
        this.bitmap.recycle();
        this.bitmap = newBitmap;

        refreshDisplay();
    }

    private void resetCrop() {
        // The default crop comes from the image's pixel size, its rotation and the element's size.
        NormalizedRect cropRect = CropCalculator.cropForSize(new ImageSize((int)cropValue.image.width, (int)cropValue.image.height),
                cropValue.imageRot, cropValue.elementWidth, cropValue.elementHeight);
        applyCropRect(cropRect, cropValue);
    }

    void saveCrop(NormalizedRect cropRect){
        applyCropRect(cropRect, cropValue);
        view.finishWithResult(cropValue);
    }

    /**
     * The four edges are copied as they are, with no clamping or reordering.
     */
    void applyCropRect(NormalizedRect cropRect, CropImageValue cropValue) {
        cropValue.cropLUX = cropRect.left;
        cropValue.cropLUY = cropRect.top;
        cropValue.cropRLX = cropRect.right;
        cropValue.cropRLY = cropRect.bottom;
    }

    void close(){
        view.finish();
    }

    private void refreshDisplay(){
        // 50dp of padding is taken off both the width and the height of the crop view.
        Rect drawRect = computeCropRect(view.getCropWidth(), view.getCropHeight(),
                DimensionUtils.dpToPx(AppContext.getApplication(), 50f));

        if(bitmap != null && !bitmap.isRecycled()){
            view.showBitmap(bitmap, drawRect);
            view.setDoneButtonVisible(true);
        }
    }

    void recycleBitmap(){
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    /**
     * Calculate the rectangle to draw image for display. It will display as much as possible to fill the view while
     * maintaining the same aspect ratio with the element this image is supposed to be placed.
     */
    private Rect computeCropRect(int viewW, int viewH, int padding){
        int maxH = viewH - padding;
        int maxW = viewW - padding;
        double expectRatio = cropValue.elementWidth / cropValue.elementHeight; //Ratio of the element, not image

        // Example: a 1080x1500 view with 150px of padding gives maxW 930 and maxH 1350. A ratio of
        // 1.5 gives 930x620. A ratio of 0.5 would give a height of 1860, which is too tall, so the
        // size becomes 675x1350.
        int crop_w = maxW;
        int crop_h = (int) Math.round(crop_w / expectRatio);
        if(crop_h > maxH){
            crop_h = maxH;
            crop_w = (int) Math.round(maxH * expectRatio);
        }

        this.cropWidth = crop_w;
        this.cropHeight = crop_h;
        // This enlarges the bitmap as a side effect, so after it returns the bitmap covers the
        // crop rectangle.
        scaleBitmap(crop_w, crop_h);
        return centerRect(viewW, viewH, crop_w, crop_h);
    }

    private Rect centerRect(int viewW, int viewH, int objW, int objH){
        Rect rect = new Rect();
        rect.top = (viewH - objH) / 2;
        rect.left = (viewW - objW) / 2;
        rect.right = rect.left + objW;
        rect.bottom = rect.top + objH;

        return rect;
    }

    private void scaleBitmap(int minWidth, int minHeight){
        if(bitmap == null){
            return;
        }
        // The bitmap is only ever enlarged, and each step keeps its aspect ratio. Example: 500x400
        // with a minimum of 930x620 becomes 930x744, and the height step is skipped because 744 is
        // already at least 620.
        if(minWidth > bitmap.getWidth()){
            int dstHeight = (int) ( (minWidth * 1.0f / bitmap.getWidth()) * bitmap.getHeight() );
            Bitmap newBitmap = AsBitmapUtils.scaleToSize(bitmap, minWidth, dstHeight);
            bitmap.recycle();
            bitmap = newBitmap;
        }
        if(minHeight > bitmap.getHeight()){
            int dstWidth = (int) ( (minHeight * 1.0f / bitmap.getHeight()) * bitmap.getWidth() );
            Bitmap newBitmap = AsBitmapUtils.scaleToSize(bitmap, dstWidth, minHeight);
            bitmap.recycle();
            bitmap = newBitmap;
        }
    }

    float getCropRatio(){
        // cropWidth divided by the crop's normalized width is the on-screen width the whole bitmap
        // would need. Dividing that by the bitmap width gives the scale. Example: 930 / 0.5 =
        // 1860, and 1860 / 930 = 2.0. A bitmap must be loaded before this is called.
        return (float) (cropWidth / (cropValue.cropRLX - cropValue.cropLUX)) / bitmap.getWidth();
    }

    float getMinScale(){
        float scaleX = cropWidth * 1.0f / bitmap.getWidth();
        float scaleY = cropHeight * 1.0f / bitmap.getHeight();
        // Taking the larger scale makes the bitmap cover the crop area on both axes. Example: for
        // a crop of 930x620 and a bitmap of 930x744, the scales are 1.0 and about 0.83, so the
        // result is 1.0.
        return Math.max(scaleX, scaleY);
    }

    CropImageValue getCropImageValue(){
        return cropValue;
    }

    public interface EditImageView{
        void showProgress();
        void hideProgress();
        void showBitmap(Bitmap bitmap, Rect destRect);
        void finish();

        int getCropWidth();
        int getCropHeight();

        void setDoneButtonVisible(boolean interactive);

        void finishWithResult(CropImageValue value);
    }

    public void openReplaceImage() {
        // The picker opens with the current image preselected and allows exactly one choice.
        ArrayList<String> selectedUrls = new ArrayList<>();
        selectedUrls.add(cropValue.image.imageUrl);

        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setMaxSelectSize(1)
                .setDoneTitleText(R.string.replace)
                .setShowSelectedDesc(false)
                .setSelectedImages(selectedUrls)
                .setReplaceImageKeyId(cropValue.cropImageKey);

        // Request code 274 must match the check in onReplaceImageResult.
        AppContext.getActivity().startActivityForResult(builder.build(), 274);
    }

    public void onReplaceImageResult(int requestCode, int resultCode, Intent data) {
        // The result is handled only for request code 274, result code 1 and a non-null intent.
        if(requestCode == 274 &&
            resultCode == 1 &&
                data != null){
            PhotoSelector.SelectPhotosArgs args = new PhotoSelector.SelectPhotosArgs(data);
            cropValue.image = Image.createImage(args.getFirstSelectedImage());
            // The new image takes its rotation from EXIF and gets a default crop, and the editor
            // returns it at once without showing it.
            cropValue.imageRot = AsBitmapUtils.getExifRotation(cropValue.image.imageUrl);

            resetCrop();
            view.finishWithResult(cropValue);
        }
    }
}
