/*
 * Drives the sign-in screen into the reset screen against a backend stub that is started once for
 * the class and reset before and after each test, so accounts and recorded resets never carry over
 * between tests. Robolectric only records started activities, so the intent the sign-in screen
 * started is opened by hand as the next screen. The reset is then checked on screen and in the
 * stub's store, and the main looper's clock is moved forward to run the delayed close.
 */
package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.widget.ASPowerEditText;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

/**
 * "Forgot password" on the sign-in screen opens the reset screen; an email the server knows
 * gets a reset link, the screen says it was sent and closes two seconds later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class ForgotPasswordTest {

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
        // Clears session and stub state, so the account registered below is the only one the
        // server knows.
        ShellTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    @Test
    public void aKnownEmailGetsAResetLinkAndTheScreenCloses() throws Exception {
        ShellTestSupport.register("ines@example.com", "secret1");
        ASSignInActivity signIn = SignInScreensTest.open(ASSignInActivity.class,
                ASSignInActivity.createIntent(RuntimeEnvironment.getApplication(), false));
        signIn.findViewById(R.id.btn_forget_password).performClick();
        // Reads the intent the click started; Robolectric records it instead of launching the
        // screen.
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ASForgotPasswordActivity.class.getName(), next.getComponent().getClassName());

        ASForgotPasswordActivity activity = SignInScreensTest.open(ASForgotPasswordActivity.class, next);
        ((ASPowerEditText) activity.findViewById(R.id.edit_email)).setInputText("ines@example.com");
        activity.findViewById(R.id.forgot_password_btn_submit).performClick();

        TextView tip = activity.findViewById(R.id.forgot_password_tip);
        String sent = activity.getString(R.string.forgot_password_sent);
        // The reset request finishes asynchronously, so this waits for the tip text; a false
        // result from await fails the test.
        assertTrue(ShellTestSupport.await(() -> sent.equals(tip.getText().toString())));
        // A singleton list also fails if the request was sent twice or for a different email.
        assertEquals(Collections.singletonList("ines@example.com"), backend.getStore().passwordResets());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_email).getVisibility());
        // Still open right after the success, so the close is posted with a delay and does not
        // happen at once.
        assertFalse(activity.isFinishing());

        // Moves the paused main looper forward two seconds and runs the tasks that fall due, which
        // includes the posted close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }
}
