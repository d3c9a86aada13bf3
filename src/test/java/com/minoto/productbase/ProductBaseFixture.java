/*
 * Builds the app environment that product-module tests run in. The constructor steps run in order:
 * it clears databases and statics, sets the application context and config, and registers the
 * product types. Only then does it start the backend and point the network at it, and it swaps in
 * TestProductBase last. A test creates one fixture per run and must call stop afterwards, which
 * shuts the backend, clears the network and ProductBase instances and drops the crash handler. The
 * static helpers pump the main looper while requests finish (await, idleFor), run sign-up and
 * sign-in through the app's own requests, answer the photo picker and check photo bounds on pages.
 */
package com.minoto.productbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.archive.artbook.model.AtbProjectHolder;
import com.minoto.archive.spec.ArchiveSpecFactory;
import com.minoto.common.AppConfig;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.TestDatabases;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.network.NetworkEnvironment;
import com.minoto.network.service.NativeLogin;
import com.minoto.network.service.NativeSignUp;
import com.minoto.photobooks.bridge.AppIntentBridge;
import com.minoto.photobooks.ui.ASSelectPhotosActivity;
import com.minoto.productbase.book.model.spec.BookSpecFactory;
import com.minoto.productbase.model.options.OptionsLoader;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.ui.ProductLaunchConfig;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.productbase.user.AbstractSignIn;
import com.minoto.resources.StreamSource;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.AppContextHolder;
import com.minoto.uilib.UiHelper;
import com.minoto.uilib.model.common.ASLoadingDialogManager;
import com.minoto.network.TestNetwork;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

/**
 * The app as the product module sees it in a test: the backend stand-in on a loopback port as
 * every host, a fresh database and session, the product types the tests use registered as
 * ProductRegistry registers them, and a ProductBase whose screens are plain intents and whose
 * loading and progress calls are recorded.
 */
public class ProductBaseFixture {

    public final BackendServer backend;
    public final Application app;
    /** "showProgress", "hideProgress", "showLoading", "hideLoading", "refresh", in call order. */
    public final List<String> uiCalls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Null until startActivity is called. It is the activity also handed to AppContext.
     */
    public Activity activity;

    public ProductBaseFixture() throws Exception {
        // The data folder path is relative, so it resolves against the test's working directory.
        this(new File("stubs/backend/data"));
    }

    /** With the backend serving the data files of the given folder. */
    public ProductBaseFixture(File backendData) throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Leftovers from an earlier test in the databases and in the static caches of
        // OptionsLoader and SpecCache are cleared before anything is loaded.
        TestDatabases.forgetEarlierTest();
        TestDatabases.resetStatics(OptionsLoader.class, SpecCache.class);
        // The application goes into two separate holders, AppContext and AppContextHolder. Code
        // reading either one finds the same instance.
        AppContext.setApplication(app);
        AppContextHolder.appContext = app;
        AppConfig.init("US", "mobile-android");
        Analytics.init(true);
        // Product types are registered before the backend starts and before ProductBase is set.
        registerProducts();

        // The backend is started on port 0 and its base URL is read back from the server
        // afterwards. TestNetwork therefore points at the address the server actually got, not a
        // fixed one.
        backend = BackendServer.start(0, backendData);
        final String host = backend.getBaseUrl();
        TestNetwork.useServer(host);
        // TestProductBase is an inner class, so the fixture must be fully built before it reports
        // UI calls into uiCalls.
        ProductBase.setInstance(new TestProductBase());
    }

    /** Product types as ProductRegistry sets them up; the tests use these. */
    private static void registerProducts() {
        // Each type's setters are chained on the shared enum constant, so the values persist
        // across tests. Only PB_LAYFLAT_PHOTO_BOOK and ART_BOOK get a spec factory class, and only
        // ART_BOOK gets a project holder class.
        ProductType.PB_LAYFLAT_PHOTO_BOOK.setId("PB_LAYFLAT_PHOTO_BOOK").setServiceId("PB_LAYFLAT_PHOTO_BOOK")
                .setCategory("PB").setAssetsDir("PB_LAYFLAT_PHOTO_BOOK").setSpecFactoryClass(BookSpecFactory.class);
        ProductType.WA_CANVASPRINT.setId("WA_CANVASPRINT").setServiceId("WA_CANVASPRINT")
                .setCategory("CATEGORY_WA_CANVASPRINT").setAssetsDir("WA_CANVASPRINT");
        ProductType.PB_LBB_N.setId("PB_LBB_N").setServiceId("PB_LBB_N").setCategory("PB").setAssetsDir("PB_LBB_N");
        ProductType.PB_LBB.setId("PB_LBB").setServiceId("PB_LBB").setCategory("PB").setAssetsDir("PB_LBB");
        ProductType.ART_BOOK.setId("ArtBook").setServiceId("ArtBook").setCategory("archive").setAssetsDir("archive")
                .setProjectHolderClass(AtbProjectHolder.class).setSpecFactoryClass(ArchiveSpecFactory.class);
    }

    /** Starts an activity to stand for the screen on top, as AppContext.getActivity() expects. */
    public Activity startActivity() {
        // A bare Activity run through setup is enough for code that only needs
        // AppContext.getActivity() to return a live activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(activity);
        return activity;
    }

    /** Registers an account on the backend through the app's sign-up request. */
    public void register(String email, String password) throws Exception {
        // The password is passed twice, as password and as its confirmation, and sync runs the
        // request before this returns.
        new NativeSignUp.Email("US", email, "Test User", "Test", "User", password, password).sync();
    }

    /** Registers and signs in on whichever backend the network points at. */
    public static void signIn(Application app, String email, String password) throws Exception {
        new NativeSignUp.Email("US", email, "Test User", "Test", "User", password, password).sync();
        // done[0] records success and done[1] records errors. An array is used because the
        // anonymous callback can only write to an effectively final variable.
        final boolean[] done = new boolean[2];
        new EmailSignIn(email, password, new AbstractSignIn.Callback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onErrors(List<AbstractSignIn.ValidationError> errors) {
                done[1] = true;
            }
        }).signIn(app);
        // Throws when neither callback arrives within await's fifteen seconds, and also when the
        // errors callback came instead of success.
        if (!await(() -> done[0] || done[1]) || !done[0]) {
            throw new AssertionError("sign-in failed");
        }
    }

    /** Email sign-in as the sign-in screen runs it. */
    public static class EmailSignIn extends AbstractSignIn {
        /**
         * Kept as typed. validateInput and createSignInObservable both read these same two values.
         */
        private final String email;
        private final String password;

        public EmailSignIn(String email, String password, Callback callback) {
            super(callback);
            this.email = email;
            this.password = password;
        }

        @Override
        protected void validateInput(Context context, List<ValidationError> errors) {
            // Both checks add to the same list, so an empty email and an empty password are
            // reported together.
            validateEmail(context, email, errors);
            validatePassword(context, password, errors);
        }

        @Override
        protected Observable<? extends NativeLogin.Result> createSignInObservable() {
            // Returns the request's async observable. AbstractSignIn subscribes to it and then
            // calls onSuccess or onErrors.
            return new NativeLogin.Email(email, password).async();
        }
    }

    /** Registers and signs in; fails the test when the sign-in does not succeed. */
    public void signIn(String email, String password) throws Exception {
        signIn(app, email, password);
    }

    /**
     * Checks that the screen opened the app's photo picker for one photo in this element, with
     * this request code, then hands back the picked photo as the picker returns it.
     */
    public static void pickOnePhoto(Activity screen, ShadowActivity.IntentForResult pick, int requestCode,
                                    String elementId, String photo) {
        // The picker must be ASSelectPhotosActivity, opened with the expected request code,
        // limited to one photo and targeted at the given element.
        assertEquals(ASSelectPhotosActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(requestCode, pick.requestCode);
        PhotoSelector.SelectPhotosArgs pickArgs = new PhotoSelector.SelectPhotosArgs(pick.intent);
        assertEquals(1, pickArgs.getMaxSelectSize());
        assertEquals(elementId, pickArgs.getReplaceImageKeyId());
        // Delivers the result with result code 1 and data built by the picker's own intent
        // builder. The screen reads back the same element id and a single-item image list.
        shadowOf(screen).receiveResult(pick.intent, 1, new PhotoSelector.SelectPhotosIntentBuilder(screen)
                .setSelectedImages(new ArrayList<>(Collections.singletonList(photo))).setReplaceImageKeyId(elementId).build());
    }

    /** Runs the main looper until the condition holds; false after fifteen seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time. Each pass first runs what is posted to the main
        // looper and then checks the condition, so a condition that is already true returns on the
        // first pass.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The short sleep lets background threads move a request forward between looper
            // passes.
            Thread.sleep(10);
        }
        return false;
    }

    /** Runs the main looper for a while, for requests whose success shows nothing. */
    public static void idleFor(long millis) throws InterruptedException {
        // Does not check any condition. A millis of zero or less returns without idling at all.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Fails unless every photo of every page lies inside its page. */
    public static void assertPhotosInsidePages(List<? extends BasePage> pages) {
        for (BasePage page : pages) {
            for (PhotoElement p : page.findPhotoElements()) {
                // Right and bottom edges get one unit of slack. On a page 1000 wide, a photo at x
                // 500 with width 501 passes (1001 ≤ 1001), while width 502 fails. Negative
                // positions and zero or negative sizes always fail.
                assertTrue(p.x + "," + p.y + " " + p.width + "x" + p.height + " on " + page.width, p.x >= 0 && p.y >= 0
                        && p.width > 0 && p.height > 0 && p.x + p.width <= page.width + 1 && p.y + p.height <= page.height + 1);
            }
        }
    }

    public void stop() {
        // Teardown runs in this order: the backend stops, the network and ProductBase instances
        // are cleared, and then the crash handler is dropped.
        backend.stop();
        NetworkEnvironment.setInstance(null);
        ProductBase.setInstance(null);
        // Sign-in installs the crash handler, which ends the process on an uncaught exception.
        TestDatabases.dropCrashHandler();
    }

    /**
     * Non-static, so every UiHelper and Refreshable call it hands out appends to this fixture's
     * uiCalls.
     */
    private class TestProductBase extends ProductBase {
        @Override
        public Locale getLocale() {
            return Locale.US;
        }

        @Override
        public ProductFactory getProductFactory() {
            // A new factory is returned on each call. Each create builds a fresh OptionsLoader for
            // the context and product type and returns its load result.
            return new ProductFactory() {
                @Override
                public StreamSource create(Context context, ProductType productType) {
                    return new OptionsLoader(context, productType).load();
                }
            };
        }

        @Override
        public CartNavigator getCartNavigator() {
            return new CartNavigator() {
                @Override
                public Intent createUploadIntent(Context context, String orderId) {
                    // Navigation intents carry only an action and their extras, with no component,
                    // so a test tells them apart by action and reads the order id or flag from the
                    // extras.
                    return new Intent("upload").putExtra("order", orderId);
                }

                @Override
                public Intent createSignInIntent(Context context, boolean expectResult) {
                    return new Intent("sign-in").putExtra("expectResult", expectResult);
                }

                @Override
                public Intent createOrderSucceedIntent(Context context, String orderId) {
                    return new Intent("order-succeed").putExtra("order", orderId);
                }

                /** The app's own photo picker. */
                @Override
                public Intent createIntent(Context context) {
                    // The photo picker is the one real screen intent here, which is why
                    // pickOnePhoto can check its component class.
                    return new AppIntentBridge().createIntent(context);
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
                    // Returns null for every request code and result, so a crop result never
                    // reaches the code under test.
                    return null;
                }
            };
        }

        @Override
        public Refreshable getRefreshable() {
            // Each refresh call appends "refresh" to uiCalls.
            return () -> uiCalls.add("refresh");
        }

        @Override
        public ScreenProvider getScreenProvider() {
            // Answers null for every product type. The cast gives the lambda its return type.
            return productType -> (ProductLaunchConfig) null;
        }

        @Override
        public UiHelper getUiHelper() {
            return new UiHelper() {
                @Override
                public void showLoading() {
                    uiCalls.add("showLoading");
                }

                @Override
                public void showLoading(ASLoadingDialogManager.OnLoadingCancelListener listener) {
                    // Both overloads record the same "showLoading", and the cancel listener is
                    // ignored.
                    uiCalls.add("showLoading");
                }

                @Override
                public void dismissLoading() {
                    // dismissLoading is recorded as "hideLoading", so tests look for that word and
                    // not the method's name.
                    uiCalls.add("hideLoading");
                }

                @Override
                public void showProgress() {
                    uiCalls.add("showProgress");
                }

                @Override
                public void hideProgress() {
                    uiCalls.add("hideProgress");
                }
            };
        }
    }
}
