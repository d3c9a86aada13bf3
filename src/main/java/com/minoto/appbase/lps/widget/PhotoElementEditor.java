/*
 * Starts crop and photo-replace flows for one photo element and applies their results to the
 * project. Each start stores the element id. The host must forward onActivityResult, which looks
 * that element up again, applies a crop result with a matching key or a selection result under
 * request code 289, and then clears the id. A second start before a result comes back overwrites
 * the id, so only the newest element is handled.
 */
package com.minoto.appbase.lps.widget;

import android.content.Intent;
import android.text.TextUtils;

import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.activity.EditImageActivity;
import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.appbase.lps.model.Page;
import com.minoto.appbase.lps.model.Project;
import com.minoto.common.AppContext;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.model.CropImageApplier;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.CropLauncher;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.widget.crop.CropShapeType;

import java.util.ArrayList;

public class PhotoElementEditor
{
    private final LpsProjectHolder holder;

    private String pendingElementId;

    public PhotoElementEditor(LpsProjectHolder holder)
    {
        this.holder = holder;
    }

    public void startCrop(PhotoElement element)
    {
        // Kept as an id so the element is looked up again in the current project when the result
        // comes back.
        pendingElementId = element.id;
        CropLauncher.launch(element, CropShapeType.RECT);
    }

    public void startReplace(PhotoElement element)
    {
        pendingElementId = element.id;
        ArrayList<String> selectedImage = new ArrayList<>();
        // The current image is preselected when there is one; a photo without one opens the
        // selector with nothing chosen.
        if (element.image() != null) {
            selectedImage.add(element.image().imageUrl);
        }
        // Exactly one photo may be chosen, and the element id goes along as the replace key so the
        // result can be matched to it.
        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
            .setMinSelectSize(1)
            .setMaxSelectSize(1)
            .setShowSelectedDesc(false)
            .setDoneTitleText(R.string.replace)
            .setSelectedImages(selectedImage)
            .setReplaceImageKeyId(pendingElementId);
        // 289 is the request code of the photo selection
        AppContext.getActivity().startActivityForResult(builder.build(), 289);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // With no pending id, a result from any other screen leaves the project untouched.
        if (TextUtils.isEmpty(pendingElementId)) return;

        BaseElement baseElement = holder.project().findElementById(pendingElementId);
        // A missing or non-photo element returns before the pending id is cleared.
        if (baseElement == null || !baseElement.isPhotoElement()) {
            return;
        }

        CropImageValue cropImageValue = EditImageActivity.parseResult(requestCode, resultCode, data);
        if (cropImageValue != null) {
            // A crop result with another key is ignored.
            if (TextUtils.equals(cropImageValue.cropImageKey, pendingElementId)) {
                applyCrop((PhotoElement) baseElement, cropImageValue);
            }
        }

        if (requestCode == 289) {
            if (resultCode == 1 && data != null) {
                applyReplacement((PhotoElement) baseElement, data);
            }
        }
        // The id is cleared only after both checks, so one result is applied at most once.
        pendingElementId = null;
    }

    private void applyCrop(PhotoElement photoElement, CropImageValue cropImageValue)
    {
        new CropImageApplier(holder).applyCrop(cropImageValue);
        // The update after each change lets views rebuild from the project.
        holder.update();
    }

    private void applyReplacement(final PhotoElement element, Intent data)
    {
        PhotoSelector.SelectPhotosArgs args = new PhotoSelector.SelectPhotosArgs(data);
        String imageUrl = args.getFirstSelectedImage();
        // A selection that carries another key is dropped.
        if (!TextUtils.equals(pendingElementId, args.getReplaceImageKeyId())) return;

        // An image already in the project for that URL is reused; otherwise one is added.
        Image image = holder.project().findImageByUrl(imageUrl);
        if (image == null) {
            image = holder.project().addImage(imageUrl);
        }

        int index = holder.project().findPageIndex(element);
        Page page = ((Project) holder.project()).pages.get(index);

        // The photo on the element's page is replaced or added, then trimImages runs before the
        // holder updates.
        holder.replaceOrAddPhotoElement(page, image);
        holder.project().trimImages();
        holder.update();
    }
}
