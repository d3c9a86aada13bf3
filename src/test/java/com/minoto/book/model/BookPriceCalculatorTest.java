/*
 * Prices books with BookPriceCalculator against a local stub backend started from stub data before
 * each test, with the test network pointed at its URL. Books are built in memory from a page base,
 * a page count and an optional cameo spec, and the options pick size and cover. Each case changes
 * one input and checks originalPrice within 1e-9, so sums such as 69.99 + 15.0 + 4 * 3.0 compare
 * without floating-point noise. tearDown stops the server and clears the network environment so
 * later tests do not reach it.
 */
package com.minoto.book.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.minoto.book.BookFixture;
import com.minoto.common.ProductType;
import com.minoto.network.NetworkEnvironment;
import com.minoto.productbase.book.Summary;
import com.minoto.productbase.model.price.PriceInfo;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.network.TestNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The book price against the backend replacement: the book's own price, plus the charge per added
 * page times the pages added beyond the base count, plus the cameo only when a cameo size is
 * chosen; no price at all when the backend has none.
 */
@RunWith(RobolectricTestRunner.class)
public class BookPriceCalculatorTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        BookFixture.setUp();
        // The product's id and service id are set to the same string that fetch is given below.
        ProductType.PB_LAYFLAT_PHOTO_BOOK.setId("PB_LAYFLAT_PHOTO_BOOK").setServiceId("PB_LAYFLAT_PHOTO_BOOK");
        backend = BackendServer.start(0, new File("stubs/backend/data"));
        final String host = backend.getBaseUrl();
        // From here on, calculator requests go to the stub server's base URL instead of a real
        // host.
        TestNetwork.useServer(host);
    }

    @After
    public void tearDown() {
        backend.stop();
        NetworkEnvironment.setInstance(null);
        BookFixture.tearDown();
    }

    private static BookProjectHolder book(int pageBase, int pageCount, String cameo) {
        BookProjectHolder holder = new BookProjectHolder(ProductType.PB_LAYFLAT_PHOTO_BOOK);
        // A default summary is put in place first, because the page base and page count are
        // written onto it.
        holder.project().summary = Summary.defaultSummary();
        holder.project().summary.pageBase = pageBase;
        holder.project().summary.setPageCount(pageCount);
        // Each book gets a new, empty spec map, so a cameo key exists only when one is passed in.
        holder.project().spec = new HashMap<>();
        // With null, no cameo key is stored at all; the cameo test compares this case with an
        // explicit NO_CAMEO value.
        if (cameo != null) {
            holder.project().spec.put("cameo", cameo);
        }
        return holder;
    }

    private static Map<String, String> options(String cover) {
        Map<String, String> options = new HashMap<>();
        options.put("size", "8X8");
        options.put("cover", cover);
        return options;
    }

    @Test
    public void addedPagesAreChargedPerPageOnTopOfTheBook() {
        // With the page count equal to the page base, no pages are added, so the price is the
        // book's own 69.99.
        PriceInfo base = new BookPriceCalculator(book(20, 20, null)).fetch(options("HC"), "PB_LAYFLAT_PHOTO_BOOK", null);
        assertNotNull(base);
        assertEquals(69.99, base.originalPrice, 1e-9);
        assertFalse(base.promotion);
        assertFalse(base.isMemberPrice);

        // 24 pages on a base of 20: 4 added pages at 3.00 each.
        PriceInfo added = new BookPriceCalculator(book(20, 24, null)).fetch(options("HC"), "PB_LAYFLAT_PHOTO_BOOK", null);
        assertEquals(69.99 + 4 * 3.0, added.originalPrice, 1e-9);
        // The linen cover's charge is part of the book's own price.
        PriceInfo linen = new BookPriceCalculator(book(20, 24, null)).fetch(options("LC"), "PB_LAYFLAT_PHOTO_BOOK", null);
        assertEquals(69.99 + 15.0 + 4 * 3.0, linen.originalPrice, 1e-9);
    }

    @Test
    public void theCameoIsChargedOnlyWhenASizeIsChosen() {
        assertEquals(69.99, new BookPriceCalculator(book(20, 20, null)).fetch(options("HC"), "PB_LAYFLAT_PHOTO_BOOK", null).originalPrice, 1e-9);
        // Both a missing cameo key and NO_CAMEO leave the price at 69.99, while the size S adds
        // 9.99.
        assertEquals(69.99, new BookPriceCalculator(book(20, 20, "NO_CAMEO")).fetch(options("HC"), "PB_LAYFLAT_PHOTO_BOOK", null).originalPrice, 1e-9);
        assertEquals(69.99 + 9.99, new BookPriceCalculator(book(20, 20, "S")).fetch(options("HC"), "PB_LAYFLAT_PHOTO_BOOK", null).originalPrice, 1e-9);
    }

    @Test
    public void aProductWithoutPriceGivesNoPrice() {
        // An unknown product id makes fetch return null instead of a zero price.
        assertNull(new BookPriceCalculator(book(20, 20, null)).fetch(options("HC"), "NO_SUCH_BOOK", null));
    }
}
