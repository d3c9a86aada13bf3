/*
 * Walks the little prints pack through its real screens. Starting the UIProduct opens the quantity
 * list. A tap on a row opens the photo picker with that quantity, and the picker's next action
 * builds and saves the project and then opens the pack's main screen. The saved holder is loaded
 * back by the uid in that screen's intent and checked for page count, spec, page width and cart
 * JSON. Finally the main screen is built to check its grid and preview.
 */
package com.minoto.appbase.print.lpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintProjectLoader;
import com.minoto.appbase.print.ProductsFixture;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.lpp.activity.LppMainActivity;
import com.minoto.appbase.print.lpp.activity.LppSelectQuantityActivity;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.ProductType;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.widget.ASListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A little prints pack is made of exactly as many photos as the chosen quantity says, and
 * the pack goes to the cart as its first page.
 */
@RunWith(RobolectricTestRunner.class)
public class LppQuantityTest {

    private ProductsFixture fixture;

    @Before
    public void setUp() throws Exception {
        // The fixture is set up with its backend, since the flow below saves the pack and reads it
        // back by uid.
        fixture = new ProductsFixture().withBackend();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void theChosenQuantityOfPhotosBecomesASavedPackAndItsScreenOpens() throws Exception {
        UIProduct product = new UIProduct();
        product.productType = ProductType.LPP;
        product.makeMediatorClass = LppMakeMediator.class;
        // With -1 as the id the test expects a fresh start, so the first intent started is the
        // quantity screen.
        product.startProject(-1);
        Intent quantities = fixture.nextStarted();
        assertEquals(LppSelectQuantityActivity.class.getName(), quantities.getComponent().getClassName());

        // Row 0 is the 12-photo pack; its tap opens the picker with an options map whose
        // lppQuantity is LPP12.
        Intent picker = pickQuantity(quantities, 0);
        assertEquals("LPP12", ((HashMap<?, ?>) picker.getSerializableExtra("INTENT_EXTRA_OPTIONS")).get("lppQuantity"));
        ArrayList<String> photos = new ArrayList<>();
        // Twelve square photos, as many as the chosen quantity, since the pack must hold exactly
        // that many.
        for (int i = 0; i < 12; i++) {
            photos.add(fixture.photo("p" + i, 600, 600));
        }
        HashMap<String, String> options = new HashMap<>();
        // The options repeat the chosen quantity, and the picker's next action is called directly
        // with the photos, as a finished selection would call it.
        options.put("lppQuantity", "LPP12");
        ((LppSelectPhotosAction) picker.getSerializableExtra("next_action")).onSelectPhotos(photos, options);

        Intent opened = fixture.nextStarted();
        assertEquals(LppMainActivity.class.getName(), opened.getComponent().getClassName());
        // The project is found only through the uid carried by the opened screen's intent, so this
        // also shows it was saved under that uid.
        BasePrintProjectHolder holder = PrintProjectLoader.loadHolderById(new PrintLaunchParams(opened).projectUid);
        assertNotNull(holder);
        Project project = (Project) holder.project();
        // One page per photo: 12 photos give 12 pages.
        assertEquals(12, project.pages.size());
        assertEquals("LPP12", holder.defaultSpec().get("lppQuantity"));
        // 4 in at 300 dpi plus an eighth of an inch of bleed a side.
        assertEquals(1200 + 75, project.pages.get(0).width, 1e-6);
        // The cart gets the first page only, keyed by its id.
        JSONObject sku = new JSONObject(holder.skuJson());
        assertEquals(1, sku.length());
        Page first = project.pages.get(0);
        assertNotNull(sku.optJSONObject(first.id));

        // The pack's screen sizes its grid and preview by the bundled render asset of the 4X4 size.
        LppMainActivity screen = Robolectric.buildActivity(LppMainActivity.class, opened).setup().get();
        // The grid holds one item per page, 12 here, and the preview container gets exactly one
        // child view.
        RecyclerView grid = screen.findViewById(R.id.rvPrint);
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.flPreviewContainer)).getChildCount());
    }

    @Test
    public void theQuantityInTheTitleIsExactlyHowManyPhotosArePicked() {
        // Row 1 is the 24-photo pack; it sets both the minimum and the maximum to 24, so the
        // picker demands exactly that many.
        Intent picker = pickQuantity(new Intent(fixture.activity, LppSelectQuantityActivity.class), 1);
        assertEquals(24, picker.getIntExtra("min_select_size", -1));
        assertEquals(24, picker.getIntExtra("max_select_size", -1));
    }

    /** Opens the quantity screen and taps the row at this position; the picker it opens. */
    private Intent pickQuantity(Intent screen, int position) {
        // Built and run through setup so the list and its adapter exist before the row is clicked.
        LppSelectQuantityActivity activity = Robolectric.buildActivity(LppSelectQuantityActivity.class, screen).setup().get();
        ASListView list = activity.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        // Two quantities are offered, so 0 and 1 are the only valid positions.
        assertEquals(2, adapter.getCount());
        // The row view is made in a throwaway parent and clicked, which makes the quantity screen
        // start the picker.
        adapter.getView(position, null, new FrameLayout(activity)).performClick();
        // Read from the quantity screen's shadow rather than the fixture, because that screen is
        // the one that started the picker.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
