/*
 * Runs the shipping-address part of checkout: a list of address rows, or an AddressForm when the
 * cart reports no addresses. showAddressList draws the collapsed state, which holds only the
 * cart's shipping address and marks it selected. The toggle button fetches every saved address
 * through UserAddress.List to expand, and collapses back to the cart address. itemsById tracks the
 * rows on screen by address id; selection, country availability and hasSelectedAddress all go
 * through it. setCartResult must be called before showAddressList or an expand, since both read
 * cartResult.
 */
package com.minoto.photobooks.order.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.AppContext;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.network.service.UserAddress;
import com.minoto.photobooks.R;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.uilib.widget.ZnoButton;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShippingAddressGroup extends ZnoLinearLayout {
    /**
     * Implemented by the host: onNewAddressClick fires from the new-address button, and
     * onAddressSelected fires when the user taps a row that was not selected.
     */
    public interface AddressSelectionListener {
        void onAddressSelected(UserAddress.Address address);
        void onNewAddressClick();
    }

    /**
     * Receives the expanded value from before the tap, so true means the list is about to
     * collapse.
     */
    public interface AddressListStateListener {
        void onAddressListStateChanged(boolean expanded);
    }

    private AddressSelectionListener selectionListener;
    private AddressListStateListener stateListener;

    private View errorView;
    private ZnoButton hideOrDisplayButton;
    private ZnoButton newAddressButton;
    private AddressForm addressForm;

    private Context context;
    /**
     * Allowed countries; null makes every row count as available. Kept so each list rebuild can
     * apply it again.
     */
    private Set<String> countries;

    /**
     * Keyed by address id and cleared together with the row views on each rebuild.
     */
    private Map<String, ShippingAddressItem> itemsById = new HashMap<>();
    /**
     * Written only by updateToggleButton, from the drawable it is given.
     */
    private boolean expanded = false;
    /**
     * True only while showAddressList has put the form in place of the list; addAddress does
     * nothing otherwise.
     */
    private boolean formShown = false;
    private GetShoppingCartForCheckOut.Result cartResult;

    public ShippingAddressGroup(Context context) {
        super(context);
        initViews(context);
    }

    public ShippingAddressGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShippingAddressGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.item_shipping_address_group, this);
        this.errorView = findViewById(R.id.addressNotSelectedErrorView);
        this.hideOrDisplayButton = findViewById(R.id.hideOrDisplayAddressView);
        this.addressForm = findViewById(R.id.addressFormLayout);
        this.hideOrDisplayButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Called before any state change, so the listener sees the old value.
                if (stateListener != null) stateListener.onAddressListStateChanged(expanded);

                // Collapsing rebuilds the list from cartResult, so any other row the user picked
                // in the expanded list loses its selection.
                if (expanded) {
                    showAddressList();
                    updateToggleButton(R.drawable.ic_path_down);
                } else {
                    // Expanding is asynchronous: expanded becomes true only when the fetch
                    // succeeds, so a failed fetch leaves the button in its collapsed state.
                    loadAddressList();
                }
            }
        });
        this.newAddressButton = findViewById(R.id.newAddressView);
        this.newAddressButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // setSelectionListener must have been called before this button is tapped.
                selectionListener.onNewAddressClick();
            }
        });
    }

    public void setSelectionListener(AddressSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setStateListener(AddressListStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Only ic_path_down counts as collapsed; any other drawable sets expanded to true and shows
     * the "show less" text. The drawable goes on the button's right side.
     */
    private void updateToggleButton(int res) {
        String hideOrDisplayText;
        if (R.drawable.ic_path_down == res) {
            hideOrDisplayText = StringResources.getString(R.string.show_more_address);
            expanded = false;
        } else {
            hideOrDisplayText = StringResources.getString(R.string.show_less_address);
            expanded = true;
        }

        this.hideOrDisplayButton.setText(hideOrDisplayText);
        this.hideOrDisplayButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
    }

    private void loadAddressList() {
        // Dismissed in onError or onComplete, not in onNext.
        LoadingDialogs.showLoading();
        DisposableObserver observer = new DisposableObserver() {
            @Override public void onNext(Object o) {
                UserAddress.Result result = (UserAddress.Result) o;
                handleResult(result);
            }

            @Override public void onError(Throwable e) {
                LoadingDialogs.dismissLoading();
            }

            @Override public void onComplete() {
                LoadingDialogs.dismissLoading();
            }

            public void handleResult(UserAddress.Result result) {
                // An unsuccessful result leaves both the list and the toggle unchanged.
                if (!result.isSuccessful()) return;
                populateItems(result.data);
                updateToggleButton(R.drawable.ic_path_up);
            }
        };
        // Fetched on the io scheduler and delivered on the main thread, since handleResult touches
        // views.
        new UserAddress.List().async()
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new TokenRedirectObserver(observer));
    }

    private void deselectAll() {
        // Run before marking a tapped row, so only one row stays selected.
        Collection<ShippingAddressItem> addressGroups = itemsById.values();
        for (ShippingAddressItem one : addressGroups) {
            one.setItemSelected(false);
        }
    }

    public void setCartResult(GetShoppingCartForCheckOut.Result cartResult) {
        this.cartResult = cartResult;
    }

    public void showAddressList() {
        // Example: addressCount 2 shows the toggle and the cart's address, 1 hides the toggle but
        // still lists that address, and 0 hides both and shows the form.
        if (cartResult.data.addressCount > 1) {
            hideOrDisplayButton.setVisibility(View.VISIBLE);
        } else {
            hideOrDisplayButton.setVisibility(View.GONE);
        }

        if (cartResult.data.addressCount >= 1) {
            newAddressButton.setVisibility(View.VISIBLE);
            findViewById(R.id.addressItemLayout).setVisibility(View.VISIBLE);
            addressForm.setVisibility(View.GONE);
            updateToggleButton(R.drawable.ic_path_down);

            ZnoLinearLayout addressItemLayout = findViewById(R.id.addressItemLayout);
            // The list is rebuilt from scratch with only the cart's shipping address, marked
            // selected; setCountries may then deselect it if its country is not allowed.
            addressItemLayout.removeAllViews();
            itemsById.clear();
            addAddressItem(cartResult.data.shippingAddress).setItemSelected(true);
            setCountries(countries);
            formShown = false;
        } else {
            newAddressButton.setVisibility(View.GONE);
            findViewById(R.id.addressItemLayout).setVisibility(View.GONE);
            addressForm.setVisibility(View.VISIBLE);
            formShown = true;
        }
    }

    private ShippingAddressItem addAddressItem(UserAddress.Address one) {
        // setAddress resets selection to false, so callers select the row only after this returns.
        final ShippingAddressItem item = new ShippingAddressItem(context);
        ZnoLinearLayout addressItemLayout = findViewById(R.id.addressItemLayout);
        item.setAddress(one);
        addressItemLayout.addView(item);
        // A second address with the same id replaces the map entry while both views stay in the
        // layout; only the later row is then reached by deselectAll, setCountries and
        // hasSelectedAddress.
        itemsById.put(one.id, item);

        item.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so the listener fires
                // only on a change.
                if (item.isItemSelected()) return;
                deselectAll();
                item.setItemSelected(true);
                errorView.setVisibility(View.GONE);
                if (selectionListener != null) selectionListener.onAddressSelected(item.getAddress());
            }
        });
        return item;
    }

    private void populateItems(List<UserAddress.Address> list) {
        ZnoLinearLayout addressItemLayout = findViewById(R.id.addressItemLayout);
        addressItemLayout.removeAllViews();
        itemsById.clear();
        int index = 1;
        for (UserAddress.Address one : list) {
            ShippingAddressItem item = addAddressItem(one);

            // Matched by id against the cart's current shipping address; with no match nothing is
            // selected and hasSelectedAddress returns false.
            if (TextUtils.equals(one.id, cartResult.data.shippingAddress.id)) {
                item.setItemSelected(true);
            } else {
                item.setItemSelected(false);
            }

            // every item after the first gets a top gap
            if (index != 1) {
                // 10 dp converted to pixels for the current screen density.
                item.setPadding(0, (int) DensityUtils.dipToPx(context, 10.0F), 0, 0);
            }
            index++;
        }

        // Applied after all rows exist, so each one is checked against the current countries.
        setCountries(countries);
    }

    public void addAddress(final DisposableObserver<GetShoppingCartForCheckOut.Result> callback) {
        // Returns without a word when there is no listener, when the list is shown instead of the
        // form, or when the form fails validation; getFirstInvalidFieldMessage and
        // getFirstEmptyFieldMessage give the form's reason.
        if (selectionListener == null || !formShown || !addressForm.isFormValid()) return;
        LoadingDialogs.showLoading();
        UserAddress.RequestInput addAddressInput = addressForm.collectAddressData().toRequestInput(true);
        DisposableObserver observer = new DisposableObserver() {
            @Override public void onNext(Object o) {
                GetShoppingCartForCheckOut.Result result = (GetShoppingCartForCheckOut.Result) o;
                handleCartResult(result);
            }

            public void handleCartResult(GetShoppingCartForCheckOut.Result result) {
                // onNext leaves the loading dialog up; onComplete or onError dismisses it.
                callback.onNext(result);
            }

            @Override public void onError(Throwable e) {
                LoadingDialogs.dismissLoading();
                callback.onError(e);
                String message = StringResources.getString(R.string.add_address_failed);
                // A non-empty exception message replaces the generic add_address_failed text.
                if (e != null && !TextUtils.isEmpty(e.getMessage())) message = e.getMessage();

                showErrorMessage(message);
            }

            @Override public void onComplete() {
                LoadingDialogs.dismissLoading();
                callback.onComplete();
            }
        };

        new UserAddress.Add(addAddressInput)
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TokenRedirectObserver(observer));
    }

    public String getFirstInvalidFieldMessage() {
        return addressForm.getFirstInvalidFieldMessage();
    }

    public String getFirstEmptyFieldMessage() {
        return addressForm.getFirstEmptyFieldMessage();
    }

    public boolean isFormValid() {
        return addressForm.isFormValid();
    }

    public boolean isFormShown() {
        return formShown;
    }

    /**
     * Stored even when there are no rows, so later rebuilds apply it again; each row is checked
     * again and may lose its selection.
     */
    public void setCountries(Set<String> countries) {
        this.countries = countries;
        if (itemsById == null) return;

        Collection<ShippingAddressItem> addressItems = itemsById.values();
        for (ShippingAddressItem item : addressItems) {
            updateItemAvailability(item);
        }
    }

    /**
     * True if any tracked row is selected; an empty list gives false.
     */
    public boolean hasSelectedAddress() {
        boolean hasSelectedAddress = false;
        if (itemsById != null) {
            Collection<ShippingAddressItem> addressItems = itemsById.values();
            for (ShippingAddressItem item : addressItems) {
                if (item.isItemSelected()) {
                    hasSelectedAddress = true;
                }
            }
        }
        return hasSelectedAddress;
    }

    /**
     * The click handler in addAddressItem hides it again once the user selects a row.
     */
    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    private void updateItemAvailability(ShippingAddressItem item) {
        if (item == null) return;

        boolean available = true;

        // A row with no address, or any row while countries is null, counts as available.
        if (countries != null && item.getAddress() != null) {
            available = countries.contains(item.getAddress().country);
        }

        item.setAvailable(available);

        // An unavailable row is also deselected, so hasSelectedAddress no longer counts it.
        if (!available) {
            item.setItemSelected(false);
        }
    }

    private void showErrorMessage(String message) {
        // Uses the app's current activity rather than the stored context, and skips the alert once
        // that activity is destroyed.
        if (AppContext.getActivity().isDestroyed()) return;
        new AlertDialogs.AlertDialogBuilder(AppContext.getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    }
}
