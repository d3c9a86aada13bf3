package com.minoto.appbase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.minoto.appbase.common.SelectSizeContext;
import com.minoto.appbase.common.model.ZnoCategoryType;
import com.minoto.appbase.common.model.cloudmessage.entry.ASCampaignEntry;
import com.minoto.appbase.common.order.model.AdditionalFeeData;
import com.minoto.appbase.common.order.model.AddressData;
import com.minoto.appbase.common.order.ui.ShoppingCartAdapter;
import com.minoto.common.ProductType;
import com.minoto.network.service.NativeOrder;
import com.minoto.productbase.ui.ProductLaunchConfig;
import com.minoto.uilib.model.common.UIProduct;

import java.util.ArrayList;

/**
 * The central router of the app modules. StartupTask installs one instance whose three parts come
 * from the app: the intent factory (AppComponent), the product info provider and the logout
 * callback. Every caller reaches the screens, prices and session clean-up through the getters
 * here, which all work on those three parts.
 */
public abstract class AppRouter {

    private static AppRouter instance;

    public static void setInstance(AppRouter router) {
        instance = router;
    }

    public static AppRouter getInstance() {
        return instance;
    }

    /**
     * The installed router; same object as getInstance().
     */
    public static AppRouter getComponent() {
        return instance;
    }

    /**
     * Product images, launch screens and display prices.
     */
    public abstract ProductInfoProvider getProductInfoProvider();

    /**
     * Clears the app's account state on sign-out.
     */
    public abstract LogoutCallback getSessionHandler();

    /**
     * Builds the intents of the app's own screens.
     */
    public abstract AppComponent getAppComponent();

    public AppComponent getIntentFactory() {
        return getAppComponent();
    }

    public Navigator getNavigator() {
        return new Navigator(getAppComponent());
    }

    public Navigator getAccountNavigator() {
        return getNavigator();
    }

    public Navigator getLoginRouter() {
        return getNavigator();
    }

    public Navigator getCartRouter() {
        return getNavigator();
    }

    public Navigator getAddressRouter() {
        return getNavigator();
    }

    public Navigator getOrderRouter() {
        return getNavigator();
    }

    public Navigator getOrderNavigator() {
        return getNavigator();
    }

    public Navigator getPageNavigator() {
        return getNavigator();
    }

    public Navigator productNavigator() {
        return getNavigator();
    }

    public ProductConfigs productConfigs() {
        return new ProductConfigs(getProductInfoProvider());
    }

    public PriceHelper getPriceHelper() {
        return new PriceHelper(getProductInfoProvider());
    }

    public PriceHelper getProductDescriber() {
        return getPriceHelper();
    }

    public SessionCleaner getSessionCleaner() {
        return new SessionCleaner(getSessionHandler());
    }

    /**
     * The app-wide intent factory, implemented by the app's intent bridge.
     */
    public interface AppComponent {
        /** Splash screen, for a cold start with an optional link and campaign. */
        Intent createIntent(Context context, Uri uri, ASCampaignEntry campaignEntry);

        /** Main screen, which routes the link. */
        Intent createIntent(Context context, Uri uri);

        /** Sign-in screen; true opens it in re-sign mode. */
        Intent createSignInIntent(Context context, boolean expectResult);

        /** Shopping cart; the flag tells whether back goes home. */
        Intent createCartIntent(Context context, boolean startFromCart);

        /** Product introduction page. */
        Intent createProductIntroIntent(Context context, ProductType type, boolean startFromCart);

        Intent createOrderDetailsIntent(Context context, String orderId);

        /** Checkout. */
        Intent newIntent(Context context, boolean supportPayPal, AdditionalFeeData feeData, ArrayList<String> products);

        Intent createAddressIntent(Context context, int titleResId, boolean isShipping, AddressData addressData, boolean isAdd);

        AddressData parseAddressData(Intent data);

        /** Maker plan subscription from the cart. */
        Intent createIntent(Context context, ShoppingCartAdapter.PlannerPlanItem item);

        /** Payment of an unpaid order; may be null when unsupported. */
        Intent createNativeOrderIntent(Context context, NativeOrder nativeOrder);
    }

    /**
     * Category images, launch screens and the prices shown for a product.
     */
    public interface ProductInfoProvider {
        int getThumbnailRes(ZnoCategoryType type);

        ProductLaunchConfig getScreen(ProductType productType);

        String getPrice(SelectSizeContext context, UIProduct product);

        String getDiscountedPrice(SelectSizeContext context, UIProduct product);
    }

    /**
     * Clears the third-party sessions and account prefs on sign-out.
     */
    public interface LogoutCallback {
        void onLogout(Context context);
    }

    /**
     * Intents (and starts) of the account, cart, address, order, plan and product screens.
     */
    public static class Navigator {
        private final AppComponent component;

        Navigator(AppComponent component) {
            this.component = component;
        }

        public Intent createSignInIntent(Context context, boolean isResign) {
            return component.createSignInIntent(context, isResign);
        }

        public Intent createLoginIntent(Context context, boolean isResign) {
            return component.createSignInIntent(context, isResign);
        }

        public Intent getShoppingCartIntent(Context context, boolean backToHome) {
            return component.createCartIntent(context, backToHome);
        }

        public Intent createCartIntent(Context context, boolean backToHome) {
            return component.createCartIntent(context, backToHome);
        }

        public Intent createCampaignIntent(Context context, Uri uri, ASCampaignEntry entry) {
            return component.createIntent(context, uri, entry);
        }

        public Intent newAddressIntent(Context context, int titleResId, boolean isShipping, AddressData addressData, boolean isAdd) {
            return component.createAddressIntent(context, titleResId, isShipping, addressData, isAdd);
        }

        public Intent openAddressSelector(Context context, int titleResId, boolean isShipping, AddressData addressData, boolean isAdd) {
            return component.createAddressIntent(context, titleResId, isShipping, addressData, isAdd);
        }

        public AddressData parseAddressResult(Intent data) {
            return component.parseAddressData(data);
        }

        public Intent newCheckoutIntent(Context context, boolean supportPayPal, AdditionalFeeData feeData, ArrayList<String> products) {
            return component.newIntent(context, supportPayPal, feeData, products);
        }

        public Intent getOrderDetailIntent(Context context, String orderNumber) {
            return component.createOrderDetailsIntent(context, orderNumber);
        }

        public Intent openOrder(Context context, String orderNumber) {
            return component.createOrderDetailsIntent(context, orderNumber);
        }

        /**
         * Null when the app offers no payment screen for the order.
         */
        public Intent openPayment(Context context, NativeOrder nativeOrder) {
            return component.createNativeOrderIntent(context, nativeOrder);
        }

        public Intent createPlannerPlanIntent(Context context, ShoppingCartAdapter.PlannerPlanItem plan) {
            return component.createIntent(context, plan);
        }

        public Intent createProductIntent(Context context, ProductType type, boolean startFromCart) {
            return component.createProductIntroIntent(context, type, startFromCart);
        }
    }

    /**
     * Launch configs and category images of the products.
     */
    public static class ProductConfigs {
        private final ProductInfoProvider provider;

        ProductConfigs(ProductInfoProvider provider) {
            this.provider = provider;
        }

        public ProductLaunchConfig getLaunchConfig(ProductType type) {
            return provider.getScreen(type);
        }

        public int getCategoryImageResId(ZnoCategoryType type) {
            return provider.getThumbnailRes(type);
        }
    }

    /**
     * The prices shown for a product: the origin (full) price and the sale (discounted) price.
     */
    public static class PriceHelper {
        private final ProductInfoProvider provider;

        PriceHelper(ProductInfoProvider provider) {
            this.provider = provider;
        }

        public String getOriginPrice(SelectSizeContext context, UIProduct product) {
            return provider.getPrice(context, product);
        }

        public String getSalePrice(SelectSizeContext context, UIProduct product) {
            return provider.getDiscountedPrice(context, product);
        }

        public String describeFull(SelectSizeContext context, UIProduct product) {
            return provider.getPrice(context, product);
        }

        public String describeBrief(SelectSizeContext context, UIProduct product) {
            return provider.getDiscountedPrice(context, product);
        }
    }

    /**
     * Runs the app's logout callback.
     */
    public static class SessionCleaner {
        private final LogoutCallback callback;

        SessionCleaner(LogoutCallback callback) {
            this.callback = callback;
        }

        public void clearSession(Context context) {
            callback.onLogout(context);
        }
    }
}
