/*
 * Covers two ways into the maker plan payment screen, against a backend started once for the
 * class. The first test finds the plan page's Subscribe button by its text and pays with a new
 * card approved on both the card client and the stub store. It waits for the success screen, then
 * passes results back down the chain by hand: the success result finishes the payment screen with
 * code 1000, and that code finishes the plan page. The second test puts a product in the cart and
 * waits for the cart list to lay out a plan row. It checks the row's price text and follows the
 * row to the same payment screen.
 */
package com.minoto.photobooks.pp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.CardClient;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.common.AppContext;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * From the maker plan page, Subscribe opens the plan's payment screen; a new card approved
 * by the billing service subscribes the account, the success screen opens, and closing it
 * closes the payment screen and the plan page (result 1000). With a plan product in the cart,
 * the cart's plan row offers the plan and leads to the same payment screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class MakerPlanTest {

    /**
     * Shared by both tests; started in startBackend and stopped in stopBackend.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ShellTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        ShellTestSupport.stopBackend(backend);
    }

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    /**
     * Depth-first search of the view tree for the first Button whose text matches, ignoring case.
     * Children are searched in index order and null means no match. At the caller that null
     * reaches performClick and fails the test with a NullPointerException.
     */
    private static Button buttonWithText(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = buttonWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aNewCardSubscribesAndTheChainCloses() throws Exception {
        ShellTestSupport.signIn("plan@example.com", "secret1");

        // As the product page's maker plan link opens it.
        PpIntroduceActivity intro = Robolectric.buildActivity(PpIntroduceActivity.class,
                PpIntroduceActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The label comes from the app's own string resource, so the lookup follows whatever text
        // that resource holds.
        buttonWithText(intro.getWindow().getDecorView(), intro.getString(R.string.pb_subscribe_now)).performClick();
        Intent payIntent = shadowOf(intro).getNextStartedActivity();
        assertEquals(PpPlaceOrderActivity.class.getName(), payIntent.getComponent().getClassName());

        PpPlaceOrderActivity pay = Robolectric.buildActivity(PpPlaceOrderActivity.class, payIntent).setup().get();
        // No saved card yet: the new-card form is offered.
        assertTrue(ShellTestSupport.await(() -> pay.cardInputWidget.isShown()));
        ((EditText) pay.findViewById(com.stripe.creditcardwidget.R.id.et_card_number)).setText("4242424242424242");
        EditText expiry = pay.findViewById(com.stripe.creditcardwidget.R.id.et_expiry_date);
        // Month 12 of next year in two-digit form, appended one character at a time as typing
        // would; a year ending in 99 wraps through % 100 to "1200".
        for (char c : String.format("12%02d", (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100).toCharArray()) {
            expiry.append(String.valueOf(c));
        }
        ((EditText) pay.findViewById(com.stripe.creditcardwidget.R.id.et_cvc)).setText("123");
        // Both approvals use "nonce-plan", so the nonce the card client hands over is one the stub
        // store will charge.
        CardClient.approveNextForTest("nonce-plan");
        backend.getStore().approvePayment("nonce-plan", "Visa", "4242");

        pay.findViewById(R.id.subscribeNowButton).performClick();

        assertTrue(ShellTestSupport.await(() -> {
            // peek leaves the intent queued, so getNextStartedActivity below takes this same
            // success intent.
            Intent next = shadowOf(pay).peekNextStartedActivity();
            return next != null && PpOrderSucceedActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        assertTrue(backend.getStore().findByEmail("plan@example.com").subscribed);

        Intent succeed = shadowOf(pay).getNextStartedActivity();
        // Robolectric does not pass results between screens on its own, so the success screen's
        // close is delivered by hand as RESULT_CANCELED for its intent. The payment screen must
        // answer by finishing with 1000.
        shadowOf(pay).receiveResult(succeed, Activity.RESULT_CANCELED, null);
        assertTrue(pay.isFinishing());
        assertEquals(1000, shadowOf(pay).getResultCode());
        // The payment screen's 1000 is handed to the plan page the same way, under the intent that
        // started the payment screen.
        shadowOf(intro).receiveResult(payIntent, 1000, null);
        assertTrue(intro.isFinishing());
    }

    /** The cart list's plan row, once the cart has loaded and shows its list; else null. */
    private static View planRow(Activity cart) {
        RecyclerView rows = cart.findViewById(R.id.recyclerView);
        // A missing list means the cart has not shown it yet, and the caller's await treats null
        // as not ready.
        if (rows == null) {
            return null;
        }
        // Measures and lays out the list at a fixed 1080 by 4000 pixels; a RecyclerView attaches
        // rows only in a layout pass, so without this getChildCount would stay zero.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        // Returns the first attached row, in child order, whose holder reports view type 4.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildViewHolder(rows.getChildAt(i)).getItemViewType() == 4) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theCartPlanRowOpensThePlanAndItsPayment() throws Exception {
        ShellTestSupport.signIn("cart-plan@example.com", "secret1");
        new AddShoppingCartItem(new AddShoppingCartItem.RequestData().setProductSkuCode("PB_LBB_N-6X6").setQuality(1)).sync();

        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class,
                ShoppingCartActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        AppContext.setActivity(cart);
        // planRow lays the list out again on every poll, and it is called once more below to get
        // the row itself.
        assertTrue(ShellTestSupport.await(() -> planRow(cart) != null));
        View plan = planRow(cart);
        // As ShowSubscription gives it: 20% of the book's sale price $23.99, and the plan's base $10.
        assertEquals(cart.getString(R.string.pp_cart_enter_text, PriceFormatter.newInstance().formatPrice(14.8)),
                ((TextView) plan.findViewById(R.id.ppTitleView)).getText().toString());

        plan.performClick();
        Intent planIntent = shadowOf(cart).getNextStartedActivity();
        assertEquals(PpCartSubscribeActivity.class.getName(), planIntent.getComponent().getClassName());
        PpCartSubscribeActivity subscribe = Robolectric.buildActivity(PpCartSubscribeActivity.class, planIntent).setup().get();
        // Continue must lead to the same payment screen that the plan page's Subscribe opens.
        subscribe.findViewById(R.id.btn_continue).performClick();
        Intent payIntent = shadowOf(subscribe).getNextStartedActivity();
        assertEquals(PpPlaceOrderActivity.class.getName(), payIntent.getComponent().getClassName());
    }
}
