/*
 * Presenter for the poster calendar screen, working on a ProjectRef shared with the activity.
 * loadProject caches the session's project as currentHolder, and most other methods read that
 * cache. It therefore has to run before any editing, refresh, cart-state or upgrade call.
 * refreshView pushes the project, its first sheet, the cart button's enabled state and its label
 * to the view. Photo changes go through a CalendarPhotoReplacer built at construction, and the
 * back and upgrade actions branch on whether the project is already in the cart.
 */
package com.minoto.calendar.activity;

import android.content.Intent;

import com.minoto.calendar.R;
import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.CalendarSheet;
import com.minoto.calendar.model.CrystalCalendarLayout;
import com.minoto.calendar.widget.CalendarPhotoReplacer;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.OptionGroupLookup;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.model.common.ProductLaunchParams;

import java.util.List;

class PosterPresenter {
    /**
     * Built once, from the project and spec that the session gives at construction time.
     */
    public CalendarPhotoReplacer editor;
    private PosterView view;
    private ProjectRef<BaseCalendarProjectHolder> session;
    private BaseCalendarProjectHolder currentHolder;
    private boolean hasSingleSheet;

    PosterPresenter(PosterView view, ProjectRef<BaseCalendarProjectHolder> session) {
        this.view = view;
        this.session = session;
        BaseCalendarProjectHolder holder = session.getProject();
        editor = new CalendarPhotoReplacer(holder, session.getSpec());

        // Computed once at construction. It is false when there is no project, so the bottom
        // container then stays hidden.
        hasSingleSheet = holder != null && holder.project().sheets().size() == 1;
    }

    void onBackAction() {
        // Projects in the cart simply finish. Others report saved, which the activity treats as a close.
        if (session.isInCart()) {
            view.finish();
        } else {
            view.onProjectSaved(session.getId());
        }
    }

    public void editPhoto() {
        PhotoElement photo = findFirstPhoto();
        if (photo != null) {
            editor.replacePhoto(photo);
        }
    }

    private PhotoElement findFirstPhoto() {
        // Looks at the photo page of sheet 0 and takes its first photo element, or returns null
        // when that page has none.
        CalendarSheet sheet = currentHolder.project().sheets().get(0);
        List<PhotoElement> photoElements = sheet.findPhotoPage().findPhotoElements();
        if (!photoElements.isEmpty()) {
            return photoElements.get(0);
        }
        return null;
    }

    public void replacePhoto() {
        PhotoElement photo = findFirstPhoto();
        if (photo != null && photo.isExistImage()) {
            editor.cropPhoto(photo);
        }
    }


    public void onPhotoResult(int requestCode, int resultCode, Intent data) {
        editor.handleCropResult(requestCode, resultCode, data);
        refreshView();
    }

    void loadProject() {
        currentHolder = session.getProject();
        // A missing project closes the view and leaves currentHolder null, which removeLostImages
        // and updateCartState check.
        if (currentHolder == null) {
            view.closeView();
            return;
        }

        refreshView();
    }

    private void refreshView() {
        view.onProjectLoaded(currentHolder, session.getSpec());
        showSheetPage(0);

        // The cart button is enabled only when the project has at least one page.
        if (currentHolder.project().pages.size() > 0) {
            view.enableCart();
        } else {
            view.disableCart();
        }

        // Products that need the upgrade step get the next label; the others get the add-to-cart
        // label.
        view.setCartText(isLcUpgradeRequired() ? R.string.next : R.string.add_to_cart);
    }


    void removeLostImages() {
        if (currentHolder == null) {
            return;
        }
        List<Image> imageList = currentHolder.project().findLoseImages();
        // A null or empty list leaves the project untouched. Otherwise each image is removed, the
        // holder's update is called, the view is refreshed and the count is shown; for example, 3
        // removed images give showRemovedCount(3).
        if (imageList != null && imageList.size() > 0) {
            for (Image image : imageList) {
                currentHolder.project().removeImage(image);
            }
            currentHolder.update();
            refreshView();
            view.showRemovedCount(imageList.size());
        }
    }

    class ProductInfoSource extends ProjectInfoRender.JsonProjectInfoSource {

        @Override
        public String getTitle() {
            return session.getProductType().getTitle();
        }

        @Override
        public String getSubtitle() {
            BaseCalendarProjectHolder project = session.getProject();
            String sizeOption = project.getSizeOption();
            // Looks up the entry for the project's size option in the spec's size group; when
            // nothing matches, the subtitle is empty.
            AsOptionGroupEntry option = OptionGroupLookup.findOptionGroup(session.getSpec(), "size")
                    .getOptionGroupEntry(sizeOption);
            if (option == null) {
                return "";
            }
            return option.getName();
        }


        @Override
        public String getJson() {
            return currentHolder.skuJson();
        }

        @Override
        public boolean hasPriceEntries() {
            // This source gives the info panel no price entries.
            return false;
        }
    }

    void showProjectInfo() {
        view.showProjectInfo(new ProductInfoSource());
    }

    void showSheetPage(int position) {
        // Only position 0 is handled, and only when the project has at least one sheet; other
        // positions do nothing.
        if (position == 0 && !currentHolder.project().sheets().isEmpty()) {
            view.showProduct(currentHolder, session.getSpec(), currentHolder.project().sheets().get(0));
        }

    }

    void updateCartState() {
        if (currentHolder == null) {
            return;
        }
        boolean isInCart = session.isInCart();

        if (isInCart) {
            view.showCartStatusTip();
        } else {
            showProjectInfo();
        }

        // The bottom container appears only for single-sheet projects not in the cart.
        view.setBottomContainerVisible(hasSingleSheet && !isInCart);
        view.setCheckoutVisible(!isInCart);
    }

    void startLcUpgrade() {
        if (session.isInCart()) {
            // For projects in the cart, checkout ends in the cancel path of CheckoutFlow.
            view.startCheckout();
        } else {
            if (isLcUpgradeRequired()) {
                // The upgrade screen is launched from the current activity with the product type
                // and project id, and it builds its own ProjectRef from that intent.
                ProductLaunchParams params = new ProductLaunchParams(session.getProductType(), session.getId());
                Intent intent = params.createIntent(AppContext.getActivity(), LcUpgradeActivity.class);
                AppContext.getActivity().startActivity(intent);
            } else {
                view.startCheckout();
            }
        }
    }

    // These product types pass through the upgrade screen before being added to the cart
    private boolean isLcUpgradeRequired() {
        ProductType productType = session.getProductType();

        // The crystal 8x6 layout is exempt. An LC project with that layout goes straight to
        // checkout, while an LC project with any other layout needs the upgrade screen. This reads
        // currentHolder, so it depends on loadProject having run.
        return (ProductType.LC == productType || ProductType.LC_GIFT_PACK == productType || ProductType.PC_LITTLE_MOMENTS == productType) && !CrystalCalendarLayout.isCrystal8x6(currentHolder.projectSpec());
    }

    public void updateCover() {
        // Only a cover change reported by the holder leads to an update call and a refresh.
        if (currentHolder.updateCover()) {
            currentHolder.update();
            refreshView();
        }
    }


    interface PosterView {
        void showRemovedCount(int size);

        void onProjectSaved(long id);

        void onProjectLoaded(BaseCalendarProjectHolder holder, AsSpec spec);

        void showProduct(BaseCalendarProjectHolder holder, AsSpec spec, CalendarSheet sheet);

        void showProjectInfo(ProjectInfoRender.ProjectInfoSource source);

        void setBottomContainerVisible(boolean visible);

        void showCartStatusTip();

        void setCartText(int add_to_cart);

        void setCheckoutVisible(boolean visible);

        void enableCart();

        void disableCart();

        void startCheckout();

        void closeView();

        void finish();
    }
}
