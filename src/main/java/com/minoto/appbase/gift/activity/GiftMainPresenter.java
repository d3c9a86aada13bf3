/*
 * Drives the gift main screen: it reads the project through a ProjectRef, builds the editor and
 * preview page models, and decides what the Next action does. loadProject either exits or calls
 * bindProject. bindProject sets the action label and creates a GiftEditorController whose change
 * callback, onChanged, rebinds everything. It then pushes an edit or view model and a preview
 * model to the view. A project already in the cart gets read-only pages, and Next opens the cart.
 * Other projects need every photo slot filled, then go to the upgrade screen or straight to upload
 * and add to cart.
 */
package com.minoto.appbase.gift.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.model.Project;
import com.minoto.appbase.gift.preview.GiftEditorController;
import com.minoto.appbase.gift.preview.GiftPageModel;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.model.AppCallback;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.project.ProjectImageCleaner;
import com.minoto.productbase.ui.ImageMenuBuilder;
import com.minoto.productbase.ui.ImageMenuHandler;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.model.PageDisplayOptions;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.element.ElementView;
import com.minoto.uilib.widget.element.OnElementClickListener;

class GiftMainPresenter implements ImageMenuHandler.ChangeListener {
    private GiftMainView view;
    private ProjectRef<GiftProjectHolder> holderSource;
    /**
     * Replaced on each bindProject. It stays null until the first bind, so onEditorResult checks
     * it before use.
     */
    private GiftEditorController editor;
    /**
     * Set by loadProject. Most methods here read it, so they depend on loadProject having run.
     */
    private GiftProjectHolder holder;

    public interface GiftMainView {
        void showNoPhotosAlert();
        void showProjectInfo(ProjectInfoRender.ProjectInfoSource projectInfo);
        void setCartStatusVisible(boolean inCart);
        void showGiftEditor(GiftPageModel gift);
        void setActionButtonText(int id);
        void onProjectRemoved(long uidpk);
        void saveThumbnail();
        void showGiftPreview(GiftPageModel gift);
        void exitWithoutProject();
        void finish();
    }

    GiftMainPresenter(GiftMainView view, ProjectRef<GiftProjectHolder> holderSource) {
        this.view = view;
        this.holderSource = holderSource;
    }

    void loadProject() {
        // This runs on every resume, so the pages are rebuilt after returning from the options or
        // upgrade screens.
        holder = holderSource.getProject();
        if (holder == null) {
            view.exitWithoutProject();
        } else {
            bindProject();
        }
    }

    // 5X7 gifts (except ice products) go through the size upgrade screen before the cart
    private boolean needsUpgrade(String sizeOption) {
        // Example: size "5X7" with GIFT_ICE gives false, and "5X7" with any non-ice type gives
        // true. TextUtils.equals accepts null, so a missing size gives false.
        return holder.productType != ProductType.GIFT_ICE &&
                holder.productType != ProductType.TT_ICE
                && TextUtils.equals(sizeOption, "5X7");
    }

    void saveThumbnail(View previewView) {
        // The thumbnail is stored under the holder's uidpk from whatever view the caller passes;
        // the main activity passes its preview container.
        ProjectThumbnailUtils.saveThumbnail(holder.uidpk, previewView);
    }

    void onEditorResult(int requestCode, int resultCode, Intent data) {
        if (editor != null) {
            // Results that arrive before the first bind have no controller and are dropped.
            editor.onActivityResult(requestCode, resultCode, data);
        }
    }

    void navigateBack() {
        // Projects in the cart just finish. Any other project goes through onProjectRemoved, which exits
        // without a project.
        if (holderSource.isInCart()) {
            view.finish();
        } else {
            view.onProjectRemoved(holderSource.getId());
        }
    }

    void openOptions() {
        // The product type comes from the loaded holder and the id from the reference, and both go
        // to the options screen through ProductLaunchParams.
        ProductLaunchParams launchParams = new ProductLaunchParams(holder.productType, holderSource.getId());
        AppContext.getActivity().startActivity(launchParams.createIntent(AppContext.getActivity(), GiftOptionsActivity.class));
    }

    void refreshCartState() {
        view.setCartStatusVisible(holder.isExistInCart());
    }

    /**
     * The checks run in order. A project in the cart skips the photo and size checks and opens the
     * cart. Example: a project not in the cart with 2 empty photo elements only gets the alert.
     */
    void onNextClicked() {
        if (holder.isExistInCart()) {
            ShoppingCartActivity.start(AppContext.getActivity());
            return;
        }
        if (holder.project().emptyPhotoElementCount() > 0) {
            view.showNoPhotosAlert();
            return;
        }
        if (needsUpgrade(holder.getSizeOption())) {
            // Unlike openOptions, the product type here comes from the reference, not the holder.
            ProductLaunchParams launchParams = new ProductLaunchParams(holderSource.getProductType(), holderSource.getId());
            AppContext.getActivity().startActivity(launchParams.createIntent(AppContext.getActivity(), GiftUpgradeActivity.class));
        } else {
            addToCartFlow();
        }
    }

    private void addToCartFlow() {
        // The thumbnail is saved before the upload starts, so it shows the page as it is being
        // added.
        view.saveThumbnail();
        AddToCartObserver observer = new AddToCartObserver(AppContext.getActivity(), holder);
        // A plain AppCallback is used, so nothing extra happens here after the upload, unlike the
        // upgrade screen, which finishes on its message.
        observer.uploadAndAddToCart(new AppCallback());
    }

    void removeLostImages() {
        ProjectImageCleaner.removeLostImages(holder);
    }

    void updateProjectInfo() {
        view.showProjectInfo(new GiftProjectInfo());
    }

    private void bindProject() {
        // The label follows the same needsUpgrade test that onNextClicked branches on, so the text
        // matches what the button will do.
        view.setActionButtonText(needsUpgrade(holder.getSizeOption()) ?  R.string.next : R.string.add_to_cart);
        // A new controller is made on each bind and reports edits back to onChanged, which calls
        // this method again.
        editor = new GiftEditorController(holderSource.getSpec(), holder);
        editor.setListener(this);
        GiftPageModel gift;
        // A project in the cart gets a view model with no element listener, so its page cannot be
        // edited.
        if (holder.isExistInCart()) {
            gift = new GiftPageModel.GiftPageViewModel(holder, holderSource.getSpec(), holder.page());
        } else {
            final ImageMenuBuilder menuBuilder = new ImageMenuBuilder(AppContext.getActivity(), editor);
            OnElementClickListener.OnElementClickAdapter listener = new OnElementClickListener.OnElementClickAdapter() {
                @Override
                public void onClickElement(ElementView element, String url) {
                    // The adapter's default handling runs first, then the image menu opens for the
                    // tapped element.
                    super.onClickElement(element, url);
                    menuBuilder.showMenu(element);
                }
            };
            gift = new GiftPageModel.GiftPageEditModel(holder, holderSource.getSpec(), holder.page(), listener) {
                @Override
                public PageDisplayOptions createRenderOptions() {
                    // The base options are kept; only editing, empty-photo hints and element
                    // frames are switched on.
                    PageDisplayOptions result = super.createRenderOptions();
                    result.editable = true;
                    result.showEmptyPhotoHint = true;
                    result.showElementFrame = true;
                    return result;
                }
            };
        }
        view.showGiftEditor(gift);
        // The preview is always a view model, whether or not the project is in the cart.
        GiftPageModel giftPreview = new GiftPageModel.GiftPageViewModel(holder, holderSource.getSpec(), holder.page());
        view.showGiftPreview(giftPreview);
    }

    @Override
    public void onChanged() {
        // Any editor change rebuilds the controller and both page views, not only the changed
        // element.
        bindProject();
    }

    private class GiftProjectInfo extends ProjectInfoRender.JsonProjectInfoSource {

        @Override
        public String getTitle() {
            // Remote-spec types and GIFT_ICE show the product type's title. Every other type looks
            // up the frameStyle option entry by the project's style key.
            if (ProductType.isSupportRemoteSpec(holder.productType) || holder.productType == ProductType.GIFT_ICE) {
                return holder.productType.getTitle();
            }
            String frameKey = holder.getOptionStyle();
            return holderSource.getSpec().getGlobal().getOptionGroup("frameStyle").getOptionGroupEntry(frameKey).getTitle();
        }

        @Override
        public String getSubtitle() {
            // With no pages the subtitle is empty. Otherwise it is the name of the size entry for
            // the project's size key.
            if (pageCount() == 0) {
                return "";
            }
            String sizeKey = holder.getSizeOption();
            return holderSource.getSpec().getGlobal().getOptionGroup("size").getOptionGroupEntry(sizeKey).getName();
        }

        public int pageCount() {
            // This assumes the holder's project is a gift Project so its pages list can be
            // counted.
            return ((Project)holder.project()).pages.size();
        }

        @Override
        public boolean hasPriceEntries() {
            return false;
        }

        @Override
        public String getJson() {
            return holder.skuJson();
        }
    }
}
