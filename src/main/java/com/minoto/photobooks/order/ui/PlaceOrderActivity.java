/*
 * Shows the checkout payment screen. It reads the subtotal, billing address and quarterly fee from
 * the launching intent, loads saved cards through CreditCardsLayout, and charges either a chosen
 * saved card's code or a card typed into CardInputWidget. The charge goes through Braintree or
 * Stripe, as chosen by creditCardsLayout.isBraintree(). The cards callbacks decide which form
 * shows first: a successful load shows the saved-card list, and a failure shows the card entry
 * form with the switch hidden. A PaymentResultHandler subclass drives the loading dialogs, and
 * once payment returns projects it starts the upload for the order and closes the screen.
 */
package com.minoto.photobooks.order.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.order.model.AdditionalFeeData;
import com.minoto.appbase.common.order.model.AddressData;
import com.minoto.appbase.common.order.ui.AdditionalFee;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.braintreepayment.CardPaymentHandler;
import com.minoto.common.logging.AppLog;
import com.minoto.common.utils.StringResources;
import com.minoto.creditcardwidget.model.CardDetails;
import com.minoto.creditcardwidget.network.GetCards;
import com.minoto.creditcardwidget.view.CardInputWidget;
import com.minoto.creditcardwidget.view.CreditCardsLayout;
import com.minoto.network.exception.TokenInvalidException;
import com.minoto.network.service.GetAllCountry;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.network.service.UserAddress;
import com.minoto.paymentbase.OrderProjects;
import com.minoto.paymentbase.PaymentMetaData;
import com.minoto.photobooks.R;
import com.minoto.photobooks.order.checkout.AddressCountryCache;
import com.minoto.photobooks.order.checkout.PaymentAnalytics;
import com.minoto.photobooks.order.checkout.PaymentResultHandler;
import com.minoto.photobooks.ui.ASSignInActivity;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.upload.UploadLauncher;
import com.minoto.stripepayment.StripePayment;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ZnoCheckBox;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

/**
 * Gets onCardSelected, onCardsLoaded and onCardsError from CreditCardsLayout once populateViews
 * registers it as the cards callback.
 */
public class PlaceOrderActivity extends BaseActivity implements CreditCardsLayout.CardsCallback {
    private static final String TAG = PlaceOrderActivity.class.getSimpleName();

    CardInputWidget cardInputWidget;
    /**
     * True while the saved-card list is shown, since showNewCardForm sets it; placeOrder then
     * charges selectedCard's code instead of reading cardInputWidget.
     */
    private boolean usingNewCard = false;

    TextView billingNameView;
    TextView billingAddressView;
    CreditCardsLayout creditCardsLayout;
    ZnoCheckBox rememberCheckBox;
    ZnoLinearLayout rememberContainer;

    private StripePayment stripePayer;
    private CardPaymentHandler braintreePayer;

    /**
     * Defaults to true and is flipped by tapping rememberContainer; it is passed to the gateways
     * only when charging a typed card.
     */
    private boolean rememberCard = true;

    /**
     * Holds the card-loading subscriptions started in onResume; onDestroy clears them.
     */
    private CompositeDisposable disposables;
    /**
     * Set by onCardSelected; while it is null a saved-card charge shows the invalid-card dialog
     * instead.
     */
    private GetCards.Card selectedCard;

    /**
     * The keys are literal strings that must match the INTENT_EXTRA constants read in onCreate and
     * the reorder key read in startProjectUpload; the three model objects travel as Serializable
     * extras and are cast back on read.
     */
    public static Intent createIntent(Context context, GetShoppingCartForCheckOut.Money subtotal,
                                      UserAddress.Address billingAddress,
                                      AdditionalFeeData quarterlyFee,
                                      ArrayList<String> reorderProjects) {
        Intent intent = new Intent(context, PlaceOrderActivity.class);
        intent.putExtra("INTENT_EXTRA_SUBTOTAL_MONEY", subtotal);
        intent.putExtra("INTENT_EXTRA_BILLING_ADDRESS", billingAddress);
        intent.putExtra("INTENT_EXTRA_MAKER_PLAN_QUARTERLY_FEE", quarterlyFee);
        intent.putStringArrayListExtra("INTENT_EXTRA_REORDER_PROJECT_LIST", reorderProjects);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_place_order);

        cardInputWidget = findViewById(R.id.card_input_widget);
        billingNameView = findViewById(R.id.tv_billing_address_name);
        billingAddressView = findViewById(R.id.tv_billing_address);
        creditCardsLayout = findViewById(R.id.creditCardRecordLayout);
        rememberCheckBox = findViewById(R.id.cb_checkRemember);
        rememberContainer = findViewById(R.id.ll_rememberCreditContainer);
        switchUsageView = findViewById(R.id.tv_switchCreditUsage);
        orderAmountView = findViewById(R.id.tv_order_amount);
        additionalFee = findViewById(R.id.additional_fee);

        // Each show method also writes usingNewCard itself, so the flag and the visible views stay
        // in step whichever path changes them.
        switchUsageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                usingNewCard = !usingNewCard;
                if (usingNewCard) {
                    showNewCardForm();
                } else {
                    showRememberedCardForm();
                }
            }
        });

        rememberContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The checkbox only mirrors this flag, here and in showRememberedCardForm, so the
                // flag is what placeOrder uses.
                rememberCard = !rememberCard;
                String logMessage = "onClickRememberCredit::isRemberCredit:" + rememberCard;
                AppLog.log(logMessage);
                rememberCheckBox.setChecked(rememberCard);
            }
        });

        findViewById(R.id.btn_place_order).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                placeOrder();
            }
        });

        findViewById(R.id.btn_change_billing_address).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Seeds the selector with the current billing address; request code 1 is what
                // onActivityResult checks for.
                AddressData initAddressData = new AddressData();
                initAddressData.fromUserAddress(billingAddress);
                Intent intent = AppRouter.getComponent().getAddressRouter().openAddressSelector(PlaceOrderActivity.this, R.string.change_billing_address, false, initAddressData, false);
                startActivityForResult(intent, 1);
            }
        });

        ZnoToolbar znoToolbar = findViewById(R.id.toolbar);
        znoToolbar.setTitle(R.string.pay_and_place_order);

        // These extras must be read before populateViews, which dereferences subtotal and
        // billingAddress.
        subtotal = (GetShoppingCartForCheckOut.Money)getIntent().getSerializableExtra(INTENT_EXTRA_SUBTOTAL_MONEY);
        billingAddress = (UserAddress.Address)getIntent().getSerializableExtra(INTENT_EXTRA_BILLING_ADDRESS);
        quarterlyFee = (AdditionalFeeData)getIntent().getSerializableExtra(INTENT_EXTRA_MAKER_PLAN_QUARTERLY_FEE);
        stripePayer = new StripePayment();
        braintreePayer = new CardPaymentHandler();
        // Created here so that onResume, which runs after onCreate, has a container for the
        // card-load disposable.
        disposables = new CompositeDisposable();
        populateViews();
    }

    private static final String INTENT_EXTRA_SUBTOTAL_MONEY = "INTENT_EXTRA_SUBTOTAL_MONEY";
    private static final String INTENT_EXTRA_BILLING_ADDRESS = "INTENT_EXTRA_BILLING_ADDRESS";
    private static final String INTENT_EXTRA_MAKER_PLAN_QUARTERLY_FEE = "INTENT_EXTRA_MAKER_PLAN_QUARTERLY_FEE";

    private GetShoppingCartForCheckOut.Money subtotal;
    private UserAddress.Address billingAddress;
    private AdditionalFeeData quarterlyFee;

    @Override
    protected void onResume() {
        super.onResume();
        // onCardsLoaded or onCardsError dismisses this dialog; each resume starts another card
        // load, so coming back from the address selector or sign-in fetches the cards again.
        showLoading();
        disposables.add(creditCardsLayout.loadCards());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() disposes any card load still in flight.
        disposables.clear();
    }

    private void populateViews() {
        loadBillingAddress();
        // The amount shown here is the same subtotal.amount that placeOrder charges.
        orderAmountView.setText(PriceFormatter.newInstance().formatPrice(this.subtotal.amount));

        additionalFee.bind(quarterlyFee);

        // Registered after the views exist, so the callbacks from the load in onResume find the
        // views they toggle.
        creditCardsLayout.setCardsCallback(this);
    }

    private void loadBillingAddress() {
        String name = billingAddress.getFullName();
        billingNameView.setText(name);
        // The address text fills in only after countries load, because getAddressDesc needs the
        // country result; on failure the previous text stays.
        new AddressCountryCache().loadCountries(new AddressCountryCache.AddressCountryCallback() {
            @Override public void onCountriesLoaded(GetAllCountry.Result countryResult) {
                String address = countryResult.getAddressDesc(billingAddress);
                billingAddressView.setText(address);
            }

            @Override public void onLoadFailed(String message) {

            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a selector closed without data are ignored, and a null parse
        // result also leaves the address untouched.
        if (requestCode == 1 && data != null) {
            AddressData anAddress = AppRouter.getComponent().getAddressRouter().parseAddressResult(data);
            if (anAddress != null) {
                // Hands the existing billingAddress object to toUserAddress and then re-renders
                // from that same field, so the screen shows whatever toUserAddress wrote into it.
                anAddress.toUserAddress(billingAddress);
                loadBillingAddress();
            }
        }
    }

    TextView switchUsageView;

    TextView orderAmountView;

    AdditionalFee additionalFee;

    private void placeOrder() {
        // Recorded before any validation, so a click that ends in the invalid-card dialog is still
        // tracked.
        PaymentAnalytics.trackPlaceOrderClick(subtotal.amount, creditCardsLayout.getPaymentGateway(),
                usingNewCard, rememberCard);

        // onPaid switches to the payment-progress dialog, and only onPaidWithProjects or
        // onError dismisses it. The screen finishes only after projects arrive and the
        // upload has been started.
        PaymentResultHandler handler = new PaymentResultHandler(this, this.subtotal.amount) {
            @Override
            public void onPaid(PaymentMetaData metaData) {
                super.onPaid(metaData);
                showPaymentLoading();
            }

            @Override
            public void onPaidWithProjects(PaymentMetaData metaData, OrderProjects projects) {
                super.onPaidWithProjects(metaData, projects);
                hideLoading();
                startProjectUpload(projects);
                finish();
            }

            @Override
            public void onError(PaymentMetaData metaData, Throwable t) {
                super.onError(metaData, t);
                hideLoading();
            }
        };
        
        // usingNewCard true means the saved-card list is on screen and the charge uses the
        // selected card's code; otherwise the typed card is read from cardInputWidget, and a null
        // from getCard shows the same dialog.
        if (this.usingNewCard) {
            if (this.selectedCard != null) {
                if (this.creditCardsLayout.isBraintree()) {
                    // The gateway is asked for on every click rather than stored on the activity.
                    braintreePayer.chargeAmount(this, this.subtotal.amount, selectedCard.code, handler);
                } else {
                    stripePayer.chargeWithCardCode(this, this.subtotal.amount, selectedCard.code, handler);
                }
            } else {
                String warningStr = StringResources.getString(R.string.invalid_card_infomation);
                showErrorDialog(warningStr);
            }
        } else {
            CardDetails card = cardInputWidget.getCard();
            if (card != null) {
                if (this.creditCardsLayout.isBraintree()) {
                    // Braintree takes the card fields one by one, while the Stripe call below
                    // takes the CardDetails whole; both carry rememberCard.
                    braintreePayer.chargeCard(this,
                            subtotal.amount,
                            card.getNumber(),
                            card.getExpMonth(),
                            card.getExpYear(),
                            card.getCvc(),
                            rememberCard,
                            handler);
                } else {
                    stripePayer.chargeWithCard(this, this.subtotal.amount, card, rememberCard, handler);
                }
            } else {
                String warningStr = StringResources.getString(R.string.invalid_card_infomation);
                showErrorDialog(warningStr);
            }
        }
    }

    /**
     * The message variant of the loading dialog, which onPaid switches to.
     */
    public void showPaymentLoading() {
        LoadingDialogs.showLoading(null, R.string.payment_loading_msg);
    }

    public void showLoading() {
        LoadingDialogs.showLoading();
    }

    public void hideLoading() {
        LoadingDialogs.dismissLoading();
    }

    /**
     * Builds an alert with the message and an OK button whose listener is null.
     */
    public void showErrorDialog(String message) {
        new AlertDialogs.AlertDialogBuilder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    }

    /**
     * The reorder list comes from the launching intent, while the order id and project ids come
     * from the payment result.
     */
    public void startProjectUpload(OrderProjects orderProjects) {
        ArrayList<String> reorderProjects = getIntent().getStringArrayListExtra("INTENT_EXTRA_REORDER_PROJECT_LIST");
        new UploadLauncher(this, orderProjects.orderId, orderProjects.projectIds, reorderProjects).open(false);
    }

    @Override
    public void onCardSelected(GetCards.Card selectedCard) {
        this.selectedCard = selectedCard;
    }

    /**
     * Saved-card mode hides the typed-card input and the remember option, since rememberCard only
     * applies to typed cards.
     */
    public void showNewCardForm() {
        this.usingNewCard = true;
        this.switchUsageView.setVisibility(View.VISIBLE);
        this.switchUsageView.setText(R.string.use_new_credit_card);
        this.creditCardsLayout.setVisibility(View.VISIBLE);
        this.rememberContainer.setVisibility(View.GONE);
        this.cardInputWidget.setVisibility(View.GONE);
    }

    /**
     * Typed-card mode re-syncs the checkbox so it shows the current rememberCard on every switch.
     */
    public void showRememberedCardForm() {
        this.usingNewCard = false;
        this.switchUsageView.setVisibility(View.VISIBLE);
        this.switchUsageView.setText(R.string.use_remembered_credit_card);
        this.creditCardsLayout.setVisibility(View.GONE);
        this.rememberContainer.setVisibility(View.VISIBLE);
        this.cardInputWidget.setVisibility(View.VISIBLE);
        this.rememberCheckBox.setChecked(this.rememberCard);
    }

    @Override
    public void onCardsLoaded() {
        hideLoading();
        PaymentAnalytics.trackPaymentView(subtotal.amount, creditCardsLayout.getPaymentGateway());
        // A successful load starts in saved-card mode.
        showNewCardForm();
    }

    @Override public void onCardsError(Throwable error) {
        hideLoading();
        PaymentAnalytics.trackPaymentView(subtotal.amount, creditCardsLayout.getPaymentGateway());
        // After a failure only the typed-card form is usable; hiding the switch keeps the user
        // from moving to the saved-card list.
        showRememberedCardForm();
        switchUsageView.setVisibility(View.GONE);
        // An invalid token opens sign-in over this screen, and onResume loads the cards again when
        // the user returns.
        if (error instanceof TokenInvalidException) {
            startActivity(ASSignInActivity.createIntent(this, true));
        }
    }
}
