/*
 * Drives checkout through to a placed order against a backend started once for the class. The cart
 * and shipping address are filled through network calls. The test then opens checkout, waits for
 * an address to be selected and presses pay by card. The payment screen is built from the intent
 * checkout started. A card is typed and its nonce approved on both the card client and the stub
 * store. Placing the order must finish the payment screen, leave one order with the typed address
 * and an empty cart on the server, and start the order success screen.
 */
package com.minoto.photobooks.order.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.braintreepayments.api.CardClient;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.order.model.AdditionalFeeData;
import com.minoto.appbase.common.ui.activity.upload.ASOrderSucceedActivity;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.UserAddress;
import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.stubs.backend.Account;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.stubs.backend.Store;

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
import java.util.List;

/**
 * From checkout, the card step gets the order total and the shipping address; a new card
 * approved by the billing service pays that total, the server places the order and empties the
 * cart, and the order screen opens in place of the payment screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class PlaceOrderTest {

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
        // Reset runs here and again in tearDown, so each test starts and ends at the same reset
        // state.
        ShellTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    @Test
    public void aNewCardPaysTheCheckoutTotalAndOpensTheOrderScreen() throws Exception {
        ShellTestSupport.signIn("payer@example.com", "secret1");
        new AddShoppingCartItem(new AddShoppingCartItem.RequestData()
                .setProductSkuCode("SP_MT_SW_BX_12X16").setQuality(1)).sync();
        UserAddress.RequestInput address = new UserAddress.RequestInput();
        address.isShippingAddress = true;
        address.firstName = "Mary";
        address.lastName = "Smith";
        address.streetOne = "12 Main St";
        address.city = "Albany";
        address.state = "NY";
        address.posterCode = "12207";
        address.country = "US";
        address.phone = "5185550100";
        // The address is stored on the server before checkout opens, so checkout has one to load
        // and select.
        new UserAddress.Add(address).sync();

        Intent checkoutIntent = AppRouter.getInstance().getNavigator()
                .newCheckoutIntent(RuntimeEnvironment.getApplication(), true, new AdditionalFeeData(), null);
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, checkoutIntent).setup().get();
        ShippingAddressGroup addresses = checkout.findViewById(R.id.addressLayout);
        // Waits for the loaded address to be selected before paying, so the card step receives a
        // shipping address.
        assertTrue(ShellTestSupport.await(addresses::hasSelectedAddress));
        checkout.findViewById(R.id.btn_pay_with_credit_card).performClick();
        assertTrue(ShellTestSupport.await(() -> {
            Intent next = shadowOf(checkout).peekNextStartedActivity();
            return next != null && PlaceOrderActivity.class.getName().equals(next.getComponent().getClassName());
        }));

        // getNextStartedActivity removes the intent that the poll above only peeked at, and the
        // payment screen is built from exactly that intent, extras included.
        PlaceOrderActivity pay = Robolectric.buildActivity(PlaceOrderActivity.class,
                shadowOf(checkout).getNextStartedActivity()).setup().get();
        // No saved card yet: the new-card form is offered.
        assertTrue(ShellTestSupport.await(() -> pay.cardInputWidget.isShown()));
        ((EditText) pay.findViewById(com.stripe.creditcardwidget.R.id.et_card_number)).setText("4242424242424242");
        EditText expiry = pay.findViewById(com.stripe.creditcardwidget.R.id.et_expiry_date);
        // The expiry is month 12 of next year, two digits each, appended one character at a time
        // as typing would; a current year ending in 99 wraps through % 100 to 00, giving "1200".
        for (char c : String.format("12%02d", (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100).toCharArray()) {
            expiry.append(String.valueOf(c));
        }
        ((EditText) pay.findViewById(com.stripe.creditcardwidget.R.id.et_cvc)).setText("123");
        // The same nonce goes to the card client and to the stub store, along with a brand and the
        // last four digits, so the client's approval and the server's charge agree.
        CardClient.approveNextForTest("nonce-order");
        backend.getStore().approvePayment("nonce-order", "Visa", "4242");

        pay.findViewById(R.id.btn_place_order).performClick();

        // The payment screen finishing is the first sign the order went through; the server-side
        // checks follow it.
        assertTrue(ShellTestSupport.await(pay::isFinishing));
        Account account = backend.getStore().findByEmail("payer@example.com");
        List<Store.Order> orders = backend.getStore().orders(account.userId);
        assertEquals(1, orders.size());
        assertTrue(account.cart.isEmpty());
        assertEquals("Mary", orders.get(0).shippingAddress.firstName);
        // The success screen must be started by the payment screen itself.
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(ASOrderSucceedActivity.class.getName(), next.getComponent().getClassName());
    }
}
