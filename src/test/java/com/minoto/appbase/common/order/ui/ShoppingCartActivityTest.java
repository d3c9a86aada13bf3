/*
 * Runs the cart screen against a stub backend started fresh for each test from stubs/backend/data,
 * with the network layer pointed at it. setUp signs up a new user through a host activity. Each
 * test then puts items straight into that account's stored cart, opens the screen through openCart
 * and drives it with clicks, using await to run the main looper until the screen reaches the
 * expected state. The cart field keeps the open screen's controller, so a test can move it through
 * pause, a new intent and resume. Summary values are compared with PriceFormatter output in US
 * dollars.
 */
package com.minoto.appbase.common.order.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.minoto.uilib.TestViews.find;

import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.common.AppRouterFixture;
import com.minoto.appbase.common.account.session.EmailSignUp;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.common.model.Prefs;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.user.AbstractSignIn;
import com.minoto.stubs.backend.Account;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.network.TestNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The cart screen of a signed-in user loads the cart from the server and shows one row per
 * project with its title and quantity, and the items total in the price summary; a coupon applied
 * there keeps its saving and its message true to the cart as lines are removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

    /**
     * A new server is started for each test and stopped in tearDown, so each test starts with only
     * the account setUp creates.
     */
    private BackendServer backend;
    /**
     * Set by openCart and used by a test that drives the screen's lifecycle after it is open.
     */
    private ActivityController<ShoppingCartActivity> cart;

    @Before
    public void setUp() throws Exception {
        AppRouterFixture.install();
        Prefs.CommonPrefs.setUserInfoJson(RuntimeEnvironment.getApplication(),
                "{\"currencySymbol\":\"$\",\"currencyCode\":\"USD\",\"countryCode\":\"US\",\"currencyFractionDigits\":2}");
        // Port 0 lets the server pick a free port; getBaseUrl then tells the network layer where
        // to find it.
        backend = BackendServer.start(0, new File("stubs/backend/data"));
        TestNetwork.useServer(backend.getBaseUrl());
        // Clears any signed-in user, so the sign-up below runs from a signed-out state.
        UserSession.clear();
        // The sign-up needs a live activity, both as AppContext's current activity and as its
        // host.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AppContext.setActivity(host);
        // A one-element array lets the anonymous callback set a flag that the test method can
        // read.
        final boolean[] signedIn = {false};
        new EmailSignUp("US", "cart@example.com", "Cart Owner", "secret1", new AbstractSignIn.Callback() {
            @Override
            public void onSuccess() {
                signedIn[0] = true;
            }

            @Override
            public void onErrors(List<AbstractSignIn.ValidationError> errors) {
            }
        }).signIn(host);
        assertTrue(await(() -> signedIn[0]));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 1000 rounds of about 10 ms each. Every round first runs all tasks queued on
        // the main looper, so posted callbacks and loaded results reach the views before the
        // condition is checked. Returns false on timeout, which makes the caller's assertTrue
        // fail.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void cartShowsItsProjectsAndItemsTotal() throws Exception {
        // Written into the stored account before the screen opens, so the cart loads it from the
        // server.
        backend.getStore().findByEmail("cart@example.com").cart.add(item("ci-1", 2, 25.0));
        ShoppingCartActivity activity = openCart();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        int projectRows = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only rows of view type 0 are counted and checked; rows of other types are skipped.
            if (rows.getChildViewHolder(row).getItemViewType() == 0) {
                projectRows++;
                assertEquals("Little Black Book", ((TextView) row.findViewById(R.id.titleView)).getText().toString());
            }
        }
        // The single line gives one project row, even though its quantity is 2.
        assertEquals(1, projectRows);

        View itemsTotal = activity.findViewById(R.id.itemsTotalLayout);
        // A quantity of 2 at 25.0 gives an items total of 50.
        assertEquals(PriceFormatter.newInstance().formatPrice(50.0),
                ((TextView) itemsTotal.findViewById(R.id.priceValueView)).getText().toString());
    }

    @Test
    public void theCouponSavingFollowsTheCartAsItStands() throws Exception {
        Account account = backend.getStore().findByEmail("cart@example.com");
        account.cart.add(item("ci-1", 2, 25.0));
        // The items total is 2 x 25 + 30 = 80, so the 10% coupon saves 8.
        account.cart.add(item("ci-2", 1, 30.0));
        ShoppingCartActivity activity = openCart();

        // SAVE10 applied from the cart's coupon row: 10% of 80.
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        CouponCodeItem coupon = find(rows, CouponCodeItem.class);
        ((TextView) coupon.findViewById(R.id.couponCodeView)).setText("SAVE10");
        coupon.findViewById(R.id.couponCodeApplyView).performClick();
        // Waits until the server account holds the code and the summary shows -8.
        assertTrue(await(() -> "SAVE10".equals(account.couponCode) && couponSaving(activity).equals(signed(8.0))));

        // One line removed: the saving and the coupon's message follow the cart that is left.
        layout(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView title = row.findViewById(R.id.titleView);
            // Matches the ci-2 line, worth 30; removing it leaves an items total of 50.
            if (title != null && "Photo Print".contentEquals(title.getText())) {
                row.findViewById(R.id.deleteIconView).performClick();
            }
        }
        // Delete asks for confirmation, and the positive button sends the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 10% of the remaining 50 is 5.
        assertTrue(await(() -> account.cart.size() == 1 && couponSaving(activity).equals(signed(5.0))));
        layout(rows);
        String message = ((TextView) find(rows, CouponCodeItem.class).findViewById(R.id.applyResultView)).getText().toString();
        // The message must still name SAVE10 but must no longer show the old 8.00 saving. The
        // message is passed to assertTrue so that a failure shows it.
        assertTrue(message, message.contains("SAVE10") && !message.contains("8.00"));
    }

    @Test
    public void aReturnFromThePlanSignUpReloadsTheCartAndItsPlanOffer() throws Exception {
        backend.getStore().findByEmail("cart@example.com").cart.add(item("ci-1", 2, 25.0));
        ShoppingCartActivity activity = openCart();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        assertTrue(await(() -> planRows(rows) == 1));

        // As the plan's sign-up returns to the single-top cart: the offer is dropped, then the
        // cart and the offer are loaded again.
        cart.pause().newIntent(ShoppingCartActivity.createIntent(RuntimeEnvironment.getApplication(), false)
                .putExtra("INTENT_SUBSCRIBE_SUCCESS", true));
        // Checked before resume: the new intent alone has already removed the offer row.
        assertEquals(0, planRows(rows));
        // Resuming reloads the cart, and the await waits for one row of type 4 to return.
        cart.resume();
        assertTrue(await(() -> planRows(rows) == 1));
    }

    /**
     * Counts adapter positions whose view type is 4, not laid-out children, so rows outside the
     * measured area are counted too.
     */
    private static int planRows(RecyclerView rows) {
        int count = 0;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (rows.getAdapter().getItemViewType(i) == 4) {
                count++;
            }
        }
        return count;
    }

    private static Account.CartItem item(String id, int quantity, double price) {
        Account.CartItem item = new Account.CartItem();
        item.id = id;
        // ci-1 becomes a Little Black Book line and any other id becomes a Photo Print line.
        item.product = "ci-1".equals(id) ? "PB_LBB_N" : "PP_STANDARD_PHOTO";
        item.skuCode = item.product;
        item.name = "ci-1".equals(id) ? "Little Black Book" : "Photo Print";
        item.skuDisplayName = item.name;
        item.quantity = quantity;
        item.unitPrice = price;
        item.salePrice = price;
        item.itemSource = "app";
        return item;
    }

    private ShoppingCartActivity openCart() throws Exception {
        ActivityController<ShoppingCartActivity> controller = Robolectric.buildActivity(ShoppingCartActivity.class,
                ShoppingCartActivity.createIntent(RuntimeEnvironment.getApplication(), false));
        // The theme is set on the built activity before setup creates its views, so they inflate
        // with this theme.
        controller.get().setTheme(R.style.UilibNoActionBarTheme);
        ShoppingCartActivity activity = controller.setup().get();
        cart = controller;
        // Makes the cart screen the current activity for code that looks it up through AppContext.
        AppContext.setActivity(activity);
        // Waits until the list exists and the cart's rows have arrived from the server.
        assertTrue(await(() -> {
            RecyclerView rows = activity.findViewById(R.id.recyclerView);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0;
        }));
        layout(activity.findViewById(R.id.recyclerView));
        return activity;
    }

    private static void layout(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
    }

    /** The coupon line of the price summary (not the coupon entry row of the list). */
    private static String couponSaving(ShoppingCartActivity activity) {
        // Looks under the parent of the items-total row, so the coupon line found is the one in
        // the price summary.
        View summary = activity.findViewById(R.id.itemsTotalLayout).getParent() instanceof View
                ? (View) activity.findViewById(R.id.itemsTotalLayout).getParent() : null;
        return ((TextView) summary.findViewById(R.id.couponCodeLayout).findViewById(R.id.priceValueView)).getText().toString();
    }

    private static String signed(double amount) {
        // Discounts are expected with a leading minus before the formatted amount; for example,
        // 8.0 gives "-" followed by the formatted 8.00.
        return "-" + PriceFormatter.newInstance().formatPrice(amount);
    }
}
