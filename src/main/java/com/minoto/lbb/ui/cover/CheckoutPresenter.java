/*
 * Drives the checkout screen for a book project. loadProject takes the current project from the
 * view, drops images the project can no longer find, shows the project and sets the next-button
 * label. On next, a 6X6 project whose cover design is available goes on to another step through
 * the view. Any other project stops if it has blank pages, and the view is told how many.
 * Otherwise a thumbnail is saved and the project is uploaded and added to the cart. loadProject
 * must run first, because the other methods read projectHolder and it stays null until then.
 */
package com.minoto.lbb.ui.cover;

import android.graphics.Bitmap;

import com.minoto.analytics.tracking.events.editor.OrderEvents;
import com.minoto.common.AppContext;
import com.minoto.common.project.ImageRepository;
import com.minoto.lbb.R;
import com.minoto.lbb.model.LbbHolderSerializer;
import com.minoto.lbb.model.LbbProjectHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.CoverDesignAssetManager;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.model.AppCallback;
import com.minoto.productbase.model.project.ProjectImageCleaner;

import io.reactivex.disposables.CompositeDisposable;

public class CheckoutPresenter {
    public interface CheckoutView {
        void setNextButtonLabel(int resId);
        LbbProjectHolder getCurrentProject();
        void showProject(LbbProjectHolder project);
        void showProjectDetails(LbbProjectHolder project);
        void saveThumbnail();
        void showLoadError();

        void showBlankPages(int totalPageCount, int blankPageCount);

        void openNextStep();
    }

    private CheckoutView view;
    private LbbProjectHolder projectHolder;
    private CompositeDisposable disposables = new CompositeDisposable();

    public CheckoutPresenter(CheckoutView view) {
        this.view = view;
        // Design data is requested as soon as the presenter is built, because isCoverDesignReady
        // looks designs up in this same CoverDesignAssetManager singleton.
        CoverDesignAssetManager.getInstance().downloadDesignData();
    }

    public void loadProject() {
        projectHolder = view.getCurrentProject();

        // When there is no project, only the error is shown, and the project is not cleaned,
        // displayed or labelled.
        if (projectHolder == null) {
            view.showLoadError();
            return;
        }

        ProjectImageCleaner.removeLostImages(projectHolder);

        view.showProject(projectHolder);
        view.showProjectDetails(projectHolder);
        updateButtonLabel();
    }

    public LbbProjectHolder getProjectHolder() {
        return projectHolder;
    }

    public void updateButtonLabel() {

        // The label follows the branches of onNextClicked: "next" when that method opens another
        // step, and "add to cart" when checkout happens from this screen.
        if (!isSquareSizeWithDesign()) {
            view.setNextButtonLabel(R.string.add_to_cart);
        } else {
            view.setNextButtonLabel(R.string.next);
        }
    }

    public void onNextClicked() {
        OrderEvents.tapOrder(projectHolder.productType.getId());

        if (isSquareSizeWithDesign()) {
            view.openNextStep();
        } else {
            // hasBlankPages has already told the view about the blank pages, so returning here
            // keeps the user on this screen.
            if (hasBlankPages()) {
                return;
            }

            proceedToCheckout();
        }
    }


    public boolean isCoverDesignReady() {
        // A project that does not use a cover design counts as ready. So a 6X6 project with
        // isUseCoverDesign false still makes isSquareSizeWithDesign true.
        if (!projectHolder.isUseCoverDesign()) {
            return true;
        }

        return CoverDesignAssetManager.getInstance()
                .findCoverDesign(projectHolder.getCoverOption(), projectHolder.getSizeOption(), projectHolder.project().summary.designId) != null;
    }

    private boolean isSquareSizeWithDesign() {
        return projectHolder.getSizeOption().equals("6X6") && isCoverDesignReady();
    }


    public boolean hasBlankPages() {
        int blankPageCount = projectHolder.getBlankPageCount();
        if (blankPageCount > 0) {
            // The total passed is the number of images in the project. For example, 20 images with
            // 3 blank pages gives showBlankPages(20, 3).
            view.showBlankPages(projectHolder.project().images.size(), blankPageCount);
            return true;
        }

        return false;
    }


    public void proceedToCheckout() {
        view.saveThumbnail();
        new AddToCartObserver(AppContext.getActivity(), projectHolder).uploadAndAddToCart(new LbbHolderSerializer(projectHolder), new AppCallback());
    }


    public void saveCoverThumbnail(Bitmap b) {
        ImageRepository.saveBitmap(projectHolder.uidpk, b);
        // The bitmap is recycled right after saving, so the caller must not draw or read it after
        // this call.
        b.recycle();
    }


    public void disposeAll() {
        // clear disposes the held subscriptions, and the container can still be used afterwards.
        disposables.clear();
    }
}
