/*
 * Handles card payments through Braintree. A raw card is tokenized into a nonce with the Braintree
 * SDK, using a client token from BraintreeClient, and the nonce is then sent either as a charge
 * or, when adding a card, as a subscription. chargeAmount and subscribe take an iosToken instead
 * of card details, skip tokenization and call the backend directly. Every entry point calls onPaid
 * on the callback before any network work starts, and results come back through the same callback
 * with this handler's credit-card metadata.
 */
package com.minoto.braintreepayment;

import android.app.Activity;

import com.minoto.braintreepayment.network.GetPayPalCharge;
import com.minoto.paymentbase.PaymentCallback;
import com.minoto.paymentbase.PaymentGateway;
import com.minoto.paymentbase.PaymentMetaData;
import com.minoto.paymentbase.PaymentMethod;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.CardClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CardPaymentHandler {

    private static final String TAG = CardPaymentHandler.class.getSimpleName();
    /**
     * Shared with the BraintreeClient and every callback, so results are tagged as credit card via
     * Braintree.
     */
    private PaymentMetaData paymentMetaData = new PaymentMetaData(PaymentMethod.CREDIT_CARD, PaymentGateway.BRAINTREE);
    private BraintreeClient client;

    public CardPaymentHandler() {
        // Building the client starts a token prefetch, so a later tokenization may find the token
        // already cached.
        client = new BraintreeClient(paymentMetaData);
    }

    public void chargeAmount(Activity activity, double amount, String iosToken, PaymentCallback paymentCallback) {
        paymentCallback.onPaid(paymentMetaData);
        GetPayPalCharge.ChargeRequest request = new GetPayPalCharge.ChargeRequest();
        request.amount = amount;
        // The iosToken travels as cardCode, which GetPayPalCharge sends only when it is non-empty.
        // No nonce is set, so saveCard is not sent.
        request.cardCode = iosToken;
        client.charge(request, paymentCallback);
    }

    public void chargeCard(Activity activity, double amount, String cardNumber, Integer expMonth,
                           Integer expYear, String cvv, boolean saveCard, PaymentCallback paymentCallback) {
        // Mind the argument order: fetchTokenAndCharge takes the year before the month.
        fetchTokenAndCharge(activity, false, amount, cardNumber, expYear,expMonth, cvv, saveCard, paymentCallback);
    }

    public void subscribe(Activity activity, String iosToken, PaymentCallback paymentCallback) {
        paymentCallback.onPaid(paymentMetaData);
        // An empty nonce goes with the iosToken; the add-card path in onCardNonce does the
        // reverse.
        client.subscribe("", iosToken, paymentCallback);
    }

    public void addCard(Activity activity, String cardNumber, Integer expMonth, Integer expYear, String cvv, PaymentCallback paymentCallback) {
        // Adding a card reuses the tokenize path with addCardOnly set, so the nonce becomes a
        // subscription and not a charge. The amount 0 and saveCard false are not used on that
        // path.
        fetchTokenAndCharge(activity, true, 0, cardNumber, expYear, expMonth, cvv, false, paymentCallback);
    }

    /**
     * Gets the cached or freshly fetched client token, then tokenizes the card with it. A token
     * failure goes straight to callback.onError, and no tokenization happens.
     */
    public void fetchTokenAndCharge(final Activity activity, final boolean addCardOnly, final double amount, final String cardNumber, final Integer expYear,
                                    final Integer expMonth, final String cvv, final boolean saveCard, final PaymentCallback callback) {
        callback.onPaid(paymentMetaData);
        client.fetchClientToken(new BraintreeClient.TokenCallback() {
            @Override
            public void onToken(String accessToken) {
                tokenizeCard(activity, addCardOnly, accessToken, cardNumber, formatExpiry(expYear, expMonth), cvv,
                    saveCard, amount, callback);
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(paymentMetaData, error);
                }
            }
        });
    }

    /**
     * Builds the MM/yyyy expiry text set on the Braintree Card. For example, month 12 sets
     * calendar month 11 on day 1 and formats back as 12/ followed by the four-digit year. Calendar
     * is lenient by default, so month 13 rolls over into January of the next year.
     */
    private String formatExpiry(Integer expYear, Integer expMonth) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based
        calendar.set(expYear, expMonth - 1, 1);
        return formatter.format(calendar.getTime());
    }

    private void tokenizeCard(Activity activity, final boolean addCardOnly, String accessToken, String cardNumber,
                              String exp, String cvv, boolean saveCard, double amount, final PaymentCallback callback) {
        // A new SDK client is built for each tokenization and authorized with the fetched client
        // token. The fully qualified name keeps it apart from this package's BraintreeClient.
        com.braintreepayments.api.BraintreeClient braintreeFragment = new com.braintreepayments.api.BraintreeClient(activity, accessToken);
        CardClient cardClient = new CardClient(braintreeFragment);
        Card card = new Card();
        card.setNumber(cardNumber);
        card.setCvv(cvv);
        card.setExpirationDate(exp);
        // Tokenization is asynchronous; the lambda passes both the nonce and the error on to
        // onCardNonce.
        cardClient.tokenize(card, (nonce, error) -> onCardNonce(callback, addCardOnly, amount, saveCard, nonce, error));
    }

    /**
     * An SDK error is passed to the callback as is. Otherwise the nonce string either starts a
     * subscription (add card) or is charged together with the amount and the saveCard flag.
     */
    private void onCardNonce(final PaymentCallback callback, final boolean addCardOnly, double amount, boolean saveCard, CardNonce nonce, Exception error) {
        if (error != null) {
            callback.onError(paymentMetaData, error);
        } else {
            if (addCardOnly) {
                client.subscribe(nonce.getString(), "", callback);
            } else {
                GetPayPalCharge.ChargeRequest request = new GetPayPalCharge.ChargeRequest();
                request.amount = amount;
                request.nonce = nonce.getString();
                request.saveCard = saveCard;
                client.charge(request, callback);
            }
        }
    }
}
