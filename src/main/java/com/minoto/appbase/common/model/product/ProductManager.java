/*
 * Builds the UI category and product models from the configured launch settings, and drives what
 * happens when a user taps one. A category tap opens a product picker, launches its single product
 * directly, or joins the product path. A product tap logs analytics and shows a loading dialog. It
 * then checks the status of orders tied to local projects of that type, runs an optional version
 * upgrade patch, and finally hands off to the product's select interceptor. The singleton enum
 * caches the maker plan product list once fetched, and setMakerPlanProduct reads that cache to
 * flag products.
 */
package com.minoto.appbase.common.model.product;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.R;
import com.minoto.appbase.common.model.ZnoCategoryType;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.appbase.common.ui.activity.ASSelectProductActivity;
import com.minoto.appbase.common.ui.model.UIProductBuilder;
import com.minoto.appbase.common.ui.model.UIProductGroup;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.MakerPlanProductList;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.productbase.model.storage.ProjectDeleter;
import com.minoto.productbase.ui.ProductLaunchConfig;
import com.minoto.productbase.upload.UploadServiceController;
import com.minoto.uilib.model.common.OrderStatusLoader;
import com.minoto.uilib.model.common.SelectProductInterceptor;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.VersionUpgradePatch;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum ProductManager {
    INSTANCE;

    private static final String TAG = ProductManager.class.getSimpleName();

    /**
     * Stays null until a fetch succeeds; while it is null, setMakerPlanProduct changes nothing.
     */
    private MakerPlanProductList.Result mMakerPlanProductList;



    public static ProductManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches on an IO thread and delivers on the main thread. Once a result is cached, the method
     * returns at once without calling the callback at all. A failed fetch leaves the cache null,
     * so a later call retries.
     */
    public void fetchMakerPlanProductList(final MakerPlanProductCallback callback) {
        if (mMakerPlanProductList != null) return;

        LoggingObserver<MakerPlanProductList.Result> observer = new LoggingObserver<MakerPlanProductList.Result>() {
            @Override
            public void onNext(MakerPlanProductList.Result result) {
                handleResult(result);
            }

            public void handleResult(MakerPlanProductList.Result result) {
                // The cache is set before the callback runs, so onSuccess can already rely on
                // setMakerPlanProduct.
                mMakerPlanProductList = result;
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };
        new MakerPlanProductList().async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TokenRedirectObserver<>(observer));
    }

    /**
     * One group per ZnoCategoryType constant, in declaration order.
     */
    public List<UIProductGroup> createAllProductCategory() {
        List<UIProductGroup> categories = new ArrayList<>();

        ZnoCategoryType[] all = ZnoCategoryType.values();

        for (ZnoCategoryType type : all) {
            categories.add(createProductGroupByType(type));
        }

        return categories;
    }

    /**
     * A null type yields null rather than an exception.
     */
    public UIProductGroup createProductGroupByType(ZnoCategoryType type) {
        if (null == type) return null;
        int categoryImageResId = AppRouter.getComponent().productConfigs().getCategoryImageResId(type);
        return new UIProductGroup(type.getTitle(), categoryImageResId, type);
    }

    /**
     * Copies the type's launch configuration onto a UIProduct, including the patch and interceptor
     * classes that are instantiated later during selection.
     */
    public UIProduct createProductByType(ProductType type) {
        if (null == type) return null;

        ProductLaunchConfig launchConfig = AppRouter.getComponent().productConfigs().getLaunchConfig(type);

        return new UIProductBuilder()
                .withProductType(type)
                .withNew(launchConfig.isEnabled())
                .withImageResId(launchConfig.getCode())
                .withTitle(launchConfig.getTitle())
                .withOriginPriceFormat(launchConfig.getSubtitle())
                .withMakeMediatorClass(launchConfig.getMakeMediator())
                .withSelectProductInterceptor(launchConfig.getSelectInterceptor())
                .withProductVersionPatch(launchConfig.getUpgradePatchClass())
                .withDiscountSizes(launchConfig.getTags())
                .build();
    }

    /**
     * Analytics.userId must be set before trackSelectProductEvent, which reads it. The loading
     * dialog shown here is dismissed later by doOnSelectProduct or doOnError.
     */
    public void onSelectProduct(UIProduct product) {
        ErrorLogger.info(TAG, "click product: " + product.title);

        if (product instanceof UIProductGroup) {
            onSelectProductGroup((UIProductGroup) product);
        } else {
            Analytics.userId = product.productType.getId();

            trackSelectProductEvent();

            LoadingDialogs.showLoading();
            checkOrdersState(product);
        }

    }

    /**
     * Flags each product whose webProductCode is in the cached list. The group is flagged only
     * when it holds exactly one product and that product is flagged; with two flagged products the
     * group flag is left as it was.
     */
    public void setMakerPlanProduct(UIProductGroup products) {
        if (mMakerPlanProductList != null && mMakerPlanProductList.data != null && mMakerPlanProductList.data.productList != null) {
            List<String> salelist = mMakerPlanProductList.data.productList;
            for (UIProduct product : products.products) {
                product.isMakerPlanProduct = salelist.contains(product.webProductCode);
            }
            if (products.products.size() == 1 && products.products.get(0).isMakerPlanProduct) { //only 1 product in category
                products.isMakerPlanProduct = true;
            }
        }
    }

    /**
     * A group with exactly one product skips the picker. A standard type opens its product URL
     * screen when it has a URL, and the configured secondary activity otherwise; a non-standard
     * type goes through the order check. Any other size, zero included, opens the selection
     * screen.
     */
    private void onSelectProductGroup(UIProductGroup product) {
        Activity context = AppContext.getActivity();
        trackSelectCategoryEvent(product);
        if (1 == product.products.size()) {
            UIProduct p = product.products.get(0);
            Analytics.userId = p.productType.getId();
            if(p.productType.isStandard()){
                if (!TextUtils.isEmpty(p.productType.getProductUrl())) {
                    context.startActivity(AppRouter.getComponent().productNavigator().createProductIntent(context, p.productType, false));
                }else{
                    ProductLaunchConfig launchConfig = AppRouter.getComponent().productConfigs().getLaunchConfig(p.productType);
                    context.startActivity(new Intent(context, launchConfig.getSecondaryActivityClass()));
                }
            } else {
                LoadingDialogs.showLoading();
                checkOrdersState(p);
            }
        } else {
            context.startActivity(ASSelectProductActivity.createIntent(context, product));
        }
    }

    private void trackSelectCategoryEvent(UIProductGroup product) {
        // A title of "Photo Books" is logged as "photo_books", with the current time in
        // milliseconds sent as a string.
        String category = product.title.toString().toLowerCase().replace(" ", "_");
        long timestamp = System.currentTimeMillis();
        Analytics.logEvent("select_category", "" + timestamp, category);
    }

    private void trackSelectProductEvent() {
        String product = Analytics.userId;
        long timestamp = System.currentTimeMillis();
        Analytics.logEvent("select_product", "" + timestamp, product);
    }

    /**
     * Loads order statuses one at a time through Observable.concat, so each load starts only after
     * the previous one completes. Only onComplete continues to the version check; an error in any
     * load stops the chain and shows the failure dialog. With no orders, the check is skipped.
     */
    private void checkOrdersState(final UIProduct product) {
        Set<String> orders = getOrdersByProductType(product.productType);

        if (!orders.isEmpty()) {
            List<Observable<OrderStatusLoader.OrderStatus>> observables = new ArrayList<>();
            for (String orderId : orders) {
                observables.add(OrderStatusLoader.loadStatus(orderId));
            }
            LoggingObserver<OrderStatusLoader.OrderStatus> observer = new LoggingObserver<OrderStatusLoader.OrderStatus>() {
                @Override
                public void onNext(OrderStatusLoader.OrderStatus orderStatus) {
                    handleStatus(orderStatus);
                }

                public void handleStatus(OrderStatusLoader.OrderStatus orderStatus) {
                    // The three flags are checked independently, so one status can trigger more
                    // than one action.
                    if (orderStatus.cancelled) {
                        ProjectDeleter.deleteCancelledProject(orderStatus.projectCode);
                    }

                    if (orderStatus.completed) {
                        ProjectDeleter.deleteCompletedProject(orderStatus.projectCode);
                    }
                    if(orderStatus.paid){
                        UploadServiceController.startUploadService(AppContext.getActivity());
                    }
                }
                @Override
                public void onError(Throwable e) {
                    ErrorLogger.error(TAG, e);
                    doOnError(StringResources.getString(R.string.check_order_state_failed));
                }

                @Override
                public void onComplete() {
                    ErrorLogger.info(TAG, "onComplete");
                    checkVersionPatch(product);
                }
            };
            Observable.concat(observables).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else {
            checkVersionPatch(product);
        }
    }

    /**
     * When the product has a patch class, the patch must finish before selection continues.
     */
    private void checkVersionPatch(UIProduct product) {
        if (product.productVersionPatch != null) {
            versionUpgrade(product);
        } else {
            doOnSelectProduct(product);
        }
    }

    /**
     * Duplicate order ids collapse, empty ones are skipped, and a null id list gives an empty set.
     */
    private Set<String> getOrdersByProductType(ProductType type) {
        Set<String> orders = new HashSet<>();

        List<Long> ids = ImageRepository.listIdsByProductType(type.getId());

        if (ids != null) for (Long id : ids) {
            String orderId = ImageRepository.getOrderId(id);
            if (!TextUtils.isEmpty(orderId)) {
                orders.add(orderId);
            }
        }
        return orders;
    }

    /**
     * Creates the patch through its no-argument constructor. Any failure, including during
     * instantiation, dismisses the dialog and shows the exception message.
     */
    private void versionUpgrade(UIProduct product) {
        try {
            VersionUpgradePatch patch = product.productVersionPatch.newInstance();
            patch.onPatch(product, new VersionUpgradeObserver(product));
        } catch (Throwable e) {
            ErrorLogger.error(e);
            doOnError(e.getMessage());
        }
    }

    /**
     * Final step of every successful path. A product without an interceptor class only gets the
     * dialog dismissed.
     */
    private void doOnSelectProduct(UIProduct product) {
        LoadingDialogs.dismissLoading();
        if (product.selectProductInterceptor != null) {
            try {
                SelectProductInterceptor interceptor = product.selectProductInterceptor.newInstance();
                interceptor.onSelectProduct(product);
            } catch (Throwable e) {
                ErrorLogger.error(e);
                doOnError(e.getMessage());
            }
        }
    }

    private void doOnError(String message) {
        LoadingDialogs.dismissLoading();
        new AlertDialogs.AlertDialogBuilder(AppContext.getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    }

    /**
     * Records whether the patch emitted any REMOVE action. On completion, if it did, a
     * non-cancelable dialog continues selection only when OK is tapped; otherwise selection
     * continues straight away. An error shows a message naming the product and does not continue.
     */
    class VersionUpgradeObserver extends LoggingObserver<VersionUpgradePatch.PatchAction> {
        private UIProduct product;

        @Override
        public void onNext(VersionUpgradePatch.PatchAction o) {
            handlePatchAction(o);
        }
        private boolean hasRemovedItems;

        VersionUpgradeObserver(UIProduct product) {
            this.product = product;
            this.hasRemovedItems = false;
        }

        public void handlePatchAction(VersionUpgradePatch.PatchAction action) {
            ErrorLogger.info(TAG, "onNext: " + action);
            if(action == VersionUpgradePatch.PatchAction.REMOVE){
                hasRemovedItems = true;
            }
        }

        @Override
        public void onError(Throwable e) {
            ErrorLogger.error(TAG, e);
            doOnError("Version Upgrade failed for " + product.title);
        }

        @Override
        public void onComplete() {
            ErrorLogger.info(TAG, "onComplete");
            if (hasRemovedItems) {
                new AlertDialogs.AlertDialogBuilder(AppContext.getActivity())
                        .setMessage("Unfinished items created with older versions of this software are no longer supported and will be removed. Sorry for the inconvenience.")
                        .setPositiveButton(R.string.ok, this::onDialogOk)
                        .setCancelable(false)
                        .create();
            }else{
                doOnSelectProduct(product);
            }
        }

        private void onDialogOk(View view){
            doOnSelectProduct(product);
        }
    }

    /**
     * Both methods run on the main thread, and neither runs when a cached result already exists.
     */
    public interface MakerPlanProductCallback {
        void onSuccess(MakerPlanProductList.Result result);
        void onFailure(Throwable e);
    }

}
