/*
 * Starts BraintreeTransparentActivity through createIntent with a client token, a 30.0 USD amount,
 * PayPal-through-Braintree metadata and a RecordingCallback, against a fresh PaymentTestBackend.
 * setUp only builds the controller; each test decides when to run setup(), since an approval has
 * to be arranged before the activity starts. Results arrive asynchronously and are awaited on the
 * main looper before the callback and the recorded charge requests are checked.
 */
package com.minoto.braintreepayment.ui;

import static com.minoto.braintreepayment.PaymentTestBackend.BRAINTREE_CHARGE_PATH;
import static com.minoto.braintreepayment.PaymentTestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.braintreepayments.api.PayPalClient;
import com.minoto.braintreepayment.PaymentTestBackend;
import com.minoto.braintreepayment.PaymentTestBackend.RecordingCallback;
import com.minoto.paymentbase.PaymentGateway;
import com.minoto.paymentbase.PaymentMetaData;
import com.minoto.paymentbase.PaymentMethod;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The PayPal checkout: a declined checkout ends in an error and no charge; an approved one, back
 * from the browser switch, is charged with its nonce and gives the order's projects.
 */
@RunWith(RobolectricTestRunner.class)
public class BraintreeTransparentActivityTest {

    private PaymentTestBackend backend;
    /**
     * JUnit makes a new test object for each method, so every test gets its own callback. It is
     * handed to the intent so the activity reports into it.
     */
    private final RecordingCallback callback = new RecordingCallback();
    private ActivityController<BraintreeTransparentActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = new PaymentTestBackend();
        Intent intent = BraintreeTransparentActivity.createIntent(RuntimeEnvironment.getApplication(),
                "client-token", 30.0, "USD",
                new PaymentMetaData(PaymentMethod.PAY_PAL, PaymentGateway.BRAINTREE), callback);
        // Built but not yet created. onCreate runs only when a test calls setup().
        controller = Robolectric.buildActivity(BraintreeTransparentActivity.class, intent);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void declinedCheckoutReportsAnErrorAndIsNotCharged() throws Exception {
        // No approveNextForTest call precedes this, so the checkout is expected to fail as
        // declined.
        controller.setup();

        assertTrue(await(callback::answered));
        assertNull(callback.projects);
        assertTrue(callback.error.getMessage().contains("declined"));
        // After the failure the activity must be finishing instead of staying open.
        assertTrue(controller.get().isFinishing());
        assertTrue(backend.requests(BRAINTREE_CHARGE_PATH).isEmpty());
    }

    @Test
    public void approvedCheckoutIsChargedWithItsNonceAfterTheBrowserSwitch() throws Exception {
        // Has to precede setup(), which starts the checkout.
        PayPalClient.approveNextForTest("nonce-paypal");
        controller.setup();
        // Runs everything the start posted to the main looper before the activity leaves the
        // foreground.
        shadowOf(Looper.getMainLooper()).idle();

        // Back from the browser: the next resume delivers the result.
        controller.pause().resume();

        assertTrue(await(callback::answered));
        assertNull(callback.error);
        assertEquals("O-1", callback.projects.orderId);
        JSONObject input = backend.requests(BRAINTREE_CHARGE_PATH).get(0).getJSONObject("input");
        assertEquals("nonce-paypal", input.getString("nonce"));
        // The amount given to createIntent, 30.0, must arrive as the string "30.0".
        assertEquals("30.0", input.getString("amount"));
    }
}
