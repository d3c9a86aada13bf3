/*
 * One selectable shipping option row with a status icon, title, description, price and an optional
 * method icon. ItemData collects the display values; its setCode chooses the icon from the
 * shipping code. bind copies the values into the views and resets the selection. setItemSelected
 * keeps the boolean flag and the views' selected look in step.
 */
package com.minoto.appbase.common.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoTextView;

public class ShippingMethodItem extends ZnoFrameLayout {

    /**
     * Fluent holder: each setter returns this, so the group can chain setId, setCode and setPrice.
     */
    static class ItemData {
        private String id;
        private String title;
        private String subtitle;
        private String price;
        private String code;
        /**
         * Zero means no icon, and bind then hides the icon view.
         */
        private int iconRes = 0;

        public ItemData setTitle(String title) {
            this.title = title;
            return this;
        }

        public ItemData setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public ItemData setPrice(String price) {
            this.price = price;
            return this;
        }

        public String getId() {
            return id;
        }

        public ItemData setId(String id) {
            this.id = id;
            return this;
        }

        /**
         * The code is compared case-insensitively: "fes" maps to the truck icon and "FEP" to the
         * airplane icon. Any other code leaves iconRes unchanged, which is 0 on a fresh instance.
         */
        public ItemData setCode(String code) {
            this.code = code;
            if ("FES".equalsIgnoreCase(code)) {
                iconRes = R.drawable.ic_truck;
            } else if ("FEP".equalsIgnoreCase(this.code)) {
                iconRes = R.drawable.ic_airplane;
            }
            return this;
        }
    }

    private ZnoImageView selectStatusIcon;
    private ZnoTextView titleView;
    private ZnoTextView priceView;
    private ZnoImageView iconView;
    private ZnoTextView descView;
    /**
     * The group's bookkeeping reads this flag through isItemSelected, not View.isSelected.
     */
    private boolean selected;

    public ShippingMethodItem(Context context) {
        super(context);
        initViews(context);
    }

    public ShippingMethodItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShippingMethodItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_shipping_method, this);
        selectStatusIcon = rootView.findViewById(R.id.selectStatusView);
        titleView = rootView.findViewById(R.id.shippingTitleView);
        priceView = rootView.findViewById(R.id.shippingPriceView);
        iconView = rootView.findViewById(R.id.shippingIconView);
        descView = rootView.findViewById(R.id.shippingDescView);
    }

    /**
     * Resets selection first, so a rebound row never keeps an earlier mark. INVISIBLE rather than
     * GONE keeps the icon's space, so rows with and without icons stay aligned.
     */
    public void bind(ItemData data) {
        setItemSelected(false);
        if (data.iconRes != 0) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(data.iconRes);
        } else {
            iconView.setVisibility(INVISIBLE);
        }
        titleView.setText(data.title);
        descView.setText(data.subtitle);
        priceView.setText(data.price);
    }

    /**
     * The price and icon views get the selected state so that state-based colours or drawables can
     * react; the status image is swapped explicitly.
     */
    public void setItemSelected(boolean selected) {
        this.selected = selected;

        priceView.setSelected(selected);
        iconView.setSelected(selected);
        selectStatusIcon.setImageResource(selected ? R.drawable.ic_selected : R.drawable.ic_disselected);
    }

    public boolean isItemSelected() {
        return selected;
    }
}
