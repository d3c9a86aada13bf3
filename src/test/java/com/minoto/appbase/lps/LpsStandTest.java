package com.minoto.appbase.lps;

import static com.minoto.uilib.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.lps.activity.LpsMainActivity;
import com.minoto.appbase.lps.activity.LpsUpgradeActivity;
import com.minoto.appbase.lps.model.LpsMakeMediator;
import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.appbase.lps.model.LpsSelectPhotosAction;
import com.minoto.appbase.lps.model.Page;
import com.minoto.appbase.lps.model.spec.StandSpecFactory;
import com.minoto.appbase.lps.widget.LpsPagesAdapter;
import com.minoto.appbase.print.ProductsFixture;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.stubs.backend.Account;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.OptionSwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A little prints stand (the LPS link) holds exactly 12 photos at the first size of the spec the
 * app ships, one page each, and goes through the upgrade screen to the cart; its page grid shows them
 * as the sides of six sheets.
 */
@RunWith(RobolectricTestRunner.class)
public class LpsStandTest {

    private ProductsFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ProductsFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void twelvePhotosBecomeAStandWithAPageEachThatGoesThroughTheUpgradeScreenToTheCart() throws Exception {
        fixture.withBackend();
        LpsProjectHolder holder = startStand(ProductType.LPS);

        assertEquals("7X5", holder.getSizeOption());
        assertEquals("woodBase", holder.projectSpec().get("baseMaterial"));
        List<Page> pages = holder.project().pages;
        assertEquals(12, pages.size());
        // 7 x 5 in at 300 dpi plus 38 of bleed a side; tall photos stand the page up.
        assertEquals(2100 + 76, pages.get(0).width, 1e-6);
        assertEquals(1500 + 76, pages.get(0).height, 1e-6);
        assertEquals(1500 + 76, pages.get(1).width, 1e-6);
        assertEquals(2100 + 76, pages.get(1).height, 1e-6);
        assertEquals(pages.get(1).width, pages.get(1).findPhotoElement().width, 1e-6);

        // The upgrade screen opens on 8X6 crystal at its price. Switched there to 7X5, then to wood
        // while the 7X5 crystal answer waits, it never shows that answer; back on crystal it shows
        // that choice's price once every answer is in, and puts the stand in the cart at it.
        LpsUpgradeActivity upgrade = openUpgrade(Robolectric.buildActivity(LpsMainActivity.class,
                new ProductLaunchParams(ProductType.LPS, holder.uidpk).createIntent(fixture.activity, LpsMainActivity.class)).setup().get());
        OptionSwitchView base = upgrade.findViewById(R.id.upgradeBaseOption);
        TextView subtitle = upgrade.findViewById(R.id.projectInfoRender).findViewById(R.id.tvSubtitle);
        TextView price = upgrade.findViewById(R.id.projectInfoRender).findViewById(R.id.tvActualPrice);
        assertTrue(ProductBaseFixture.await(() -> "8X6, Crystal base, $39.99 USD".equals(subtitle.getText().toString() + price.getText())));
        ((OptionSwitchView) upgrade.findViewById(R.id.upgradeSizeOption)).setChecked(false);
        Thread.sleep(500);
        base.setChecked(false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("$34.99 USD", price.getText().toString());
        base.setChecked(true);
        assertTrue(ProductBaseFixture.await(() -> "$34.99 USD".contentEquals(price.getText())));
        ProductBaseFixture.idleFor(500);
        assertEquals("7X5, Crystal base, $34.99 USD", subtitle.getText().toString() + price.getText());
        findText(upgrade.findViewById(R.id.toolbar), upgrade.getString(R.string.add_to_cart)).performClick();
        List<Account.CartItem> cart = fixture.backend.getStore().findByEmail("stand@example.com").cart;
        assertTrue(ProductBaseFixture.await(() -> cart.size() == 1));
        assertEquals("LPS-7X5", cart.get(0).skuCode);
        assertEquals(24.99 + 10, cart.get(0).unitPrice, 1e-9);
    }

    @Test
    public void theGridShowsEachPageAsASideOfASheet() throws Exception {
        LpsProjectHolder holder = startStand(ProductType.LPS);
        AsSpec spec = SpecCache.getSpec(ProductType.LPS);
        final List<Integer> clicked = new ArrayList<>();
        LpsPagesAdapter adapter = new LpsPagesAdapter(fixture.activity, clicked::add);
        adapter.setProjectAndSpec(holder, spec);
        assertEquals(12, adapter.getItemCount());

        RecyclerView parent = new RecyclerView(fixture.activity);
        parent.setLayoutManager(new GridLayoutManager(fixture.activity, 2));
        RecyclerView.ViewHolder first = bind(adapter, parent, 1);
        assertEquals("Sheet 1 · Side B", ((TextView) first.itemView.findViewById(R.id.page_title)).getText().toString());
        RecyclerView.ViewHolder fifth = bind(adapter, parent, 4);
        assertEquals("Sheet 3 · Side A", ((TextView) fifth.itemView.findViewById(R.id.page_title)).getText().toString());
        // Every row is the 280dp panel plus 80dp high.
        assertEquals(DimensionUtils.dpToPx(fixture.activity, 360f), fifth.itemView.getLayoutParams().height);

        // The rendered page takes taps for its own position.
        FrameLayout render = fifth.itemView.findViewById(R.id.page_render);
        FrameLayout container = (FrameLayout) render.getChildAt(0);
        View button = container.getChildAt(container.getChildCount() - 1);
        button.performClick();
        assertEquals(4, (int) clicked.get(0));
    }

    @Test
    public void theStandFromTheServerSpecOpensItsEditorOnTheRenderedPages() throws Exception {
        // The table-top stand as ProductRegistry registers it, with the spec the backend serves.
        ProductType.TT_LITTLE_PRINT_STAND.setProjectHolderClass(LpsProjectHolder.class).setSpecFactoryClass(StandSpecFactory.class);
        fixture.withBackend().spec(ProductType.TT_LITTLE_PRINT_STAND, new String(Files.readAllBytes(
                Paths.get("stubs/backend/data/spec/TT_LITTLE_PRINT_STAND.xml")), StandardCharsets.UTF_8));
        LpsProjectHolder holder = startStand(ProductType.TT_LITTLE_PRINT_STAND);
        // The server's frame sizes are used as they are: 2100 x 1500 plus 38 of bleed a side.
        assertEquals(2100 + 76, holder.firstPage().width, 1e-6);

        LpsMainActivity screen = Robolectric.buildActivity(LpsMainActivity.class,
                new ProductLaunchParams(ProductType.TT_LITTLE_PRINT_STAND, holder.uidpk)
                        .createIntent(fixture.activity, LpsMainActivity.class)).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        assertEquals(12, grid.getAdapter().getItemCount());
        // The frame the spec names around each page ships with the app.
        screen.getAssets().open(holder.assetsEntry(SpecCache.getSpec(ProductType.TT_LITTLE_PRINT_STAND),
                holder.firstPage(), false).image).close();

        // A 7X5 wood stand goes through the upgrade screen, which offers 8X6 on a crystal base and
        // names them, to the cart at the backend's price for both.
        LpsUpgradeActivity upgrade = openUpgrade(screen);
        assertTrue(((TextView) upgrade.findViewById(R.id.projectInfoRender).findViewById(R.id.tvSubtitle))
                .getText().toString().startsWith("8X6, Crystal base"));
        findText(upgrade.findViewById(R.id.toolbar), upgrade.getString(R.string.add_to_cart)).performClick();
        List<Account.CartItem> cart = fixture.backend.getStore().findByEmail("stand@example.com").cart;
        assertTrue(ProductBaseFixture.await(() -> cart.size() == 1));
        assertEquals("TT_LITTLE_PRINT_STAND-8X6", cart.get(0).skuCode);
        assertEquals(29.99 + 10, cart.get(0).unitPrice, 1e-9);
    }

    /** Next on the stand's editor, with a user signed in: the upgrade screen it opens, on top. */
    private LpsUpgradeActivity openUpgrade(LpsMainActivity screen) throws Exception {
        ProductBaseFixture.signIn(fixture.app, "stand@example.com", "secret1");
        AppContext.setActivity(screen);
        findText(screen.findViewById(R.id.toolbar), screen.getString(R.string.next)).performClick();
        LpsUpgradeActivity upgrade = Robolectric.buildActivity(LpsUpgradeActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        AppContext.setActivity(upgrade);
        return upgrade;
    }

    private static RecyclerView.ViewHolder bind(LpsPagesAdapter adapter, RecyclerView parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /** The stand made as the product list starts it, with alternately wide and tall photos. */
    private LpsProjectHolder startStand(ProductType type) throws Exception {
        UIProduct product = new UIProduct();
        product.productType = type;
        product.makeMediatorClass = LpsMakeMediator.class;
        product.startProject(-1);

        Intent picker = fixture.nextStarted();
        assertEquals(12, picker.getIntExtra("min_select_size", -1));
        assertEquals(12, picker.getIntExtra("max_select_size", -1));
        @SuppressWarnings("unchecked")
        HashMap<String, String> options = (HashMap<String, String>) picker.getSerializableExtra("INTENT_EXTRA_OPTIONS");
        assertEquals("7X5", options.get("size"));
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            photos.add(i % 2 == 0 ? fixture.photo("wide" + i, 900, 600) : fixture.photo("tall" + i, 600, 900));
        }
        ((LpsSelectPhotosAction) picker.getSerializableExtra("next_action")).onSelectPhotos(photos, options);

        Intent opened = fixture.nextStarted();
        assertEquals(LpsMainActivity.class.getName(), opened.getComponent().getClassName());
        LpsProjectHolder holder = (LpsProjectHolder) ProjectHolderFactory.getProjectHolder(
                new ProductLaunchParams(opened).projectUid, type);
        assertNotNull(holder);
        return holder;
    }
}
