/*
 * Binds a PriceGroup view directly to a checkout cart parsed from fixed JSON and reads each
 * summary row's value back, with no server or activity involved. The cart helper varies only the
 * volume discount and whether credit is used, so every expected figure traces back to the same
 * numbers. Expected strings go through the same PriceFormatter the view uses, which is set to US
 * dollars by the stored user info.
 */
package com.minoto.appbase.common.order.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.minoto.appbase.R;
import com.minoto.appbase.common.AppRouterFixture;
import com.minoto.appbase.common.order.model.AdditionalFeeData;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.JsonMapper;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.productbase.model.PriceFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The order's price summary at checkout: items total before item discounts, the volume
 * discount only when there is one, the coupon taking out item and subtotal discounts without the
 * volume part, store credit counted only when used (membership always), shipping after its
 * discount, tax, total, and the maker plan fee only when there is one.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceGroupTest {

    private PriceGroup group;
    private PriceFormatter formatter;

    @Before
    public void setUp() {
        AppRouterFixture.install();
        // Stored before the formatter and the view are created, so both format in this currency
        // with two fraction digits.
        Prefs.CommonPrefs.setUserInfoJson(RuntimeEnvironment.getApplication(),
                "{\"currencySymbol\":\"$\",\"currencyCode\":\"USD\",\"countryCode\":\"US\",\"currencyFractionDigits\":2}");
        formatter = PriceFormatter.newInstance();
        group = new PriceGroup(RuntimeEnvironment.getApplication());
    }

    /**
     * The fixed cart has subtotal 90, item discount 10, subtotal discount 8, credit 5, membership
     * 2, shipping 12 less 4, tax 6.5 and total 83.5. Only the volume discount and the credit flag
     * change between tests.
     */
    private static GetShoppingCartForCheckOut.Result cart(double volumeDiscount, boolean creditUsed) {
        String json = "{\"respCode\":200,\"data\":{"
                + "\"currencyCode\":\"USD\",\"subtotal\":90.0,\"itemLevelDiscount\":10.0,\"subtotalDiscount\":8.0,"
                + "\"volumeDiscountV2\":" + volumeDiscount + ","
                + "\"usedLittleSeriesCredit\":" + creditUsed + ",\"littleSeriesCredit\":5.0,\"membershipDiscount\":2.0,"
                + "\"selectedShippingServiceLevel\":{\"regularPriceShippingCost\":{\"amount\":12.0,\"symbol\":\"$\",\"currency\":\"USD\"}},"
                + "\"shippingCostDiscount\":4.0,"
                + "\"taxCalculationResult\":{\"totalTaxes\":{\"amount\":6.5,\"symbol\":\"$\",\"currency\":\"USD\"}},"
                + "\"totalMoney\":{\"amount\":83.5,\"symbol\":\"$\",\"currency\":\"USD\"}}}";
        return JsonMapper.fromJson(json, GetShoppingCartForCheckOut.Result.class);
    }

    private String value(int rowId) {
        // Each summary row is a layout holding its own priceValueView, so the row is found by its
        // id first and the value view inside it second.
        return ((TextView) group.findViewById(rowId).findViewById(R.id.priceValueView)).getText().toString();
    }

    @Test
    public void rowsComeFromTheCartResult() {
        AdditionalFeeData fee = new AdditionalFeeData();
        group.bindData(cart(3.0, true), fee);

        // 100 is the subtotal 90 plus the item discount 10, so items are shown priced before item
        // discounts.
        assertEquals(formatter.formatPrice(100.0), value(R.id.itemsTotalLayout));
        assertEquals(View.VISIBLE, group.findViewById(R.id.volumeDiscountLayout).getVisibility());
        assertEquals("-" + formatter.formatPrice(3.0), value(R.id.volumeDiscountLayout));
        // 15 is the item discount 10 plus the subtotal discount 8, less the volume discount 3,
        // which has its own row.
        assertEquals("-" + formatter.formatPrice(15.0), value(R.id.couponDiscountLayout));
        // 7 is the used credit 5 plus the membership discount 2.
        assertEquals("-" + formatter.formatPrice(7.0), value(R.id.creditUsedLayout));
        // Shipping is 12 less its 4 discount; tax and total come straight from the cart.
        assertEquals(formatter.formatPrice(8.0), value(R.id.shippingLayout));
        assertEquals(formatter.formatPrice(6.5), value(R.id.taxLayout));
        assertEquals(formatter.formatPrice(83.5), ((TextView) group.findViewById(R.id.orderTotalView)).getText().toString());
        assertEquals(View.GONE, group.findViewById(R.id.additional_fee).getVisibility());
    }

    @Test
    public void noVolumeDiscountHidesItsRowAndUnusedCreditCountsOnlyMembership() {
        group.bindData(cart(0.0, false), new AdditionalFeeData());

        assertEquals(View.GONE, group.findViewById(R.id.volumeDiscountLayout).getVisibility());
        // With no volume discount, the coupon line keeps the full 10 + 8 = 18.
        assertEquals("-" + formatter.formatPrice(18.0), value(R.id.couponDiscountLayout));
        // Credit that is not used leaves only the membership discount of 2.
        assertEquals("-" + formatter.formatPrice(2.0), value(R.id.creditUsedLayout));
    }

    @Test
    public void makerPlanFeeIsShownWhenThereIsOne() {
        AdditionalFeeData fee = new AdditionalFeeData();
        // The fee text is expected on screen exactly as given, without price formatting.
        fee.makerPlanQuarterlyFee = "$20.00 per quarter";

        group.bindData(cart(0.0, false), fee);

        View feeView = group.findViewById(R.id.additional_fee);
        assertEquals(View.VISIBLE, feeView.getVisibility());
        assertEquals("$20.00 per quarter",
                ((TextView) feeView.findViewById(R.id.tv_maker_plan_quarterly_fee)).getText().toString());
    }
}
