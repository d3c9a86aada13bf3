/*
 * Runs a PayPal checkout through Braintree inside an activity with no UI of its own, then asks the
 * backend to charge the resulting nonce. createIntent stores the caller's PaymentCallback in a
 * static field and packs the authorization, amount, currency and metadata into extras. onCreate
 * reads them, builds the clients and starts tokenization, which leaves the app for the PayPal
 * flow. A later resume hands the returned nonce to handleNonce, which sends a GetPayPalCharge
 * request or reports the error, and then finishes.
 */
package com.minoto.braintreepayment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.minoto.braintreepayment.network.GetPayPalCharge;
import com.minoto.common.logging.AppLog;
import com.minoto.paymentbase.OrderProjects;
import com.minoto.paymentbase.PaymentCallback;
import com.minoto.paymentbase.PaymentMetaData;
import com.braintreepayments.api.PayPalAccountNonce;
import com.braintreepayments.api.PayPalCheckoutRequest;
import com.braintreepayments.api.PayPalClient;
import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.BrowserSwitchResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class BraintreeTransparentActivity extends AppCompatActivity {

  private static final String TAG = BraintreeTransparentActivity.class.getSimpleName();

  private static final String INTENT_EXTRA_AUTHORIZATION = "INTENT_EXTRA_AUTHORIZATION";
  private static final String INTENT_EXTRA_AMOUNT = "INTENT_EXTRA_AMOUNT";
  private static final String INTENT_EXTRA_CURRENCY_CODE = "INTENT_EXTRA_CURRENCY_CODE";
  private static final String INTENT_EXTRA_PAYMENT_ANALYTICS = "INTENT_EXTRA_PAYMENT_ANALYTICS";

  /**
   * Static, so it outlives the activity instance and still reaches the caller after finish(); each
   * createIntent call replaces it, even for an instance already running.
   */
  private static PaymentCallback resultCallback;

  public static final Intent createIntent(Context context, String authorization, double amount,
      String currencyCode, PaymentMetaData analytics, PaymentCallback resultListener) {

    // A null listener becomes PaymentCallback.EMPTY_LISTENER, so the later onError and
    // onPaidWithProjects calls need no null check.
    resultCallback = (resultListener == null) ? PaymentCallback.EMPTY_LISTENER : resultListener;
    Intent intent =  new Intent(context, BraintreeTransparentActivity.class);

    intent.putExtra(INTENT_EXTRA_AUTHORIZATION, authorization);
    intent.putExtra(INTENT_EXTRA_AMOUNT, amount);
    intent.putExtra(INTENT_EXTRA_CURRENCY_CODE, currencyCode);
    intent.putExtra(INTENT_EXTRA_PAYMENT_ANALYTICS, analytics);

    return intent;
  }

  private BraintreeClient braintreeClient;
  private PayPalClient payPalClient;

  private double amount;
  private String currencyCode;
  private PaymentMetaData metaData;

  /**
   * Cleared at the end of every onResume, so only the resume that follows onCreate sees it set.
   */
  private boolean firstResume = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String clientToken = getIntent().getStringExtra(INTENT_EXTRA_AUTHORIZATION);
    // A missing amount extra reads as 0.0, and that value is used for both the checkout and the
    // charge.
    amount = getIntent().getDoubleExtra(INTENT_EXTRA_AMOUNT, 0.0);
    currencyCode = getIntent().getStringExtra(INTENT_EXTRA_CURRENCY_CODE);
    metaData = (PaymentMetaData) getIntent().getSerializableExtra(INTENT_EXTRA_PAYMENT_ANALYTICS);

    braintreeClient = new BraintreeClient(this, clientToken);
    payPalClient = new PayPalClient(braintreeClient);

    startCheckout();

  }

  @Override
  protected void onResume() {
    super.onResume();

    BrowserSwitchResult payPalPaymentAuthRequest = braintreeClient.deliverBrowserSwitchResult(this);

    // the first resume happens before the PayPal checkout was started
    if (payPalPaymentAuthRequest != null) {
      if (!firstResume) {
        payPalClient.onBrowserSwitchResult(payPalPaymentAuthRequest, (payPalAccountNonce, error) -> handleNonce(payPalAccountNonce, error));
      }
    }

    firstResume = false;
  }

  private void handleNonce(PayPalAccountNonce payPalAccountNonce, Exception error) {
    if (payPalAccountNonce != null) {
      // The charge request is only subscribed here, so finish() below runs before the backend
      // answers; the answer arrives through the static callback.
      requestCharge(payPalAccountNonce.getString(), amount);
    } else {
      resultCallback.onError(metaData, error);
    }
    finish();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Replaces the launch intent, so getIntent() in the following onResume returns the intent that
    // brought the activity back.
    setIntent(intent);

  }

  // get payment method
  private void startCheckout() {

    // The amount becomes text by string concatenation, so 12.5 gives "12.5" and 10 gives "10.0".
    PayPalCheckoutRequest request = new PayPalCheckoutRequest(amount + "");
    request.setCurrencyCode(currencyCode);

    // "authorize" holds the funds instead of charging them immediately
    request.setIntent("authorize");
    // This callback only reports whether the launch failed; a successful launch returns its result
    // later through onResume.
    payPalClient.tokenizePayPalAccount(this, request, e -> handleError(e));
  }

  private void handleError(Exception e) {
    // A null exception means the checkout launched, so the activity stays open; only a real error
    // is reported and closes it.
    if (e != null) {
      resultCallback.onError(metaData, e);
      finish();
    }
  }


  private void requestCharge(String nonce, double amount) {

    DisposableObserver<GetPayPalCharge.Result> observer = new DisposableObserver<GetPayPalCharge.Result>() {
        @Override
        public void onError(Throwable e) {
          AppLog.log(e.getMessage());
          resultCallback.onError(metaData, e);
        }

        @Override
        public void onNext(GetPayPalCharge.Result result) {
          onResult(result);
        }

        @Override
        public void onComplete() {
        }

        public void onResult(GetPayPalCharge.Result result) {

          // A response without data counts as a failed charge; otherwise the order id and project
          // ids go to the caller.
          if (result.data != null) {
            resultCallback.onPaidWithProjects(metaData, new OrderProjects(result.data.orderId, result.data.projectIds));
          } else {
            resultCallback.onError(metaData, new RuntimeException("charge failed."));
          }
        }

      };

    GetPayPalCharge.ChargeRequest payload = new GetPayPalCharge.ChargeRequest();
    payload.amount = amount;
    payload.nonce = nonce;
    // The request runs on the I/O scheduler, and onNext or onError run on the main thread.
    new GetPayPalCharge(payload).async()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
  }

}
