/*
 * Drives a single-page print view through PrintPageView, holding the current page index and the
 * project holder. refresh must run before the photo actions because it fetches the holder they
 * read; it finishes the view when there is no holder. Replacing and cropping both store the page's
 * photo element in selectedPhoto. A crop result is applied only when its key matches that element,
 * after which the holder is updated and the pages are redrawn.
 */
package com.minoto.appbase.print.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.minoto.analytics.tracking.events.editor.EditorEntryEvents;
import com.minoto.analytics.tracking.events.editor.RotateEvents;
import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.activity.EditImageActivity;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.AppContext;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.model.CropImageApplier;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.CropLauncher;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.widget.crop.CropShapeType;

import java.util.ArrayList;
import java.util.List;

public class PrintPagePresenter {

    private PrintPageView view;
    private BasePrintProjectHolder holder;
    private int pageIndex;
    private PhotoElement selectedPhoto;

    PrintPagePresenter(PrintPageView view) {
        this.view = view;
        // The starting index is read from the view once; later changes go through setPageIndex or
        // clampPageIndex.
        pageIndex = view.getPageIndex();
    }

    void refresh() {
        holder = view.getHolder();
        if (holder == null) {
            view.finishView();
            return;
        }

        view.showPages(((Project)holder.project()).pages);

        updateTitle();

        // The cart tip shows only when the project is already in the cart, and replace only
        // when it is not.
        view.setCartTipVisible(holder.isExistInCart());
        view.setReplaceEnabled(!holder.isExistInCart());
    }

    private void updateTitle() {
        String title = "";
        // A counter such as "2 / 5" (index 1 of 5 pages) appears only when there is more than one
        // page; a single page gets an empty title.
        if (((Project)holder.project()).pages.size() > 1) {
            title = (pageIndex + 1) + " / " + ((Project)holder.project()).pages.size();
        }
        view.setTitle(title);
    }

    int getPageCount() {
        if (holder == null) return 0;
        return ((Project)holder.project()).pages.size();
    }

    private void removeLostImages() {
        List<Image> loseImages = ((Project)holder.project()).findLoseImages();
        // Each lost image is removed from the project. Then the holder is updated once, the view
        // is told how many were removed, and the pages are redrawn. When no image is lost, nothing
        // happens.
        if (loseImages != null && loseImages.size() > 0) {
            for (Image image : loseImages) {
                holder.project().removeImage(image);
            }
            holder.update();
            view.showPhotosNotFound(loseImages.size());
            view.showPages(((Project)holder.project()).pages);
        }
    }

    public BasePrintProjectHolder getHolder() {
        return holder;
    }

    void replacePhoto() {
        BasePage page = ((Project)holder.project()).pages.get(pageIndex);
        ArrayList<String> urls = new ArrayList<>();
        // Kept in selectedPhoto so that a later crop result can be matched against it.
        selectedPhoto = holder.findPhotoElement(page);
        if (selectedPhoto != null && selectedPhoto.isExistImage()) {
            urls.add(selectedPhoto.image().imageUrl);
        }
        // The picker allows exactly one photo and pre-selects the current image when there is one.
        // It carries the element's id as the replace key, or an empty string when the page has no
        // photo element.
        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setMaxSelectSize(1)
                .setDoneTitleText(R.string.replace)
                .setShowSelectedDesc(false)
                .setSelectedImages(urls)
                .setReplaceImageKeyId(selectedPhoto == null ? "" : selectedPhoto.id);
        AppContext.getActivity().startActivityForResult(builder.build(), 291);
    }

    void setPageIndex(int index) {
        pageIndex = index;
        updateTitle();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    void onCropResult(int requestCode, int resultCode, Intent data) {
        CropImageValue cropImageValue = EditImageActivity.parseResult(requestCode, resultCode, data);
        // A result is dropped when parsing yields null, when no photo is selected, or when its
        // crop key differs from the selected element's id, so it only applies to the element that
        // was recorded.
        if (cropImageValue == null || selectedPhoto == null
                || !TextUtils.equals(cropImageValue.cropImageKey, selectedPhoto.id)) return;
        applyCrop(cropImageValue);
    }

    private void applyCrop(CropImageValue cropImageValue) {
        // 追踪
        if (selectedPhoto.imgRot != cropImageValue.imageRot) {
            RotateEvents.rotateCompleteInEditor(holder.productType.getId(), selectedPhoto.imgRot, cropImageValue.imageRot);
        }
        if (selectedPhoto.cropLUX != cropImageValue.cropLUX
                || selectedPhoto.cropLUY != cropImageValue.cropLUY
                || selectedPhoto.cropRLX != cropImageValue.cropRLX
                || selectedPhoto.cropRLY != cropImageValue.cropRLY) {
            EditorEntryEvents.editImage(holder.productType.getId());
        }

        CropImageApplier cropper = new CropImageApplier(holder);
        cropper.applyCrop(cropImageValue);
        // Clearing selectedPhoto makes onCropResult ignore a repeated result.
        selectedPhoto = null;
        holder.update();
        view.showPages(((Project)holder.project()).pages);
    }

    void cropSelectedPhoto() {
        // 追踪
        EditorEntryEvents.tapEditImage(holder.productType.getId());
        BasePage page = ((Project)holder.project()).pages.get(pageIndex);
        selectedPhoto = holder.findPhotoElement(page);
        // A page without a photo element does nothing, and one whose element has no image shows a
        // message instead of opening the crop screen.
        if (selectedPhoto == null) return;

        if (!selectedPhoto.isExistImage()) {
            view.showNoPhotosMessage();
            return;
        }
        CropLauncher.launch(selectedPhoto, CropShapeType.RECT);
    }

    void onRemoveLostImages() {
        removeLostImages();
    }

    void clampPageIndex() {
        // An index past the end becomes the last page; for example, index 5 after the pages drop
        // to 3 becomes 2. The title is refreshed either way.
        if (pageIndex >= getPageCount()) {
            pageIndex = getPageCount() - 1;
        }
        updateTitle();
    }

    /**
     * Callbacks the presenter needs: getHolder and getPageIndex are read from the view, and the
     * other methods push state to it.
     */
    public interface PrintPageView {
        void showNoPhotosMessage();

        int getPageIndex();

        BasePrintProjectHolder getHolder();

        void setTitle(CharSequence text);

        void finishView();

        void setCartTipVisible(boolean visible);

        void showPhotosNotFound(int countNotFound);

        void setReplaceEnabled(boolean replaceEnabled);

        void showPages(List<Page> pages);
    }
}
