/*
 * Runs the real ZnoApplication under Robolectric with one stub backend shared by the class,
 * started and stopped through ShellTestSupport. ShellTestSupport.reset runs before and after each
 * test, and the OptionsLoader and SpecCache statics are reset too, so no state carries between
 * tests. The test builds a two-product group and opens the group's selection screen with it. It
 * then taps the first tile and reads the next started activity's intent.
 */
package com.minoto.appbase.common.model.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.activity.ASSelectProductActivity;
import com.minoto.appbase.common.ui.model.UIProductGroup;
import com.minoto.common.ProductType;
import com.minoto.common.data.TestDatabases;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.photobooks.ui.ASSelectPhotosActivity;
import com.minoto.productbase.model.options.OptionsLoader;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.model.common.UIProduct;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A tap on a product of a product group's screen runs the selection (no pending orders, no
 * drafts of the type, so the default interceptor starts a new project), and the product's first
 * creation screen opens: for a canvas, the photo picker for exactly one photo, carrying the
 * canvas's options and its next step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class SelectProductTest {

    /**
     * Static because BeforeClass starts it once and every test shares it.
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
    public void aProductTileOpensTheProductsFirstScreen() throws Exception {
        ArrayList<UIProduct> products = new ArrayList<>();
        products.add(ProductManager.getInstance().createProductByType(ProductType.WA_CANVASPRINT));
        products.add(ProductManager.getInstance().createProductByType(ProductType.WA_MOUNTPRINT));
        // The canvas is added first, so it sits at adapter position 0.
        UIProductGroup group = new UIProductGroup("Wall Art", 0, products);

        ASSelectProductActivity screen = Robolectric.buildActivity(ASSelectProductActivity.class,
                ASSelectProductActivity.createIntent(RuntimeEnvironment.getApplication(), group)).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // The grid is measured and laid out by hand so view holders exist.
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        assertEquals(2, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder canvas = grid.findViewHolderForAdapterPosition(0);
        assertNotNull(canvas);
        // The click is performed on the tile's convert_view child rather than on the item root.
        canvas.itemView.findViewById(R.id.convert_view).performClick();

        // A one-slot array lets the lambda store the intent it found, since a lambda cannot assign
        // a local variable.
        final Intent[] next = new Intent[1];
        // The started activity is polled for rather than read once, because the selection may
        // finish after the click returns.
        assertTrue(ShellTestSupport.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(ASSelectPhotosActivity.class.getName(), next[0].getComponent().getClassName());
        // Min and max are both 1, so the picker takes exactly one photo. The default of -1 would
        // show up if the extra were absent.
        assertEquals(1, next[0].getIntExtra("min_select_size", -1));
        assertEquals(1, next[0].getIntExtra("max_select_size", -1));
        // The next step is checked by the class name of the serialized action object.
        assertEquals("com.minoto.wallart.ArtsSelectPhotosAction",
                next[0].getSerializableExtra("next_action").getClass().getName());
        HashMap<String, String> options = (HashMap<String, String>) next[0].getSerializableExtra("INTENT_EXTRA_OPTIONS");
        // The options map names the product by its type id and sets the client to "android".
        assertEquals(ProductType.WA_CANVASPRINT.getId(), options.get("product"));
        assertEquals("android", options.get("client"));
    }
}
