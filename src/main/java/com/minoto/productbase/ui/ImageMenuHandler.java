/*
 * Carries out the image menu actions for photo elements of a project held in a BaseProjectHolder.
 * Crop launches the cropper, select and replace open a single-image picker, and rotate turns the
 * image in place at once. The edited element is kept in the element field between starting an
 * activity and onActivityResult, and the host must forward its results there. A result either
 * applies a crop or binds the picked image through the subclass's bindImage. After each applied
 * change the holder is updated and the optional ChangeListener is notified.
 */
package com.minoto.productbase.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.project.BaseProject;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.R;
import com.minoto.productbase.model.CropImageApplier;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.CropLauncher;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.widget.crop.CropShapeType;
import com.minoto.uilib.widget.element.ElementView;

import java.util.ArrayList;

/**
 * Image menu handler to deal with the menu result.
 */
public abstract class ImageMenuHandler<T extends BaseProject> implements ImageMenuBuilder.ImageMenuListener {

    private BaseProjectHolder<T> projectHolder;
    private ChangeListener listener;

    /**
     * Element that is waiting for a result; it is set before an activity is launched and cleared
     * once a result is handled or a rotation completes.
     */
    protected PhotoElement element;

    public ImageMenuHandler(BaseProjectHolder<T> projectHolder){
        this.projectHolder = projectHolder;
    }

    @Override
    public void onCrop(ElementView render){
        element = render.getPhotoElement();
        CropLauncher.launch(element, CropShapeType.RECT);
    }

    @Override
    public void onReplace(ElementView render){
        element = render.getPhotoElement();
        ArrayList<String> selectedImages = new ArrayList<>();
        // The current image URL is passed to the picker as already selected. An element without an
        // image passes an empty list.
        if(element.isExistImage()){
            selectedImages.add(element.image().imageUrl);
        }
        startImagePicker(R.string.replace, selectedImages);
    }

    @Override
    public void onSelect(ElementView render) {
        // select image
        element = render.getPhotoElement();
        startImagePicker(R.string.next, new ArrayList<String>());
    }

    @Override
    public void onRotate(ElementView render) {
        PhotoElement photoElement = render.getPhotoElement();
        this.element = photoElement;

        // Rotation steps by 90 degrees and wraps around: 270 + 90 = 360, and 360 % 360 gives 0.
        photoElement.imgRot += 90;
        photoElement.imgRot %= 360;

        // Runs after imgRot has changed, so it sees the new angle.
        photoElement.matchOldCropValue();
        element = null;
        projectHolder.update();

        if(listener != null){
            listener.onChanged();
        }
    }

    /**
     * doneTitleTextRes is passed as the done-button title text. Exactly one image must be picked. Request
     * code 17 must match the check in onActivityResult.
     */
    private void startImagePicker(final int doneTitleTextRes, final ArrayList<String> selectedImages) {

        PhotoSelector.SelectPhotosIntentBuilder sb = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setMaxSelectSize(1)
                .setDoneTitleText(doneTitleTextRes)
                .setShowSelectedDesc(false)
                .setSelectedImages(selectedImages)
                .setReplaceImageKeyId(element.id); //to make sure if the image is the one to replace.

        AppContext.getActivity().startActivityForResult(sb.build(), 17);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first offered to the cart navigator's crop parser; a non-null value is
        // treated as a crop result and applied through CropImageApplier.
        CropImageValue argsRes = ProductBase.getInstance().getCartNavigator().parseCropResult(requestCode, resultCode, data);
        if(argsRes != null) {
            new CropImageApplier(projectHolder).applyCrop(argsRes);
            element = null;
            projectHolder.update();

            if(listener != null){
                listener.onChanged();
            }
        }

        // A picker result is handled only while an element is pending and resultCode is 1; a crop
        // result has already cleared element above, so it does not reach this block.
        if (requestCode == 17 && element != null && resultCode == 1 && data != null) {
            PhotoSelector.SelectPhotosArgs resargs = new PhotoSelector.SelectPhotosArgs(data);

            String selectedImageUrl = resargs.getFirstSelectedImage();

            // The image is bound only when the picker returns the same key id set in
            // startImagePicker; otherwise nothing is bound, but element is still cleared and the
            // listener still notified.
            if(TextUtils.equals(element.id, resargs.getReplaceImageKeyId())){
                // An existing project image with the same URL is reused, so picking it again does
                // not add a duplicate.
                Image image = projectHolder.project().findImageByUrl(selectedImageUrl);
                if(image == null){
                    image = projectHolder.project().addImage(selectedImageUrl);
                }
                bindImage(element, image);
                projectHolder.update();

            }

            element = null;
            if(listener != null){
                listener.onChanged();
            }
        }

    }

    /**
     * Attaches the chosen image to the element; projectHolder.update runs right after it returns.
     */
    protected abstract void bindImage(PhotoElement element, Image image);


    public interface ChangeListener{
        void onChanged();
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }
}
