/*
 * Drives the My Orders screen against a stub backend that is started once and shared by this
 * class's tests. placeOrder builds a real order through the same network calls checkout uses, so
 * the list loads it from the server. firstOrderRow and text read the bound first row. The test
 * then cancels the order through the confirm dialog and follows a tap on the row to the details
 * screen. ShellTestSupport.reset runs before and after each test, so accounts and session state
 * from one test do not carry into the next.
 */
package com.minoto.appbase.common.order.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.network.service.UserAddress;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.photobooks.order.ui.OrderDetailsActivity;
import com.minoto.stripepayment.network.GetStripeCharge;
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
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * My Orders lists the signed-in user's placed order with its number and status; Cancel,
 * once confirmed, cancels it on the server and the row turns to Cancelled without its Cancel
 * button; a tap on the row opens the order's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class MyOrdersTest {

    /**
     * Static because JUnit's class-level hooks, which set it and stop it, are static and run once
     * for all tests.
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
        // Clears the dialogs Robolectric has recorded, so getLatestAlertDialog later returns the
        // confirm dialog this test opens and not one left by an earlier test.
        ShadowAlertDialog.reset();
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    /** Places an order for the signed-in user as checkout does: cart item, address, paid total. */
    static String placeOrder(BackendServer backend) throws Exception {
        // The steps follow checkout's order: an item into the cart, a shipping address, then the
        // cart total read back and charged.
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
        // The charged amount is read from the server's checkout cart, not fixed here, so it
        // matches whatever price the backend gives the item.
        charge.amount = new GetShoppingCartForCheckOut().sync().data.totalMoney.amount;
        charge.stripeToken = "tok-orders";
        // The token is approved on the stub backend before the charge is sent, so the charge can
        // return the new order's id.
        backend.getStore().approvePayment("tok-orders");
        return ((GetStripeCharge.Result) new GetStripeCharge(charge).sync()).data.orderId;
    }

    private static View firstOrderRow(RecyclerView rows) {
        // A RecyclerView creates no child views until it is measured and laid out. An exact
        // 1080x4000 pass gives room to bind the first row, and calling this again after the data
        // changes rebinds the rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersAreListedAndAConfirmedCancelCancelsTheOrder() throws Exception {
        ShellTestSupport.signIn("orders@example.com", "secret1");
        String orderNumber = placeOrder(backend);

        // As My Stuff and the drawer open it.
        MyOrdersActivity activity = Robolectric.buildActivity(MyOrdersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class)).setup().get();
        RecyclerView rows = activity.findViewById(R.id.myOrdersRecyclerView);
        // The list loads asynchronously, so await keeps checking until the adapter holds two
        // items; the assertion fails if it never does.
        assertTrue(ShellTestSupport.await(() -> rows.getAdapter().getItemCount() == 2));
        View row = firstOrderRow(rows);
        assertTrue(text(row, R.id.tv_order_number).contains(orderNumber));
        assertEquals("Received", text(row, R.id.tv_order_status));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_cancel_order).getVisibility());

        // Cancel only opens a confirm dialog; nothing reaches the server until its positive button
        // is pressed.
        row.findViewById(R.id.btn_cancel_order).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits on both sides: the stored order must reach status 4, and after a fresh layout the
        // first row must show Cancelled.
        assertTrue(ShellTestSupport.await(() -> backend.getStore().order(orderNumber).status == 4
                && "Cancelled".equals(text(firstOrderRow(rows), R.id.tv_order_status))));
        // The row is fetched again because the earlier view may have been rebound or replaced when
        // the list refreshed.
        row = firstOrderRow(rows);
        assertEquals(View.GONE, row.findViewById(R.id.btn_cancel_order).getVisibility());

        row.performClick();
        // Robolectric records the start instead of launching the screen, so the intent's target
        // and its orderNumber extra can be checked directly.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(orderNumber, details.getStringExtra("orderNumber"));
    }
}
