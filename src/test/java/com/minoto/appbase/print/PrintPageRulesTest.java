/*
 * Checks how the pages of a PR print project behave after they are made, working through the
 * holder's own methods and the element callback of LppPagesAdapter. Each test builds a holder with
 * the private project helper against the local spec registered in setUp, then edits it. It reads
 * page and photo sizes back with PrintStartTest.assertFilled. Sizes are pixels at 300 dpi with 38
 * of bleed a side, so a portrait 8X10 page is 2400 + 76 by 3000 + 76.
 */
package com.minoto.appbase.print;

import static com.minoto.appbase.print.PrintStartTest.assertFilled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minoto.appbase.print.lpp.LppPagesAdapter;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.spec.SpecCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The rules a print project's pages follow once made: a page is as large as its size
 * plus bleed and its photo covers all of it, a page with a photo is turned to that photo whenever
 * it is resized or gets another photo, and only an empty last page is trimmed.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintPageRulesTest {

    private ProductsFixture fixture;
    private AsSpec spec;

    @Before
    public void setUp() throws Exception {
        // The local spec is put in the fixture before SpecCache.getSpec runs, so the lookup reads
        // this XML rather than the options the app ships.
        fixture = new ProductsFixture().spec(ProductType.PR, PrintStartTest.SPEC);
        spec = SpecCache.getSpec(ProductType.PR);
    }

    @After
    public void tearDown() {
        // Clears the ProductBase instance the fixture installed, so the next test sets up its own.
        fixture.stop();
    }

    @Test
    public void swappingPhotosTurnsEachPageToItsNewPhoto() throws Exception {
        // Two portrait photos give one page each, both at 8X10.
        BasePrintProjectHolder holder = project("8X10", fixture.photo("tall", 600, 900), fixture.photo("tall2", 500, 800));
        Project project = (Project) holder.project();
        Page first = project.pages.get(0);
        Page second = project.pages.get(1);
        // The second page gets a wide photo, then the photos change places by dragging.
        new LppPagesAdapter(fixture.activity, page -> null, ProductType.PR).createElementCallback(holder)
                .onPhotoUpdated(second.findPhotoElement().id, fixture.photo("wide", 900, 600));
        // A 900 x 600 photo is wider than it is tall, so the 8X10 page turns landscape: 10 in x
        // 300 = 3000 wide and 8 in x 300 = 2400 high, each plus 2 x 38 of bleed.
        assertFilled(second, 3000 + 76, 2400 + 76);

        // A fresh adapter is built for each call, and only its callback, bound to the holder, is
        // used.
        new LppPagesAdapter(fixture.activity, page -> null, ProductType.PR).createElementCallback(holder)
                .onPhotosSwapped(first.findPhotoElement().id, second.findPhotoElement().id);

        // After the swap the first page holds the wide photo and turns landscape, while the second
        // page gets the 600 x 900 photo and turns portrait.
        assertFilled(first, 3000 + 76, 2400 + 76);
        assertTrue(first.findPhotoElement().image().imageUrl.endsWith("wide.png"));
        assertFilled(second, 2400 + 76, 3000 + 76);
        assertTrue(second.findPhotoElement().image().imageUrl.endsWith("tall.png"));
    }

    @Test
    public void aNewSizeResizesEveryPageAndKeepsItTurnedToItsPhoto() throws Exception {
        BasePrintProjectHolder holder = project("8X10", fixture.photo("tall", 600, 900), fixture.photo("tall2", 500, 800));
        Project project = (Project) holder.project();
        new LppPagesAdapter(fixture.activity, page -> null, ProductType.PR).createElementCallback(holder)
                .onPhotoUpdated(project.pages.get(1).findPhotoElement().id, fixture.photo("wide", 900, 600));

        // The test expects the size change to rewrite the default spec and each page's spec, and
        // to keep each page's orientation.
        holder.changeSize(spec, "4X6");

        assertEquals("4X6", holder.defaultSpec().get("size"));
        // 4X6 at 300 dpi is 1200 x 1800, so the tall first page stays portrait and the wide second
        // page becomes 1876 x 1276.
        assertFilled(project.pages.get(0), 1200 + 76, 1800 + 76);
        assertFilled(project.pages.get(1), 1800 + 76, 1200 + 76);
        assertEquals("4X6", project.pages.get(1).spec.get("size"));
    }

    @Test
    public void onlyAnEmptyLastPageIsTrimmed() throws Exception {
        BasePrintProjectHolder holder = project("4X6", fixture.photo("tall", 600, 900));
        Project project = (Project) holder.project();

        // The only page holds a photo, so the call must leave it.
        holder.removeEndEmptyPage();
        assertEquals("a last page with a photo stays", 1, project.pages.size());

        // Two empty pages go on the end, and a single call removes only the last one, leaving the
        // photo page and one empty page.
        holder.addNewPage(spec, null);
        holder.addNewPage(spec, null);
        holder.removeEndEmptyPage();
        assertEquals("one empty last page goes, the one before it stays", 2, project.pages.size());
        PhotoElement kept = project.pages.get(0).findPhotoElement();
        assertTrue(kept.image().imageUrl.endsWith("tall.png"));
    }

    /** A saved print project of this size with one page a photo, as PrintSelectPhotosAction makes it. */
    private BasePrintProjectHolder project(String size, String... photos) {
        // The factory makes the project from the paths. The size is put into the default spec
        // before setDefaultPages, so the pages are made at that size and not at the spec's
        // default.
        BasePrintProjectHolder holder = new PrintProjectHolderFactory(spec, ProductType.PR).createHolder(Arrays.asList(photos));
        holder.setDefaultSummary(spec);
        holder.defaultSpec().put("size", size);
        holder.setDefaultPages(spec);
        // Each image must already be measured with a width above zero, or the later size checks
        // would rest on an unread photo.
        for (Image image : ((Project) holder.project()).images) {
            assertTrue(image.width > 0);
        }
        return holder;
    }
}
