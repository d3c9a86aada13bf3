package com.minoto.timeline;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minoto.archive.spec.ArchiveSpecFactory;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.TestDatabases;
import com.minoto.uilib.UiHelper;
import com.minoto.uilib.model.common.ASLoadingDialogManager;
import com.minoto.timeline.model.ImageEntry;
import com.minoto.timeline.model.ImageInfo;
import com.minoto.timeline.model.TimelineProjectHolder;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the timeline tests share: a fresh database per test, stored posts, and waiting for Rx results. */
public final class TimelineTestSupport {

    private TimelineTestSupport() {
    }

    /** The application and a database of this test's own (the static DAO session is dropped). */
    public static void freshDatabase() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        registerTimelineProducts();
        TestDatabases.forgetEarlierTest();
    }

    /** The two timeline products as the app's product registry sets them up. */
    public static void registerTimelineProducts() {
        ProductType.INS_BOOK.setId("InstagramBook").setServiceId("InstagramBook").setTitle("Instagram Books")
                .setCategory("InstagramBook").setAssetsDir("timeline").setProjectHolderClass(TimelineProjectHolder.class)
                .setSpecFactoryClass(ArchiveSpecFactory.class);
        ProductType.FB_BOOK.setId("FacebookBook").setServiceId("FacebookBook").setTitle("Facebook Books")
                .setCategory("FacebookBook").setAssetsDir("timeline").setProjectHolderClass(TimelineProjectHolder.class)
                .setSpecFactoryClass(ArchiveSpecFactory.class);
    }

    /**
     * A folder of photos on this machine as the photo sources replacement serves them: two albums
     * ("Beach", "Snow") of two photos each and two loose photos, a day apart, oldest first in
     * the order Beach, Snow, loose.
     */
    public static File photoFolder(File into) throws IOException {
        File images = new File("stubs/backend/data/images");
        String[][] layout = {{"Beach", "STK-D1.png"}, {"Beach", "STK-D2.png"}, {"Snow", "campaign-books.png"},
                {"Snow", "campaign-canvas.png"}, {"", "design-D1.png"}, {"", "design-D2.png"}};
        long day = 24L * 3600_000L;
        long time = 1_600_000_000_000L;
        for (String[] photo : layout) {
            File dir = photo[0].isEmpty() ? into : new File(into, photo[0]);
            dir.mkdirs();
            File file = new File(dir, photo[1]);
            Files.copy(new File(images, photo[1]).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            file.setLastModified(time);
            time += day;
        }
        return into;
    }

    /**
     * The app's navigator for the timeline module: a loading indicator that only counts, and the
     * intents the test gives (null when none).
     */
    public static int[] installNavigator(final AppNavigator.IntentFactory intents) {
        final int[] loading = new int[1];
        AppNavigator.setInstance(new AppNavigator() {
            @Override
            public UiHelper getUiHelper() {
                return new UiHelper() {
                    @Override public void showLoading() { loading[0]++; }
                    @Override public void showLoading(ASLoadingDialogManager.OnLoadingCancelListener listener) { loading[0]++; }
                    @Override public void dismissLoading() { loading[0]--; }
                };
            }

            @Override
            public IntentFactory getIntentFactory() {
                return intents;
            }
        });
        return loading;
    }

    /** count posts, one photo each, a minute apart from base, oldest first. */
    public static List<ImageEntry> posts(String prefix, int count, long base) {
        List<ImageEntry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageEntry entry = new ImageEntry();
            entry.filename = prefix + i;
            entry.caption = "caption " + i;
            entry.location = "place " + i;
            entry.likeCount = i;
            entry.shotDate = new Date(base + i * 60_000L);
            entry.image = new ImageInfo();
            entry.image.url = "http://photos.example/" + prefix + i + ".jpg";
            entry.image.width = 640;
            entry.image.height = 480;
            entry.thumbnail = entry.image;
            entries.add(entry);
        }
        return entries;
    }

    /** Runs the main looper until the condition holds, for work that ends on the main thread. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
