/*
 * Drives the start of print projects as the app does. A size is chosen through
 * PrintSelectSizeAction or a size screen's binder, and the picker intent that follows is answered
 * by running its next_action with test photos. The intent that opens the main screen is then read
 * back to load the saved holder. nextStarted takes started intents one at a time in order, so each
 * step consumes the intent the step before it started. SPEC and assertFilled are shared with
 * PrintPageRulesTest.
 */
package com.minoto.appbase.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.fmp.FmpMakeMediator;
import com.minoto.appbase.print.fmp.activity.FmpMainActivity;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.appbase.print.spp.SppMakeMediator;
import com.minoto.appbase.print.spp.activity.SppMainActivity;
import com.minoto.common.ProductType;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.SimpleSelectSizeBinder;
import com.minoto.uilib.model.common.UIProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * After a size and some photos are picked, a print project with one page per photo
 * is saved and its main screen opens; the sizes are those of the spec the app ships.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintStartTest {

    /** Local print spec: sizes in inches at 300 dpi, 38 px of bleed a side. */
    public static final String SPEC = "<spec version=\"1\"><global><dpi>300</dpi><options>"
            + "<group id=\"size\"><option id=\"4X6\" name=\"4X6\" title=\"4 x 6 in\"/><option id=\"8X10\" name=\"8X10\" title=\"8 x 10 in\"/></group>"
            + "<group id=\"paper\"><option id=\"glossy\" name=\"glossy\" title=\"Glossy\"/><option id=\"matte\" name=\"matte\" title=\"Matte\"/></group>"
            + "</options></global><configurableOptionMap>"
            + "<map id=\"size\" keyPattern=\"product\"><e key=\"*\" value=\"4X6,8X10\" defaultValue=\"4X6\"/></map>"
            + "<map id=\"paper\" keyPattern=\"size\"><e key=\"*\" value=\"glossy,matte\" defaultValue=\"glossy\"/></map>"
            + "</configurableOptionMap><disableOptionMap/><parameters>"
            + "<p id=\"bleed\" keyPattern=\"size\"><e key=\"*\" top=\"38\" bottom=\"38\" left=\"38\" right=\"38\"/></p>"
            + "<p id=\"printsBaseSize\" keyPattern=\"size\"><e key=\"4X6\" widthInInch=\"4\" heightInInch=\"6\"/>"
            + "<e key=\"8X10\" widthInInch=\"8\" heightInInch=\"10\"/></p>"
            + "</parameters><variables/></spec>";

    private ProductsFixture fixture;

    @Before
    public void setUp() throws Exception {
        // No spec is registered here, so each product reads the options the app ships.
        fixture = new ProductsFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void standardPrintsGetOnePageAPhotoAtTheChosenSize() throws Exception {
        TreeMap<String, String> specMap = new TreeMap<>();
        specMap.put("product", ProductType.PR.getId());
        // Choosing 8X10 starts the photo picker, so the next intent is the picker's.
        new PrintSelectSizeAction(ProductType.PR, specMap, SppMainActivity.class).onSelectSize(new ASProductSizeVo("8X10"));

        Intent picker = fixture.nextStarted();
        // The picker is asked for at least 1 and at most 300 photos.
        assertEquals(1, picker.getIntExtra("min_select_size", -1));
        assertEquals(300, picker.getIntExtra("max_select_size", -1));
        pick(picker, fixture.photo("tall", 600, 900), fixture.photo("tall2", 500, 800));

        BasePrintProjectHolder holder = openedProject(SppMainActivity.class, ProductType.PR);
        // Paper is never chosen in this flow, so the holder takes the spec's default, glossy.
        assertEquals("8X10", holder.defaultSpec().get("size"));
        assertEquals("glossy", holder.defaultSpec().get("paper"));
        Project project = (Project) holder.project();
        assertEquals(2, project.pages.size());
        // 8 x 10 in at 300 dpi plus 38 of bleed a side, each page holding its own photo.
        assertFilled(project.pages.get(0), 2400 + 76, 3000 + 76);
        // Both pages share the chosen size, and each has its own photo.
        assertFilled(project.pages.get(1), 2400 + 76, 3000 + 76);
        // The second page holds the second path, so pages follow the order in which the photos
        // were picked.
        assertTrue(((PhotoElement) project.pages.get(1).elements.get(0)).image().imageUrl.endsWith("tall2.png"));
        // The size is also carried in each page's own spec, not only in the default spec.
        assertEquals("8X10", project.pages.get(1).spec.get("size"));
    }

    @Test
    public void flushMountPrintsStartFromTheSizeListAndOpenTheirOwnScreen() throws Exception {
        // The product is filled in by hand. Its make mediator class is what leads to the size list
        // and then to FmpMainActivity.
        UIProduct product = new UIProduct();
        product.productType = ProductType.FMP;
        product.productCode = ProductType.FMP.getId();
        product.webProductCode = "FMP";
        product.makeMediatorClass = FmpMakeMediator.class;
        product.startProject(-1);

        // The size screen lists the spec's sizes; choosing one runs the size step.
        SimpleSelectSizeBinder binder = (SimpleSelectSizeBinder) fixture.nextStarted()
                .getSerializableExtra("INTENT_EXTRA_ON_SELECT_SIZE_BINDER_VIEW");
        // The shipped spec gives this product three sizes, and the first of them is 4X6.
        assertEquals(3, binder.getCount());
        assertEquals("4X6", binder.getItem(0).getId());
        // Row 0 is bound into a throwaway FrameLayout so that its click can be triggered, which
        // chooses 4X6.
        View row = binder.onBindView(fixture.activity, new FrameLayout(fixture.activity), null, 0, (a, b) -> null);
        row.performClick();

        // The click started the picker, and one photo answers it.
        pick(fixture.nextStarted(), fixture.photo("tall", 600, 900));

        BasePrintProjectHolder holder = openedProject(FmpMainActivity.class, ProductType.FMP);
        Project project = (Project) holder.project();
        assertEquals(1, project.pages.size());
        // One 600 x 900 photo on 4X6 gives a single portrait page of 1200 x 1800, plus 76 of bleed
        // each way.
        assertFilled(project.pages.get(0), 1200 + 76, 1800 + 76);
    }

    @Test
    public void printLinksListTheSizesOfTheShippedSpecAndOpenThePrintScreen() throws Exception {
        // PRP names the standard prints, LPR the large prints that share the little prints' folder.
        for (ProductType type : new ProductType[]{ProductType.PR, ProductType.LPR}) {
            // Each pass builds its own product but shares the fixture, so the three intents it
            // takes in turn are the ones its own steps started.
            UIProduct product = new UIProduct();
            product.productType = type;
            product.productCode = type.getId();
            product.makeMediatorClass = SppMakeMediator.class;
            product.startProject(-1);

            SimpleSelectSizeBinder binder = (SimpleSelectSizeBinder) fixture.nextStarted()
                    .getSerializableExtra("INTENT_EXTRA_ON_SELECT_SIZE_BINDER_VIEW");
            // The shipped spec gives PR three sizes and LPR two.
            assertEquals(type == ProductType.PR ? 3 : 2, binder.getCount());
            binder.onBindView(fixture.activity, new FrameLayout(fixture.activity), null, 0, (a, b) -> null).performClick();
            pick(fixture.nextStarted(), fixture.photo("tall", 600, 900));

            BasePrintProjectHolder holder = openedProject(SppMainActivity.class, type);
            assertEquals(1, ((Project) holder.project()).pages.size());
        }
    }

    private static void pick(Intent picker, String... photos) {
        // The picker intent carries the action to run once photos are chosen, and calling it
        // directly plays the picker screen's part.
        PrintSelectPhotosAction next = (PrintSelectPhotosAction) picker.getSerializableExtra("next_action");
        // The paths go in as a new mutable list, with an empty map.
        next.onSelectPhotos(new ArrayList<>(Arrays.asList(photos)), new HashMap<>());
    }

    private BasePrintProjectHolder openedProject(Class<?> screen, ProductType type) {
        Intent opened = fixture.nextStarted();
        // The opening intent must target the expected main screen class.
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        PrintLaunchParams params = new PrintLaunchParams(opened);
        assertEquals(type, params.productType);
        // The holder is loaded back by the uid in the launch params, so a non-null result shows
        // the project was saved before the screen opened.
        BasePrintProjectHolder holder = PrintProjectLoader.loadHolderById(params.projectUid);
        assertNotNull(holder);
        return holder;
    }

    /** The page has this size and its one photo covers it, bleed included. */
    static void assertFilled(Page page, double width, double height) {
        // Sizes are doubles compared within 1e-6. The photo must be the page's only element, sit
        // at the origin and match the page's size, so it covers the bleed too.
        assertEquals(width, page.width, 1e-6);
        assertEquals(height, page.height, 1e-6);
        assertEquals(1, page.elements.size());
        PhotoElement photo = (PhotoElement) page.elements.get(0);
        assertEquals(width, photo.width, 1e-6);
        assertEquals(height, photo.height, 1e-6);
        assertEquals(0, photo.x, 1e-9);
        assertEquals(0, photo.y, 1e-9);
    }
}
