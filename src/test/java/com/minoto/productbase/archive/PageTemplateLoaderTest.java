/*
 * Robolectric tests of PageTemplateLoader under a fresh ProductBaseFixture, always for size
 * "10X10". The images given to it differ only in width and height.
 */
package com.minoto.productbase.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minoto.common.project.Image;
import com.minoto.common.spec.AsBaseElement;
import com.minoto.common.spec.elements.AsTextElement;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.productbase.template.ASTemplateItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Inner page templates of the archive books read from the shipped template files (here the
 * test's own set under products/archive/templates/10X10): only inner templates with one frame per
 * image fit, those matching the images' orientations first; a template's spread is read with its
 * elements ordered by position; a square size without a list of its own uses the shared list.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTemplateLoaderTest {

    private ProductBaseFixture fixture;

    @Before
    public void setUp() throws Exception {
        // A new fixture for each test sets up the app context, product types and backend that the
        // loader reads through, and tearDown stops it.
        fixture = new ProductBaseFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Only width and height are set, since these decide each image's orientation: 400x300 and
     * 800x600 are landscape, 300x400 is portrait.
     */
    private static Image image(double width, double height) {
        Image image = new Image();
        image.width = width;
        image.height = height;
        return image;
    }

    private static List<String> guids(List<ASTemplateItem> items) {
        List<String> guids = new ArrayList<>();
        for (ASTemplateItem item : items) {
            guids.add(item.guid);
        }
        return guids;
    }

    @Test
    public void templatesWithOneFramePerImageFitAndMatchingOrientationsComeFirst() {
        PageTemplateLoader loader = new PageTemplateLoader();

        // One landscape and one portrait image put T-LP ahead of T-LL. Two landscapes reverse that
        // order, and T-LP is still offered because it also has two frames.
        assertEquals(Arrays.asList("T-LP", "T-LL"), guids(loader.getTemplateItems("10X10",
                Arrays.asList(image(400, 300), image(300, 400)))));
        assertEquals(Arrays.asList("T-LL", "T-LP"), guids(loader.getTemplateItems("10X10",
                Arrays.asList(image(400, 300), image(800, 600)))));
        // A single image fits only T-L. Three images fit nothing, so the result is an empty list
        // rather than null.
        assertEquals(Arrays.asList("T-L"), guids(loader.getTemplateItems("10X10", Arrays.asList(image(400, 300)))));
        assertTrue(loader.getTemplateItems("10X10", Arrays.asList(image(1, 1), image(1, 1), image(1, 1))).isEmpty());
    }

    @Test
    public void theChosenTemplatesSpreadIsReadInPositionOrder() {
        TemplateSpreadInfo info = new PageTemplateLoader().selectTemplate("10X10",
                Arrays.asList(image(400, 300), image(800, 600)));

        // Two landscape images select T-LL, the same template ranked first in the list test above.
        assertEquals("T-LL", info.code);
        List<AsBaseElement> elements = info.spread.elements();
        assertEquals(3, elements.size());
        // The first element sits at x 0 and the last at x 1200, which shows the spread's elements
        // come back sorted by position.
        assertEquals(0d, elements.get(0).x, 0d);
        assertEquals(1200d, elements.get(elements.size() - 1).x, 0d);
        for (AsBaseElement element : elements) {
            if (element instanceof AsTextElement) {
                // Every text element read from a template is marked as template text.
                assertTrue(((AsTextElement) element).isTemplateText);
            }
        }
        // With no images there is nothing to match, and selectTemplate returns null.
        assertNull(new PageTemplateLoader().selectTemplate("10X10", new ArrayList<Image>()));
    }
}
