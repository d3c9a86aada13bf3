/*
 * Prepares a fresh media store for each test: the DevicePhotos content provider is registered
 * under the MediaStore authority, and two 800×600 JPEG files in a temporary folder are inserted as
 * rows that point at their paths. The test starts a canvas project from a bare activity set as the
 * current activity, then opens the picker from the intent that start produced. It picks the first
 * photo tile and presses Next. It checks that the editor intent carries the product type and a
 * positive project uid, and that the picker finished with result code 1 and one selected content
 * URI.
 */
package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.common.model.product.ProductManager;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.TestDatabases;
import com.minoto.photobooks.DevicePhotos;
import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.productbase.model.options.OptionsLoader;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.wallart.activity.ArtsMainActivity;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

/**
 * The photo picker a new canvas opens lists the device's photos (a media store on the test's
 * side), a tap picks one, and Next runs the carried step: the canvas project is made and its editor
 * opens, and the picker closes with the chosen photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class SelectPhotosTest {

    /**
     * Gives each test its own folder, which JUnit deletes afterwards, for the photo files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Shared by the class; it is started once and reset around each test.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ShellTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        ShellTestSupport.stopBackend(backend);
    }

    /**
     * Kept so the test can inspect the cursors the provider handed out.
     */
    private DevicePhotos devicePhotos;

    @Before
    public void setUp() throws Exception {
        // Resets session and stub state before the statics below are cleared.
        ShellTestSupport.reset();
        // The spec list and specs an earlier test's server gave, as a new process would have none.
        TestDatabases.resetStatics(OptionsLoader.class, SpecCache.class);
        // Registers the provider under the media store's authority, so the app's media queries in
        // this test go to it.
        devicePhotos = Robolectric.buildContentProvider(DevicePhotos.class).create(MediaStore.AUTHORITY).get();
        // Two camera photos.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = temp.newFile(name);
            // Writes a real, decodable JPEG, not an empty file, so the picker can read it as an
            // image.
            ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
            ContentValues row = new ContentValues();
            // The DATA column holds the file's absolute path, which is how the row points at the
            // image.
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            // The insert goes through the content resolver to the provider registered above.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        }
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    @Test
    public void aPickedPhotoGoesToTheCarriedStep() throws Exception {
        // A bare activity set as the app's current activity gives the project start a screen to
        // start from, and its shadow records the intent.
        Activity product = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(product);
        ProductManager.getInstance().createProductByType(ProductType.WA_CANVASPRINT).startProject(-1);
        // Starting a canvas project opens the photo picker first.
        Intent pick = shadowOf(product).getNextStartedActivity();
        assertEquals(ASSelectPhotosActivity.class.getName(), pick.getComponent().getClassName());

        ASSelectPhotosActivity picker = Robolectric.buildActivity(ASSelectPhotosActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.select_photos_recycler_view);
        // A one-element array lets the lambda store the found tile, since captured locals must be
        // effectively final.
        final View[] photo = new View[1];
        // The album loads asynchronously; firstPhoto returns null until a tile exists.
        assertTrue(ShellTestSupport.await(() -> (photo[0] = firstPhoto(grid)) != null));
        // The album query is closed once the albums are read.
        assertTrue(devicePhotos.cursors.get(0).isClosed());
        photo[0].performClick();
        // Next runs the step carried in the picker's intent, which makes the project and opens the
        // editor.
        picker.findViewById(R.id.select_photos_next).performClick();

        final Intent[] next = new Intent[1];
        // The editor is started asynchronously after Next, so the recorded intent is polled for.
        assertTrue(ShellTestSupport.await(() -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null));
        assertEquals(ArtsMainActivity.class.getName(), next[0].getComponent().getClassName());
        // Reads the product type and project uid back out of the editor intent's extras.
        ProductLaunchParams params = new ProductLaunchParams(next[0]);
        assertEquals(ProductType.WA_CANVASPRINT, params.productType);
        // A uid above zero shows that a canvas project was actually created.
        assertTrue(params.projectUid > 0);

        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(1, shadow.getResultCode());
        // The chosen photos come back as strings under "selected_images".
        ArrayList<String> chosen = shadow.getResultIntent().getStringArrayListExtra("selected_images");
        assertEquals(1, chosen.size());
        // The picked photo is returned as a media store content URI and not as a file path.
        assertTrue(chosen.get(0).startsWith(MediaStore.Files.getContentUri("external").toString()));
    }

    /** The first photo tile of the grid, once the album is shown. */
    private static View firstPhoto(RecyclerView grid) {
        // Measures and lays the grid out at a fixed 1000×2000 size. Holders exist only for
        // laid-out children, and in the test nothing else lays the grid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 2000);
        // No adapter yet means the album is not shown, so null lets await keep polling.
        if (grid.getAdapter() == null) {
            return null;
        }
        // Skips rows without the album image view, so only a photo tile is returned.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            // Positions outside the laid-out area have no holder and are skipped.
            if (holder != null && holder.itemView.findViewById(R.id.iv_album_image) != null) {
                return holder.itemView;
            }
        }
        return null;
    }
}
