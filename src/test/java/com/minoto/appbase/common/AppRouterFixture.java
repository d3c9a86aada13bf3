/*
 * Sets up, for Robolectric tests, the process-wide singletons the app reaches through static
 * setInstance calls: the app router, the product module and the UI host. Code under test can then
 * build screen intents and show loading without the real startup. One Screens object serves as
 * both the router's app component and its product info provider. The product module's screen
 * provider delegates to Screens.getScreen, so every product launch config points at
 * RecordingInterceptor. Intents carry only test actions, so a test reads which screen was asked
 * for from getAction. install replaces all three singletons and empties the recorded list, so it
 * belongs in each test's setup, before the code under test runs.
 */
package com.minoto.appbase.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.model.ZnoCategoryType;
import com.minoto.appbase.common.model.cloudmessage.entry.ASCampaignEntry;
import com.minoto.appbase.common.order.model.AdditionalFeeData;
import com.minoto.appbase.common.order.model.AddressData;
import com.minoto.appbase.common.order.ui.ShoppingCartAdapter;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.network.service.NativeOrder;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.ui.ProductLaunchConfig;
import com.minoto.uilib.LoadingHost;
import com.minoto.uilib.UiHelper;
import com.minoto.uilib.UiHost;
import com.minoto.uilib.model.common.ASLoadingDialogManager;
import com.minoto.uilib.model.common.SelectProductInterceptor;
import com.minoto.uilib.model.common.UIProduct;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Installs the app router, the main-screen intents and the product module's services the way
 * StartupTask does, with marker intents for the app's own screens, a product provider whose
 * products end in RecordingInterceptor and the loading dialog for the loading indicator.
 * Analytics runs in test mode. useBackend points every server host at one origin.
 */
public final class AppRouterFixture {

    /**
     * Actions of the marker intents. Tests compare a started or pending intent's action with these
     * to tell which screen was requested. Cart, product, order, checkout, address and plan intents
     * use literal actions that are not exposed as constants.
     */
    public static final String ACTION_SPLASH = "test.SPLASH";
    public static final String ACTION_MAIN = "test.MAIN";
    public static final String ACTION_SIGN_IN = "test.SIGN_IN";

    /**
     * Holds only static members, so it is never instantiated.
     */
    private AppRouterFixture() {
    }

    public static void install() {
        // Registers Robolectric's application with AppContext before anything else is installed,
        // so code reading the application context finds the test one.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        Analytics.init(true);
        // The recorded list is static, so it is emptied on each install. Without this, products
        // selected in an earlier test would still be counted.
        RecordingInterceptor.selected.clear();
        // A single Screens instance answers both router roles and the product module's screen
        // lookups, so all three see the same intents and launch configs.
        final Screens screens = new Screens();
        AppRouter.setInstance(new AppRouter() {
            @Override
            public ProductInfoProvider getProductInfoProvider() {
                return screens;
            }

            @Override
            public LogoutCallback getSessionHandler() {
                // Returns a lambda that does nothing, so a logout request from the code under test
                // has no effect.
                return context -> { };
            }

            @Override
            public AppComponent getAppComponent() {
                return screens;
            }
        });
        ProductBase.setInstance(new ProductBase() {
            @Override
            public Locale getLocale() {
                // Locale is fixed to US, so locale-dependent formatting does not follow the
                // machine's default.
                return Locale.US;
            }

            @Override
            public ProductFactory getProductFactory() {
                // Returns null, so only paths that need no product factory can run under this
                // fixture; the cart navigator below is the same.
                return null;
            }

            @Override
            public CartNavigator getCartNavigator() {
                return null;
            }

            @Override
            public Refreshable getRefreshable() {
                // Refresh requests are accepted and ignored.
                return () -> { };
            }

            @Override
            public ScreenProvider getScreenProvider() {
                // A method reference to Screens.getScreen, which gives every product type the same
                // launch config ending in RecordingInterceptor.
                return screens::getScreen;
            }

            @Override
            public UiHelper getUiHelper() {
                // The UI helper is a LoadingHost whose three methods forward to LoadingDialogs. A
                // loading indicator requested by code under test is therefore the app's own
                // loading dialog.
                return new LoadingHost() {
                    @Override
                    public void showLoading() {
                        LoadingDialogs.showLoading();
                    }

                    @Override
                    public void showLoading(ASLoadingDialogManager.OnLoadingCancelListener listener) {
                        LoadingDialogs.showLoading(listener);
                    }

                    @Override
                    public void dismissLoading() {
                        LoadingDialogs.dismissLoading();
                    }
                };
            }
        });
        UiHost.setInstance(new UiHost() {
            @Override
            public UiIntentSource getUiIntentSource() {
                // Both factories yield ACTION_MAIN intents. The URI variant keeps the URI as the
                // intent data; the page variant stores the index under the extra "page", e.g. page
                // 2 gives extra page=2.
                return new UiIntentSource() {
                    @Override
                    public Intent createIntent(Context context, Uri uri) {
                        return new Intent(ACTION_MAIN, uri);
                    }

                    @Override
                    public Intent createIntentForPage(Context context, int pageIndex) {
                        return new Intent(ACTION_MAIN).putExtra("page", pageIndex);
                    }
                };
            }
        });
    }

    /** Records the products that reach the end of the selection flow. */
    public static class RecordingInterceptor implements SelectProductInterceptor {
        /**
         * Static because the launch config names the interceptor by class, not by instance, so a
         * test can only reach what was recorded through this list.
         */
        public static final List<ProductType> selected = new ArrayList<>();

        @Override
        public void onSelectProduct(UIProduct uiProduct) {
            // Only the product type is kept; for example, a canvas selection adds WA_CANVASPRINT.
            selected.add(uiProduct.productType);
        }
    }

    /**
     * Each intent factory returns a new intent with a fixed action and no component, so a test
     * identifies the target by action alone. The address parser, native-order and price methods
     * return null, and the thumbnail lookup returns 0.
     */
    private static class Screens implements AppRouter.AppComponent, AppRouter.ProductInfoProvider {
        @Override
        public Intent createIntent(Context context, Uri uri, ASCampaignEntry campaignEntry) {
            // The campaign entry is put as an extra under ASCampaignEntry's own key, so a test can
            // read it back from the intent a notification carries.
            return new Intent(ACTION_SPLASH, uri).putExtra(ASCampaignEntry.INTENT_EXTRA_CAMPAIGN_ENTRY, campaignEntry);
        }

        @Override
        public Intent createIntent(Context context, Uri uri) {
            return new Intent(ACTION_MAIN, uri);
        }

        @Override
        public Intent createSignInIntent(Context context, boolean expectResult) {
            // expectResult is ignored; sign-in always gets the same ACTION_SIGN_IN intent.
            return new Intent(ACTION_SIGN_IN);
        }

        @Override
        public Intent createCartIntent(Context context, boolean startFromCart) {
            return new Intent("test.CART");
        }

        @Override
        public Intent createProductIntroIntent(Context context, ProductType type, boolean startFromCart) {
            return new Intent("test.PRODUCT");
        }

        @Override
        public Intent createOrderDetailsIntent(Context context, String orderId) {
            return new Intent("test.ORDER");
        }

        @Override
        public Intent newIntent(Context context, boolean supportPayPal, AdditionalFeeData feeData, ArrayList<String> products) {
            return new Intent("test.CHECKOUT");
        }

        @Override
        public Intent createAddressIntent(Context context, int titleResId, boolean isShipping, AddressData addressData, boolean isAdd) {
            return new Intent("test.ADDRESS");
        }

        @Override
        public AddressData parseAddressData(Intent data) {
            return null;
        }

        @Override
        public Intent createIntent(Context context, ShoppingCartAdapter.PlannerPlanItem item) {
            return new Intent("test.PLAN");
        }

        @Override
        public Intent createNativeOrderIntent(Context context, NativeOrder nativeOrder) {
            return null;
        }

        @Override
        public int getThumbnailRes(ZnoCategoryType type) {
            return 0;
        }

        @Override
        public ProductLaunchConfig getScreen(ProductType productType) {
            // Every product type gets the same config: 0 and null for the other arguments, and
            // RecordingInterceptor as the class at the end of selection.
            return new ProductLaunchConfig(0, RecordingInterceptor.class, null);
        }

        @Override
        public String getPrice(SelectSizeContext context, UIProduct product) {
            return null;
        }

        @Override
        public String getDiscountedPrice(SelectSizeContext context, UIProduct product) {
            return null;
        }
    }
}
