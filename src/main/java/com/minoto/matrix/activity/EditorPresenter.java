/*
 * Drives the single-block editor screen. init reads the project holder and spec from the
 * activity's intent, then pushes the block list, the starting page and the bottom bar visibility
 * to the view. The presenter tracks the current block index. Replacing a photo opens either a crop
 * screen for the block's existing image or a one-photo picker, and onActivityResult applies the
 * crop or swaps in a new block built from the picked image. After a delete, a result or a reload,
 * changed data is saved through holder.update and all blocks are redrawn.
 */
package com.minoto.matrix.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.matrix.R;
import com.minoto.matrix.model.MatrixPage;
import com.minoto.matrix.model.MatrixProject;
import com.minoto.matrix.model.MatrixProjectHolder;
import com.minoto.matrix.widget.PageContext;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.model.CropImageApplier;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.project.ProjectImageCleaner;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.widget.crop.CropShapeType;

import java.util.List;

public class EditorPresenter {
    public ProjectRef<MatrixProjectHolder> projectLoader;
    public MatrixProjectHolder holder;
    private AsSpec spec;
    /**
     * Index of the block on screen; set by init and showPageIndex, and read by
     * currentPhotoElement, deletePage and onActivityResult.
     */
    private int pageIndex;
    private EditorView view;

    public void init(EditorView v, int page) {
        view = v;

        projectLoader = new ProjectRef<>(view.getActivity().getIntent());
        holder = projectLoader.getProject();
        spec = projectLoader.getSpec();

        pageIndex = page;

        refreshView();
        view.setCurrentPage(page);

        // Preview mode here is decided by whether the project id is in the cart, not by the intent
        // extra the activity reads.
        if (isPreviewMode()) {
            view.hideBottomBar();
        } else {
            view.showBottomBar();
        }
    }

    public PageContext createPageWidget(int page) {
        PageContext pageContext;
        MatrixPage pageData = ((MatrixProject) holder.project()).pages.get(page);
        // Projects in the cart are drawn with the preview context, others with the default context.
        if (projectLoader.isInCart()) {
            pageContext = new PageContext.PreviewPageContext(holder, spec, pageData);
        } else {
            pageContext = new PageContext.DefaultPageContext(holder, spec, pageData);
        }
        return pageContext;
    }

    public void replacePhoto() {
        PhotoElement photoElement = currentPhotoElement();
        // A block that already has an image goes to the crop screen (request 64); otherwise a
        // picker limited to exactly one photo opens (request 274).
        if(photoElement != null && photoElement.isExistImage()){
            CropImageValue value = new CropImageValue(photoElement, CropShapeType.RECT);
            Intent intent = ProductBase.getInstance().getCartNavigator().createCropIntent(AppContext.getActivity(), value);
            AppContext.getActivity().startActivityForResult(intent, 64);
        } else {
            PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                    .setMinSelectSize(1)
                    .setMaxSelectSize(1)
                    .setDoneTitleText(R.string.next)
                    .setShowSelectedDesc(false);

            Intent intent = builder.build();
            AppContext.getActivity().startActivityForResult(intent, 274);
        }
    }

    public void deletePage() {
        // Order: remove the page, trim images, save, then refresh. pageIndex is kept unless it is
        // now past the end, so the title then counts the block that moved into that position.
        holder.project().removePage(pageIndex);
        holder.project().trimImages();
        holder.update();
        refreshView();
        int pageCount = ((MatrixProject) holder.project()).pages.size();
        // Example: with 3 blocks and pageIndex 2, deleting leaves 2 blocks, so the index becomes
        // min(2, 1) = 1 and the title reads 2 / 2.
        showPageIndex(Math.min(pageIndex, pageCount - 1));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no photo element on the current block, the method returns before any result
        // handling or refresh.
        PhotoElement photoElement = currentPhotoElement();
        if (photoElement == null) {
            return;
        }

        CropImageValue newValue = ProductBase.getInstance().getCartNavigator().parseCropResult(requestCode, resultCode, data);
        // The crop is applied only when the result's key matches the id of the current block's
        // first photo element.
        if (newValue != null && TextUtils.equals(newValue.cropImageKey, photoElement.id)) {
            new CropImageApplier(holder).applyCrop(newValue);
            holder.update();
        }

        if (requestCode == 274 && resultCode == 1 && data != null) {
            PhotoSelector.SelectPhotosArgs args = new PhotoSelector.SelectPhotosArgs(data);
            String selectedImageUrl = args.getFirstSelectedImage();
            // An image already in the project under that URL is reused; otherwise it is added
            // first. A new block built from it then replaces the one at pageIndex.
            Image image = holder.project().findImageByUrl(selectedImageUrl);
            if(image == null){
                image = holder.project().addImage(selectedImageUrl);
            }
            MatrixPage newPage = (MatrixPage) holder.createImagePageBlock(spec, image);
            ((MatrixProject) holder.project()).pages.set(pageIndex, newPage);
            holder.update();
        }

        refreshView();
    }

    void showPageIndex(int page) {
        pageIndex = page;
        // The title is one-based: index 0 of 5 blocks shows 1 / 5.
        String title = (page + 1) + " / " + ((MatrixProject) holder.project()).pages.size();
        view.showTitle(title);
    }

    void reloadProject() {
        // Cleans the holder's images through ProjectImageCleaner before redrawing; this runs on
        // each resume of the editor.
        ProjectImageCleaner.removeLostImages(holder);
        refreshView();
    }

    private void refreshView(){
        view.showPages(((MatrixProject) holder.project()).pages);
    }

    private PhotoElement currentPhotoElement(){
        // Only the first photo element of the current block is used.
        BasePage basePage = ((MatrixProject) holder.project()).pages.get(pageIndex);
        List<PhotoElement> photoElements = basePage.findPhotoElements();
        if(!photoElements.isEmpty()){
            return photoElements.get(0);
        } else {
            return null;
        }
    }

    private boolean isPreviewMode(){
        return ImageRepository.isInCart(projectLoader.getId());
    }

    interface EditorView{
        Activity getActivity();
        void setCurrentPage(int page);
        void showTitle(String title);
        void showPages(List<MatrixPage> pages);
        void showBottomBar();
        void hideBottomBar();
    }
}
