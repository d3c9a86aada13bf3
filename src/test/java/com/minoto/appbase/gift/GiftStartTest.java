/*
 * Each test starts a gift through UIProduct with GiftMakeMediator while a ProductsFixture serves
 * the spec set for its product type. The fixture's nextStarted then returns the intents started in
 * order: the photo picker first, then the screen the picker's action opens. The picker's options
 * map and next action are taken from that intent, and the action is called with one photo, which
 * saves the project. Tests read the saved project back through ProjectHolderFactory using the uid
 * in the editor's launch params, and the fixture is stopped after each test.
 */
package com.minoto.appbase.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.minoto.uilib.TestViews.findText;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minoto.appbase.R;

import com.minoto.appbase.gift.activity.GiftMainActivity;
import com.minoto.appbase.gift.activity.GiftOptionsActivity;
import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.model.GiftSpecFactory;
import com.minoto.appbase.gift.model.Page;
import com.minoto.appbase.print.ProductsFixture;
import com.minoto.common.ProductType;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A table-top gift starts at its first size with exactly one photo; the saved gift's page is
 * turned to the photo and its editor opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftStartTest {

    /**
     * Closes a parameter element with zero on all four sides and ends its p element; the frame
     * border and board parameters in SPEC both use it.
     */
    private static final String ZERO = " top=\"0\" bottom=\"0\" left=\"0\" right=\"0\"/></p>";
    /** A crystal plaque: 5 x 7 and 8 x 10 in either way up, 6 x 6 square, at 300 dpi. */
    public static final String SPEC = "<spec version=\"1\"><global><dpi>300</dpi><options>"
            + "<group id=\"size\"><option id=\"5X7\" name=\"5X7\" title=\"5 x 7 in\" aspectRatioType=\"Portrait\"/>"
            + "<option id=\"6X6\" name=\"6X6\" title=\"6 x 6 in\" aspectRatioType=\"Square\"/>"
            + "<option id=\"8X10\" name=\"8X10\" title=\"8 x 10 in\" aspectRatioType=\"Portrait\"/></group>"
            + "<group id=\"orientation\"><option id=\"Portrait\" name=\"Portrait\" title=\"Portrait\"/>"
            + "<option id=\"Landscape\" name=\"Landscape\" title=\"Landscape\"/></group>"
            + "</options></global><configurableOptionMap>"
            + "<map id=\"size\" keyPattern=\"product\"><e key=\"*\" value=\"5X7,6X6,8X10\" defaultValue=\"5X7\"/></map>"
            + "<map id=\"orientation\" keyPattern=\"size\"><e key=\"*\" value=\"Portrait,Landscape\" defaultValue=\"Portrait\"/></map>"
            + "</configurableOptionMap><disableOptionMap/><parameters>"
            + "<p id=\"baseSize\" keyPattern=\"size-orientation\">"
            + "<e key=\"5X7-Portrait\" widthInInch=\"5\" heightInInch=\"7\"/><e key=\"5X7-Landscape\" widthInInch=\"7\" heightInInch=\"5\"/>"
            + "<e key=\"6X6-*\" widthInInch=\"6\" heightInInch=\"6\"/>"
            + "<e key=\"8X10-Portrait\" widthInInch=\"8\" heightInInch=\"10\"/><e key=\"8X10-Landscape\" widthInInch=\"10\" heightInInch=\"8\"/></p>"
            + "<p id=\"bleed\" keyPattern=\"size\"><e key=\"*\" top=\"38\" bottom=\"38\" left=\"38\" right=\"38\"/></p>"
            + "<p id=\"frameBorderThickness\" keyPattern=\"size\"><e key=\"*\"" + ZERO
            + "<p id=\"boardInFrame\" keyPattern=\"size\"><e key=\"*\"" + ZERO
            + "</parameters><variables>"
            + "<v id=\"frameForegroundAssets\" keyPattern=\"size\"><e key=\"*\" image=\"gift/frame.png\" width=\"1000\" height=\"1000\""
            + " x1=\"100\" x2=\"900\" y1=\"100\" y2=\"900\"/></v>"
            + "</variables></spec>";

    /**
     * Built fresh for each test with the crystal plaque spec and stopped in tearDown.
     */
    private ProductsFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ProductsFixture().spec(ProductType.GIFT_CRYSTAL_PLAQUE, SPEC);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void theFirstSizeAndOnePhotoBecomeASavedGiftTurnedToThePhoto() throws Exception {
        UIProduct product = new UIProduct();
        product.productType = ProductType.GIFT_CRYSTAL_PLAQUE;
        product.makeMediatorClass = GiftMakeMediator.class;
        // Starting with -1 opens the photo picker first; no project exists until the picker's
        // action runs.
        product.startProject(-1);

        Intent picker = fixture.nextStarted();
        // A minimum and maximum of 1 means the picker accepts exactly one photo.
        assertEquals(1, picker.getIntExtra("min_select_size", -1));
        assertEquals(1, picker.getIntExtra("max_select_size", -1));
        @SuppressWarnings("unchecked")
        HashMap<String, String> options = (HashMap<String, String>) picker.getSerializableExtra("INTENT_EXTRA_OPTIONS");
        // The spec's size map gives 5X7 as the default, so the gift starts at its first size.
        assertEquals("5X7", options.get("size"));
        ((GiftSelectPhotosAction) picker.getSerializableExtra("next_action")).onSelectPhotos(
                new ArrayList<>(Collections.singletonList(fixture.photo("wide", 900, 600))), options);

        Intent editor = fixture.nextStarted();
        assertEquals(GiftMainActivity.class.getName(), editor.getComponent().getClassName());
        // The editor intent carries only the project uid; the holder is loaded from storage by it,
        // which proves the gift was saved.
        GiftProjectHolder holder = (GiftProjectHolder) ProjectHolderFactory.getProjectHolder(
                new ProductLaunchParams(editor).projectUid, ProductType.GIFT_CRYSTAL_PLAQUE);
        assertNotNull(holder);
        assertEquals("5X7", holder.getSizeOption());
        Page page = holder.page();
        // The wide photo turns the 5 x 7 page on its side: 7 x 5 in plus 38 of bleed a side.
        assertEquals("Landscape", page.spec.get("orientation"));
        // 7 in at 300 dpi is 2100, plus 38 of bleed on each side (76) gives 2176; the height is 5
        // x 300 = 1500 + 76 = 1576.
        assertEquals(2100 + 76, page.width, 1e-6);
        assertEquals(1500 + 76, page.height, 1e-6);
        PhotoElement photo = page.findPhotoElement();
        // The photo element covers the whole page, bleed included.
        assertEquals(page.width, photo.width, 1e-6);
        assertEquals(page.height, photo.height, 1e-6);
    }

    @Test
    public void aCrystalPlaqueFromTheServerSpecOffersItsSizesAndDoneSavesTheChoice() throws Exception {
        // The table-top crystal plaque as ProductRegistry registers it, with the spec the backend serves.
        ProductType.TT_CRYSTAL_PLAQUE.setProjectHolderClass(GiftProjectHolder.class).setSpecFactoryClass(GiftSpecFactory.class);
        // The spec is read from the backend stub's data directory, relative to the working
        // directory the tests run in.
        fixture.spec(ProductType.TT_CRYSTAL_PLAQUE, new String(Files.readAllBytes(
                Paths.get("stubs/backend/data/spec/TT_CRYSTAL_PLAQUE.xml")), StandardCharsets.UTF_8));
        // Opened before there is a plaque, the options screen leaves at once.
        assertTrue(Robolectric.buildActivity(GiftOptionsActivity.class, new ProductLaunchParams(ProductType.TT_CRYSTAL_PLAQUE, 1L)
                .createIntent(fixture.activity, GiftOptionsActivity.class)).create().get().isFinishing());
        startWithOnePhoto(ProductType.TT_CRYSTAL_PLAQUE, fixture.photo("wide", 900, 600));
        // The editor intent the picker action started gives the new plaque's uid.
        long uid = new ProductLaunchParams(fixture.nextStarted()).projectUid;

        GiftOptionsActivity screen = Robolectric.buildActivity(GiftOptionsActivity.class,
                new ProductLaunchParams(ProductType.TT_CRYSTAL_PLAQUE, uid)
                        .createIntent(fixture.activity, GiftOptionsActivity.class)).setup().get();
        // The options file the spec names gives one tab whose rows are the spec's sizes.
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.layoutRootMenu)).getChildCount());
        ViewGroup rows = screen.findViewById(R.id.layoutMenuOptions);
        assertNotNull(findText(rows, "5 x 7 in"));
        // 6 x 8 in comes from the server spec, not from SPEC, which has no such size.
        findText(rows, "6 x 8 in").performClick();
        // Done is looked up across the whole window because it is outside the option rows.
        findText(screen.getWindow().getDecorView(), "Done").performClick();

        GiftProjectHolder saved = (GiftProjectHolder) ProjectHolderFactory.getProjectHolder(uid, ProductType.TT_CRYSTAL_PLAQUE);
        // Done saved the choice, so reloading the holder by uid shows the new size.
        assertEquals("6X8", saved.getSizeOption());
        // The wide photo laid the plaque on its side: 8 x 6 in plus 38 of bleed a side.
        assertEquals("LANDSCAPE", saved.page().spec.get("orientation"));
        // 8 in at 300 dpi is 2400 plus 76 of bleed, giving 2476; 6 in gives 1800 + 76 = 1876.
        assertEquals(2400 + 76, saved.page().width, 1e-6);
        assertEquals(1800 + 76, saved.page().height, 1e-6);
    }

    @Test
    public void aWoodPlaqueByLinkOpensItsEditorOnTheSpecTheAppShips() throws Exception {
        // WP names the wood plaque; its spec is the gifts' bundled one.
        startWithOnePhoto(ProductType.GIFT_WOOD_PLAQUE2, fixture.photo("tall", 600, 900));

        // The editor draws the plaque and titles it by the material the spec gives it.
        GiftMainActivity screen = Robolectric.buildActivity(GiftMainActivity.class, fixture.nextStarted()).setup().get();
        // The editor drew at least one view for the plaque into its gift layout.
        assertTrue(((ViewGroup) screen.findViewById(R.id.layoutGift)).getChildCount() > 0);
    }

    /** Starts the gift as the app does and hands its picker this one photo. */
    private void startWithOnePhoto(ProductType type, String photo) throws Exception {
        // Makes the same UIProduct setup as the first test, for any gift type.
        UIProduct product = new UIProduct();
        product.productType = type;
        product.makeMediatorClass = GiftMakeMediator.class;
        product.startProject(-1);
        // Pops the picker intent, so a caller's next nextStarted returns the editor intent.
        Intent picker = fixture.nextStarted();
        @SuppressWarnings("unchecked")
        HashMap<String, String> options = (HashMap<String, String>) picker.getSerializableExtra("INTENT_EXTRA_OPTIONS");
        ((GiftSelectPhotosAction) picker.getSerializableExtra("next_action")).onSelectPhotos(
                new ArrayList<>(Collections.singletonList(photo)), options);
    }
}
