/*
 * Takes payment for the plan, either by charging a card picked from the saved list or by adding a
 * card typed into the input widget. Each resume shows a loading dialog and reloads saved cards;
 * onCardsLoaded or onCardsError then dismisses it and picks which input is visible. submitOrder
 * checks the network and card data, then sends a PaymentCallback to the CardPaymentHandler;
 * success logs events and opens PpOrderSucceedActivity. When that returns, this activity reports
 * result 1000 and finishes, which lets the screens that started it close as well.
 */
package com.minoto.photobooks.pp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.braintreepayment.CardPaymentHandler;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.StringResources;
import com.minoto.creditcardwidget.model.CardBrandPatterns;
import com.minoto.creditcardwidget.network.GetCards;
import com.minoto.creditcardwidget.view.CardInputWidget;
import com.minoto.creditcardwidget.view.CreditCardsLayout;
import com.minoto.network.exception.BaseServiceApiException;
import com.minoto.network.exception.TokenInvalidException;
import com.minoto.network.util.NetworkUtils;
import com.minoto.paymentbase.OrderProjects;
import com.minoto.paymentbase.PaymentCallback;
import com.minoto.paymentbase.PaymentMetaData;
import com.minoto.photobooks.R;
import com.minoto.photobooks.order.checkout.PaymentAnalytics;
import com.minoto.photobooks.ui.ASSignInActivity;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class PpPlaceOrderActivity
    extends ToolbarActivity
    implements CreditCardsLayout.CardsCallback {

  /**
   * Only one of cardInputWidget and cardsLayout is visible at a time; submitOrder reads the widget
   * only while it is shown.
   */
  CardInputWidget cardInputWidget;
  private TextView amountTextView;

  CreditCardsLayout cardsLayout;
  private ZnoTextView switchCreditUsage;
  /**
   * True while the saved-card list is visible and the chosen card will be charged; false while the
   * typed card is used.
   */
  private boolean useNewCard;

  /**
   * Set by onCardSelected from the list; stays null until the user picks a card.
   */
  private GetCards.Card selectedCard;
  private CardPaymentHandler braintreePayment;
  private final CompositeDisposable disposables = new CompositeDisposable();

  public static Intent createIntent(Context context) {
    return new Intent(context, PpPlaceOrderActivity.class);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pp_place_order);
    setTitle(R.string.pay_and_place_order);

    braintreePayment = new CardPaymentHandler();

    initViews();
  }

  @Override protected void onResume() {
    super.onResume();

    // The dialog opened here is dismissed by onCardsLoaded or onCardsError once the card load
    // below ends.
    resetLoading();

    // Cards reload on every resume; the subscription is kept so onDestroy can clear it.
    addDisposable(cardsLayout.loadBraintreeCards());
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    disposeAll();
  }

  public void resetLoading() {
    LoadingDialogs.showLoading();
  }

  private void initViews() {
    amountTextView = (TextView) findViewById(R.id.amountTextView);
    // The plan price is fixed at 20.0, the same value logged as the Subscribe event in
    // onPaidWithProjects.
    String priceTextStr = new PriceFormatter().formatPrice(20.0);
    amountTextView.setText(priceTextStr);
    findViewById(R.id.subscribeNowButton).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        submitOrder();
      }
    });

    switchCreditUsage = (ZnoTextView) findViewById(R.id.tv_switchCreditUsage);
    switchCreditUsage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Flips the mode, and the show methods below then set the flag again to the same value.
        useNewCard = !useNewCard;

        if (useNewCard) {
          showNewCardInput();
        } else {
          showSavedCardInput();
        }
      }
    });

    cardInputWidget = (CardInputWidget) findViewById(R.id.card_input_widget);
    cardsLayout = (CreditCardsLayout) findViewById(R.id.creditCardRecordLayout);
    cardsLayout.setCardsCallback(this);
  }

  public void submitOrder() {
    // Without a connection nothing is sent and only the offline message appears.
    if (!NetworkUtils.isConnected(this)) {
      showError(StringResources.getString(R.string.offline_error_message));
      return;
    }

    CardBrandPatterns cardInfoOrNull = null;
    // The widget is gone in saved-card mode, so the card info stays null there; when the widget is
    // visible, null means the entry is invalid and the order stops.
    if (cardInputWidget.isShown()) {
      cardInfoOrNull = cardInputWidget.getCardInfo();
      if (cardInfoOrNull == null) {
        showError(StringResources.getString(R.string.invalid_card_infomation));
        return;
      }
    }

    PaymentCallback paymentCallback = new PaymentCallback() {
      @Override public void onPaid(PaymentMetaData metaDataOrNull) {
        // The dialog shown here is dismissed by onPaidWithProjects or onError.
        showLoading();
        PaymentAnalytics.trackSubscribeClick(cardsLayout.getPaymentGateway(), "PLANNER_PLAN", useNewCard);
      }

      @Override public void onPaidWithProjects(PaymentMetaData metaDataOrNull,
          OrderProjects orderProjects) {
        hideLoading();
        PaymentAnalytics.trackSubscribeResponse(cardsLayout.getPaymentGateway(), true, "", "");

        // Currency and value are fixed, matching the 20.0 price shown in initViews.
        String currency = "USD";
        double priceWithCurrency = 20.0d;

        Bundle eventParams = new Bundle();
        eventParams.putString("currency", currency);
        eventParams.putDouble("value", priceWithCurrency);
        AppEventsLogger logger = AppEventsLogger.newLogger(PpPlaceOrderActivity.this);
        logger.logEvent("Subscribe", eventParams);

        Analytics.logEvent("ClickPPEntrance", "PaySuccess");
        openOrderSucceed();
      }

      @Override public void onError(PaymentMetaData metaDataOrNull, Throwable e) {
        hideLoading();

        // Stays empty unless the error carries a service code; concatenation turns that code into
        // text.
        String code = "";
        if (e instanceof BaseServiceApiException) {
          code += ((BaseServiceApiException) e).getCode();
        }

        PaymentAnalytics.trackSubscribeResponse(cardsLayout.getPaymentGateway(),
                                                false, code, e.getMessage());

        // An invalid token sends the user to sign in instead of showing an error dialog.
        if (e instanceof TokenInvalidException) {
          openSignIn();
        } else {
          // A null or empty message falls back to "Unknown error." for both the dialog and the
          // log.
          String message = TextUtils.isEmpty(e.getMessage()) ? "Unknown error." : e.getMessage();
          showError(message);
          ErrorLogger.logError("IBillingSubscription result: " + message);
        }
      }
    };

    // Saved-card mode charges selectedCard by its code and does nothing if none is picked;
    // typed-card mode sends the entered details through addCard and does nothing if the widget was
    // not shown.
    if (useNewCard) {
      if (cardInfoOrNull == null && selectedCard != null) {
        braintreePayment.subscribe(this, selectedCard.code, paymentCallback);
      }
    } else {
      if (cardInfoOrNull != null) {
        braintreePayment
            .addCard(this, cardInfoOrNull.getNumber(), cardInfoOrNull.getExpMonth(),
                     cardInfoOrNull.getExpYear(), cardInfoOrNull.getCvv(), paymentCallback);
      }
    }
  }

  public void openSignIn() {
    Intent loginIntent = AppRouter.getComponent().getLoginRouter().createLoginIntent(this, true);
    startActivity(loginIntent);
  }

  public void showLoading() {
    LoadingDialogs.showLoading(null, R.string.payment_loading_msg);
  }

  public void hideLoading() {
    LoadingDialogs.dismissLoading();
  }

  public void showError(String message) {
    new AlertDialogs.AlertDialogBuilder(this)
        .setMessage(message)
        .setPositiveButton(R.string.ok, (View.OnClickListener) null)
        .create();
  }

  public void openOrderSucceed() {
    Intent intent = PpOrderSucceedActivity.createIntent(PpPlaceOrderActivity.this);
    startActivityForResult(intent, 1000);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any return from the success screen counts, and result 1000 tells PpCartSubscribeActivity or
    // PpIntroduceActivity to finish too.
    if (requestCode == 1000) {
      setResult(1000);
      this.finish();
    }
  }

  /**
   * Sets useNewCard itself so the flag and the visible input always agree, whichever caller
   * switches the mode.
   */
  public void showNewCardInput() {
    useNewCard = true;
    switchCreditUsage.setVisibility(View.VISIBLE);
    switchCreditUsage.setText(R.string.use_new_credit_card);

    cardsLayout.setVisibility(View.VISIBLE);
    cardInputWidget.setVisibility(View.GONE);
  }

  public void showSavedCardInput() {
    useNewCard = false;
    switchCreditUsage.setVisibility(View.VISIBLE);
    switchCreditUsage.setText(R.string.use_remembered_credit_card);

    cardsLayout.setVisibility(View.GONE);
    cardInputWidget.setVisibility(View.VISIBLE);
  }

  /**
   * After a successful load the saved-card list is shown first.
   */
  @Override public void onCardsLoaded() {
    hideLoading();

    PaymentAnalytics.trackSubscribeView(cardsLayout.getPaymentGateway(), "PLANNER_PLAN");

    showNewCardInput();
  }

  /**
   * On failure only the typed-card input stays, and the switch is hidden so the user cannot return
   * to the unloaded list; an invalid token also opens sign-in.
   */
  @Override public void onCardsError(Throwable e) {
    hideLoading();

    PaymentAnalytics.trackSubscribeView(cardsLayout.getPaymentGateway(), "PLANNER_PLAN");

    showSavedCardInput();
    switchCreditUsage.setVisibility(View.GONE);

    if (e instanceof TokenInvalidException) {
      Intent intent = ASSignInActivity.createIntent(this, true);
      startActivity(intent);
    }
  }

  @Override public void onCardSelected(GetCards.Card card) {
    selectedCard = card;
  }

  public void disposeAll() {
    // clear disposes every added subscription but leaves the container usable for later adds.
    disposables.clear();
  }

  public void addDisposable(Disposable disposable) {
    disposables.add(disposable);
  }

}
