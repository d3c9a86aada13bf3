/*
 * Signs a customer in through the shared support, opens the main screen, and lets the main looper
 * run for one second so that the delayed offer request can fire. Pop-ups are found by scanning
 * Robolectric's record of shown dialogs for one that is still showing and contains a given view.
 * The coupon code read from the second pop-up is looked up in the backend stub's store and matched
 * to the session's customer id. A tap on the code is then checked against the system clipboard and
 * the copied label.
 */
package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.minoto.common.data.UserSession;
import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.stubs.backend.Store;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * On the home screen a signed-in customer who has not had the welcome offer gets the welcome
 * pop-up; asking for the offer issues a coupon, whose code is shown and copied on a tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class MarketWinTest {

    /**
     * Shared by every test in the class and started once; the per-test reset clears its accounts
     * and issued coupons.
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

    /** The showing dialog that holds a view with this id, or null. */
    private static Dialog showingWith(int viewId) {
        // getShownDialogs also keeps dialogs that were dismissed later, so the isShowing check is
        // what skips the closed welcome pop-up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        // Null while no such dialog is up, so await keeps polling instead of failing straight
        // away.
        return null;
    }

    @Test
    public void theWelcomeOfferGivesACouponCodeThatCanBeCopied() throws Exception {
        ShellTestSupport.signIn("kim@example.com", "secret1");
        SignInScreensTest.open(ASMainActivity.class,
                ASMainActivity.createIntent(RuntimeEnvironment.getApplication(), null));
        // The home screen asks for the offer a moment after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The offer request answers asynchronously, so the welcome pop-up is waited for rather
        // than expected at once.
        assertTrue(ShellTestSupport.await(() -> showingWith(R.id.market_win_welcome) != null));
        Dialog welcome = showingWith(R.id.market_win_welcome);
        assertEquals("Welcome back, Test!",
                ((TextView) welcome.findViewById(R.id.market_win_welcome)).getText().toString());

        // Asking for the offer sends the coupon request; the coupon pop-up replaces the welcome
        // one.
        welcome.findViewById(R.id.btn_receive_special_offer).performClick();

        assertTrue(ShellTestSupport.await(() -> showingWith(R.id.market_win_coupon_code) != null));
        // The welcome dialog is gone by the time the coupon dialog shows.
        assertTrue(!welcome.isShowing());
        Dialog coupon = showingWith(R.id.market_win_coupon_code);
        TextView codeView = coupon.findViewById(R.id.market_win_coupon_code);
        String code = codeView.getText().toString();
        // The shown code has to be one the stub actually issued, and it has to be issued to the
        // customer who is signed in.
        Store.Coupon issued = backend.getStore().coupon(code);
        assertNotNull(issued);
        assertEquals(UserSession.getCustomerId(), issued.userId);

        // Tapping the code copies it; the first item of the primary clip is expected to hold
        // exactly that text.
        codeView.performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The "copied" label turns visible after the tap.
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.tv_code_copied).getVisibility());
    }
}
