/*
 * Shows the checkout price breakdown as a column of labelled rows plus an order total and an
 * additional-fee section. The constructors inflate the layout and fix each row's title once. After
 * that, bindData fills every row's value from a checkout cart result and passes the fee data to
 * the AdditionalFee view. The rows are PriceItem views. Discount and credit rows go through
 * formatSigned so that nonzero amounts read as deductions.
 */
package com.minoto.appbase.common.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.appbase.common.order.model.AdditionalFeeData;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoTextView;

public class PriceGroup extends ZnoFrameLayout {

    private PriceItem itemsTotalItem;
    private PriceItem volumeDiscountItem;
    private PriceItem couponDiscountItem;
    private PriceItem creditUsedItem;
    private PriceItem shippingItem;
    private PriceItem taxItem;
    private ZnoTextView orderTotalView;
    private AdditionalFee additionalFee;
    private PriceFormatter priceFormatter;

    public PriceGroup(Context context) {
        super(context);
        initViews(context);
    }

    public PriceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PriceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * All three constructors end here, so every row reference and the formatter exist before
     * bindData can run. The layout is inflated into this view, so each lookup needs its id in that
     * layout, or the following setTitle call throws.
     */
    private  void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_checkout_price_group,
                this);
        itemsTotalItem = rootView.findViewById(R.id.itemsTotalLayout);
        itemsTotalItem.setTitle(R.string.items_total_with_colon);

        volumeDiscountItem = rootView.findViewById(R.id.volumeDiscountLayout);
        volumeDiscountItem.setTitle(R.string.volume_discount_with_colon);

        couponDiscountItem = rootView.findViewById(R.id.couponDiscountLayout);
        couponDiscountItem.setTitle(R.string.coupon_code_with_colon);

        creditUsedItem = rootView.findViewById(R.id.creditUsedLayout);
        creditUsedItem.setTitle(R.string.store_credit_with_colon);

        shippingItem = rootView.findViewById(R.id.shippingLayout);
        shippingItem.setTitle(R.string.shipping_with_colon);

        taxItem = rootView.findViewById(R.id.taxLayout);
        taxItem.setTitle(R.string.tax_with_colon);

        orderTotalView = rootView.findViewById(R.id.orderTotalView);

        additionalFee = rootView.findViewById(R.id.additional_fee);
        priceFormatter = PriceFormatter.newInstance();
    }

    /**
     * Every row is recomputed from the result on each call, so calling it again simply replaces
     * the shown values. Coupon discount is subtotalDiscount + itemLevelDiscount −
     * volumeDiscountV2; for example 10 + 5 − 3 = 12, which shows as "-" plus the formatted 12.
     * Items total adds itemLevelDiscount back onto subtotal, and shipping subtracts
     * shippingCostDiscount from the regular shipping price.
     */
    public void bindData(GetShoppingCartForCheckOut.Result result, AdditionalFeeData additionalFeeData) {
        final String currencySymbol = result.data.totalMoney.symbol;
        final String currencyCode = result.data.currencyCode;

        // items total
        itemsTotalItem.setValue(priceFormatter.formatPrice(
                result.data.subtotal + result.data.itemLevelDiscount));

        // Volume discount
        if (result.data.volumeDiscountV2 > 0) {
            // The volume row is shown only for a positive discount; zero or negative hides it.
            volumeDiscountItem.setVisibility(VISIBLE);
        } else {
            volumeDiscountItem.setVisibility(GONE);
        }
        // The value is written even when the row is hidden, so the text stays current if
        // visibility changes later.
        volumeDiscountItem.setValue(formatSigned(result.data.volumeDiscountV2));

        // Coupon Discount
        couponDiscountItem.setValue(formatSigned(result.data.subtotalDiscount
                + result.data.itemLevelDiscount - result.data.volumeDiscountV2));

        // Credit used
        double creditUsed = 0;
        // Little-series credit counts only when the cart says it was used; the membership discount
        // is added in either case.
        if (result.data.usedLittleSeriesCredit) {
            creditUsed += result.data.littleSeriesCredit;
        }
        creditUsedItem.setValue(formatSigned(creditUsed + result.data.membershipDiscount));

        // Shipping
        shippingItem.setValue(priceFormatter.formatPrice(
                result.data.selectedShippingServiceLevel.regularPriceShippingCost.amount
                        - result.data.shippingCostDiscount));

        // Tax
        taxItem.setValue(priceFormatter.formatPrice(
                result.data.taxCalculationResult.totalTaxes.amount));

        // total
        orderTotalView.setText(priceFormatter.formatPrice(result.data.totalMoney.amount));

        // Additional fee rendering is left entirely to the AdditionalFee view.
        additionalFee.bind(additionalFeeData);
    }

    /**
     * A zero amount gets no minus sign, so an unused discount does not read as "-0". For 4.5 the
     * result is "-" followed by formatPrice(4.5).
     */
    private String formatSigned(double amount) {
        return (amount == 0 ? "" : "-") + priceFormatter.formatPrice(amount);
    }
}
