/*
 * Checks My Store Credits and its history screen against a stub backend shared by this class's
 * tests. The test grants the account credit on the server and places an order through
 * placeOrderSpendingCredit that uses part of it. It then opens the balance screen and follows its
 * usage row to the history screen, building that activity from the recorded intent. Finally it
 * follows a history row to the order's details. ShellTestSupport.reset runs before and after each
 * test so that accounts do not carry over.
 */
package com.minoto.appbase.common.order.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.ApplyCredit;
import com.minoto.network.service.UserAddress;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.photobooks.order.ui.OrderDetailsActivity;
import com.minoto.productbase.model.PriceFormatter;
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

/**
 * My Store Credits shows the balance left after an order spent part of a grant, with a row
 * for the credit type; the usage row opens the history, which lists the order's spending, and a
 * history row opens that order's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class StoreCreditsTest {

    /**
     * Static because the class-level hooks set it and stop it once for all tests.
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

    /** Places an order for the signed-in user that spends this much store credit. */
    private static String placeOrderSpendingCredit(String credit) throws Exception {
        // Follows checkout's sequence: an item into the cart, a shipping address, then the
        // remaining total charged.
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
        // ApplyCredit returns the cart after the credit is applied, so the amount charged is the
        // total left to pay.
        charge.amount = new ApplyCredit(credit).sync().data.totalMoney.amount;
        charge.stripeToken = "tok-credits";
        // The token is approved on the stub backend before the charge is sent, so the charge can
        // return an order id.
        backend.getStore().approvePayment("tok-credits");
        return ((GetStripeCharge.Result) new GetStripeCharge(charge).sync()).data.orderId;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void balanceAndHistoryOfTheCredits() throws Exception {
        ShellTestSupport.signIn("credits@example.com", "secret1");
        // The server's user id for the signed-in account, which is needed to grant it credit.
        String userId = backend.getStore().findByEmail("credits@example.com").userId;
        // 30 of credit is granted; spending 2 of it on the order leaves the 28 checked below.
        backend.getStore().grantCredit(userId, 30.0, "Store Credit", 0);
        String orderNumber = placeOrderSpendingCredit("2");
        PriceFormatter prices = PriceFormatter.newInstance();

        // As My Stuff and the drawer open it (MyStoreCreditsActivity.start()).
        MyStoreCreditsActivity credits = Robolectric.buildActivity(MyStoreCreditsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyStoreCreditsActivity.class)).setup().get();
        ViewGroup types = credits.findViewById(R.id.zll_creditsTypeContainer);
        // The credit types load asynchronously, and one child view appears for the single grant.
        assertTrue(ShellTestSupport.await(() -> types.getChildCount() == 1));
        // Both the total and the single type's amount show the 28 that remains.
        assertEquals(prices.formatPrice(28.0), text(credits.getWindow().getDecorView(), R.id.ztv_totalCredits));
        assertEquals("Store Credit", text(types.getChildAt(0), R.id.ztv_creditType));
        assertEquals(prices.formatPrice(28.0), text(types.getChildAt(0), R.id.ztv_credits));

        credits.findViewById(R.id.zll_creditUsage).performClick();
        // The usage row's start is only recorded, so its intent is used to build the history
        // screen below.
        Intent history = shadowOf(credits).getNextStartedActivity();
        assertEquals(StoreCreditsDetailsActivity.class.getName(), history.getComponent().getClassName());

        // Built from the recorded intent, so the history screen gets exactly the extras the
        // balance screen passed.
        StoreCreditsDetailsActivity details = Robolectric.buildActivity(StoreCreditsDetailsActivity.class, history)
                .setup().get();
        RecyclerView rows = details.findViewById(R.id.rv_creditsDetails);
        // The history loads asynchronously; the test waits for two adapter items.
        assertTrue(ShellTestSupport.await(() -> rows.getAdapter().getItemCount() == 2));
        // Measured and laid out so that the RecyclerView creates and binds its first row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        View row = rows.getChildAt(0);
        // The order number is shown with a leading "#", and the spending is shown as the negative
        // amount -2.
        assertEquals("#" + orderNumber, text(row, R.id.ztv_orderId));
        assertEquals(prices.formatPrice(-2.0), text(row, R.id.ztv_amount));

        row.performClick();
        // The row tap's start is recorded, which lets the test check the details screen's target
        // and its orderNumber extra.
        Intent order = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(orderNumber, order.getStringExtra("orderNumber"));
    }
}
