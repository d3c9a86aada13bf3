/*
 * Runs the checkout screen's logic. It sends cart, coupon, credit, shipping and studio-sample
 * requests on an IO thread and handles the results on the main thread. Each successful
 * GetShoppingCartForCheckOut result is stored in the shared checkoutData snapshot and passed to
 * the CheckoutView. Every subscription goes into one CompositeDisposable, so dispose cancels
 * pending requests together, and attach must run before most other calls because they read view or
 * paymentHelper. The order paths first refresh checkoutData when the address form is open, then
 * validate the shipping address and either start a PayPal payment or open the billing summary.
 */
package com.minoto.photobooks.order.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.order.model.AddressData;
import com.minoto.appbase.common.order.model.CartItem;
import com.minoto.appbase.common.order.model.StudioSampleCartItem;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.braintreepayment.PayPalPaymentHandler;
import com.minoto.common.AppContext;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.LocaleHelper;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.ApplyCouponCode;
import com.minoto.network.service.ApplyCouponCodeConfirm;
import com.minoto.network.service.ApplyCredit;
import com.minoto.network.service.ApplyLittleSeriesCredit;
import com.minoto.network.service.ApplyStudioSample;
import com.minoto.network.service.ChangeShippingAddress;
import com.minoto.network.service.ChangeShippingMethod;
import com.minoto.network.service.GetAllCountry;
import com.minoto.network.service.GetAvailableCredit;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.network.service.GetStudioSampleItems;
import com.minoto.network.service.UserAddress;
import com.minoto.paymentbase.OrderProjects;
import com.minoto.paymentbase.PaymentMetaData;
import com.minoto.photobooks.R;
import com.minoto.photobooks.order.checkout.AddressCountryCache;
import com.minoto.photobooks.order.checkout.PaymentAnalytics;
import com.minoto.photobooks.order.checkout.PaymentResultHandler;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class CheckoutPresenter {
    private static final String TAG = CheckoutPresenter.class.getSimpleName();
    private CheckoutView view;
    /**
     * Set once in attach and combined with a positive total to decide whether the PayPal button
     * shows.
     */
    private boolean supportPayPal;
    /**
     * Created in attach. Its isInProgress flag is passed to showLoading, and it decides whether
     * loadShoppingCart's completion hides the progress.
     */
    private PayPalPaymentHandler paymentHelper;
    /**
     * Holds the latest successful cart snapshot. Every apply helper overwrites it on success and
     * leaves it unchanged on failure. It stays null until the first successful result, which
     * startPayment, validateAndBill and openAddNewAddress check for.
     */
    private GetShoppingCartForCheckOut.Data checkoutData;
    /**
     * Collects every request's observer so dispose can cancel them all together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the ids from the last applyStudioSample call, split on commas, so CartItemsObserver
     * can pre-check matching items; null until then.
     */
    private String[] studioSampleIds;

    /**
     * The presenter holds no widgets; everything it shows, asks about or navigates to goes through
     * this view.
     */
    public interface CheckoutView {
        Context getContext();

        boolean isAddressFormShown();

        boolean hasSelectedAddress();

        void showAddressError();

        void showCheckoutError(String message);

        void setPlaceOrderVisible(boolean visible);

        void setCardPaymentVisible(boolean visible);

        void setPayPalVisible(boolean visible);

        void showLoading(boolean paymentInProgress);

        void setAddressCartResult(GetShoppingCartForCheckOut.Result result);

        void showBillingInfo(GetShoppingCartForCheckOut.Result result);

        void openPlaceOrder(GetShoppingCartForCheckOut.Money total, UserAddress.Address address);

        void finish();

        void submitAddressForm(DisposableObserver<GetShoppingCartForCheckOut.Result> observer);

        void showOrderComplete(OrderProjects data);

        void showAddressList(GetShoppingCartForCheckOut.Result result);

        void showCreditError(String errorMessage);

        void showMembershipDiscountWithZero(GetShoppingCartForCheckOut.Result result);

        void showCreditSection(GetShoppingCartForCheckOut.Result result, boolean expanded);

        void showCouponResult(GetShoppingCartForCheckOut.Result result, boolean couponApplied);

        void showMembershipDiscount(GetShoppingCartForCheckOut.Result result);

        void showCheckoutGroup();

        void refreshViews();

        void hideStoreCredit();

        void showCountries(Set<String> countryCodes);

        void showCouponConfirmDialog(String message, String couponCode);

        void showCouponError(String errorMessage);

        void hideProgress();

        void showStudioSampleItems(ArrayList<StudioSampleCartItem> items);

        void showShippingOptions(List<GetShoppingCartForCheckOut.ShippingServiceLevel> shippingServiceLevelList,
                GetShoppingCartForCheckOut.ShippingServiceLevel selectedShippingServiceLevel,
                String currency);

        void showCreditInfo(boolean hasCredit, boolean usedLittleSeriesCredit, String creditAmount);

        void showError(String errorMessage);

        void showAvailableCreditText(String message);

        void showAvailableCredit(GetAvailableCredit.Result result);
    }

    /**
     * Each call replaces the view and creates a fresh PayPalPaymentHandler, so isInProgress checks
     * only see payments started on the new handler.
     */
    public void attach(CheckoutView view, boolean supportPayPal) {
        this.view = view;
        this.supportPayPal = supportPayPal;
        this.paymentHelper = new PayPalPaymentHandler();
    }

    /**
     * Checks for invalid characters in the given text.
     *
     * @param text Text to check.
     * @return true if the text contains one or more invalid characters.
     */
    public boolean containsInvalidChars(String text) {
        // Null or empty text counts as valid, so blank optional fields such as street2 pass the
        // address check.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // The character class is negated, so find() succeeds on any character outside ASCII word
        // characters, space and the listed punctuation. Example: "Apt 4-B, Main St." passes, while
        // "Café" fails because é is not matched by the default \w. Both patterns are compiled
        // again on every call.
        Pattern allowed = Pattern.compile("[^\\w!@#$%&*()_+={}\\[\\]\\\\<>,.?/;:\\- ]");
        // Matches ideographs in the range U+4E00 to U+9FA5.
        Pattern chinese = Pattern.compile("[\\u4E00-\\u9FA5]");
        // A match from either pattern marks the text invalid.
        return allowed.matcher(text).find() || chinese.matcher(text).find();
    }

    /**
     * Validate the specified address.
     *
     * @param address Address to check.
     * @return true if the address validation failed, otherwise false.
     */
    public boolean validateAddress(UserAddress.Address address) {
        // Only these seven fields are checked, and the || chain stops at the first bad one.
        // Callers treat true as failure and abort.
        if (containsInvalidChars(address.firstName)
                || containsInvalidChars(address.lastName)
                || containsInvalidChars(address.street1)
                || containsInvalidChars(address.street2)
                || containsInvalidChars(address.city)
                || containsInvalidChars(address.subCountry)
                || containsInvalidChars(address.zipOrPostalCode)) {
            // One generic message covers any bad field; the view is not told which field failed.
            view.showError(StringResources.getString(R.string.shipping_address_error_alert));
            return true;
        }
        return false;
    }

    public void dispose() {
        // clear disposes every tracked request but keeps the container usable, so requests started
        // afterwards are still tracked.
        disposables.clear();
    }

    /**
     * Loads or reloads the shopping cart.
     */
    void loadShoppingCart() {
        // Passes whether a payment is running, so the view can choose how to show loading.
        view.showLoading(paymentHelper.isInProgress());
        // Success goes to applyCheckoutResult. A failure only hides progress and shows no message.
        DisposableObserver checkoutDataObserver = new DisposableObserver<GetShoppingCartForCheckOut.Result>
                () {
            @Override
            public void onNext(GetShoppingCartForCheckOut.Result result) {
                handleResult(result);
            }

            public void handleResult(GetShoppingCartForCheckOut.Result result) {
                applyCheckoutResult(result);
            }

            @Override
            public void onError(Throwable e) {
                view.hideProgress();
            }

            @Override
            public void onComplete() {
                // While a payment runs, the progress stays up; the payment handler's
                // onPaidWithProjects or onError hides it instead.
                if (!paymentHelper.isInProgress()) {
                    view.hideProgress();
                }
            }
        };
        // The wrapper is added to disposables before subscribing, so a dispose that arrives
        // mid-request cancels it.
        TokenRedirectObserver cartObserver = new TokenRedirectObserver(checkoutDataObserver);
        disposables.add(cartObserver);
        // The request runs on the IO scheduler and callbacks come back on the main thread, because
        // they touch the view.
        new GetShoppingCartForCheckOut().async().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cartObserver);
    }

    /**
     * With the address form shown, the address is first added through submitAddressForm, so
     * payment uses the fresh total. Without a selected address the address error is shown.
     * Otherwise payment uses the current checkoutData.
     */
    void placeOrder() {
        if (view.isAddressFormShown()) {
            view.submitAddressForm(new LoggingObserver<GetShoppingCartForCheckOut.Result>() {
                @Override
                public void onNext(GetShoppingCartForCheckOut.Result result) {
                    handleResult(result);
                }

                public void handleResult(GetShoppingCartForCheckOut.Result result) {
                    // Runs LoggingObserver's own onNext before the result is applied.
                    super.onNext(result);
                    // applyCheckoutResult must run before startPayment, which reads the total and
                    // shipping address from checkoutData; a failed result leaves the old snapshot
                    // in place.
                    applyCheckoutResult(result);
                    startPayment();
                }
            });
        } else if (!view.hasSelectedAddress()) {
            view.showAddressError();
        } else {
            startPayment();
        }
    }

    private void startPayment() {
        // Stops without a message when no snapshot exists yet. validateAddress returns true after
        // it has already shown its own error.
        if (checkoutData == null || validateAddress(checkoutData.shippingAddress)){
            return;
        }

        if (checkoutData != null) {
            // The click is tracked before payment starts, with the same amount that is charged.
            PaymentAnalytics.trackPayPalClick(checkoutData.totalMoney.amount);
            // Extends the base result handling with view updates; the context and amount come from
            // the same snapshot used for pay.
            PaymentResultHandler handler = new PaymentResultHandler(view.getContext(), checkoutData.totalMoney.amount) {
                @Override
                public void onPaid(PaymentMetaData result) {
                    super.onPaid(result);
                    // After payment the loading state is shown again with the current progress
                    // flag; onPaidWithProjects or onError hides it later.
                    view.showLoading(paymentHelper.isInProgress());
                }

                @Override
                public void onPaidWithProjects(PaymentMetaData result, OrderProjects data) {
                    super.onPaidWithProjects(result, data);
                    // Hides progress, shows the completed order, then finishes the screen last,
                    // after the view has received the order projects.
                    view.hideProgress();
                    view.showOrderComplete(data);
                    view.finish();
                }

                @Override
                public void onError(PaymentMetaData result, Throwable e) {
                    super.onError(result, e);
                    view.hideProgress();
                }
            };
            // Amount and currency come from the same checkoutData snapshot that was validated
            // above.
            paymentHelper.pay(view.getContext(), checkoutData.totalMoney.amount, checkoutData.currencyCode, handler);
        }
    }

    /**
     * Same flow as placeOrder: submit the address form when shown, the address error without a
     * selected address, otherwise pay directly.
     */
    public void placeOrderWithPayment() {
        if (view.isAddressFormShown()) {
            view.submitAddressForm(new LoggingObserver<GetShoppingCartForCheckOut.Result>() {
                @Override
                public void onNext(GetShoppingCartForCheckOut.Result result) {
                    handleResult(result);
                }

                // Same steps as the observer in placeOrder: store the result, then start payment.
                public void handleResult(GetShoppingCartForCheckOut.Result result) {
                    super.onNext(result);
                    applyCheckoutResult(result);
                    startPayment();
                }
            });
        } else if (!view.hasSelectedAddress()) {
            view.showAddressError();
        } else {
            startPayment();
        }
    }

    /**
     * False when no snapshot exists, so a missing cart counts as nothing to pay. Example: a total
     * of 0.00 gives false and the place order button shows; 12.50 gives true.
     */
    private boolean hasPositiveTotal() {
        return checkoutData != null && checkoutData.totalMoney.amount > 0;
    }

    private void showBillingSummary() {
        if (checkoutData != null) {
            // Passes billingAddress, not the shippingAddress validated before this call.
            view.openPlaceOrder(checkoutData.totalMoney, checkoutData.billingAddress);
        }
    }

    /**
     * Uses the same three-way branch as placeOrder but ends in validateAndBill, which opens the
     * billing summary instead of paying.
     */
    void continueToBilling() {
        if (view.isAddressFormShown()) {
            view.submitAddressForm(new LoggingObserver<GetShoppingCartForCheckOut.Result>() {
                @Override
                public void onNext(GetShoppingCartForCheckOut.Result result) {
                    handleResult(result);
                }

                public void handleResult(GetShoppingCartForCheckOut.Result result) {
                    super.onNext(result);
                    applyCheckoutResult(result);
                    validateAndBill();
                }
            });
        } else if (!view.hasSelectedAddress()) {
            view.showAddressError();
        } else {
            validateAndBill();
        }
    }

    private void validateAndBill() {
        if (checkoutData == null || validateAddress(checkoutData.shippingAddress)){
            return;
        }

        // With a zero total nothing happens here; applyBillingState shows the place order button
        // for that case.
        if (hasPositiveTotal()) {
            PaymentAnalytics.trackCreditCardClick(checkoutData.totalMoney.amount);
            showBillingSummary();
        }
    }

    /**
     * Stores the snapshot, passes it to the address cart view and shows the address list. A failed
     * result changes nothing.
     */
    private void applyCheckoutData(GetShoppingCartForCheckOut.Result result) {
        if (!result.isSuccessful()) {
            return;
        }
        checkoutData = result.data;
        applyAddressCartResult(result);
        view.showAddressList(result);
    }

    /**
     * Shared by applyCheckoutData and changeShippingAddress. It stores the snapshot and hands the
     * result to the view's address cart.
     */
    private void applyAddressCartResult(GetShoppingCartForCheckOut.Result result) {
        if (!result.isSuccessful()) {
            return;
        }
        checkoutData = result.data;
        view.setAddressCartResult(result);
    }

    /**
     * Loads countries for the shipping address.
     */
    public void loadCountries() {
        // Countries come from AddressCountryCache through a callback. On success the view receives
        // the country codes and is refreshed.
        new AddressCountryCache().loadCountries(new AddressCountryCache.AddressCountryCallback() {
            @Override
            public void onCountriesLoaded(GetAllCountry.Result result) {
                Set<String> countryCodes = result.getCountryCodes();
                view.showCountries(countryCodes);
                view.refreshViews();
            }

            @Override
            public void onLoadFailed(String message) {
                // Builds an alert with the failure message and an OK button that has no click
                // action.
                new AlertDialogs.AlertDialogBuilder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                        .create();
            }
        });
    }

    private void applyShippingOptions(GetShoppingCartForCheckOut.Result result) {
        if (!result.isSuccessful()) {
            return;
        }
        checkoutData = result.data;
        // The shipping levels, the selected level and the currency all come from the same
        // successful snapshot.
        view.showShippingOptions(result.data.shippingServiceLevelList,
                result.data.selectedShippingServiceLevel,
                checkoutData.currencyCode);
        view.refreshViews();
    }

    private void applyLittleSeriesResult(GetShoppingCartForCheckOut.Result result) {
        if (!result.isSuccessful()) {
            return;
        }
        checkoutData = result.data;
        // hasCredit depends only on the balance, while the shown amount is zero unless the credit
        // is used. Example: credit 15 and used gives "- $15.00"; credit 15 and not used gives "-
        // $0.00" with hasCredit still true.
        boolean hasCredit = checkoutData.littleSeriesCredit > 0;
        double amount = 0;
        if (checkoutData.usedLittleSeriesCredit) {
            amount = checkoutData.littleSeriesCredit;
        }
        // DecimalFormat built from a pattern uses the default locale's symbols, and the dollar
        // sign below is fixed whatever the cart currency is.
        String text = new DecimalFormat("0.00").format(amount);
        text = MessageFormat.format("- ${0}", text);
        view.showCreditInfo(hasCredit, checkoutData.usedLittleSeriesCredit, text);
    }

    /**
     * Called first wherever it appears, because it stores result.data before the hasPositiveTotal
     * checks. The place order button shows only when there is nothing left to pay, the card
     * button only when there is. The PayPal button needs both a positive total and PayPal support.
     */
    private void applyBillingState(GetShoppingCartForCheckOut.Result result) {
        if (!result.isSuccessful()) {
            return;
        }
        checkoutData = result.data;
        view.showBillingInfo(result);
        view.setPlaceOrderVisible(!hasPositiveTotal());
        view.setCardPaymentVisible(hasPositiveTotal());
        view.setPayPalVisible(hasPositiveTotal() && supportPayPal);
    }

    /**
     * Order matters: applyBillingState sets checkoutData before the other steps read it. On
     * failure only the message is shown, and the previous snapshot stays in place.
     */
    void applyCheckoutResult(GetShoppingCartForCheckOut.Result result) {
        if (result.isSuccessful()) {
            applyBillingState(result);
            applyCheckoutData(result);
            applyShippingOptions(result);
            applyLittleSeriesResult(result);
            view.showMembershipDiscount(result);
            view.showCheckoutGroup();
        } else {
            // A failure only shows the server message; checkoutData and the buttons keep their
            // previous state.
            view.showCheckoutError(result.getMessage());
        }
    }

    /**
     * Changes the shipping method.
     *
     * @param shippingMethod The shipping method to select.
     */
    void changeShippingMethod(String shippingMethod) {
        // Only the billing state is refreshed after a shipping method change.
        view.showLoading(paymentHelper.isInProgress());
        // A failure only hides progress and shows no message.
        DisposableObserver<GetShoppingCartForCheckOut.Result> observer =
                new DisposableObserver<GetShoppingCartForCheckOut.Result>() {
                    @Override
                    public void onNext(GetShoppingCartForCheckOut.Result result) {
                        handleResult(result);
                    }

                    public void handleResult(GetShoppingCartForCheckOut.Result result) {
                        applyBillingState(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        view.hideProgress();
                    }
                };
        // subscribeWith returns the observer it was given, so disposables tracks the outer
        // TokenRedirectObserver.
        disposables.add(new ChangeShippingMethod(shippingMethod).async().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new TokenRedirectObserver<GetShoppingCartForCheckOut.Result>(observer)));
    }

    /**
     * Applies a credit code entered by the user.
     *
     * @param creditCode The credit code entered by the user.
     */
    void applyCredit(final String creditCode) {
        // Loading starts before the request, and CreditObserver hides it on error or completion.
        view.showLoading(paymentHelper.isInProgress());
        TokenRedirectObserver<GetShoppingCartForCheckOut.Result> creditCodeObserver =
                new TokenRedirectObserver<>(new CreditObserver());
        disposables.add(creditCodeObserver);
        new ApplyCredit(creditCode).async().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(creditCodeObserver);
    }

    /**
     * Handles credit code responses. It refreshes billing state, shows the credit section
     * expanded, updates the membership discount and refreshes the Little Series line.
     */
    class CreditObserver extends DisposableObserver<GetShoppingCartForCheckOut.Result> {
        @Override
        public void onNext(GetShoppingCartForCheckOut.Result result) {
            onCreditResult(result);
        }

        public void onCreditResult(GetShoppingCartForCheckOut.Result result) {
            // The view calls below receive the result even when it failed. Only applyBillingState
            // and applyLittleSeriesResult skip failed results.
            applyBillingState(result);
            view.showCreditSection(result, true);
            view.showMembershipDiscountWithZero(result);
            applyLittleSeriesResult(result);
        }

        @Override
        public void onError(Throwable e) {
            view.hideProgress();
            // The error message goes to the credit field, and the logged text gets a prefix.
            view.showCreditError(e.getMessage());
            ErrorLogger.logError("ApplyCredit result: " + (e == null ? "Unknown error." :
                    e.getMessage()));
        }

        @Override
        public void onComplete() {
            view.hideProgress();
        }
    }

    /**
     * Applies a coupon code to the shopping cart.
     *
     * @param code The coupon code.
     */
    void applyCouponCode(final String code) {
        TokenRedirectObserver<GetShoppingCartForCheckOut.Result> couponObserver =
                new TokenRedirectObserver<>(new CouponCodeObserver());
        disposables.add(couponObserver);
        new ApplyCouponCode(code).async().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(couponObserver);
    }

    /**
     * Confirms a coupon code before it is applied to the shopping cart.
     *
     * @param code The coupon code.
     */
    void confirmCouponCode(final String code) {
        // First step of the coupon flow. Its result decides between a confirm dialog, the studio
        // sample picker and applying the code directly.
        view.showLoading(paymentHelper.isInProgress());
        TokenRedirectObserver<ApplyCouponCodeConfirm.Result> confirmObserver =
                new TokenRedirectObserver<>(new CouponConfirmObserver(code));
        disposables.add(confirmObserver);
        new ApplyCouponCodeConfirm(code).async().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(confirmObserver);
    }

    class CouponConfirmObserver extends DisposableObserver<ApplyCouponCodeConfirm.Result> {
        /**
         * Keeps the entered code so whichever follow-up step runs uses the same code.
         */
        private String couponCode;

        public CouponConfirmObserver(String code) {
            couponCode = code;
        }

        @Override
        public void onNext(ApplyCouponCodeConfirm.Result result) {
            onConfirmResult(result);
        }

        public void onConfirmResult(ApplyCouponCodeConfirm.Result result) {
            // The user is asked to confirm the coupon only when data equals "true", ignoring case. A
            // null result or null data falls through to the other branches.
            boolean needsConfirm = result != null && result.data != null && result.data.equalsIgnoreCase("true");
            if (needsConfirm) {
                view.hideProgress();
                view.showCouponConfirmDialog(result.getMessage(), couponCode);
            } else if (isStudioSampleCode(couponCode)) {
                loadStudioSampleItems();
            } else {
                applyCouponCode(couponCode);
            }
        }

        @Override
        public void onError(Throwable e) {
            view.hideProgress();
            view.showCouponError(e.getMessage());
            ErrorLogger.logError("ApplyCouponCode result: " + (e == null ? "Unknown error." :
                    e.getMessage()));
        }

        /**
         * Left empty so progress stays up for the follow-up request in the non-confirm branches;
         * the confirm branch hides progress itself.
         */
        @Override
        public void onComplete() {
        }
    }

    /**
     * Handles the cart after ApplyCouponCode and shows the coupon result with the discount.
     */
    class CouponCodeObserver extends DisposableObserver<GetShoppingCartForCheckOut.Result> {
        @Override
        public void onNext(GetShoppingCartForCheckOut.Result result) {
            onCouponResult(result);
        }

        public void onCouponResult(GetShoppingCartForCheckOut.Result result) {
            applyBillingState(result);
            view.showMembershipDiscount(result);
            // Passes true for couponApplied after the billing state and membership discount are
            // refreshed.
            view.showCouponResult(result, true);
            applyLittleSeriesResult(result);
        }

        @Override
        public void onError(Throwable e) {
            view.hideProgress();
            // The error message goes to the coupon field and is logged without a prefix.
            view.showCouponError(e.getMessage());
            ErrorLogger.logError(e.getMessage());
        }

        @Override
        public void onComplete() {
            view.hideProgress();
        }
    }

    /**
     * Uses the same view steps as CouponCodeObserver, because a studio sample is reached through
     * the coupon code. Errors are only logged, with no message shown.
     */
    class StudioSampleObserver extends DisposableObserver<GetShoppingCartForCheckOut.Result> {
        @Override
        public void onNext(GetShoppingCartForCheckOut.Result result) {
            onStudioSampleResult(result);
        }

        public void onStudioSampleResult(GetShoppingCartForCheckOut.Result result) {
            applyBillingState(result);
            view.showMembershipDiscount(result);
            view.showCouponResult(result, true);
            applyLittleSeriesResult(result);
        }

        @Override
        public void onError(Throwable e) {
            view.hideProgress();
            ErrorLogger.logError(e.getMessage());
        }

        @Override
        public void onComplete() {
            view.hideProgress();
        }
    }

    /**
     * Handles the GetStudioSampleItems response and turns its cart items into selectable studio
     * sample items for the view.
     */
    class CartItemsObserver extends DisposableObserver<GetShoppingCart.Result> {
        @Override
        public void onNext(GetShoppingCart.Result result) {
            onCartItemsResult(result);
        }

        public void onCartItemsResult(GetShoppingCart.Result result) {
            // Progress is hidden first, so it disappears even when the list turns out empty.
            view.hideProgress();
            ArrayList<CartItem> cartItems = CartItem.newCartItems(result.data.cartItemsGroupPackage);
            // With no cart items the view is not called at all.
            if (cartItems.size() == 0) {
                return;
            }
            ArrayList<StudioSampleCartItem> studioSampleItems = new ArrayList<StudioSampleCartItem>();
            // Pre-checking applies only after applyStudioSample has stored ids; on a first load no
            // item is marked here.
            boolean itemsChecked = studioSampleIds != null && studioSampleIds.length > 0;
            for (CartItem item : cartItems) {
                StudioSampleCartItem sampleItem = new StudioSampleCartItem(item);
                if (itemsChecked) {
                    for (String id : studioSampleIds) {
                        // An item id can hold several product ids joined by commas, and the item
                        // is checked when any of them equals any stored id. Example: item id
                        // "11,12" with stored ids {"12","30"} gets checked.
                        String[] productIds = sampleItem.item.id.split(",");
                        for (String productId : productIds) {
                            if (productId.equals(id)) {
                                sampleItem.checked = true;
                                break;
                            }
                        }
                    }
                }
                studioSampleItems.add(sampleItem);
            }
            view.showStudioSampleItems(studioSampleItems);
        }

        @Override
        public void onError(Throwable e) {
            ErrorLogger.logError(e.getMessage());
            view.hideProgress();
            // The failure is shown as a coupon error, because the picker is reached from the
            // coupon code.
            view.showCouponError(e.getMessage());
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Handles the Little Series toggle. It refreshes billing state, the membership discount and
     * the credit line, but not the coupon or credit sections.
     */
    class LittleSeriesCreditObserver extends DisposableObserver<GetShoppingCartForCheckOut.Result> {
        @Override
        public void onNext(GetShoppingCartForCheckOut.Result result) {
            onLittleSeriesResult(result);
        }

        public void onLittleSeriesResult(GetShoppingCartForCheckOut.Result result) {
            applyBillingState(result);
            view.showMembershipDiscount(result);
            applyLittleSeriesResult(result);
        }

        @Override
        public void onError(Throwable e) {
            view.hideProgress();
            ErrorLogger.logError(e.getMessage());
        }

        @Override
        public void onComplete() {
            view.hideProgress();
        }
    }

    boolean isStudioSampleCode(String code) {
        // The comparison ignores letter case; a null code throws NullPointerException.
        return code.equalsIgnoreCase("studiosample");
    }

    /**
     * Loads the cart items that can be picked as studio samples.
     */
    void loadStudioSampleItems() {
        // Shows no loading of its own; CartItemsObserver hides progress when the items arrive or
        // the request fails.
        TokenRedirectObserver<GetShoppingCart.Result> itemsObserver =
                new TokenRedirectObserver<>(new CartItemsObserver());
        disposables.add(itemsObserver);
        new GetStudioSampleItems().async().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(itemsObserver);
    }

    /**
     * Applies studio samples to the shopping cart.
     *
     * @param studioSampleIds The studio sample ids.
     */
    void applyStudioSample(String[] studioSampleIds) {
        // Only the first element is split and stored, while the whole array is sent. Example:
        // {"11,12"} stores ["11","12"]. An empty array throws ArrayIndexOutOfBoundsException.
        this.studioSampleIds = studioSampleIds[0].split(",");
        view.showLoading(paymentHelper.isInProgress());
        TokenRedirectObserver<GetShoppingCartForCheckOut.Result> sampleObserver =
                new TokenRedirectObserver<>(new StudioSampleObserver());
        disposables.add(sampleObserver);
        new ApplyStudioSample(studioSampleIds).async().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sampleObserver);
    }

    /**
     * Toggles Little Series credit on the shopping cart.
     *
     * @param payWithCredit True if the user wishes to pay with Little Series credit.
     */
    public void toggleLittleSeriesCredit(boolean payWithCredit) {
        // Loading starts before the request; LittleSeriesCreditObserver hides it on error or
        // completion.
        view.showLoading(paymentHelper.isInProgress());
        TokenRedirectObserver<GetShoppingCartForCheckOut.Result> observer =
                new TokenRedirectObserver<>(new LittleSeriesCreditObserver());
        disposables.add(observer);
        new ApplyLittleSeriesCredit(payWithCredit).async().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Loads available user credit.
     */
    void loadAvailableCredit() {
        // Store credit is hidden first, so no earlier value shows while the request runs.
        view.hideStoreCredit();
        disposables.add(new GetAvailableCredit().async().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new TokenRedirectObserver(new LoggingObserver<GetAvailableCredit.Result>() {
                    @Override
                    public void onNext(GetAvailableCredit.Result result) {
                        handleResult(result);
                    }

                    public void handleResult(GetAvailableCredit.Result result) {
                        // The store credit section shows only for a positive normal credit
                        // balance.
                        if (result.data.normalCredits > 0) {
                            view.showAvailableCredit(result);
                        } else {
                            view.hideStoreCredit();
                        }

                        // The Little Series label is always updated, showing "0.00" when there is
                        // none, with the same locale-dependent formatting as above.
                        String creditsLabel = StringResources.getFormattedString(R.string.little_series_credits_available,
                                new DecimalFormat("0.00").format(result.data.littleSeriesCredits));
                        view.showAvailableCreditText(creditsLabel);
                    }

                    @Override
                    public void onError(Throwable error) {
                        ErrorLogger.logError("IGetAvailableCredit error:" +
                                (error == null ? "" : error.getMessage()));
                        // On error, store credit stays hidden and the label keeps its previous
                        // text.
                        view.hideStoreCredit();
                    }
                })));
    }

    /**
     * Changes the shipping address.
     *
     * @param address The new shipping address.
     */
    void changeShippingAddress(UserAddress.Address address) {
        // Uses the shared LoadingDialogs rather than view.showLoading, so progress here ignores
        // the payment-in-progress flag.
        LoadingDialogs.showLoading();
        TokenRedirectObserver<GetShoppingCartForCheckOut.Result> observer = new TokenRedirectObserver<>(new DisposableObserver<GetShoppingCartForCheckOut.Result>() {
            @Override
            public void onNext(GetShoppingCartForCheckOut.Result result) {
                handleResult(result);
            }

            public void handleResult(GetShoppingCartForCheckOut.Result result) {
                // Shipping options first, then billing state and address cart, all from the same
                // result.
                applyShippingOptions(result);
                applyBillingState(result);
                applyAddressCartResult(result);
                view.refreshViews();
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialogs.dismissLoading();
            }

            @Override
            public void onComplete() {
                LoadingDialogs.dismissLoading();
            }
        });
        // Only the address id is sent; the server returns the recalculated cart.
        disposables.add(new ChangeShippingAddress(address.id).async().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new TokenRedirectObserver(observer)));
    }

    /**
     * Opens the address screen so the user can enter a new address.
     */
    void openAddNewAddress() {
        AddressData addressData = new AddressData();
        // The country defaults to the current shipping address's country, otherwise to the app
        // locale's country.
        if (checkoutData != null && checkoutData.shippingAddress != null) {
            addressData.country = checkoutData.shippingAddress.country;
        } else {
            addressData.country = LocaleHelper.getAppLocale(view.getContext()).getCountry();
        }
        Intent intent = AppRouter.getInstance().getNavigator().newAddressIntent(view.getContext(),
                R.string.add_new_address, true, addressData, true);
        // Starts through AppContext's activity rather than the view, with the same request code as
        // openChangeAddress.
        AppContext.getActivity().startActivityForResult(intent, 273);
    }

    /**
     * Opens the address screen so the user can change the shipping address.
     */
    void openChangeAddress() {
        AddressData addressData = new AddressData();
        // Needs a loaded checkoutData, because the snapshot and its shipping address are read
        // without a null check.
        addressData.fromUserAddress(checkoutData.shippingAddress);
        Intent intent = AppRouter.getInstance().getNavigator().newAddressIntent(view.getContext(),
                R.string.change_address, true, addressData, false);
        AppContext.getActivity().startActivityForResult(intent, 273);
    }
}
