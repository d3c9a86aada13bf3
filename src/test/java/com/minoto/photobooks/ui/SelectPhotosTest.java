package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.common.model.product.ProductManager;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.TestDatabases;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * J23: the photo picker a new canvas opens lists the device's photos (a media store on the test's
 * side), a tap picks one, and Next runs the carried step: the canvas project is made and its editor
 * opens, and the picker closes with the chosen photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class SelectPhotosTest {

    /** The device's media store, as the picker's query reads it: two camera photos. */
    public static class DevicePhotos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 1; id <= 2; id++) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    if (column.isEmpty()) {
                        row.add(id);
                    } else if (column.equals(MediaStore.Files.FileColumns.BUCKET_ID)) {
                        row.add(7);
                    } else if (column.equals(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)) {
                        row.add("Camera");
                    } else if (column.equals(MediaStore.Files.FileColumns.RELATIVE_PATH)) {
                        row.add("DCIM/Camera/");
                    } else {
                        row.add(1_600_000_000_000L - id * 60_000L);
                    }
                }
            }
            return cursor;
        }

        /** Each row's photo: a small JPEG file. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                File file = File.createTempFile("photo", ".jpg");
                file.deleteOnExit();
                ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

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
        Robolectric.buildContentProvider(DevicePhotos.class).create(MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    @Test
    public void aPickedPhotoGoesToTheCarriedStep() throws Exception {
        Activity product = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(product);
        ProductManager.getInstance().createProductByType(ProductType.WA_CANVASPRINT).startProject(-1);
        Intent pick = shadowOf(product).getNextStartedActivity();
        assertEquals(ASSelectPhotosActivity.class.getName(), pick.getComponent().getClassName());

        ASSelectPhotosActivity picker = Robolectric.buildActivity(ASSelectPhotosActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.select_photos_recycler_view);
        final View[] photo = new View[1];
        assertTrue(ShellTestSupport.await(() -> (photo[0] = firstPhoto(grid)) != null));
        photo[0].performClick();
        picker.findViewById(R.id.select_photos_next).performClick();

        final Intent[] next = new Intent[1];
        assertTrue(ShellTestSupport.await(() -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null));
        assertEquals(ArtsMainActivity.class.getName(), next[0].getComponent().getClassName());
        ProductLaunchParams params = new ProductLaunchParams(next[0]);
        assertEquals(ProductType.WA_CANVASPRINT, params.productType);
        assertTrue(params.projectUid > 0);

        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(1, shadow.getResultCode());
        ArrayList<String> chosen = shadow.getResultIntent().getStringArrayListExtra("selected_images");
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).startsWith(MediaStore.Files.getContentUri("external").toString()));
    }

    /** The first photo tile of the grid, once the album is shown. */
    private static View firstPhoto(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 2000);
        if (grid.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(R.id.iv_album_image) != null) {
                return holder.itemView;
            }
        }
        return null;
    }
}
