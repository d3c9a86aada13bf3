/*
 * Runs the checkout screen as the view half of a presenter pair. Buttons, coupon, credit, shipping
 * and address controls forward user actions to CheckoutPresenter, and the presenter calls back
 * through the CheckoutView methods to fill each section. onCreate reads PayPal support, the
 * quarterly fee and the reorder project list from the intent, attaches the presenter, then asks it
 * for available credit and countries. onResume reloads the cart each time the screen returns to
 * the foreground. The quarterly fee and reorder list are passed on to the price section, the
 * upload launcher and the place-order screen.
 */
package com.minoto.photobooks.order.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.minoto.appbase.common.order.model.AdditionalFeeData;
import com.minoto.appbase.common.order.model.StudioSampleCartItem;
import com.minoto.appbase.common.order.ui.CouponCodeItem;
import com.minoto.appbase.common.order.ui.CreditItem;
import com.minoto.appbase.common.order.ui.PriceGroup;
import com.minoto.appbase.common.order.ui.ShippingMethodGroup;
import com.minoto.appbase.common.order.ui.StudioSampleBottomSheet;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.GetAvailableCredit;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.network.service.UserAddress;
import com.minoto.paymentbase.OrderProjects;
import com.minoto.photobooks.R;
import com.minoto.productbase.upload.UploadLauncher;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.ZnoCheckBox;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.minoto.uilib.widget.dialog.ToastBuilder;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Every overridden display method below is called by the presenter that onCreate attaches, so the
 * presenter decides when each section is filled or changed.
 */
public class CheckoutActivity extends ToolbarActivity implements CheckoutPresenter.CheckoutView {
    private static final String TAG = CheckoutActivity.class.getSimpleName();

    private static final String INTENT_EXTRA_SUPPORT_PAY_PAL = "INTENT_EXTRA_SUPPORT_PAY_PAL";
    private static final String INTENT_EXTRA_MAKER_PLAN_QUARTERLY_FEE = "INTENT_EXTRA_MAKER_PLAN_QUARTERLY_FEE";
    private static final String INTENT_EXTRA_REORDER_PROJECT_LIST = "INTENT_EXTRA_REORDER_PROJECT_LIST";

    /**
     * Bound in onCreate and left package-private; refreshViews switches between
     * shippingMethodGroup and shippingMethodUnknownLayout based on the state of addressGroup.
     */
    ShippingAddressGroup addressGroup;
    ShippingMethodGroup shippingMethodGroup;
    View shippingMethodUnknownLayout;

    private CheckoutPresenter presenter;
    /**
     * Both stay null when the launching intent carried no such extra, and are then forwarded as
     * null to PriceGroup, PlaceOrderActivity and UploadLauncher.
     */
    private AdditionalFeeData quarterlyFee;
    private ArrayList<String> reorderProjectList;
    private ToastBuilder toastBuilder;

    /**
     * Packs the three checkout options under the keys that onCreate reads back; a null fee or list
     * is stored as is.
     */
    public static Intent newIntent(Context context, boolean supportPayPal,
                                   AdditionalFeeData quarterlyFee, ArrayList<String> reorderProjectList) {
        Intent intent = new Intent(context, CheckoutActivity.class);
        intent.putExtra(INTENT_EXTRA_SUPPORT_PAY_PAL, supportPayPal);
        intent.putExtra(INTENT_EXTRA_MAKER_PLAN_QUARTERLY_FEE, quarterlyFee);
        intent.putStringArrayListExtra(INTENT_EXTRA_REORDER_PROJECT_LIST, reorderProjectList);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        addressGroup = findViewById(R.id.addressLayout);
        shippingMethodGroup = findViewById(R.id.shippingMethodLayout);
        shippingMethodUnknownLayout = findViewById(R.id.shippingMethodUnknownLayout);

        findViewById(R.id.btn_pay_with_pay_pal).setOnClickListener(v -> onPayPalClicked(v));

        findViewById(R.id.btn_pay_with_credit_card).setOnClickListener(v -> onCreditCardClicked(v));

        findViewById(R.id.btn_place_order).setOnClickListener(v -> onPlaceOrderClicked(v));

        toastBuilder = new ToastBuilder(this);

        setTitle(R.string.shipping_and_order_summary);

        setupCouponCode();
        setupLittleSeriesPlan();

        View groupView = findViewById(R.id.checkoutGroupLayout);
        // The whole checkout group stays hidden until showCheckoutGroup shows it, so sections still
        // loading are not displayed.
        groupView.setVisibility(View.INVISIBLE);

        // Defaults to true when the extra is absent, for example when the intent was not built by
        // newIntent.
        boolean supportPayPal = getIntent().getBooleanExtra(INTENT_EXTRA_SUPPORT_PAY_PAL, true);
        quarterlyFee = (AdditionalFeeData) getIntent().getSerializableExtra(INTENT_EXTRA_MAKER_PLAN_QUARTERLY_FEE);
        reorderProjectList = getIntent().getStringArrayListExtra(INTENT_EXTRA_REORDER_PROJECT_LIST);

        presenter = new CheckoutPresenter();
        // The presenter must be attached before the load calls, because their results come back
        // through this view.
        presenter.attach(this, supportPayPal);

        presenter.loadAvailableCredit();
        presenter.loadCountries();
    }

    private void onPayPalClicked(View v) {
        presenter.placeOrder();
    }

    private void onCreditCardClicked(View v) {
        presenter.continueToBilling();
    }

    private void onPlaceOrderClicked(View v) {
        presenter.placeOrderWithPayment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start and again on every return, so changes made on screens
        // opened from here, such as PlaceOrderActivity, show up in the cart.
        presenter.loadShoppingCart();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.dispose();
        }
        toastBuilder.cancel();
        super.onDestroy();
    }

    @Override
    public void showLoading(boolean paymentInProgress) {
        // A payment in progress shows the payment loading message; any other case shows the default
        // loading dialog.
        if (paymentInProgress) {
            LoadingDialogs.showLoading(null, R.string.payment_loading_msg);
        } else {
            LoadingDialogs.showLoading();
        }
    }

    @Override
    public void hideProgress() {
        // Drops focus from the credit and coupon inputs before the loading dialog is dismissed.
        clearFocusedFields();
        LoadingDialogs.dismissLoading();
    }

    @Override
    public void showError(String errorMsg) {
        // The only button of this error dialog leads to the address change flow, so errors
        // reported here send the user to change the address.
        new AlertDialogs.AlertDialogBuilder(this).setMessage(errorMsg)
                .setPositiveButton(R.string.ok, v -> onChangeAddressClicked(v))
                .create();
    }

    private void onChangeAddressClicked(View v) {
        presenter.openChangeAddress();
    }

    @Override
    public void showShippingOptions(List<GetShoppingCartForCheckOut.ShippingServiceLevel> shippingServiceLevels,
                                    GetShoppingCartForCheckOut.ShippingServiceLevel selectedLevel, String selectedId) {
        // A presenter reply can arrive after the activity has been destroyed; the shipping views
        // are then left untouched.
        if (isDestroyed()) {
            return;
        }
        shippingMethodGroup.populate(shippingServiceLevels, selectedId);
        shippingMethodGroup.select(selectedLevel);
        // The listener is replaced on each call, so each shipping method choice goes to
        // changeShippingMethod once.
        shippingMethodGroup.setOnSelectedListener(s -> onShippingMethodSelected(s));
    }

    private void onShippingMethodSelected(String shippingMethod) {
        presenter.changeShippingMethod(shippingMethod);
    }

    private void setupCouponCode() {
        CouponCodeItem couponCodeItem = findViewById(R.id.couponCodeLayout);
        couponCodeItem.setApplyListener(s -> onCouponApplied(s));
    }

    private void onCouponApplied(String couponCode) {
        presenter.confirmCouponCode(couponCode);
    }

    @Override
    public void showCouponResult(GetShoppingCartForCheckOut.Result result, boolean couponApplied) {
        CouponCodeItem couponCode = findViewById(R.id.couponCodeLayout);
        couponCode.showResult(result, couponApplied);
    }

    @Override
    public void showCouponError(String errorMsg) {
        CouponCodeItem couponCode = findViewById(R.id.couponCodeLayout);
        couponCode.showError(errorMsg);
    }

    private void setupLittleSeriesPlan() {
        View.OnClickListener onClicked = v -> onLittleSeriesToggled(v);
        findViewById(R.id.container_little_series_plan).setOnClickListener(onClicked);
    }

    private void onLittleSeriesToggled(View v) {
        ZnoCheckBox icon = findViewById(R.id.iv_used_little_series_credit);
        // Asks for the opposite of the current checkbox state; the checkbox itself only changes
        // when the presenter answers through showCreditInfo.
        presenter.toggleLittleSeriesCredit(!icon.isChecked());
    }

    @Override
    public void showCreditInfo(boolean hasLittleSeries, boolean redeemed, String creditAmount) {
        View planView = findViewById(R.id.container_little_series_plan);
        // Without a plan the whole container is hidden, and the amount and checkbox keep whatever
        // they showed before.
        if (hasLittleSeries) {
            planView.setVisibility(View.VISIBLE);
            ZnoTextView tvLittleSeriesCredit = findViewById(R.id.tv_little_series_credit);
            tvLittleSeriesCredit.setText(creditAmount);
            ZnoCheckBox ivUsedLittleSeriesCredit = findViewById(R.id.iv_used_little_series_credit);
            ivUsedLittleSeriesCredit.setChecked(redeemed);
        } else {
            planView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAvailableCreditText(String text) {
        ZnoTextView counterView = findViewById(R.id.tv_little_series_credits_left);
        counterView.setText(text);
        counterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAvailableCredit(GetAvailableCredit.Result result) {
        // Reveals the store credit section, binds the credit data and reattaches the apply
        // listener on each call.
        findViewById(R.id.storeCreditLayout).setVisibility(View.VISIBLE);
        CreditItem creditItem = findViewById(R.id.creditLayout);
        creditItem.applyAvailableCredit(result);

        creditItem.setApplyListener(creditAmount -> onStoreCreditApplied(creditAmount));
    }

    private void onStoreCreditApplied(String creditPerProduct) {
        presenter.applyCredit(creditPerProduct);
    }

    @Override
    public void hideStoreCredit() {
        findViewById(R.id.storeCreditLayout).setVisibility(View.GONE);
    }

    @Override
    public void showCreditSection(GetShoppingCartForCheckOut.Result result, boolean isApplied) {
        CreditItem creditItem = findViewById(R.id.creditLayout);
        creditItem.showResult(result, isApplied);
    }

    @Override
    public void showCreditError(String errorMsg) {
        CreditItem creditItem = findViewById(R.id.creditLayout);
        creditItem.showError(errorMsg);
    }

    @Override
    public void showMembershipDiscount(GetShoppingCartForCheckOut.Result result) {
        CreditItem creditItem = findViewById(R.id.creditLayout);
        creditItem.applyMembershipDiscount(result);
        // The discount is always bound, but the applied result is only shown when the discount is
        // non-zero, for example not when it is 0.
        if (result.data.membershipDiscount != 0) {
            creditItem.showResult(result, true);
        }
    }

    /**
     * setShowZero is only ever set to true in this class, so after this call the credit item keeps
     * showing zero amounts for later results too.
     */
    @Override
    public void showMembershipDiscountWithZero(GetShoppingCartForCheckOut.Result result) {
        CreditItem creditItem = findViewById(R.id.creditLayout);
        // Zero amounts are displayed here, unlike in showMembershipDiscount.
        creditItem.setShowZero(true);
        creditItem.applyMembershipDiscount(result);
        if (result.data.membershipDiscount != 0) {
            creditItem.showResult(result, true);
        }
    }

    @Override
    public void showBillingInfo(GetShoppingCartForCheckOut.Result result) {
        ((PriceGroup) findViewById(R.id.priceLayout)).bindData(result, quarterlyFee);
    }

    @Override
    public void setPlaceOrderVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
        findViewById(R.id.btn_place_order).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCardPaymentVisible(boolean visible) {
        findViewById(R.id.btn_pay_with_credit_card).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPayPalVisible(boolean visible) {
        findViewById(R.id.btn_pay_with_pay_pal).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showAddressList(GetShoppingCartForCheckOut.Result result) {
        // Listeners are set before the cart result and the list are shown, so selections and the
        // add-new tap made on the list reach the presenter.
        addressGroup.setSelectionListener(new ShippingAddressGroup.AddressSelectionListener() {
            @Override
            public void onAddressSelected(UserAddress.Address selectedAddress) {
                presenter.changeShippingAddress(selectedAddress);
            }

            @Override
            public void onNewAddressClick() {
                presenter.openAddNewAddress();
            }
        });
        addressGroup.setStateListener(isShown -> onAddressStateChanged(isShown));
        addressGroup.setCartResult(result);
        addressGroup.showAddressList();
    }

    private void onAddressStateChanged(boolean isShown) {
        clearFocusedFields();
    }

    @Override
    public void showCountries(Set<String> countrySet) {
        addressGroup.setCountries(countrySet);
    }

    @Override
    public void refreshViews() {
        // Shipping methods need an address: with no selected address and no open form the
        // placeholder layout replaces them; either one being present shows the methods.
        if (!addressGroup.hasSelectedAddress() && !addressGroup.isFormShown()) {
            shippingMethodGroup.setVisibility(View.GONE);
            shippingMethodUnknownLayout.setVisibility(View.VISIBLE);
        } else {
            shippingMethodGroup.setVisibility(View.VISIBLE);
            shippingMethodUnknownLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCheckoutGroup() {
        View groupView = findViewById(R.id.checkoutGroupLayout);
        groupView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the focus of the store credit and coupon code fields.
     */
    private void clearFocusedFields() {
        CreditItem creditItem = findViewById(R.id.creditLayout);
        CouponCodeItem couponCodeItem = findViewById(R.id.couponCodeLayout);
        creditItem.clearFocus();
        couponCodeItem.clearFocus();
    }

    @Override
    public void setAddressCartResult(GetShoppingCartForCheckOut.Result result) {
        addressGroup.setCartResult(result);
    }

    @Override
    public void showOrderComplete(OrderProjects projects) {
        // Hands the order id, its project ids and the reorder list to the upload screen.
        new UploadLauncher(this, projects.orderId, projects.projectIds, reorderProjectList).open(false);
    }

    @Override
    public void showCheckoutError(String error) {
        // The dialog cannot be dismissed without its button, and that button closes checkout.
        new AlertDialogs.AlertDialogBuilder(this).setMessage(error)
                .setPositiveButton(R.string.ok, v -> onCloseClicked(v))
                .setCancelable(false)
                .create();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    @Override
    public void showCouponConfirmDialog(String message, String couponCode) {
        // Confirm either loads studio sample items or applies the code, as decided by
        // onConfirmClicked; cancel does nothing.
        new AlertDialogs.AlertDialogBuilder(this).setMessage(message)
                .setPositiveButton(R.string.confirm, v -> onConfirmClicked(couponCode, v))
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .create();
    }

    private void onConfirmClicked(String couponCode, View v) {
        if (presenter.isStudioSampleCode(couponCode)) {
            presenter.loadStudioSampleItems();
        } else {
            presenter.applyCouponCode(couponCode);
        }
    }

    @Override
    public void showStudioSampleItems(ArrayList<StudioSampleCartItem> items) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        StudioSampleBottomSheet simpleBottomSheet = StudioSampleBottomSheet.newInstance(items);
        // Product ids picked in the bottom sheet are passed to the presenter as the studio sample
        // to apply.
        simpleBottomSheet.setListener(new StudioSampleBottomSheet.SelectionListener() {
            @Override
            public void onSelected(String[] productIds) {
                presenter.applyStudioSample(productIds);
            }
        });
        // The items may arrive after the activity state has been saved; the sheet is still added
        // so it is shown when the user returns.
        ft.add(simpleBottomSheet, "Studio Sample").commitAllowingStateLoss();
    }

    @Override
    public boolean isAddressFormShown() {
        return addressGroup.isFormShown();
    }

    @Override
    public boolean hasSelectedAddress() {
        return addressGroup.hasSelectedAddress();
    }

    @Override
    public void showAddressError() {
        addressGroup.showErrorView();
    }

    @Override
    public void submitAddressForm(DisposableObserver<GetShoppingCartForCheckOut.Result> observer) {
        // Nothing happens unless the address form is shown. A valid form with a non-empty first
        // invalid field message reports that field for illegal characters; with an empty one the
        // address is added. An invalid form reports the field named by the first empty field
        // message, and shows no toast if that name is empty.
        if (addressGroup.isFormShown()) {
            if (addressGroup.isFormValid()) {
                String fieldName = addressGroup.getFirstInvalidFieldMessage();
                if (!TextUtils.isEmpty(fieldName)) {
                    showToast(StringResources.getFormattedString(R.string.illegal_characters_message, fieldName));
                } else {
                    addressGroup.addAddress(observer);
                }
            } else {
                String fieldName = addressGroup.getFirstEmptyFieldMessage();
                if (!TextUtils.isEmpty(fieldName)) {
                    showToast(StringResources.getFormattedString(R.string.address_field_empty_message, fieldName));
                }
            }
        }
    }

    @Override
    public void openPlaceOrder(GetShoppingCartForCheckOut.Money total, UserAddress.Address address) {
        // Forwards the quarterly fee and reorder list received at launch along with the cart total
        // and address.
        startActivity(PlaceOrderActivity.createIntent(this, total, address, quarterlyFee, reorderProjectList));
    }

    public void showToast(String text) {
        // Toasts are centered on screen.
        toastBuilder.setGravity(Gravity.CENTER, 0, 0).showText(text);
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the context the presenter asks for.
        return this;
    }
}
