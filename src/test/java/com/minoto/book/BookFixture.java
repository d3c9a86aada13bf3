/*
 * Static helpers that ready a photo book test. setUp must run before the code under test does. It
 * installs the application, analytics and trampoline Rx schedulers, and gives every product type
 * an id. It also installs a spec-only ProductBase built from SPEC, a book module provider with
 * no-op loading, and a saved user, then returns a started activity that it has made current.
 * tearDown clears the cached spec and resets the Rx hooks. photo and tempDir write real image
 * files to disk.
 */
package com.minoto.book;

import android.app.Activity;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.SpecOnlyProductBase;
import com.minoto.productbase.book.model.spec.BookSpecFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.UiBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Test set-up of the photo book: the layflat book (PB_LF, service id LF) with a spec of 10 to 25
 * sheets in 8X8, the activity the code starts screens from, a signed-in user, and Rx work run on
 * the calling thread.
 */
public final class BookFixture {

    /**
     * Closes a parameter entry with all four sides at zero; it follows the opening of the
     * catch-all entry for coverWrap, coverExpandingSize and cameoBleed.
     */
    private static final String UDLR0 = " top=\"0\" bottom=\"0\" left=\"0\" right=\"0\"/></p>";
    /**
     * The configurable maps use the key *, so the 8X8 size allows both covers with LFHC as the
     * default, and either cover allows 8X8.
     */
    public static final String SPEC = "<spec version=\"3\"><global><dpi>300</dpi><imageQualityBufferPercent>10</imageQualityBufferPercent>"
            + "<options>"
            + "<group id=\"size\"><option id=\"8X8\" name=\"8X8\" title=\"8 x 8 in\" aspectRatioType=\"Square\" widthInInch=\"8\" heightInInch=\"8\"/></group>"
            + "<group id=\"cover\"><option id=\"LFHC\" name=\"Photo hard cover\" title=\"Photo hard cover\"/>"
            + "<option id=\"CC\" name=\"Cameo cover\" title=\"Cameo cover\"/></group>"
            + "</options></global>"
            + "<configurableOptionMap>"
            + "<map id=\"cover\" keyPattern=\"size\"><e key=\"*\" value=\"LFHC,CC\" defaultValue=\"LFHC\"/></map>"
            + "<map id=\"size\" keyPattern=\"cover\"><e key=\"*\" value=\"8X8\" defaultValue=\"8X8\"/></map>"
            + "</configurableOptionMap><disableOptionMap/>"
            + "<parameters>"
            + "<p id=\"bookCoverBaseSize\" keyPattern=\"size\"><e key=\"8X8\" width=\"209.55\" height=\"209.55\"/></p>"
            + "<p id=\"bookInnerBaseSize\" keyPattern=\"size\"><e key=\"8X8\" width=\"203.2\" height=\"203.2\"/></p>"
            + "<p id=\"innerPageBleed\" keyPattern=\"*\"><e key=\"*\" top=\"38\" bottom=\"38\" left=\"38\" right=\"38\"/></p>"
            + "<p id=\"coverPageBleed\" keyPattern=\"*\"><e key=\"*\" top=\"38\" bottom=\"38\" left=\"38\" right=\"38\"/></p>"
            + "<p id=\"safeZone\" keyPattern=\"*\"><e key=\"*\" top=\"75\" bottom=\"75\" left=\"75\" right=\"75\"/></p>"
            + "<p id=\"coverWrap\" keyPattern=\"*\"><e key=\"*\"" + UDLR0
            + "<p id=\"coverExpandingSize\" keyPattern=\"*\"><e key=\"*\"" + UDLR0
            + "<p id=\"cameoBleed\" keyPattern=\"*\"><e key=\"*\"" + UDLR0
            + "<p id=\"spineWidth\" keyPattern=\"*\"><e key=\"*\" baseValue=\"60\" addtionalValue=\"2\"/></p>"
            + "<p id=\"spineExpanding\" keyPattern=\"*\"><e key=\"*\" expandingOverFrontcover=\"0\" expandingOverBackcover=\"0\"/></p>"
            + "<p id=\"sheetNumberRange\" keyPattern=\"*\"><e key=\"*\" min=\"10\" max=\"25\"/></p>"
            + "<p id=\"smartLayoutSpace\" keyPattern=\"*\"><e key=\"*\" horizontalSpace=\"30\" verticalSpace=\"30\"/></p>"
            + "</parameters><variables/></spec>";

    /**
     * Never instantiated; all use goes through the static methods.
     */
    private BookFixture() {
    }

    /** Sets everything up and returns the activity the code under test starts screens from. */
    public static Activity setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        Analytics.init(true);
        // Both hooks return trampoline, so io and main-thread work runs in order on the calling
        // thread, and a test can assert right after a call returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Any type without a service id or id takes its enum name, so every type has both set
        // before use.
        for (ProductType type : ProductType.values()) {
            if (type.getServiceId() == null) {
                type.setServiceId(type.name());
            }
            if (type.getId() == null) {
                type.setId(type.name());
            }
        }
        // PB_LF then gets its own ids, holder class and spec factory, replacing the name-based
        // defaults the loop just gave it.
        ProductType.PB_LF.setId("PB_LF").setServiceId("LF")
                .setProjectHolderClass(BookProjectHolder.class).setSpecFactoryClass(BookSpecFactory.class);
        // Cleared before the new ProductBase is installed, so a spec cached by an earlier test is
        // not reused.
        SpecCache.clearSpec(ProductType.PB_LF);
        ProductBase.setInstance(new SpecOnlyProductBase(SPEC));
        BookModuleProvider.setInstance(new BookModuleProvider() {
            @Override
            public UiBridge getUiBridge() {
                return new UiBridge() {
                    @Override
                    public void showLoading() {
                    }

                    @Override
                    public void hideLoading() {
                    }
                };
            }

            @Override
            public BookIntentFactory getIntentFactory() {
                return null;
            }
        });
        Layout2 user = new Layout2();
        user.setName("user-9");
        user.setTitle("book@example.com");
        UserSession.saveUser(user);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(activity);
        return activity;
    }

    public static void tearDown() {
        // Only the PB_LF spec and the Rx hooks are reset; the product type ids, ProductBase,
        // module provider and saved user stay as setUp left them.
        SpecCache.clearSpec(ProductType.PB_LF);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** A real image file of the given size, so the photo's orientation can be read from it. */
    public static String photo(File dir, String name, int width, int height) throws IOException {
        File file = new File(dir, name + ".png");
        // Writes an all-black image of exactly width by height pixels as PNG, so a width greater
        // than the height reads as landscape.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    public static File tempDir() throws IOException {
        // Each call makes a fresh directory; deleteOnExit removes it at JVM exit only if it is
        // empty by then.
        File dir = Files.createTempDirectory("book-photos").toFile();
        dir.deleteOnExit();
        return dir;
    }
}
