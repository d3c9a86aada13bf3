/*
 * Drives the single-page LSC editor screen through the EditorCallbacks view. loadProject must run
 * first: it takes the holder from the view, removes images whose files are reported lost and shows
 * the editor. Every handler except showProjectInfo uses that holder without a null check. Cropping
 * is a round trip: onEditImageClicked stores the target element in editElement and opens the crop
 * screen. onActivityResult then applies the returned crop only when its key matches that element.
 */
package com.minoto.appbase.lsc.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.activity.EditImageActivity;
import com.minoto.appbase.lsc.model.LscPriceOption;
import com.minoto.appbase.lsc.model.LscProjectHolder;
import com.minoto.appbase.print.PrintReplaceImageAction;
import com.minoto.appbase.print.model.Project;
import com.minoto.analytics.tracking.events.editor.EditorEntryEvents;
import com.minoto.analytics.tracking.events.editor.ReplaceImageEvents;
import com.minoto.analytics.tracking.events.editor.RotateEvents;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.model.CropImageApplier;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.CropLauncher;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.widget.crop.CropShapeType;

import java.util.ArrayList;
import java.util.List;

class EditorPresenter {
    /**
     * Element whose crop screen is open. Set by onEditImageClicked and cleared once a matching
     * crop is applied, so null means no crop result is expected.
     */
    private PhotoElement editElement;

    public interface EditorCallbacks {
        LscProjectHolder getHolder();

        void showPhotosNotFound(int count);

        void showEditor(LscProjectHolder holder);

        void showProjectInfo(ProjectInfoRender.ProjectInfoSource source);

        void addToCart(LscProjectHolder holder);

        long getUidPk();

        void onProjectNotFound(long uidPk);

        void showNoPhotosAlert();

        void closeScreen();
    }

    private EditorCallbacks view;

    EditorPresenter(EditorCallbacks view) {
        this.view = view;
    }

    /**
     * Replaced on every loadProject call and null when the view has no project; later handlers
     * read it without checking.
     */
    private LscProjectHolder holder;

    public void reloadProject() {
        loadProject();
    }

    /**
     * showProjectInfo returns early when loadProject found no holder, so a missing project shows
     * only the not-found path.
     */
    public void load() {
        loadProject();
        showProjectInfo();
    }

    /**
     * When no holder is available, only onProjectNotFound is called. Nothing is shown.
     */
    public void loadProject() {
        holder = view.getHolder();
        if (holder == null) {
            view.onProjectNotFound(view.getUidPk());
            return;
        }

        removeLostImages();
        view.showEditor(holder);
    }

    /**
     * 处理图片编辑完成后的返回数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CropImageValue value = EditImageActivity.parseResult(requestCode, resultCode, data);

        if (value == null) {
            return;
        }

        // Applies the result only to the element that onEditImageClicked opened, matched by crop key
        // against the element id. A late or foreign result is ignored.
        if (editElement != null && TextUtils.equals(value.cropImageKey, editElement.id)) {
            applyCrop(value);
        }
    }

    /**
     * The rotation and crop-corner comparisons run before CropImageApplier, so they compare the
     * element's values from before this result against the new ones. A rotation change alone logs
     * only the rotate event; any changed corner also logs an edit event.
     */
    private void applyCrop(CropImageValue value) {
        // 旋转角度统计
        if (editElement.imgRot != value.imageRot) {
            RotateEvents.rotateCompleteInEditor(holder.productType.getId(), editElement.imgRot, value.imageRot);
        }

        // 编辑图片统计
        if (editElement.cropLUX != value.cropLUX
                || editElement.cropLUY != value.cropLUY
                || editElement.cropRLX != value.cropRLX
                || editElement.cropRLY != value.cropRLY
                ) {
            EditorEntryEvents.editImage(holder.productType.getId());
        }

        new CropImageApplier(holder).applyCrop(value);
        // Cleared so a second result with the same key no longer matches in onActivityResult.
        editElement = null;
        // Saves the holder before redrawing, so the editor shows the stored crop.
        holder.update();
        view.showEditor(holder);
    }

    private void showProjectInfo() {
        if (holder == null) {
            return;
        }

        view.showProjectInfo(new LscProjectInfo());
    }

    /**
     * Info source for the LSC product: the title comes from a price option built with fixed
     * arguments, the subtitle is empty and no price entries are shown. getJson reads the outer
     * holder field at call time, so it reflects the latest loaded project.
     */
    private class LscProjectInfo extends ProjectInfoRender.JsonProjectInfoSource {
        @Override
        public String getTitle() {
            return LscPriceOption.create(1, "", "").getTitle();
        }

        @Override
        public String getJson() {
            return holder.skuJson();
        }

        @Override
        public String getSubtitle() {
            return "";
        }

        @Override
        public boolean hasPriceEntries() {
            return false;
        }

    }

    /**
     * Removes every image the project reports as lost, then saves once and tells the view how many
     * went. For example, two lost images give two removals, one update and showPhotosNotFound(2).
     * A null or empty list returns without saving or notifying.
     */
    private void removeLostImages() {
        List<Image> images = ((Project) holder.project()).findLoseImages();

        if (images == null || images.size() <= 0) {
            return;
        }

        for (Image img : images) {
            holder.project().removeImage(img);
        }

        holder.update();
        view.showPhotosNotFound(images.size());
    }

    /**
     * An empty project never reaches the cart; the view shows the no-photos alert instead.
     */
    public void onAddToCartClicked() {
        if (holder.project().isEmptyImage()) {
            view.showNoPhotosAlert();
            return;
        }

        view.addToCart(holder);
    }

    /**
     * Back closes the editor; every change is already saved in the holder.
     */
    public void onBackRequested() {
        view.closeScreen();
    }

    /**
     * The bitmap is stored under the project's uidpk and then recycled, so the caller must not
     * draw it after this call.
     */
    public void saveThumbnail(Bitmap bitmap) {
        ImageRepository.saveBitmap(holder.uidpk, bitmap);
        bitmap.recycle();
    }

    /**
     * Only the first page is used. Its current image URL, if any, is preselected. The selector
     * allows exactly one photo, and PrintReplaceImageAction gets the project uidpk and index 0 to
     * act on.
     */
    public void onReplaceImageClicked() {
        ReplaceImageEvents.tapReplaceImage(ProductType.LSC.getId());

        BasePage page = ((Project) holder.project()).pages.get(0);

        ArrayList<String> selectedImages = new ArrayList<>();

        PhotoElement element = holder.findPhotoElement(page);
        if (element != null && element.isExistImage()) {
            selectedImages.add(element.image().imageUrl);
        }

        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setMaxSelectSize(1)
                .setDoneTitleText(R.string.replace)
                .setShowSelectedDesc(false)
                .setNextAction(new PrintReplaceImageAction(holder.uidpk, 0))
                .setSelectedImages(selectedImages);

        AppContext.getActivity().startActivity(builder.build());

    }

    /**
     * The tap event is logged before any checks. A page without a photo element returns silently,
     * and an element with no image shows the alert. Otherwise the rectangular crop screen opens,
     * and its result comes back through onActivityResult.
     */
    public void onEditImageClicked() {
        EditorEntryEvents.tapEditImage(holder.productType.getId());

        BasePage page = ((Project) holder.project()).pages.get(0);

        editElement = holder.findPhotoElement(page);

        if (editElement == null) {
            return;
        }

        if (!editElement.isExistImage()) {
            view.showNoPhotosAlert();
            return;
        }

        CropLauncher.launch(editElement, CropShapeType.RECT);
    }
}
