/*
 * Checks TemplateLoader's cover and inner template choices on the shipped assets. Each result is
 * read by blocking on the first value of the returned stream, so the tests run in step. A spec map
 * selects product, cover kind and size, and the test images carry only a URL and their dimensions,
 * so each image's orientation comes from its width compared with its height. setUp registers the
 * application context and the product's ids before any loading is done.
 */
package com.minoto.book.model.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.minoto.book.model.BookProjectHolder;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The book's auto-fill of photos into cover templates, on the template data shipped in the assets
 * (products/book/templates/...): the list is chosen by cover kind, a template by photo count and
 * by the photos' orientations, and templates with text are never picked for auto-fill.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateAutoFillTest {

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        // PB_LF is given the service id LF, the same product value that the spec maps below use.
        ProductType.PB_LF.setId("PB_LF").setServiceId("LF");
    }

    private static Map<String, String> spec(String cover) {
        Map<String, String> spec = new HashMap<>();
        spec.put("product", "LF");
        spec.put("cover", cover);
        spec.put("size", "8X8");
        return spec;
    }

    private static Image image(int width, int height) {
        Image image = new Image();
        // The URL is just the size text, such as 1600x1200, so two images with equal dimensions
        // share a URL.
        image.imageUrl = width + "x" + height;
        image.width = width;
        image.height = height;
        return image;
    }

    @Test
    public void autoFillNeverPicksATemplateWithText() {
        Set<String> picked = new HashSet<>();
        // Thirty picks sample the choice many times over, and every one must have exactly one
        // photo and no text element.
        for (int i = 0; i < 30; i++) {
            TemplateItem item = TemplateLoader.pickTemplateForCount(spec("LFHC"), 1).blockingFirst();
            assertEquals(1, item.imageNum);
            assertEquals(0, item.textElementCount);
            picked.add(item.guid);
        }
        // The one-photo cover with a title exists in the list, but it is never chosen.
        assertFalse(picked.contains("FULL-1L-TITLE"));
        List<TemplateItem> all = TemplateLoader.loadTemplatesByCount(spec("LFHC"), 1).blockingFirst();
        boolean listed = false;
        for (TemplateItem item : all) {
            // The flag turns true once any item is the titled template with exactly one text
            // element, and |= keeps it true for the rest of the loop.
            listed |= item.guid.equals("FULL-1L-TITLE") && item.textElementCount == 1;
        }
        assertTrue(listed);
    }

    @Test
    public void photosGetTheTemplateOfTheirOrientations() {
        // 1600x1200 is wider than it is tall and 1200x1600 is taller, so the first call has one
        // landscape and one portrait photo, and the second call has two portraits.
        assertEquals("FULL-2LP", TemplateLoader.loadTemplatesForImages(spec("LFHC"),
                Arrays.asList(image(1600, 1200), image(1200, 1600))).blockingFirst().guid);
        assertEquals("FULL-2PP", TemplateLoader.loadTemplatesForImages(spec("LFHC"),
                Arrays.asList(image(900, 1600), image(1200, 1600))).blockingFirst().guid);
        assertEquals("FULL-1P", TemplateLoader.loadTemplatesForImages(spec("LFHC"),
                Arrays.asList(image(900, 1600))).blockingFirst().guid);
    }

    @Test
    public void spineCoversUseTheHalfCoverTemplates() {
        TemplateItem item = TemplateLoader.pickTemplateForCount(spec("CC"), 1).blockingFirst();
        assertTrue(item.guid, item.guid.startsWith("HALF-"));
        assertEquals("CC", item.sheetType);
        // They have no two-photo template: asking for one gives none, not an error.
        assertTrue(TemplateLoader.loadTemplatesByCount(spec("CC"), 2).blockingFirst().isEmpty());
        // The same two-photo request on the LFHC cover does find a template, so an empty result is
        // specific to the CC cover kind.
        TemplateItem full = TemplateLoader.pickTemplateForCount(spec("LFHC"), 2).blockingFirst();
        assertTrue(full.guid, full.guid.startsWith("FULL-2"));
    }

    @Test
    public void aTemplateBecomesElementsInDepthOrder() {
        // The cover templates are loaded before the lookup by code, which then finds FULL-1L-TITLE
        // among them.
        TemplateLoader.loadCoverTemplates(spec("LFHC")).blockingFirst();
        TemplateItem item = TemplateLoader.getTemplateByCode("FULL-1L-TITLE");
        assertNotNull(item);
        List<BaseElement> elements = TemplateLoader.loadElements(new BookProjectHolder(ProductType.PB_LF), item).blockingFirst();
        // The titled one-photo template has two elements, and in depth order the photo element
        // comes before the text element.
        assertEquals(2, elements.size());
        assertTrue(elements.get(0).isPhotoElement());
        assertTrue(elements.get(1).isTextElement());
        // The photo's px and pw come straight from the template data, 0.55 and 0.4.
        assertEquals(0.55, elements.get(0).px, 1e-9);
        assertEquals(0.4, elements.get(0).pw, 1e-9);
    }

    @Test
    public void innerLayoutsAreListedForThePageDesignTool() {
        List<TemplateItem> inner = TemplateLoader.loadInnerTemplates(spec("LFHC")).blockingFirst();
        // Seven inner layouts are listed for LFHC at 8X8, and each of them has the sheet type
        // INNER.
        assertEquals(7, inner.size());
        for (TemplateItem item : inner) {
            assertEquals("INNER", item.sheetType);
        }
    }
}
