/*
 * Follows a new photo print from its size and photo-picker steps to its page screen, then through
 * the crop screen and back, against a stub backend shared by this class's tests. Robolectric
 * records each screen's start instead of running it. The test therefore reads each intent and
 * either builds the next activity or calls the serialized step object that the intent carries. The
 * crop screen is opened twice on the same intent, once left as shown and once turned. The turned
 * screen's result is handed back to the page screen, and the project is then reloaded from storage
 * to check what was saved.
 */
package com.minoto.appbase.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.appbase.R;
import com.minoto.appbase.common.model.product.ProductManager;
import com.minoto.appbase.print.PrintProjectLoader;
import com.minoto.appbase.print.activity.PrintDetailsActivity;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.appbase.print.spp.activity.SppDetailsActivity;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.TestDatabases;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.photobooks.DevicePhotos;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.productbase.model.SimpleSelectSizeBinder;
import com.minoto.productbase.model.options.OptionsLoader;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.productbase.model.project.ProjectOnSelectPhotosAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Edit on a print's page screen opens the crop screen on the page's photo, a device photo from
 * the media store; turned and done, the crop screen returns the new crop (result 65), the page
 * screen applies it to the photo and saves the project, and the crop screen closes cleanly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class CropImageTest {

    /**
     * Gives each test a fresh folder for the generated photo, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ShellTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        ShellTestSupport.stopBackend(backend);
    }

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.reset();
        // The spec list and specs an earlier test's server gave, as a new process would have none.
        TestDatabases.resetStatics(OptionsLoader.class, SpecCache.class);
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theCropScreensResultIsAppliedToThePhotoAndSaved() throws Exception {
        ShellTestSupport.signIn("cole@example.com", "secret1");
        // A real 1200x600 JPEG on disk, so the photo's width and height can be checked as saved at
        // the end.
        File file = temp.newFile("wide.jpg");
        ImageIO.write(new BufferedImage(1200, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // Registers the DevicePhotos provider under the media store authority, so the insert below
        // reaches it and returns a content URI for the file.
        Robolectric.buildContentProvider(DevicePhotos.class).create(MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // The inserted row's URI string serves as the photo's identifier for the picker, and the
        // test expects it back as the saved image URL.
        String photo = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), row).toString();

        // A new 4x6 print of that photo, as its size and picker steps make it.
        Activity product = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(product);
        // Starting the project records a size screen whose intent carries a binder; the test calls
        // that binder itself instead of running the screen.
        ProductManager.getInstance().createProductByType(ProductType.PP_STANDARD_PHOTO).startProject(-1);
        SimpleSelectSizeBinder sizes = (SimpleSelectSizeBinder) shadowOf(product).getNextStartedActivity()
                .getSerializableExtra("INTENT_EXTRA_ON_SELECT_SIZE_BINDER_VIEW");
        // Binding the first size option and clicking its view records the photo picker's start.
        sizes.onBindView(product, new FrameLayout(product), null, 0, (code, size) -> null).performClick();
        // The picker's intent carries the next step, which is called directly with one local photo
        // and the picker's options. That call records the start of the print's page screen, whose
        // intent becomes the launch parameters.
        Intent pick = shadowOf(product).getNextStartedActivity();
        ((ProjectOnSelectPhotosAction) pick.getSerializableExtra("next_action")).onSelectPhotos(
                new ArrayList<>(Collections.singletonList(new AlbumImageVO("local", photo, photo, new Date()))),
                (HashMap<String, String>) pick.getSerializableExtra("INTENT_EXTRA_OPTIONS"));
        // The launch parameters also carry the projectUid that is used to reload the saved project
        // at the end.
        PrintLaunchParams print = new PrintLaunchParams(shadowOf(product).getNextStartedActivity());

        // The print's page screen: Edit opens the crop screen on the page's photo.
        PrintDetailsActivity.launch(product, SppDetailsActivity.class, print, 0);
        // launch only records the start, so the page screen is built from that recorded intent.
        SppDetailsActivity details = Robolectric.buildActivity(SppDetailsActivity.class,
                shadowOf(product).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.btnEditImage).performClick();
        // Edit starts the crop screen for a result, so its request code is recorded along with its
        // intent.
        ShadowActivity.IntentForResult cropStart = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        assertEquals(64, cropStart.requestCode);

        // Done untouched returns the crop the screen showed; turned a quarter, then done, the crop
        // stays inside the photo too.
        CropImageValue shown = (CropImageValue) cropStart.intent.getSerializableExtra("INTENT_KEY_IMAGE_VALUE");
        // The crop corners the page screen sent in, kept so they can be compared with the
        // untouched result.
        double[] before = {shown.cropLUX, shown.cropLUY, shown.cropRLX, shown.cropRLY};
        CropImageActivity crop = null;
        // The first pass leaves the crop as shown and the second turns it; each pass builds a
        // fresh crop screen from the same intent.
        for (boolean turn : new boolean[] {false, true}) {
            ActivityController<CropImageActivity> cropScreen =
                    Robolectric.buildActivity(CropImageActivity.class, cropStart.intent).setup();
            crop = cropScreen.get();
            View done = crop.findViewById(R.id.btn_done);
            // Waits until the done button is visible before pressing it.
            assertTrue(ShellTestSupport.await(() -> done.getVisibility() == View.VISIBLE));
            if (turn) {
                crop.findViewById(R.id.btn_rotate_container).performClick();
            }
            done.performClick();
            assertTrue(crop.isFinishing());
            assertEquals(65, shadowOf(crop).getResultCode());
            CropImageValue c = (CropImageValue) shadowOf(crop).getResultIntent().getSerializableExtra("INTENT_KEY_IMAGE_VALUE");
            double[] after = {c.cropLUX, c.cropLUY, c.cropRLX, c.cropRLY};
            for (int i = 0; i < 4; i++) {
                // Each corner must stay within 0..1, with 0.005 of slack for rounding; an
                // untouched crop must also match what was shown to within 0.01.
                assertTrue(after[i] >= 0 && after[i] <= 1.005);
                assertTrue(turn || Math.abs(after[i] - before[i]) < 0.01);
            }
            // Runs the screen through the rest of its lifecycle, so each pass ends with it
            // destroyed.
            cropScreen.pause().stop().destroy();
        }

        // crop now holds the turned screen, so the page screen receives the turned crop together
        // with the intent it started.
        shadowOf(details).receiveResult(cropStart.intent, 65, shadowOf(crop).getResultIntent());
        // Reloaded from storage, so the checks see what the page screen saved.
        PhotoElement saved = ((Page) ((Project) PrintProjectLoader.loadHolderById(print.projectUid).project())
                .pages.get(0)).findPhotoElement();
        // One quarter turn is saved as 90 on the photo element, and the image keeps the file's
        // 1200x600 size.
        assertEquals(90, saved.imgRot);
        assertEquals(photo, saved.image().imageUrl);
        assertEquals(1200, saved.image().width, 0);
        assertEquals(600, saved.image().height, 0);
    }
}
