/*
 * Backs the project overview screen. loadProject fetches the holder from the project reference and
 * shows an error if it is missing. Otherwise it cleans lost images and refreshes the block list,
 * the first-block preview and whether the cart button is enabled. Adding photos opens a picker
 * that excludes images already in the project; its result appends one image and one block per
 * pick, saves and refreshes. Back and edit actions branch on whether the project is already in the
 * cart.
 */
package com.minoto.matrix.activity;

import android.content.Intent;

import com.minoto.common.AppContext;
import com.minoto.common.project.Image;
import com.minoto.common.spec.AsSpec;
import com.minoto.matrix.model.MatrixProject;
import com.minoto.matrix.model.MatrixProjectHolder;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.project.ProjectImageCleaner;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.model.PhotoSelector;

import java.util.ArrayList;

class MainPresenter {
    private ProjectRef<MatrixProjectHolder> loader;
    /**
     * Null until loadProject runs; refreshUi, addPhotos and handleActivityResult dereference it,
     * so loadProject must come first.
     */
    private MatrixProjectHolder holder;
    private MainView view;

    MainPresenter(MainView view, ProjectRef<MatrixProjectHolder> loader){
        this.view = view;
        this.loader = loader;
    }

    void handleBack() {
        // A project in the cart just closes; otherwise the view's onProjectLoaded receives the id.
        if(loader.isInCart()) {
            view.finish();
        } else {
            view.onProjectLoaded(loader.getId());
        }
    }

    void loadProject(){
        holder = loader.getProject();

        if(holder == null){
            view.showLoadError();
            return;
        }
        ProjectImageCleaner.removeLostImages(holder);
        refreshUi();
    }

    private void refreshUi(){
        view.updatePages(holder, loader.getSpec());
        refreshPreview();

        // The cart button stays disabled while the project has no blocks.
        if(((MatrixProject) holder.project()).pages.size() > 0){
            view.enableCart();
        } else {
            view.disableCart();
        }
    }

    void showProjectInfo() {
        view.showProjectInfo(new ProjectInfoProvider());
    }

    void refreshPreview(){
        // The preview draws block 0, so it is skipped when there are no blocks.
        if (((MatrixProject) holder.project()).pages.isEmpty()) {
            return;
        }
        view.showPreview(holder, loader.getSpec());
    }

    void onEditClicked() {
        if (loader.isInCart()) {
            view.showCartTip();
        } else {
            showProjectInfo();
        }
    }

    void addPhotos(){
        // Remaining picks are 300 minus the images already added; for example, 120 images leave
        // 180. The limit counts images, not blocks.
        int maxPagesCount = 300 - ((MatrixProject) holder.project()).images.size();
        ArrayList<String> imageUrls = new ArrayList<>();
        for (Image image : ((MatrixProject) holder.project()).images) {
            imageUrls.add(image.imageUrl);
        }
        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setDisabledImages(imageUrls)
                .setShowSelectNeededDesc(false)
                .setMaxSelectSize(maxPagesCount);
        Intent intent = builder.build();
        AppContext.getActivity().startActivityForResult(intent, 4419);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == 4419) {
            // Each picked URL is added through addImage with no lookup first, unlike the editor's
            // replace flow.
            if(data != null && resultCode == 1) {
                PhotoSelector.SelectPhotosArgs args = new PhotoSelector.SelectPhotosArgs(data);
                for (String url : args.getSelectedImages()) {
                    Image image = holder.project().addImage(url);
                    holder.addImagePageBlock(loader.getSpec(), image);
                }
                holder.update();
                refreshUi();
            }
        }
    }

    private class ProjectInfoProvider extends ProjectInfoRender.JsonProjectInfoSource {
        @Override
        public String getTitle() {
            // The plural is used only above one: 1 gives (1 block), 4 give (4 blocks), and 0 gives
            // (0 block).
            return loader.getProductType().getTitle() + " (" + ((MatrixProject) holder.project()).pages.size() + (((MatrixProject) holder.project()).pages.size() > 1 ? " blocks" : " block") + ")";
        }

        @Override
        public String getSubtitle() {
            return ((MatrixProject) holder.project()).defaultSpec().get("size");
        }

        @Override
        public String getJson() {
            return holder.skuJson();
        }

        @Override
        public boolean hasPriceEntries() {
            return false;
        }
    }

    interface MainView {
        void showCartTip();
        void onProjectLoaded(long projectId);
        void updatePages(MatrixProjectHolder holderProvider, AsSpec spec);
        void showProjectInfo(ProjectInfoRender.ProjectInfoSource skuJsonProvider);
        void enableCart();
        void showPreview(MatrixProjectHolder holderProvider, AsSpec spec);
        void disableCart();
        void showLoadError();
        void finish();
    }

}
