/*
 * Checks the order details screen against a backend started once for the class. A helper places a
 * real order through the same network calls the app uses. The test opens the details screen for
 * the returned order number through the app router and reads the fields it shows. It then presses
 * Reorder on the single project row and checks both that the cart screen starts and what the
 * server's cart holds.
 */
package com.minoto.photobooks.order.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.network.service.UserAddress;
import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.stripepayment.network.GetStripeCharge;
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

/**
 * The details of a placed order show its number, status, ship-to name and total as the
 * server has them; Reorder puts the product back in the cart and opens the cart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class OrderDetailsTest {

    /**
     * Shared by every test in the class and started and stopped once; tests read its store
     * directly for expected values.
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
        // Reset runs here and again in tearDown, so each test starts from the same reset point
        // whatever the previous one left behind.
        ShellTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    /** Places an order for the signed-in user: cart item, shipping address, paid total. */
    private static String placeOrder() throws Exception {
        // The steps follow the server's order: an item into the cart, then a shipping address,
        // then a charge for the checkout total.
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
        new UserAddress.Add(address).sync();
        GetStripeCharge.ChargeParams charge = new GetStripeCharge.ChargeParams();
        // The amount is read back from checkout rather than written as a constant, so the charge
        // equals the total whatever the store prices the item at.
        charge.amount = new GetShoppingCartForCheckOut().sync().data.totalMoney.amount;
        charge.stripeToken = "tok-details";
        // The token is approved in the stub store before the charge request is sent, so the charge
        // carrying "tok-details" succeeds.
        backend.getStore().approvePayment("tok-details");
        // The returned order id is passed to the router below and compared with the number on
        // screen.
        return ((GetStripeCharge.Result) new GetStripeCharge(charge).sync()).data.orderId;
    }

    private static String text(OrderDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheOrderAndReorderFillsTheCart() throws Exception {
        ShellTestSupport.signIn("details@example.com", "secret1");
        String orderNumber = placeOrder();
        Store.Order order = backend.getStore().order(orderNumber);

        Intent intent = AppRouter.getComponent().getOrderRouter()
                .openOrder(RuntimeEnvironment.getApplication(), orderNumber);
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();

        // Waits until the order number shows, since the details arrive after setup; the remaining
        // assertions read the views only once this holds.
        assertTrue(ShellTestSupport.await(() -> orderNumber.equals(text(activity, R.id.tv_order_number))));
        assertEquals("Received", text(activity, R.id.tv_order_status_name));
        assertEquals("Ship to Mary Smith", text(activity, R.id.tv_order_ship_to_name));
        // The server total is formatted with the app's own PriceFormatter, so the check compares
        // exact text without a hard-coded currency string.
        assertEquals(PriceFormatter.newInstance().formatPrice(order.total), text(activity, R.id.tv_order_total));
        ViewGroup projects = activity.findViewById(R.id.container_projects);
        assertEquals(1, projects.getChildCount());

        projects.getChildAt(0).findViewById(R.id.btn_reorder).performClick();

        assertTrue(ShellTestSupport.await(() -> {
            // peek leaves the intent queued, so every poll inside await sees the same started
            // activity.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && ShoppingCartActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        Account account = backend.getStore().findByEmail("details@example.com");
        assertEquals(1, account.cart.size());
        assertEquals("SP_MT_SW_BX_12X16", account.cart.get(0).skuCode);
    }
}
