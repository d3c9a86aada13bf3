package com.minoto.lbb.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.lbb.LbbAppContext;
import com.minoto.lbb.model.spec.LbbSpecFactory;
import com.minoto.lbb.ui.activity.LbbOptionActivity;
import com.minoto.network.NetworkContext;
import com.minoto.network.NetworkEnvironment;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.project.ProjectOnSelectPhotosAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.resources.StreamSource;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.UiHelper;
import com.minoto.uilib.model.common.ASLoadingDialogManager;
import com.minoto.uilib.model.common.ProductLaunchParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.imageio.ImageIO;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * J27: the Little Black Book asks the picker for exactly 24 photos, oldest first; the 24 photos
 * become a saved book whose cover is filled from a cover template (from the backend replacement)
 * with the best cover photo, and the option screen opens on it.
 */
@RunWith(RobolectricTestRunner.class)
public class LbbStartTest {

    private static final String RECT0 = " top=\"0\" bottom=\"0\" left=\"0\" right=\"0\"/></p>";
    private static final String SPEC = "<spec version=\"1\"><global><dpi>300</dpi><options>"
            + "<group id=\"size\"><option id=\"8X8\" name=\"8X8\" title=\"8 x 8 in\" aspectRatioType=\"Square\" widthInInch=\"8\" heightInInch=\"8\"/></group>"
            + "<group id=\"cover\"><option id=\"HARD\" name=\"HARD\" title=\"Hard cover\"/><option id=\"PAPER\" name=\"PAPER\" title=\"Paper cover\"/></group>"
            + "</options></global>"
            + "<configurableOptionMap>"
            + "<map id=\"cover\" keyPattern=\"size\"><e key=\"*\" value=\"HARD,PAPER\" defaultValue=\"HARD\"/></map>"
            + "<map id=\"colorScheme\" keyPattern=\"cover\"><e key=\"*\" value=\"ColorScheme7,ColorScheme8\" defaultValue=\"ColorScheme7\"/></map>"
            + "</configurableOptionMap><disableOptionMap/>"
            + "<parameters>"
            + "<p id=\"bookCoverBaseSize\" keyPattern=\"size\"><e key=\"8X8\" width=\"2475\" height=\"2475\"/></p>"
            + "<p id=\"bookInnerBaseSize\" keyPattern=\"size\"><e key=\"8X8\" width=\"2400\" height=\"2400\"/></p>"
            + "<p id=\"bookBaseSize\" keyPattern=\"size\"><e key=\"8X8\" width=\"2400\" height=\"2400\" widthInInch=\"8\" heightInInch=\"8\"/></p>"
            + "<p id=\"innerPageBleed\" keyPattern=\"size\"><e key=\"*\" top=\"38\" bottom=\"38\" left=\"38\" right=\"38\"/></p>"
            + "<p id=\"coverPageBleed\" keyPattern=\"size\"><e key=\"*\" top=\"38\" bottom=\"38\" left=\"38\" right=\"38\"/></p>"
            + "<p id=\"coverExpandingSize\" keyPattern=\"size\"><e key=\"*\"" + RECT0
            + "<p id=\"spineWidth\" keyPattern=\"size\"><e key=\"*\" baseValue=\"60\" addtionalValue=\"2\"/></p>"
            + "<p id=\"spineExpanding\" keyPattern=\"size\"><e key=\"*\" expandingOverFrontcover=\"0\" expandingOverBackcover=\"0\"/></p>"
            + "<p id=\"sheetNumberRange\" keyPattern=\"size\"><e key=\"*\" min=\"12\" max=\"12\"/></p>"
            + "</parameters><variables>"
            + "<v id=\"coverBackgroundColor\" keyPattern=\"colorScheme\"><e key=\"ColorScheme7\" value=\"#000000\"/><e key=\"ColorScheme8\" value=\"#7B1F2A\"/></v>"
            + "<v id=\"coverForegroundColor\" keyPattern=\"colorScheme\"><e key=\"ColorScheme7\" value=\"#C8AA78\"/><e key=\"ColorScheme8\" value=\"#FFFFFF\"/></v>"
            + "<v id=\"smartLayoutSpace\" keyPattern=\"size\"><e key=\"*\" horizontalSpace=\"30\" verticalSpace=\"30\"/></v>"
            + "</variables></spec>";

    private Activity activity;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        Analytics.init(true);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        ProductType.PB_LBB.setId("PB_LBB").setServiceId("PB_LBB")
                .setProjectHolderClass(LbbProjectHolder.class).setSpecFactoryClass(LbbSpecFactory.class);
        SpecCache.clearSpec(ProductType.PB_LBB);
        ProductBase.setInstance(new SpecProductBase());
        LbbAppContext.setInstance(new LbbAppContext() {
            @Override
            public UiHelper getUiHelper() {
                return new UiHelper() {
                    @Override public void showLoading() { }
                    @Override public void showLoading(ASLoadingDialogManager.OnLoadingCancelListener listener) { }
                    @Override public void dismissLoading() { }
                };
            }

            @Override
            public ActivityNavigator getNavigator() {
                return null;
            }
        });
        Layout2 user = new Layout2();
        user.setName("user-27");
        user.setTitle("lbb@example.com");
        UserSession.saveUser(user);

        backend = BackendServer.start(0, new File("stubs/backend/data"));
        final String host = backend.getBaseUrl();
        NetworkContext.init(RuntimeEnvironment.getApplication());
        NetworkEnvironment.setInstance(new NetworkEnvironment() {
            @Override
            public AppInfo getInfo() {
                return new AppInfo() {
                    @Override public String getCdnHost() { return host; }
                    @Override public String getBaseUrl() { return host; }
                    @Override public String getWebHost() { return host; }
                    @Override public String getApiHost() { return host; }
                    @Override public String getImageHost() { return host; }
                    @Override public String getStatHost() { return host; }
                };
            }

            @Override
            public EventTracker getTracker() {
                return EventTracker.NOOP;
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(activity);
    }

    @After
    public void tearDown() {
        backend.stop();
        NetworkEnvironment.setInstance(null);
        SpecCache.clearSpec(ProductType.PB_LBB);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void exactly24PhotosBecomeABookWithATemplateCoverAndTheOptionsOpen() throws Exception {
        HashMap<String, String> options = new HashMap<>();
        options.put("product", "PB_LBB");
        options.put("cover", "HARD");
        new LbbOnSelectSizeAction(ProductType.PB_LBB, options).onSelectSize(new ASProductSizeVo("8X8"));

        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(picker);
        PhotoSelector.SelectPhotosArgs args = new PhotoSelector.SelectPhotosArgs(picker);
        assertEquals(24, args.getMinSelectSize());
        assertEquals(24, args.getMaxSelectSize());
        assertTrue(args.isSupportAutoSelect());
        assertEquals(24, args.getAutoSelectImageCount());
        assertEquals("8X8", options.get("size"));

        File dir = Files.createTempDirectory("lbb-photos").toFile();
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            File file = new File(dir, "p" + i + ".png");
            ImageIO.write(new BufferedImage(i == 5 ? 1800 : 1200, i == 5 ? 1800 : 900, BufferedImage.TYPE_INT_RGB), "png", file);
            photos.add(file.getAbsolutePath());
        }
        ProjectOnSelectPhotosAction next = (ProjectOnSelectPhotosAction) picker.getSerializableExtra("next_action");
        ((LbbOnSelectPhotosAction) next).onSelectPhotos(photos, options);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LbbOptionActivity.class.getName(), started.getComponent().getClassName());
        long uid = new ProductLaunchParams(started).projectUid;
        LbbProjectHolder book = (LbbProjectHolder) ProjectHolderFactory.getProjectHolder(uid, ProductType.PB_LBB);
        assertNotNull(book);
        assertEquals(24, book.project().images.size());

        Container cover = book.findFullCoverContainer();
        // Without a chooser the cover template with the highest ordering is used (the backend's
        // full-photo cover).
        assertEquals("COVER-FULL-PHOTO", cover.template.tplGuid);
        PhotoElement coverPhoto = null;
        for (BaseElement element : cover.elements) {
            if (element.isPhotoElement()) {
                coverPhoto = (PhotoElement) element;
            }
        }
        assertNotNull(coverPhoto);
        assertTrue(coverPhoto.isExistImage());
        assertEquals(book.findBestCoverImage().imageUrl, coverPhoto.image().imageUrl);
    }

    /** Serves the spec above; nothing else of the product base is used. */
    private static class SpecProductBase extends ProductBase {
        @Override
        public Locale getLocale() {
            return Locale.US;
        }

        @Override
        public ProductFactory getProductFactory() {
            return (Context context, ProductType productType) -> new StreamSource() {
                @Override
                public InputStream open() {
                    return new ByteArrayInputStream(SPEC.getBytes(StandardCharsets.UTF_8));
                }

                @Override
                public boolean exists() {
                    return true;
                }
            };
        }

        /** Its createIntent(Context) is the photo picker's intent; nothing else is used here. */
        @Override
        public CartNavigator getCartNavigator() {
            return (CartNavigator) Proxy.newProxyInstance(CartNavigator.class.getClassLoader(),
                    new Class<?>[]{CartNavigator.class},
                    (proxy, method, methodArgs) -> method.getName().equals("createIntent") && methodArgs.length == 1
                            ? new Intent("select-photos") : null);
        }

        @Override
        public Refreshable getRefreshable() {
            return null;
        }

        @Override
        public ScreenProvider getScreenProvider() {
            return null;
        }

        @Override
        public UiHelper getUiHelper() {
            return null;
        }
    }
}
