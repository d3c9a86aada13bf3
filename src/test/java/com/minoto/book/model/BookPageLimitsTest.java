package com.minoto.book.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minoto.book.BookFixture;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.SpecRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Page add and remove limits of the book (spec: 10 to 25 sheets, i.e. 20 to 50 pages): the editor
 * refuses to remove at the minimum and to add at the maximum, pages come and go in pairs, the
 * added-page count follows, and a book over the maximum is trimmed from the end.
 */
@RunWith(RobolectricTestRunner.class)
public class BookPageLimitsTest {

    private AsSpec spec;

    @Before
    public void setUp() {
        BookFixture.setUp();
        spec = SpecRegistry.getSpec(ProductType.PB_LF);
    }

    @After
    public void tearDown() {
        BookFixture.tearDown();
    }

    private BookProjectHolder book(int pages) {
        Map<String, String> options = new HashMap<>();
        options.put("product", "LF");
        options.put("cover", "LFHC");
        options.put("size", "8X8");
        return new BookProjectBuilder(spec, ProductType.PB_LF, options).createProject(pages);
    }

    @Test
    public void atTheMinimumNothingCanBeRemovedAndAddingASheetAddsTwoPages() {
        BookProjectHolder book = book(20);
        assertTrue(book.isMinPage(spec));
        assertFalse(book.isMaxPage(spec));
        assertEquals(0, book.project().summary.pageAdded);
        double coverWidth = book.project().cover.width;

        book.insertSheet(spec, 2);

        assertEquals(22, book.project().pages.size());
        assertEquals(22, book.project().summary.getPageCount());
        assertEquals(2, book.project().summary.pageAdded);
        assertFalse(book.isMinPage(spec));
        // The spine grows with the pages, so the flat cover gets wider.
        assertTrue(book.project().cover.width > coverWidth);
    }

    @Test
    public void atTheMaximumNothingCanBeAddedAndRemovingTakesAPair() {
        BookProjectHolder book = book(50);
        assertTrue(book.isMaxPage(spec));
        assertFalse(book.isMinPage(spec));

        new PageTrimmer(spec, book).removePagesAt(3, 2);

        assertEquals(48, book.project().pages.size());
        assertEquals(28, book.project().summary.pageAdded);
        assertFalse(book.isMaxPage(spec));
    }

    @Test
    public void aBookOverTheMaximumIsTrimmedFromTheEnd() {
        BookProjectHolder book = book(54);
        Object first = book.project().pages.get(0);
        Object keptLast = book.project().pages.get(49);

        new PageTrimmer(spec, book).trimPages();

        assertEquals(50, book.project().pages.size());
        assertEquals(first, book.project().pages.get(0));
        assertEquals(keptLast, book.project().pages.get(49));
        assertEquals(50, book.project().summary.getPageCount());
    }
}
