/*
 * Builds one crystal plaque gift from a 5X7 portrait choice and a single tall photo, then drives
 * it through the holder's setOption and rotatePage and through GiftOptionsPresenter with a
 * recording view. setUp sets the summary options and adds the image before initPages, so the page
 * is built with that size, orientation and photo, and calls update last. The presenter is given
 * only the product type and holder.uidpk, so the second test calls update before each loadProject.
 * The expected sides work out to inches times 300 plus 76, so 10 in becomes 3000 + 76.
 */
package com.minoto.appbase.gift.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minoto.appbase.gift.GiftStartTest;
import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.model.Page;
import com.minoto.appbase.gift.model.Project;
import com.minoto.appbase.print.ProductsFixture;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.project.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.options.RootMenuSection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Switching a gift's options rebuilds its page from the new choice without turning it and
 * keeps the photo's crop; rotating turns the page; a square size cannot be rotated.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftOptionsTest {

    /**
     * setUp fills these for each test, and the fixture is stopped after every test.
     */
    private ProductsFixture fixture;
    private AsSpec spec;
    private GiftProjectHolder holder;

    @Before
    public void setUp() throws Exception {
        // The fixture takes the spec from GiftStartTest before SpecCache is read on the next line.
        fixture = new ProductsFixture().spec(ProductType.GIFT_CRYSTAL_PLAQUE, GiftStartTest.SPEC);
        spec = SpecCache.getSpec(ProductType.GIFT_CRYSTAL_PLAQUE);
        holder = (GiftProjectHolder) ProjectHolderFactory.createProjectHolder(ProductType.GIFT_CRYSTAL_PLAQUE);
        holder.project().initBaseValue(UserSession.getCurrent(), spec.getVersion());
        HashMap<String, String> options = new HashMap<>();
        options.put("product", ProductType.GIFT_CRYSTAL_PLAQUE.getId());
        options.put("size", "5X7");
        options.put("orientation", "Portrait");
        holder.setSummarySetting(options);
        ((Project) holder.project()).addImages(Collections.singletonList(fixture.photo("tall", 600, 900)));
        holder.initPages(spec);
        holder.update();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void aNewSizeRebuildsThePageUnturnedAndKeepsTheCrop() {
        PhotoElement photo = holder.page().findPhotoElement();
        // A crop of 0.1 to 0.9 lets the final check tell a carried crop from a fresh 0 to 1 one.
        photo.cropLUX = 0.1;
        photo.cropRLX = 0.9;

        // A landscape choice is kept even though the photo is tall.
        holder.setOption(spec, "orientation", "Landscape");
        // The size is switched after the orientation, so the new page is 10 wide and 8 high: 3000
        // + 76 by 2400 + 76.
        holder.setOption(spec, "size", "8X10");

        assertEquals("8X10", holder.getSizeOption());
        Page page = holder.page();
        // Rebuilding replaces the one page rather than adding a second.
        assertEquals(1, ((Project) holder.project()).pages.size());
        assertEquals("Landscape", page.spec.get("orientation"));
        assertEquals(3000 + 76, page.width, 1e-6);
        assertEquals(2400 + 76, page.height, 1e-6);
        PhotoElement rebuilt = page.findPhotoElement();
        // The rebuilt photo spans the whole page width, bleed included.
        assertEquals(page.width, rebuilt.width, 1e-6);
        assertTrue(rebuilt.image().imageUrl.endsWith("tall.png"));
        assertTrue("the crop is carried over, not reset", rebuilt.cropLUX > 0 || rebuilt.cropRLX < 1);
    }

    @Test
    public void rotatingTurnsThePageAndASquareSizeHidesTheRotateButton() {
        // Turning the 5X7 portrait page swaps its sides to 2100 + 76 wide by 1500 + 76 high and
        // writes Landscape into the page spec.
        holder.rotatePage(spec, holder.page());
        assertEquals("Landscape", holder.page().spec.get("orientation"));
        assertEquals(2100 + 76, holder.page().width, 1e-6);
        assertEquals(1500 + 76, holder.page().height, 1e-6);
        holder.update();

        RecordingView view = new RecordingView();
        GiftOptionsPresenter presenter = new GiftOptionsPresenter(view,
                new ProjectRef<>(ProductType.GIFT_CRYSTAL_PLAQUE, holder.uidpk));
        presenter.loadProject();
        // One loadProject records one call, and a 5X7 page is not square, so rotate stays shown.
        assertEquals(Collections.singletonList(false), view.rotateHidden);

        holder.setOption(spec, "size", "6X6");
        holder.update();
        presenter.loadProject();
        // The second load appends a second entry, true for the square 6X6 size.
        assertEquals(true, view.rotateHidden.get(1));
        // view.shown is the holder passed to showGift on the latest load, and 6X6 gives 1800 + 76
        // on both sides.
        assertEquals(1800 + 76, view.shown.page().width, 1e-6);
        assertEquals(1800 + 76, view.shown.page().height, 1e-6);
    }

    /**
     * Records what the presenter asks of the view: each setRotateHidden value in call order and
     * the last holder shown; the other callbacks do nothing.
     */
    private static class RecordingView implements GiftOptionsPresenter.GiftOptionsView {
        final List<Boolean> rotateHidden = new ArrayList<>();
        GiftProjectHolder shown;

        @Override
        public void showGift(GiftProjectHolder holder, AsSpec spec) {
            shown = holder;
        }

        @Override
        public void showProjectInfo(ProjectInfoRender.ProjectInfoSource projectInfo) {
        }

        @Override
        public void setRotateHidden(boolean hidden) {
            rotateHidden.add(hidden);
        }

        @Override
        public void addOptionGroup(RootMenuSection rootSection) {
        }

        @Override
        public void selectOptionGroup(RootMenuSection rootSection) {
        }

        @Override
        public void showOptionItems(RootMenuSection rootSection) {
        }

        @Override
        public void exitWithoutProject() {
            // Throwing here turns a presenter that cannot find the saved project into a failed
            // test.
            throw new AssertionError("the project is there");
        }
    }
}
