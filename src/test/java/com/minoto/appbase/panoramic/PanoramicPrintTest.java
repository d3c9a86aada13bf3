/*
 * Checks how a panoramic print is made and kept. A size choice goes through PicOnSelectSizeAction
 * to a one photo picker, whose PicSelectPhotosAction saves a project and opens PicMainActivity.
 * PicProjectCreator builds the one page from the options map and a photo, and updatePageSize and
 * replaceImage later resize that same page, reading the size from the page spec. Most tests use
 * the small inline SPEC, and the options test swaps in the spec file the app ships. Sides are the
 * inches times 300 dpi plus 75 of bleed, and the short side is the long side over the photo's
 * clamped ratio.
 */
package com.minoto.appbase.panoramic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.minoto.uilib.TestViews.findText;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minoto.appbase.R;
import com.minoto.appbase.panoramic.activity.PicMainActivity;
import com.minoto.appbase.panoramic.activity.PicOptionsActivity;
import com.minoto.appbase.panoramic.activity.PicPreviewActivity;
import com.minoto.appbase.panoramic.project.PicProjectCreator;
import com.minoto.appbase.panoramic.project.PicProjectHolder;
import com.minoto.appbase.print.ProductsFixture;
import com.minoto.appbase.print.model.Page;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.project.ProjectOnSelectPhotosAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.stubs.backend.Account;
import com.minoto.uilib.model.common.ProductLaunchParams;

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
import java.util.List;

/**
 * A panoramic print is one photo on one page whose long side is the printed width and whose
 * short side follows the photo's proportions, held between 1:2.4 and 1:3.6; the editor puts it in
 * the cart at the backend's price.
 */
@RunWith(RobolectricTestRunner.class)
public class PanoramicPrintTest {

    /**
     * Two sizes, 10 and 20 inches, with 10 the default for any product; 300 dpi, and 0.125 in of
     * bleed on each of the four sides, which at 300 dpi is 37.5.
     */
    static final String SPEC = "<spec version=\"1\"><global><dpi>300</dpi><options>"
            + "<group id=\"size\"><option id=\"10\" name=\"10\" title=\"10 in\"/><option id=\"20\" name=\"20\" title=\"20 in\"/></group>"
            + "</options></global>"
            + "<configurableOptionMap><map id=\"size\" keyPattern=\"product\"><e key=\"*\" value=\"10,20\" defaultValue=\"10\"/></map></configurableOptionMap>"
            + "<disableOptionMap/><parameters>"
            + "<p id=\"dpi\" keyPattern=\"*\"><e key=\"*\" value=\"300\"/></p>"
            + "<p id=\"widthInInch\" keyPattern=\"size\"><e key=\"10\" value=\"10\"/><e key=\"20\" value=\"20\"/></p>"
            + "<p id=\"bleedInInch\" keyPattern=\"*\"><e key=\"*\" top=\"0.125\" bottom=\"0.125\" left=\"0.125\" right=\"0.125\"/></p>"
            + "</parameters><variables/></spec>";

    /** 10 in at 300 dpi plus 0.125 in of bleed on each side. */
    private static final double PRINTED_WIDTH = 3000 + 2 * 37.5;

    private ProductsFixture fixture;

    @Before
    public void setUp() throws Exception {
        // The fixture serves the inline SPEC for this product unless a test replaces it.
        fixture = new ProductsFixture().spec(ProductType.PANORAMIC_PRINT, SPEC);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void chosenSizeAndOnePhotoBecomeASavedPrintAndTheEditorOpens() throws Exception {
        HashMap<String, String> options = new HashMap<>();
        options.put("product", ProductType.PANORAMIC_PRINT.getId());
        // Choosing size 10 through the size action starts the photo picker with the options map it
        // was given.
        new PicOnSelectSizeAction(options, ProductType.PANORAMIC_PRINT).onSelectSize(new ASProductSizeVo("10"));

        Intent picker = fixture.nextStarted();
        PhotoSelector.SelectPhotosArgs args = new PhotoSelector.SelectPhotosArgs(picker);
        // Both limits are 1, so the print takes exactly one photo.
        assertEquals(1, args.getMinSelectSize());
        assertEquals(1, picker.getIntExtra("max_select_size", -1));
        // The next action is read as the generic type and cast to the panoramic one before photos
        // are passed.
        ProjectOnSelectPhotosAction next = (ProjectOnSelectPhotosAction) picker.getSerializableExtra("next_action");
        ((PicSelectPhotosAction) next).onSelectPhotos(
                new ArrayList<>(Collections.singletonList(fixture.photo("skyline", 3000, 1000))), new HashMap<>());

        Intent editor = fixture.nextStarted();
        assertEquals(PicMainActivity.class.getName(), editor.getComponent().getClassName());
        // The holder saved under the uid in the editor's launch intent is found through the
        // factory.
        PicProjectHolder stored = (PicProjectHolder) ProjectHolderFactory.getProjectHolder(
                new ProductLaunchParams(editor).projectUid, ProductType.PANORAMIC_PRINT);
        assertNotNull(stored);
        Page page = stored.project().pages.get(0);
        assertEquals("10", page.spec.get("size"));
        assertEquals(PRINTED_WIDTH, page.width, 1e-6);
        // The 3000 by 1000 photo is 1:3, inside the range, so the height is 3075 / 3 = 1025.
        assertEquals(PRINTED_WIDTH / 3, page.height, 1e-6);

        // Add to Cart in the editor puts the print in the cart at the backend's price for its width.
        fixture.withBackend();
        // The backend starts only now, after the project exists, and the user signs in before the
        // editor opens, because the cart is then looked up by that email.
        ProductBaseFixture.signIn(fixture.app, "wide@example.com", "secret1");
        PicMainActivity screen = Robolectric.buildActivity(PicMainActivity.class, editor).setup().get();
        // AppContext is pointed at the editor before the toolbar button is clicked.
        AppContext.setActivity(screen);
        findText(screen.findViewById(R.id.toolbar), screen.getString(R.string.add_to_cart)).performClick();
        List<Account.CartItem> cart = fixture.backend.getStore().findByEmail("wide@example.com").cart;
        assertTrue(ProductBaseFixture.await(() -> cart.size() == 1));
        // The SKU is the product name joined to the size id.
        assertEquals("PanoramicPrint-10", cart.get(0).skuCode);
        assertEquals(29.99, cart.get(0).unitPrice, 1e-9);
    }

    @Test
    public void aPrintAlreadyInTheCartReopensOnItsPreview() throws Exception {
        PicProjectHolder holder = new PicProjectCreator(ProductType.PANORAMIC_PRINT)
                .createProject(size10(), fixture.photo("wide3", 3000, 1000));
        // update stores the holder so the editor can load it from the uid in its intent.
        holder.update();
        // As adding it to the cart leaves its record.
        ImageRepository.setStatus(holder.uidpk, 1);

        PicMainActivity screen = Robolectric.buildActivity(PicMainActivity.class,
                new ProductLaunchParams(ProductType.PANORAMIC_PRINT, holder.uidpk)
                        .createIntent(fixture.activity, PicMainActivity.class)).setup().get();

        // Opened on that project, the editor starts the preview screen instead and closes itself.
        assertEquals(PicPreviewActivity.class.getName(), fixture.nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theShortSideFollowsThePhotoWithinTheAllowedProportions() throws Exception {
        // One creator builds every project in this test, each from the same size 10 options and a
        // different photo.
        PicProjectCreator creator = new PicProjectCreator(ProductType.PANORAMIC_PRINT);

        // 1:3 lies inside the range and is kept.
        assertPage(creator.createProject(size10(), fixture.photo("wide3", 3000, 1000)), PRINTED_WIDTH, PRINTED_WIDTH / 3);
        // 1:4 is too long and is cut to 1:3.6.
        assertPage(creator.createProject(size10(), fixture.photo("wide4", 4000, 1000)), PRINTED_WIDTH, PRINTED_WIDTH / 3.6);
        // 1:2 is too short and is stretched to 1:2.4; a square photo is treated as landscape.
        assertPage(creator.createProject(size10(), fixture.photo("wide2", 2000, 1000)), PRINTED_WIDTH, PRINTED_WIDTH / 2.4);
        // 1:1 is below 2.4, so the height becomes 3075 / 2.4 = 1281.25; by the same rule the 4000
        // by 1000 photo above gets 3075 / 3.6, about 854.17.
        assertPage(creator.createProject(size10(), fixture.photo("square", 900, 900)), PRINTED_WIDTH, PRINTED_WIDTH / 2.4);
        // A tall photo puts the printed width on the height.
        assertPage(creator.createProject(size10(), fixture.photo("tall", 1000, 3000)), PRINTED_WIDTH / 3, PRINTED_WIDTH);
    }

    @Test
    public void aNewWidthOrPhotoResizesThePageAndKeepsItsOptions() throws Exception {
        PicProjectCreator creator = new PicProjectCreator(ProductType.PANORAMIC_PRINT);
        PicProjectHolder holder = creator.createProject(size10(), fixture.photo("wide3", 3000, 1000));
        Page page = holder.project().pages.get(0);

        // The options screen writes the new size into the page spec, then the page is resized.
        page.spec.put("size", "20");
        // updatePageSize reads the size from the page spec, so the put must come first.
        creator.updatePageSize(holder);
        // 20 in at 300 is 6000, plus 75 of bleed is 6075; the height keeps the first photo's 1:3,
        // giving 2025.
        assertEquals(6000 + 75, page.width, 1e-6);
        assertEquals((6000 + 75) / 3.0, page.height, 1e-6);

        // The tall photo turns the page to 2025 wide and 6075 high, and the size stays at 20.
        creator.replaceImage(holder, fixture.photo("tall", 1000, 3000));
        assertEquals(1, holder.project().pages.size());
        Page replaced = holder.project().pages.get(0);
        assertEquals("20", replaced.spec.get("size"));
        assertPage(holder, (6000 + 75) / 3.0, 6000 + 75);
        // Only the photo on the page is kept in the project.
        assertEquals(1, holder.project().images.size());
        // The image kept is the new one, not the first photo.
        assertTrue(holder.project().images.get(0).imageUrl.endsWith("tall.png"));
    }

    @Test
    public void theSizeLineShowsPrintedInchesWithoutBleed() throws Exception {
        // The subtitle puts the height first and rounds it to one decimal place, so 3.17 shows as
        // 3.2; the width, 3075 less 75, is exactly 10 in.
        PicProjectHolder holder = new PicProjectCreator(ProductType.PANORAMIC_PRINT)
                .createProject(size10(), fixture.photo("wide3", 3000, 1000));

        // 1025 x 3075 with 37.5 bleed a side: (1025 - 75) / 300 = 3.17 high, 10 wide.
        assertEquals("3.2x10", new PicInfoRender(SpecCache.getSpec(ProductType.PANORAMIC_PRINT), holder).getSubtitle());
    }

    @Test
    public void theOptionsScreenOffersTheSpecSizesAndDoneSavesTheChosenWidth() throws Exception {
        // The spec the app ships for the product.
        fixture.spec(ProductType.PANORAMIC_PRINT, new String(Files.readAllBytes(
                Paths.get("src/main/assets/products/panoramic/spec.xml")), StandardCharsets.UTF_8));
        // Opened before there is a print, the screen leaves at once.
        assertTrue(Robolectric.buildActivity(PicOptionsActivity.class, new ProductLaunchParams(ProductType.PANORAMIC_PRINT, 1L)
                .createIntent(fixture.activity, PicOptionsActivity.class)).create().get().isFinishing());
        // The print is made only after the shipped spec has replaced the inline one.
        PicProjectHolder holder = new PicProjectCreator(ProductType.PANORAMIC_PRINT)
                .createProject(size10(), fixture.photo("wide3", 3000, 1000));
        // update stores it so the options screen can open it from its uid.
        holder.update();
        PicOptionsActivity screen = Robolectric.buildActivity(PicOptionsActivity.class,
                new ProductLaunchParams(ProductType.PANORAMIC_PRINT, holder.uidpk)
                        .createIntent(fixture.activity, PicOptionsActivity.class)).setup().get();

        // The bundled options file gives one tab whose rows are the spec's sizes.
        LinearLayout tabs = screen.findViewById(R.id.layoutRootMenu);
        // One tab holds all the size rows.
        assertEquals(1, tabs.getChildCount());
        ViewGroup options = screen.findViewById(R.id.layoutMenuOptions);
        assertNotNull(findText(options, "10 in"));
        // The shipped spec offers a 30 in size, which the inline SPEC lacks.
        assertNotNull(findText(options, "30 in"));
        View twenty = findText(options, "20 in");
        assertNotNull(twenty);
        // The saved project is read back only after both the 20 in row and Done are clicked.
        twenty.performClick();
        findText(screen.getWindow().getDecorView(), "Done").performClick();

        // Reloaded from the factory, the page shows the new size and a 6000 + 75 width.
        PicProjectHolder saved = (PicProjectHolder) ProjectHolderFactory.getProjectHolder(
                holder.uidpk, ProductType.PANORAMIC_PRINT);
        Page page = saved.project().pages.get(0);
        assertEquals("20", page.spec.get("size"));
        assertEquals(6000 + 75, page.width, 1e-6);
    }

    /**
     * Every creator call here uses this options map: the product id and size 10.
     */
    private static HashMap<String, String> size10() {
        HashMap<String, String> spec = new HashMap<>();
        spec.put("product", ProductType.PANORAMIC_PRINT.getId());
        spec.put("size", "10");
        return spec;
    }

    /** The page has this size, and its one photo covers all of it from the corner. */
    private static void assertPage(PicProjectHolder holder, double width, double height) {
        Page page = holder.project().pages.get(0);
        assertEquals(width, page.width, 1e-6);
        assertEquals(height, page.height, 1e-6);
        // 0.125 in at 300 dpi is 37.5, and only the left side is checked.
        assertEquals(37.5, page.bleed.left, 1e-9);
        // The first element must be the photo; if it is anything else, the cast fails the test.
        PhotoElement photo = (PhotoElement) page.elements.get(0);
        assertEquals(width, photo.width, 1e-6);
        assertEquals(height, photo.height, 1e-6);
        // The photo starts at the page corner, 0 and 0, and matches the page on both sides.
        assertEquals(0, photo.x, 1e-9);
        assertEquals(0, photo.y, 1e-9);
    }
}
