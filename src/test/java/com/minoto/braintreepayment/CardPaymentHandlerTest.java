/*
 * Drives CardPaymentHandler.chargeCard against a PaymentTestBackend on a loopback port, then pumps
 * the main looper with await until the RecordingCallback holds a result. Each test gets a fresh
 * backend and a Robolectric activity in setUp, and tearDown stops the backend, so recorded
 * requests never carry over from one test to the next.
 */
package com.minoto.braintreepayment;

import static com.minoto.braintreepayment.PaymentTestBackend.BRAINTREE_CHARGE_PATH;
import static com.minoto.braintreepayment.PaymentTestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.braintreepayments.api.CardClient;
import com.minoto.braintreepayment.PaymentTestBackend.RecordingCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A typed card paid through Braintree: a declined card ends in an error and no charge, an approved
 * one is charged with its nonce and gives the order's projects.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentHandlerTest {

    private PaymentTestBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = new PaymentTestBackend();
        // A plain Activity that setup() takes through its lifecycle to resumed. It is passed to
        // chargeCard as the host.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void declinedCardReportsAnErrorAndIsNotCharged() throws Exception {
        RecordingCallback callback = new RecordingCallback();

        // No approveNextForTest call comes before this, so the card is expected to be declined and
        // nothing may reach the charge path.
        new CardPaymentHandler().chargeCard(activity, 20.0, "4111111111111111", 12, 2030, "123", true, callback);

        assertTrue(await(callback::answered));
        assertNull(callback.projects);
        // The error message doubles as the assertion's failure text, so an unexpected error shows
        // what it said.
        assertTrue(callback.error.getMessage(), callback.error.getMessage().contains("declined"));
        assertTrue(backend.requests(BRAINTREE_CHARGE_PATH).isEmpty());
    }

    @Test
    public void approvedCardIsChargedWithItsNonceAndGivesTheOrder() throws Exception {
        // This must come before chargeCard. It marks the next card as approved with this nonce,
        // which the charge request must then carry.
        CardClient.approveNextForTest("nonce-card");
        RecordingCallback callback = new RecordingCallback();

        new CardPaymentHandler().chargeCard(activity, 20.0, "4111111111111111", 12, 2030, "123", true, callback);

        assertTrue(await(callback::answered));
        assertNull(callback.error);
        assertEquals("O-1", callback.projects.orderId);
        JSONObject input = backend.requests(BRAINTREE_CHARGE_PATH).get(0).getJSONObject("input");
        assertEquals("nonce-card", input.getString("nonce"));
        assertTrue(input.getBoolean("saveCard"));
        assertEquals("20.0", input.getString("amount"));
        // The security code "123" was passed to chargeCard, yet the charge input must not include
        // it. saveCard and amount come from the true flag and the 20.0 amount.
        assertFalse(input.has("cardCode"));
    }
}
