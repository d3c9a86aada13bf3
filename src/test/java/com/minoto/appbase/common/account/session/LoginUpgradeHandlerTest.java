package com.minoto.appbase.common.account.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.minoto.appbase.common.AppRouterFixture;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.productbase.user.AbstractSignIn;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.network.TestNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Sign-in with email: with no earlier account on the device the user is signed in at once;
 * with another account's email before, a confirmation comes first, since going on wipes that
 * account's local data.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginUpgradeHandlerTest {

    private BackendServer backend;
    private BaseActivity activity;
    private boolean succeeded;
    private List<AbstractSignIn.ValidationError> errors;

    private final AbstractSignIn.Callback callback = new AbstractSignIn.Callback() {
        @Override
        public void onSuccess() {
            succeeded = true;
        }

        @Override
        public void onErrors(List<AbstractSignIn.ValidationError> list) {
            errors = list;
        }
    };

    @Before
    public void setUp() throws Exception {
        AppRouterFixture.install();
        backend = BackendServer.start(0, new File("stubs/backend/data"));
        TestNetwork.useServer(backend.getBaseUrl());
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AppContext.setActivity(activity);
        new EmailSignUp("US", "lin@example.com", "Lin Park", "secret1", callback).signIn(activity);
        // Setup fails here if the sign-up never reports success within the wait.
        assertTrue(await(() -> succeeded));
        UserSession.clear();
        // Reset, since the setup sign-up set it; otherwise a test would see success at once.
        succeeded = false;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Idles the main looper before each check so posted callbacks run, retrying every 10 ms up to
     * 1000 times. It returns false on timeout instead of throwing.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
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
    public void noEarlierAccountSignsInAtOnce() throws Exception {
        new LoginUpgradeHandler().signIn(activity, "", "lin@example.com", "secret1", callback);

        assertTrue(await(() -> succeeded || errors != null));
        // The wait ends on either answer, so this assertion tells success apart from a reported
        // error.
        assertNull(errors);
        assertEquals("lin@example.com", UserSession.getEmail());
    }

    @Test
    public void anotherAccountBeforeAsksFirst() throws Exception {
        new LoginUpgradeHandler().signIn(activity, "old@example.com", "lin@example.com", "secret1", callback);
        // One idle pass lets posted work run. The assertions then show the dialog is up while the
        // sign-in has neither succeeded nor set the session.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(succeeded);
        assertNull(UserSession.getEmail());
    }
}
