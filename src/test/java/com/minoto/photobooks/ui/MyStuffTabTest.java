/*
 * Builds the main screen on page index 3, with a no-action-bar theme set before setup, and checks
 * the My Stuff rows while signed out. It then signs in behind the screen's back and writes two
 * cart items straight into the stub's account. A pause and resume makes the screen read the
 * session again and fetch the cart count, account and currency flag. Row taps are checked through
 * SignInScreensTest.startedScreen, which gives the class name of the screen the main activity
 * started.
 */
package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minoto.appbase.common.order.ui.MyOrdersActivity;
import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.stubs.backend.Account;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The My Stuff tab shows the app's version and sends a signed-out customer from the cart row
 * to sign-in; once signed in it shows the account, the server's cart count on the cart row, and
 * the orders row opens the order list; the currency flag shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class MyStuffTabTest {

    /**
     * Shared by the whole class; the test reads accounts from its store to seed the cart.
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
     * Appends one item with a fixed product, SKU and price to the account's cart in the stub's
     * store. Each call adds one item, so two calls give the "2" the cart row must show.
     */
    private static void addToCart(Account account, String id) {
        Account.CartItem item = new Account.CartItem();
        item.id = id;
        item.product = "PB_LBB_N";
        item.skuCode = "LBB-5X7";
        item.name = "Little Black Book";
        item.skuDisplayName = "Little Black Book, 5X7";
        item.quantity = 1;
        item.unitPrice = 25.0;
        item.salePrice = 25.0;
        item.itemSource = "app";
        account.cart.add(item);
    }

    @Test
    public void theRowsFollowTheSessionAndLeadToTheAccountScreens() throws Exception {
        ActivityController<ASMainActivity> controller = Robolectric.buildActivity(ASMainActivity.class,
                ASMainActivity.createIntentForPage(RuntimeEnvironment.getApplication(), 3));
        // Set through get() before setup() runs create, so the layout is inflated under this
        // theme.
        controller.get().setTheme(R.style.UilibNoActionBarTheme);
        ASMainActivity main = controller.setup().get();
        // The tab's content is attached after setup, so the test waits until the cart row exists
        // before reading any row.
        assertTrue(ShellTestSupport.await(() -> main.findViewById(R.id.ll_cart) != null));
        // With no session, the sign-in row shows and the sign-out row is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_sign_in).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_sign_out).getVisibility());
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.tv_app_version)).getText().toString());

        // While signed out, the cart row sends the customer to sign-in instead of the cart.
        main.findViewById(R.id.ll_cart).performClick();
        assertEquals(ASSignInActivity.class.getName(), SignInScreensTest.startedScreen(main));

        // Signs in after the screen already exists, so the screen only learns of it on the resume
        // below.
        ShellTestSupport.signIn("max@example.com", "secret1");
        Account account = backend.getStore().findByEmail("max@example.com");
        // The items go into the server's account directly, so the count can only come from the
        // server and not from local state.
        addToCart(account, "ci-1");
        addToCart(account, "ci-2");
        // Pausing and then resuming is what makes the tab refresh itself from the new session.
        controller.pause().resume();

        TextView cartCount = main.findViewById(R.id.tv_cart_count);
        // The count view becomes visible only once the server's count has arrived, so the test
        // waits for that visibility.
        assertTrue(ShellTestSupport.await(() -> cartCount.getVisibility() == View.VISIBLE));
        assertEquals("2", cartCount.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_sign_out).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_sign_in).getVisibility());
        assertEquals("max@example.com", ((TextView) main.findViewById(R.id.tv_display_account)).getText().toString());
        // The flag of the account's currency, from the backend.
        ImageView flag = main.findViewById(R.id.iv_currency_icon);
        // The flag image loads asynchronously, so the test waits until a drawable is set.
        assertTrue(ShellTestSupport.await(() -> flag.getDrawable() != null));

        // Once signed in, the orders row opens the order list directly.
        main.findViewById(R.id.ll_orders).performClick();
        assertEquals(MyOrdersActivity.class.getName(), SignInScreensTest.startedScreen(main));
    }
}
