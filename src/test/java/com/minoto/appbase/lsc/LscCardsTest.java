/*
 * Walks the card style screen through its photo picker into the two card editors. pickStyle opens
 * LscSelectStyleActivity, taps a row and returns the picker intent. That intent's serialized
 * next_action is then given photos from photos() and starts one of the editors, whose intent is
 * read back from the fixture. Saved projects are found again by uid, through LaunchParams for the
 * single card editor and through PrintLaunchParams for the grid. LscPriceOption is checked on its
 * own, straight from a ProductPrice.Result.
 */
package com.minoto.appbase.lsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.minoto.appbase.R;
import com.minoto.appbase.lsc.model.LscPriceOption;
import com.minoto.appbase.lsc.model.LscProjectHolder;
import com.minoto.appbase.lsc.model.LscProjectHolderLoader;
import com.minoto.appbase.lsc.ui.activity.LaunchParams;
import com.minoto.appbase.lsc.ui.activity.LscMultiplePagesMainActivity;
import com.minoto.appbase.lsc.ui.activity.LscSelectStyleActivity;
import com.minoto.appbase.lsc.ui.activity.LscSinglePageMainActivity;
import com.minoto.appbase.print.ProductsFixture;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.ProductType;
import com.minoto.network.service.ProductPrice;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.widget.ASListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Little scribble cards come as 10 cards made from 1, 2, 5 or 10 photos; exactly that many
 * photos are picked, and one photo opens the single card editor while more open the card grid.
 */
@RunWith(RobolectricTestRunner.class)
public class LscCardsTest {

    private ProductsFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ProductsFixture().withBackend();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void theChosenStyleDecidesHowManyPhotosAndWhichEditorOpens() throws Exception {
        // Row 2 is the five photo style; rows 0 to 3 hold 1, 2, 5 and 10 photos, as the other
        // tests use them.
        Intent picker = pickStyle(2);
        // The minimum and maximum are both 5, so the picker asks for exactly as many photos as the
        // style.
        assertEquals(5, picker.getIntExtra("min_select_size", -1));
        assertEquals(5, picker.getIntExtra("max_select_size", -1));
        LscSelectPhotosAction next = (LscSelectPhotosAction) picker.getSerializableExtra("next_action");

        // Five photos make five pages and open the card grid.
        next.onSelectPhotos(photos(5), new HashMap<>());
        Intent grid = fixture.nextStarted();
        assertEquals(LscMultiplePagesMainActivity.class.getName(), grid.getComponent().getClassName());
        LscProjectHolder five = LscProjectHolderLoader.loadByUidpk(new PrintLaunchParams(grid).projectUid, ProductType.LSC);
        assertEquals(5, ((Project) five.project()).pages.size());
        // The shipped spec sizes the cards and draws their faces in both editors.
        assertFalse(Robolectric.buildActivity(LscMultiplePagesMainActivity.class, grid).setup().get().isFinishing());

        // The same action, given a single photo, opens the single card editor, so the editor
        // follows the number of photos handed over.
        next.onSelectPhotos(photos(1), new HashMap<>());
        Intent single = fixture.nextStarted();
        assertEquals(LscSinglePageMainActivity.class.getName(), single.getComponent().getClassName());
        LaunchParams params = new LaunchParams(single);
        // The single editor is launched with the face asset name in its launch params.
        assertEquals("lscFaceAsset", params.faceAsset);
        assertNotNull(LscProjectHolderLoader.loadByUidpk(params.uidPk, ProductType.LSC));
        // A screen still open after setup is the check that it could start from this project.
        assertFalse(Robolectric.buildActivity(LscSinglePageMainActivity.class, single).setup().get().isFinishing());
    }

    @Test
    public void aSavedProjectReopensInTheEditorForItsPhotoCount() throws Exception {
        ((LscSelectPhotosAction) pickStyle(0).getSerializableExtra("next_action"))
                .onSelectPhotos(photos(1), new HashMap<>());
        // The one photo style opens the single editor, read with LaunchParams; the two photo style
        // opens the grid, read with PrintLaunchParams.
        long single = new LaunchParams(fixture.nextStarted()).uidPk;
        ((LscSelectPhotosAction) pickStyle(1).getSerializableExtra("next_action"))
                .onSelectPhotos(photos(2), new HashMap<>());
        long pair = new PrintLaunchParams(fixture.nextStarted()).projectUid;

        UIProduct product = new UIProduct();
        product.productType = ProductType.LSC;
        product.makeMediatorClass = LscMakeMediator.class;
        // startProject with a saved uid reopens that project, and the editor is again picked from
        // its photo count.
        product.startProject(single);
        assertEquals(LscSinglePageMainActivity.class.getName(), fixture.nextStarted().getComponent().getClassName());
        product.startProject(pair);
        assertEquals(LscMultiplePagesMainActivity.class.getName(), fixture.nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachCardIsTurnedToItsPhotoAndSizedWithBleed() throws Exception {
        ((LscSelectPhotosAction) pickStyle(1).getSerializableExtra("next_action"))
                .onSelectPhotos(new ArrayList<>(Arrays.asList(fixture.photo("tall", 600, 900), fixture.photo("wide", 900, 600))),
                        new HashMap<>());
        // Two photos given tall then wide make page 0 portrait and page 1 landscape.
        LscProjectHolder holder = LscProjectHolderLoader.loadByUidpk(
                new PrintLaunchParams(fixture.nextStarted()).projectUid, ProductType.LSC);
        List<Page> pages = ((Project) holder.project()).pages;

        // 5 x 7 in at 300 dpi with an eighth of an inch of bleed a side, turned for the wide photo.
        assertEquals("Portrait", pages.get(0).spec.get("orientation"));
        // 5 in and 7 in at 300 are 1500 and 2100; 0.125 in at 300 is 37.5 a side, so 75 is added
        // to each side length.
        assertEquals(1500 + 75, pages.get(0).width, 1e-6);
        assertEquals(2100 + 75, pages.get(0).height, 1e-6);
        assertEquals("Landscape", pages.get(1).spec.get("orientation"));
        assertEquals(2100 + 75, pages.get(1).width, 1e-6);
        assertEquals(1500 + 75, pages.get(1).height, 1e-6);
        // The photo on the turned page spans its full width, bleed included.
        assertEquals(2100 + 75, pages.get(1).findPhotoElement().width, 1e-6);
    }

    @Test
    public void everyStyleShowsTheSamePriceAndASaleOnlyWhenThereIsOne() {
        ProductPrice.Result price = new ProductPrice.Result();
        price.originalPriceWithCurrency = "$20.00";
        price.promotionPriceWithCurrency = "$15.00";
        // With promotion off, each option shows only the original price and an empty sale price,
        // even though a promotion price is set.
        price.promotion = false;
        List<LscPriceOption> options = LscPriceOption.listFromPrice(price);
        // listFromPrice gives one option per style, in the order 1, 2, 5, 10.
        assertEquals(Arrays.asList(1, 2, 5, 10), counts(options));
        for (LscPriceOption option : options) {
            assertEquals("$20.00", option.originalPrice);
            assertEquals("", option.promotionPrice);
        }

        // Turning promotion on makes every option carry the promotion price.
        price.promotion = true;
        for (LscPriceOption option : LscPriceOption.listFromPrice(price)) {
            assertEquals("$15.00", option.promotionPrice);
        }
        // create takes the count and two price strings, and empty prices still give the full
        // title.
        assertEquals("5 Photos (10 cards made from 5 photos)", LscPriceOption.create(5, "", "").getTitle());
    }

    private static List<Integer> counts(List<LscPriceOption> options) {
        List<Integer> counts = new ArrayList<>();
        for (LscPriceOption option : options) {
            counts.add(option.count);
        }
        return counts;
    }

    /**
     * Each photo is tall, 600 by 900, and is named card0, card1 and so on.
     */
    private ArrayList<String> photos(int count) throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            photos.add(fixture.photo("card" + i, 600, 900));
        }
        return photos;
    }

    /** Opens the style screen and taps the row at this position; the picker it opens. */
    private Intent pickStyle(int position) {
        LscSelectStyleActivity activity = Robolectric.buildActivity(LscSelectStyleActivity.class,
                new Intent(fixture.activity, LscSelectStyleActivity.class)).setup().get();
        ListAdapter adapter = ((ASListView) activity.findViewById(R.id.list_view)).getAdapter();
        // The style list has four rows, one per photo count.
        assertEquals(4, adapter.getCount());
        // getView with no view to reuse and a spare FrameLayout as parent builds the row, and
        // clicking it runs the row's own click handling.
        adapter.getView(position, null, new FrameLayout(activity)).performClick();
        // This is the intent the style screen started, the photo picker.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
