/*
 * Drives the print pages screen through PagesView. loadProject takes the holder from the view and
 * shows its pages, and that holder is the state every later call reads. Other methods refresh the
 * has-images flag, drop lost images, decide between the empty state and the cart when ordering,
 * store a page thumbnail, and open a one-photo picker whose next action replaces a given page's
 * image.
 */
package com.minoto.appbase.print.activity;

import android.graphics.Bitmap;

import com.minoto.analytics.tracking.events.editor.OrderEvents;
import com.minoto.appbase.print.PrintReplaceImageAction;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.AppContext;
import com.minoto.common.project.Image;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.model.PhotoSelector;

import java.util.ArrayList;
import java.util.List;

public class PrintPagesPresenter {
    protected BasePrintProjectHolder projectHolder;

    private PagesView view;

    public PrintPagesPresenter(PagesView view) {
        this.view = view;
    }

    void refreshProjectInfo() {
        if (projectHolder == null) return;

        view.showProjectInfo(view.createProjectInfo(projectHolder));
    }

    public void onBack() {
        // The exit is keyed by the id the view reports, not by the loaded holder, so it works even
        // when no holder was found.
        view.exitProject(view.getProjectId());
    }

    void loadProject() {
        projectHolder = view.getHolder();

        if (projectHolder == null) {
            view.showNoProject();
            return;
        }

        view.showPages(projectHolder.project().pages);
    }

    void refresh() {
        // The flag is computed before lost images are removed, so it reflects the image list as it
        // was before this refresh.
        updateHasImages();
        removeLoseImages();
    }

    void updateHasImages() {
        List<Image> images = projectHolder.project().images;
        // A null list is treated the same as an empty one.
        if (images == null || images.size() <= 0) {
            view.setHasImages(false);
        } else {
            view.setHasImages(true);
        }
    }

    /**
     * Removes every image the project reports as lost, then saves, reports the count and redraws
     * the pages. A null or empty result returns before any save.
     */
    private void removeLoseImages() {
        List<Image> lostImages = projectHolder.project().findLoseImages();
        if (lostImages == null || lostImages.size() <= 0) return;

        for (Image image : lostImages) {
            projectHolder.project().removeImage(image);
        }

        projectHolder.update();
        view.showRemovedCount(lostImages.size());
        view.showPages(projectHolder.project().pages);
    }

    public BasePrintProjectHolder getProjectHolder() {
        return projectHolder;
    }

    /**
     * The order tap is logged before the empty check, so it is recorded even when the empty state
     * is shown instead of adding to the cart.
     */
    public void startMaking() {
        OrderEvents.tapOrder(projectHolder.productType.getId());

        Project project = projectHolder.project();
        if (project.isEmptyImage()) {
            view.showEmptyState();
        } else {
            view.addToCart(projectHolder);
        }
    }

    void saveThumbnail(Bitmap bitmap) {
        // The bitmap is stored under the project's uidpk and then recycled, so the caller must not
        // use it after this call.
        ImageRepository.saveBitmap(projectHolder.uidpk, bitmap);
        bitmap.recycle();
    }

    boolean isPageMissingImage(Page page) {
        PhotoElement photoElement = projectHolder.findPhotoElement(page);
        // A page counts as missing its image when it has no elements, has no photo element, or its
        // photo element has no existing image. findPhotoElement runs before the emptiness check.
        return page.elements.isEmpty() || photoElement == null || !photoElement.isExistImage();
    }

    void replaceImage(Page page) {
        // Every image URL already in the project is passed to the picker as disabled.
        ArrayList<String> disabledImages = new ArrayList<>();
        for (Image image : projectHolder.project().images) {
            disabledImages.add(image.imageUrl);
        }
        // The picker allows exactly one photo. The next action gets the project uidpk and the
        // page's index in the pages list (indexOf returns -1 if the page is not in that list).
        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setMaxSelectSize(1)
                .setShowSelectedDesc(false)
                .setNextAction(new PrintReplaceImageAction(projectHolder.uidpk, projectHolder.project().pages.indexOf(page)))
                .setDisabledImages(disabledImages);
        AppContext.getActivity().startActivity(builder.build());
    }

    public interface PagesView {
        long getProjectId();

        void exitProject(long projectId);

        BasePrintProjectHolder getHolder();
        void showNoProject();
        void showPages(List<Page> pages);

        ProjectInfoRender.ProjectInfoSource createProjectInfo(BasePrintProjectHolder projectHolder);
        void showProjectInfo(ProjectInfoRender.ProjectInfoSource projectInfo);

        void setHasImages(boolean hasImages);

        void showRemovedCount(int lostCount);

        void showEmptyState();

        void addToCart(BasePrintProjectHolder projectHolder);
    }
}
