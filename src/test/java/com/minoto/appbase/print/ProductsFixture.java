/*
 * Builds the app-wide state that product screens and project holders read in a Robolectric test.
 * It sets the application and a plain activity in AppContext, sets config and analytics, and
 * registers product types. It installs a ProductBase whose factory, navigator and helpers answer
 * without real screens, and it saves a user. The specs map links spec(), which fills it and clears
 * SpecCache, to the product factory, which checks it on each call. stop undoes the global
 * instances the constructor and withBackend set.
 */
package com.minoto.appbase.print;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.model.GiftSpecFactory;
import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.appbase.lps.model.spec.StandSpecFactory;
import com.minoto.appbase.lsc.model.LscProjectHolder;
import com.minoto.appbase.lsc.model.spec.LscSpecFactory;
import com.minoto.appbase.panoramic.project.PicProjectHolder;
import com.minoto.appbase.panoramic.spec.PicSpecFactory;
import com.minoto.appbase.print.fmp.model.FmpProjectHolder;
import com.minoto.appbase.print.lpp.LppSpecFactory;
import com.minoto.appbase.print.lpp.model.LppProjectHolder;
import com.minoto.appbase.print.spp.model.SppProjectHolder;
import com.minoto.common.AppConfig;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.TestDatabases;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.network.NetworkEnvironment;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.model.options.OptionsLoader;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.ui.ProductLaunchConfig;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.resources.StreamSource;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.AppContextHolder;
import com.minoto.uilib.UiHelper;
import com.minoto.uilib.model.common.ASLoadingDialogManager;
import com.minoto.network.TestNetwork;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The app as the print, gift, stand, card and panoramic families see it in a test: their product
 * types registered as ProductRegistry registers them, each served the spec a test gives it or else
 * the one the app ships, a fresh database with a signed-in user, a plain activity on top, and a
 * photo picker, crop and cart that are plain intents.
 */
public class ProductsFixture {

    public final Application app;
    public Activity activity;
    /**
     * Local spec XML by product type; a type that is not in this map gets the shipped options.
     */
    private final Map<ProductType, String> specs = new HashMap<>();
    /**
     * Null until withBackend runs, and stop checks it.
     */
    public BackendServer backend;

    public ProductsFixture() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Earlier tests' databases and SpecCache statics are dropped first, so no spec or project
        // carries over.
        TestDatabases.forgetEarlierTest();
        TestDatabases.resetStatics(SpecCache.class);
        AppContext.setApplication(app);
        AppContextHolder.appContext = app;
        AppConfig.init("US", "mobile-android");
        Analytics.init(true);
        registerProducts();
        // TestProductBase is an inner class, so the product factory it hands out reads this
        // fixture's specs map.
        ProductBase.setInstance(new TestProductBase());
        // startActivity also sets AppContext's activity, which the tests pass to adapters and
        // binders.
        startActivity();

        // A user is saved so that code needing a signed-in session finds one.
        Layout2 user = new Layout2();
        user.setName("user-8");
        user.setTitle("prints@example.com");
        UserSession.saveUser(user);
    }

    /** The spec the product type is read from, as XML. */
    public ProductsFixture spec(ProductType type, String xml) {
        specs.put(type, xml);
        // The cached spec for this type is dropped, so the next SpecCache lookup goes back to the
        // product factory and gets this XML. Returning this lets the call chain onto the
        // constructor.
        SpecCache.clearSpec(type);
        return this;
    }

    /** The backend stand-in on a loopback port as every host, for screens that load prices. */
    public ProductsFixture withBackend() throws Exception {
        // Port 0 is passed, and the data folder path is relative, so it resolves against the
        // working directory. The base URL the server reports is handed to TestNetwork.
        backend = BackendServer.start(0, new File("stubs/backend/data"));
        final String host = backend.getBaseUrl();
        TestNetwork.useServer(host);
        return this;
    }

    /** A plain activity to stand for the screen on top, as AppContext.getActivity() expects. */
    public Activity startActivity() {
        // setup() runs the activity through its creation lifecycle, so it is ready to start
        // intents.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(activity);
        return activity;
    }

    /** The next intent the activity on top started, or null. */
    public Intent nextStarted() {
        // Robolectric returns the oldest started intent not yet taken and removes it, so each call
        // moves on. It returns null when none are left.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** A PNG of this size in the app's files, as the photo picker hands paths on. */
    public String photo(String name, int width, int height) throws Exception {
        // The name picks the file, so a second call with the same name overwrites it. Tests find
        // photos again by the name.png suffix of imageUrl.
        File file = new File(app.getFilesDir(), name + ".png");
        // The pixels are left blank; only the width and height matter, since they set each page's
        // orientation.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    public void stop() {
        // The network instance is reset only when a backend was started, while the ProductBase
        // instance is always cleared.
        if (backend != null) {
            backend.stop();
            NetworkEnvironment.setInstance(null);
        }
        ProductBase.setInstance(null);
    }

    private static void registerProducts() {
        // ProductRegistry gives every type an id; the ones not set below keep their names, so
        // lookups by id (ProductType.transformType) can pass over them.
        for (ProductType type : ProductType.values()) {
            if (type.getId() == null) {
                type.setId(type.name()).setServiceId(type.name());
            }
        }
        // PR and FMP share PrintSpecFactory, and LPR below reuses LPP's assets folder, holder and
        // spec factory.
        ProductType.PR.setId("PR").setServiceId("PR").setCategory("PR").setAssetsDir("print")
                .setProjectHolderClass(SppProjectHolder.class).setSpecFactoryClass(PrintSpecFactory.class);
        ProductType.FMP.setId("flushMountPrint").setServiceId("flushMountPrint").setCategory("flushMountPrint")
                .setAssetsDir("fmp").setProjectHolderClass(FmpProjectHolder.class).setSpecFactoryClass(PrintSpecFactory.class);
        ProductType.LPP.setId("LPP").setServiceId("LPP").setCategory("LPP").setAssetsDir("lpp")
                .setProjectHolderClass(LppProjectHolder.class).setSpecFactoryClass(LppSpecFactory.class);
        ProductType.LSC.setId("LSC").setServiceId("LSC").setCategory("LSC").setAssetsDir("lsc")
                .setProjectHolderClass(LscProjectHolder.class).setSpecFactoryClass(LscSpecFactory.class);
        ProductType.LPR.setId("LPR").setServiceId("LPR").setCategory("LPR").setAssetsDir("lpp")
                .setProjectHolderClass(LppProjectHolder.class).setSpecFactoryClass(LppSpecFactory.class);
        ProductType.LPS.setId("LPS").setServiceId("LPS").setCategory("LPS").setAssetsDir("stand")
                .setProjectHolderClass(LpsProjectHolder.class).setSpecFactoryClass(StandSpecFactory.class);
        // All three gift types use category TT, the gift assets folder, GiftProjectHolder and
        // GiftSpecFactory, each under its own id.
        ProductType.GIFT_CRYSTAL_PLAQUE.setId("table_crystalPlaque").setServiceId("table_crystalPlaque")
                .setCategory("TT").setAssetsDir("gift").setProjectHolderClass(GiftProjectHolder.class)
                .setSpecFactoryClass(GiftSpecFactory.class);
        ProductType.GIFT_WOOD_PLAQUE2.setId("table_woodPlaque2").setServiceId("table_woodPlaque2").setCategory("TT")
                .setAssetsDir("gift").setProjectHolderClass(GiftProjectHolder.class).setSpecFactoryClass(GiftSpecFactory.class);
        ProductType.GIFT_ICE.setId("table_ice").setServiceId("table_ice").setCategory("TT").setAssetsDir("gift")
                .setProjectHolderClass(GiftProjectHolder.class).setSpecFactoryClass(GiftSpecFactory.class);
        ProductType.PANORAMIC_PRINT.setId("PanoramicPrint").setServiceId("PanoramicPrint").setCategory("panoramic")
                .setAssetsDir("panoramic").setProjectHolderClass(PicProjectHolder.class)
                .setSpecFactoryClass(PicSpecFactory.class);
    }

    private class TestProductBase extends ProductBase {
        @Override
        public Locale getLocale() {
            return Locale.US;
        }

        @Override
        public ProductFactory getProductFactory() {
            // The factory is asked per product type. Without local XML it loads the shipped
            // options; otherwise it returns a source over the XML encoded as UTF-8.
            return (Context context, ProductType productType) -> !specs.containsKey(productType)
                    ? new OptionsLoader(context, productType).load() : new StreamSource() {
                @Override
                public InputStream open() {
                    // Each open returns a new stream over the same string, so the spec can be read
                    // more than once.
                    return new ByteArrayInputStream(specs.get(productType).getBytes(StandardCharsets.UTF_8));
                }

                @Override
                public boolean exists() {
                    // This is always true here, because this source is only made when the key is
                    // present and spec() never removes keys.
                    return specs.containsKey(productType);
                }
            };
        }

        @Override
        public CartNavigator getCartNavigator() {
            // Each navigator method returns a bare intent with a fixed action and no extras, so a
            // test can tell where the code went by the action alone.
            return new CartNavigator() {
                @Override
                public Intent createUploadIntent(Context context, String orderId) {
                    return new Intent("upload");
                }

                @Override
                public Intent createSignInIntent(Context context, boolean expectResult) {
                    return new Intent("sign-in");
                }

                @Override
                public Intent createOrderSucceedIntent(Context context, String orderId) {
                    return new Intent("order-succeed");
                }

                @Override
                public Intent createIntent(Context context) {
                    return new Intent("select-photos");
                }

                @Override
                public Intent createCartIntent(Context context, boolean startFromCart) {
                    return new Intent("cart");
                }

                @Override
                public Intent createCropIntent(Activity activity, CropImageValue cropImage) {
                    return new Intent("crop");
                }

                @Override
                public CropImageValue parseCropResult(int requestCode, int resultCode, Intent data) {
                    // A crop result always parses to null.
                    return null;
                }
            };
        }

        @Override
        public Refreshable getRefreshable() {
            // Refreshing does nothing.
            return () -> { };
        }

        @Override
        public ScreenProvider getScreenProvider() {
            // Every product type gets a null launch config.
            return productType -> (ProductLaunchConfig) null;
        }

        @Override
        public UiHelper getUiHelper() {
            // The loading methods do nothing, so no dialog is shown during a flow.
            return new UiHelper() {
                @Override
                public void showLoading() {
                }

                @Override
                public void showLoading(ASLoadingDialogManager.OnLoadingCancelListener listener) {
                }

                @Override
                public void dismissLoading() {
                }
            };
        }
    }
}
