/*
 * A single label–value row in the checkout price breakdown. It inflates a two-text layout into
 * itself, and the owner sets the title from a string resource and the value as preformatted text.
 */
package com.minoto.appbase.common.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoTextView;

public class PriceItem extends ZnoFrameLayout {

    private ZnoTextView titleView;
    private ZnoTextView valueView;

    public PriceItem(Context context) {
        super(context);
        initViews(context);
    }

    public PriceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PriceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Runs from every constructor, so both text views exist before any setter is called.
     */
    private  void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_checkout_price, this);
        titleView = rootView.findViewById(R.id.priceTitleView);
        valueView = rootView.findViewById(R.id.priceValueView);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    /**
     * Changes only the value text colour; the title keeps its layout colour.
     */
    public void setValueColor(int color) {
        valueView.setTextColor(color);
    }
}
