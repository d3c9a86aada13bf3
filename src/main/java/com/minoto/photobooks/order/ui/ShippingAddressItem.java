/*
 * Draws one selectable address row. setAddress stores the address and fills the title and
 * description once AddressCountryCache has loaded countries, and setItemSelected swaps the check
 * icon. setAvailable greys the row and shows the country error. ShippingAddressGroup keeps the
 * selected flag here and reads it back.
 */
package com.minoto.photobooks.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.minoto.common.utils.StringResources;
import com.minoto.network.service.GetAllCountry;
import com.minoto.network.service.UserAddress;
import com.minoto.photobooks.R;
import com.minoto.photobooks.order.checkout.AddressCountryCache;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoTextView;

public class ShippingAddressItem extends ZnoFrameLayout {
    private UserAddress.Address address;
    private ZnoTextView titleView;
    private ZnoTextView descView;
    private ZnoTextView countryErrorView;
    private ZnoImageView selectStatusView;
    /**
     * Only setItemSelected writes this, so the flag and the icon always match.
     */
    private boolean itemSelected;

    public ShippingAddressItem(Context context) {
        super(context);
        initViews(context);
    }

    public ShippingAddressItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShippingAddressItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_shipping_address, this);
        this.selectStatusView = findViewById(R.id.selectStatusView);
        this.titleView = findViewById(R.id.addressTitleView);
        this.descView = findViewById(R.id.addressDescView);
        this.countryErrorView = findViewById(R.id.countryNotAvailableErrorView);
    }

    /**
     * Clears the selection at once, but the text fills in only after countries load; if the load
     * fails, the title and description keep their previous text.
     */
    public void setAddress(UserAddress.Address address) {
        this.address = address;
        setItemSelected(false);
        new AddressCountryCache().loadCountries(new AddressCountryCache.AddressCountryCallback() {
            @Override public void onCountriesLoaded(GetAllCountry.Result result) {
                // Reads the field when the callback runs, so if setAddress is called again before
                // loading ends, the latest address is shown.
                titleView.setText(StringResources.getFormattedString(R.string.ship_to, ShippingAddressItem.this.address.getFullName()));
                descView.setText(result.getAddressDesc(ShippingAddressItem.this.address));
            }

            @Override public void onLoadFailed(String message) {

            }
        });
    }

    public UserAddress.Address getAddress() {
        return this.address;
    }

    public void setItemSelected(boolean selected) {
        this.itemSelected = selected;
        this.selectStatusView.setImageResource(this.itemSelected ? R.drawable.ic_selected : R.drawable.ic_disselected);
    }

    public boolean isItemSelected() {
        return this.itemSelected;
    }

    public void setAvailable(boolean available) {
        // INVISIBLE keeps the error view's space in the layout, so a row's height does not change
        // when its availability flips.
        this.countryErrorView.setVisibility(available ? INVISIBLE : VISIBLE);
        this.titleView.setEnabled(available);
        this.descView.setEnabled(available);
        // Disables the row itself as well as its two text views.
        setEnabled(available);
    }
}
