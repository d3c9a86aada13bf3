/*
 * Calls StripePayment.chargeWithCard with a fixed card, then checks the RecordingCallback and the
 * charge requests that PaymentTestBackend records at STRIPE_CHARGE_PATH. Card tokens come from
 * CardTokenRequester. With no approval set up the card is declined, and approveNextForTest sets up
 * an approval that serves one token request. The answer arrives asynchronously, so each test waits
 * on answered before checking.
 */
package com.minoto.stripepayment;

import static com.minoto.braintreepayment.PaymentTestBackend.STRIPE_CHARGE_PATH;
import static com.minoto.braintreepayment.PaymentTestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minoto.braintreepayment.PaymentTestBackend;
import com.minoto.braintreepayment.PaymentTestBackend.RecordingCallback;
import com.minoto.creditcardwidget.CardTokenRequester;
import com.minoto.creditcardwidget.model.CardDetails;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * A typed card paid through the card service: a declined card ends in an error and no charge, an
 * approved one is charged with its token and gives the order's projects.
 */
@RunWith(RobolectricTestRunner.class)
public class StripePaymentTest {

    private PaymentTestBackend backend;
    private final CardDetails card = new CardDetails("4242424242424242", 12, 2030, "123");

    @Before
    public void setUp() throws Exception {
        backend = new PaymentTestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void declinedCardReportsAnErrorAndIsNotCharged() throws Exception {
        RecordingCallback callback = new RecordingCallback();

        new StripePayment().chargeWithCard(RuntimeEnvironment.getApplication(), 12.5, card, true, callback);

        assertTrue(await(callback::answered));
        // paidCount is 1 even though the card was declined, while projects stay null and the error
        // message names the decline.
        assertEquals(1, callback.paidCount);
        assertNull(callback.projects);
        assertTrue(callback.error.getMessage(), callback.error.getMessage().contains("declined"));
        // The decline comes before any charge request, so the backend recorded none.
        assertTrue(backend.requests(STRIPE_CHARGE_PATH).isEmpty());
    }

    @Test
    public void approvedCardIsChargedWithItsTokenAndGivesTheOrder() throws Exception {
        CardTokenRequester.approveNextForTest("tok_approved");
        RecordingCallback callback = new RecordingCallback();

        new StripePayment().chargeWithCard(RuntimeEnvironment.getApplication(), 12.5, card, true, callback);

        assertTrue(await(callback::answered));
        assertNull(callback.error);
        assertEquals("O-1", callback.projects.orderId);
        // Compared as sets, so the order of the project ids is not checked.
        assertEquals(new HashSet<>(Arrays.asList("p-1", "p-2")), new HashSet<>(callback.projects.projectIds));
        JSONObject input = backend.requests(STRIPE_CHARGE_PATH).get(0).getJSONObject("input");
        assertEquals("tok_approved", input.getString("stripeToken"));
        // The amount 12.5 and the save flag true both reach the backend as strings inside the
        // input object.
        assertEquals("12.5", input.getString("amount"));
        assertEquals("true", input.getString("saveCard"));
    }

    @Test
    public void anApprovalCoversOneRequestOnly() throws Exception {
        CardTokenRequester.approveNextForTest("tok_once");
        RecordingCallback first = new RecordingCallback();
        RecordingCallback second = new RecordingCallback();

        // The first call takes the one approval, so the second call's card is declined.
        new StripePayment().chargeWithCard(RuntimeEnvironment.getApplication(), 5.0, card, false, first);
        new StripePayment().chargeWithCard(RuntimeEnvironment.getApplication(), 5.0, card, false, second);

        assertTrue(await(() -> first.answered() && second.answered()));
        assertNull(first.error);
        assertTrue(second.error.getMessage().contains("declined"));
        // Only the approved charge reached the backend.
        assertEquals(1, backend.requests(STRIPE_CHARGE_PATH).size());
    }
}
