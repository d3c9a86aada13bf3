/*
 * Drives PriceLoader.load with lists of option maps and checks what reaches its callback. The
 * callback always gets begin first, then either one success carrying a price per set in request
 * order plus a summed total, or one failure and no total. Results arrive asynchronously, so each
 * test polls the fields the callback writes with ProductBaseFixture.await. The calls list records
 * the order of callback events. Most tests use the fixture's default prices; one swaps in a lambda
 * through setProvider so the prices are exact.
 */
package com.minoto.productbase.model.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minoto.productbase.ProductBaseFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Prices of option sets loaded from the server (PriceLoader with RemotePriceProvider and
 * ProductPrice): one price per set in the order asked, their sum, promotions, and the all-or-nothing
 * failure.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceLoaderTest {

    private ProductBaseFixture fixture;
    /**
     * Written by the callback and read by the test thread; the await conditions watch both total
     * and failed, so a wait ends on either outcome.
     */
    private List<PriceInfo> prices;
    private PriceInfo total;
    private boolean failed;
    /**
     * Event names in arrival order, so a test can check both which callbacks ran and that begin
     * came before the result.
     */
    private final List<String> calls = new ArrayList<>();

    private final PriceLoader.PriceCallback callback = new PriceLoader.PriceCallback() {
        @Override
        public void begin() {
            calls.add("begin");
        }

        @Override
        public void onSuccess(List<PriceInfo> list, PriceInfo sum) {
            calls.add("success");
            prices = list;
            total = sum;
        }

        @Override
        public void onFailure() {
            calls.add("failure");
            failed = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        fixture = new ProductBaseFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * LinkedHashMap keeps product ahead of size in iteration order. Asking for the same product
     * and size twice gives two equal but separate maps.
     */
    private static Map<String, String> set(String product, String size) {
        Map<String, String> options = new LinkedHashMap<>();
        options.put("product", product);
        options.put("size", size);
        return options;
    }

    @Test
    public void thePricesOfSeveralOptionSetsAreAddedUp() throws Exception {
        new PriceLoader().load(Arrays.asList(set("WA_CANVASPRINT", "8X10"), set("WA_CANVASPRINT", "16X20"),
                set("WA_CANVASPRINT", "8X10")), callback);

        // Because a failure also ends the wait, the calls check that follows shows which outcome
        // came.
        assertTrue(ProductBaseFixture.await(() -> total != null || failed));
        assertEquals(Arrays.asList("begin", "success"), calls);
        assertEquals(3, prices.size());
        assertEquals(39.99, prices.get(0).originalPrice, 0.001);
        assertEquals(89.99, prices.get(1).originalPrice, 0.001);
        assertEquals(39.99, prices.get(2).originalPrice, 0.001);
        // 39.99 + 89.99 + 39.99 = 169.97: the repeated 8X10 set is priced and counted twice, not
        // merged.
        assertEquals(169.97, total.originalPrice, 0.001);
        assertFalse(total.promotion);
        assertFalse(total.isMemberPrice);
    }

    @Test
    public void aProductOnSaleMakesTheTotalPromotional() throws Exception {
        new PriceLoader().load(Arrays.asList(set("PB_LBB_N", "6X6"), set("PB_LBB_N", "8X8")), callback);

        assertTrue(ProductBaseFixture.await(() -> total != null || failed));
        assertTrue(prices.get(0).promotion);
        assertEquals(29.99, prices.get(0).originalPrice, 0.001);
        assertEquals(23.99, prices.get(0).promotionPrice, 0.01);
        assertEquals(69.98, total.originalPrice, 0.001);
        // One set on sale is enough to mark the whole total as promotional.
        assertTrue(total.promotion);
        assertEquals(55.98, total.promotionPrice, 0.02);
    }

    @Test
    public void aSetNotOnSaleAddsItsFullPriceToTheSaleTotal() throws Exception {
        // Only the 6X6 is on sale, at 24 instead of 30; the 8X8 costs 40.
        PriceLoader loader = new PriceLoader();
        loader.setProvider((params, product, userId) -> {
            PriceInfo price = new PriceInfo();
            price.promotion = params.get("size").equals("6X6");
            // Sets not on sale report promotionPrice 0, so summing the sale total has to take
            // their original price instead.
            price.originalPrice = price.promotion ? 30 : 40;
            price.promotionPrice = price.promotion ? 24 : 0;
            return price;
        });
        loader.load(Arrays.asList(set("PB_LBB_N", "6X6"), set("PB_LBB_N", "8X8")), callback);

        assertTrue(ProductBaseFixture.await(() -> total != null || failed));
        assertTrue(total.promotion);
        // 30 + 40 = 70: the original total adds every set, whether it is on sale or not.
        assertEquals(70, total.originalPrice, 1e-9);
        // 24 from the 6X6 plus the 8X8's full 40 gives 64, not 24 + 0.
        assertEquals(24 + 40, total.promotionPrice, 1e-9);
    }

    @Test
    public void oneSetWithoutPriceFailsTheWholeLoad() throws Exception {
        // 99X99 has no price, so the 8X10 price that did load is dropped and only the failure is
        // reported.
        new PriceLoader().load(Arrays.asList(set("WA_CANVASPRINT", "8X10"), set("WA_CANVASPRINT", "99X99")), callback);

        assertTrue(ProductBaseFixture.await(() -> failed));
        assertEquals(Arrays.asList("begin", "failure"), calls);
        assertNull(total);
    }

    @Test
    public void aCancelledLoadReportsNothing() throws Exception {
        PriceLoader loader = new PriceLoader();
        // This overload of load takes a single option map rather than a list.
        loader.load(set("WA_CANVASPRINT", "8X10"), callback);
        // Begin is already recorded when cancel runs. The two-second idle gives any late answer
        // time to arrive, and none must.
        loader.cancel();

        ProductBaseFixture.idleFor(2000);
        assertEquals(Arrays.asList("begin"), calls);
    }
}
