package com.minoto.calendar.widget;

import android.content.Intent;
import android.text.TextUtils;

import com.minoto.calendar.CalendarBridge;
import com.minoto.calendar.R;
import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.CalendarSheet;
import com.minoto.calendar.model.Page;
import com.minoto.calendar.model.Project;
import com.minoto.common.AppContext;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.CropLauncher;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.widget.crop.CropShapeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives cropping and replacing of a photo element and writes the results back into the project.
 * cropPhoto and replacePhoto record the element id in pendingElementId, then open the crop screen
 * or a one-photo picker. handleCropResult must then receive the activity result, and it acts only
 * while that id is set and still names a photo element. A crop is mirrored onto the matching cover
 * photo. A replacement re-lays out the element's page, then rebuilds the cover from the images and
 * crops of the non-cover sheets.
 */
public class CalendarPhotoReplacer {
    private final BaseCalendarProjectHolder holder;
    private final AsSpec spec;
    /**
     * Id of the element a crop or replace was started for. It is null when no request is
     * outstanding.
     */
    private String pendingElementId;

    public CalendarPhotoReplacer(BaseCalendarProjectHolder holder, AsSpec spec) {
        this.holder = holder;
        this.spec = spec;
    }

    public void cropPhoto(PhotoElement photoElement) {
        pendingElementId = photoElement.id;
        CropLauncher.launch(photoElement, CropShapeType.RECT);
    }

    public void replacePhoto(PhotoElement element) {
        pendingElementId = element.id;
        ArrayList<String> currentImages = new ArrayList<>();
        if (element.image() != null) {
            currentImages.add(element.image().imageUrl);
        }
        // The picker requires exactly one photo and carries the element id as the replace key.
        // applyReplacedImage later compares that key with pendingElementId.
        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setMaxSelectSize(1)
                .setShowSelectedDesc(false)
                .setDoneTitleText(R.string.replace)
                .setSelectedImages(currentImages)
                .setReplaceImageKeyId(pendingElementId);
        AppContext.getActivity().startActivityForResult(builder.build(), 289);
    }

    /**
     * Handles any activity result while a request is pending. A crop result whose key matches the
     * pending id is applied. If the cropped image URL differs from the element's current URL, the
     * data intent is first filled with the extras a picker result carries and applied as a
     * replacement. Separately, request code 289 with result code 1 and non-null data is applied as
     * a picker replacement, and both branches can run in one call.
     */
    public void handleCropResult(int requestCode, int resultCode, Intent data) {
        if (TextUtils.isEmpty(pendingElementId)) {
            return;
        }

        // If the element is gone or is no longer a photo element, the result is dropped and
        // pendingElementId is left set.
        BaseElement element = holder.project().findElementById(pendingElementId);
        if (element == null || !element.isPhotoElement()) {
            return;
        }

        CropImageValue result = CalendarBridge.getInstance().createActions().parseCropResult(requestCode, resultCode, data);
        if (result != null && TextUtils.equals(result.cropImageKey, pendingElementId)) {
            PhotoElement photoElement = (PhotoElement) element;
            // Example: if the crop screen returns image B for an element showing image A, the
            // element is first switched to B through applyReplacedImage, and only then is the crop
            // applied.
            if (!TextUtils.equals(photoElement.image().imageUrl, result.image.imageUrl)) {
                data.putExtra("replace_image_key_id", result.cropImageKey);
                ArrayList<String> uploadedImages = new ArrayList<>();
                uploadedImages.add(result.image.imageUrl);
                data.putExtra("selected_images", uploadedImages);
                applyReplacedImage((PhotoElement) element, data);
                // After the replacement, the element holding the new URL is looked up again. The
                // last match in the list wins, and element stays unchanged when nothing matches.
                List<PhotoElement> photoElements = holder.findPhotoElements();
                if (photoElements != null && photoElements.size() > 0) {
                    for (PhotoElement item : photoElements) {
                        if (item.isExistImage() && TextUtils.equals(item.image().imageUrl, result.image.imageUrl)) {
                            element = item;
                        }
                    }
                }
            }
            applyCropValue((PhotoElement) element, result);
        }

        if (requestCode == 289 && resultCode == 1 && data != null) {
            applyReplacedImage((PhotoElement) element, data);
        }
        pendingElementId = null;
    }

    /**
     * Applies the crop to the element. When the project has a cover page, it also applies the crop
     * to the cover photo that mirrors it: a sheet i (counting from 1) whose photo element has the
     * same id maps to the cover photo at index i - 1. For example, a match on sheet 3 updates
     * covers.get(2). holder.update runs once, after all changes.
     */
    private void applyCropValue(PhotoElement element, CropImageValue value) {
        value.applyToElement(element);
        Page page = holder.coverPage();
        if (page != null) {
            for (int i = 1; i < ((Project)holder.project()).sheets().size(); i++) {
                CalendarSheet sheet = ((Project) holder.project()).sheets().get(i);
                PhotoElement sheetElement = sheet.findPhotoElement();
                if (sheetElement != null && TextUtils.equals(sheetElement.id, element.id)) {
                    List<PhotoElement> covers = page.findPhotoElements();
                    if ((i - 1) >= 0 && (i - 1) < covers.size()) {
                        PhotoElement coverElement = covers.get(i - 1);
                        if (coverElement != null) {
                            value.applyToElement(coverElement);
                        }
                    }
                }
            }
        }
        holder.update();
    }

    /**
     * Acts only when the result's replace key equals pendingElementId. It reuses the project's
     * Image for the selected URL or adds a new one, then rebuilds the element's page with that
     * single image while keeping its year, month and type. Next it rebuilds the cover page from
     * the images of each non-cover sheet, in sheet order, and copies each sheet's crop to the
     * cover photo at the same index.
     */
    private void applyReplacedImage(PhotoElement element, Intent data) {
        PhotoSelector.SelectPhotosArgs selectPhotosArgs = new PhotoSelector.SelectPhotosArgs(data);
        final String firstImage = selectPhotosArgs.getFirstSelectedImage();

        if (TextUtils.equals(pendingElementId, selectPhotosArgs.getReplaceImageKeyId())) {
            Image image = this.holder.project().findImageByUrl(firstImage);

            if (image == null) {
                image = this.holder.project().addImage(firstImage);
            }
            final int pageIndex = this.holder.project().findPageIndex(element);
            final Page page = ((Project)this.holder.project()).pages.get(pageIndex);
            final BaseCalendarProjectHolder holder = this.holder;
            AsSpec spec = this.spec;
            int year = page.year;
            int month = page.month;
            String type = page.type;
            holder.updatePage(page, spec, year, month, type, new Image[]{image});

            final List<CropImageValue> cropImageValues = new ArrayList<>();
            final List<Image> images = new ArrayList<>();
            boolean containCover = false;
            // These images and crops are collected after the element's page has been rebuilt, so
            // the replaced photo contributes its new image.
            for (CalendarSheet sheet : ((Project) holder.project()).sheets()) {
                if (sheet.hasCoverPage()) {
                    containCover = true;
                } else {
                    PhotoElement photoElement = sheet.findPhotoElement();
                    if (photoElement != null && photoElement.image() != null) {
                        images.add(photoElement.image());
                    }
                    if (photoElement != null && photoElement.image() != null) {
                        cropImageValues.add(new CropImageValue(photoElement, CropShapeType.RECT));
                    }
                }
            }
            if (containCover) {
                Page coverPage = holder.coverPage();
                holder.updatePage(coverPage, spec, coverPage.year, coverPage.month, coverPage.type, images.toArray(new Image[images.size()]));
                List<PhotoElement> coverPhotoElements =  coverPage.findPhotoElements();
                // Crops are paired by index and pairing stops at the shorter list, so extra cover
                // photos keep the crop that updatePage gave them.
                for (int i = 0; i < cropImageValues.size() && i < coverPhotoElements.size(); i++) {
                    final CropImageValue cropImageValue = cropImageValues.get(i);
                    final PhotoElement coverPhotoElement = coverPhotoElements.get(i);
                    cropImageValue.applyToElement(coverPhotoElement);
                    coverPhotoElement.matchOldCropValue();
                }
            }
            holder.project().trimImages();
            holder.update();
        }
    }
}
