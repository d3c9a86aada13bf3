package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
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

/**
 * J13: when the home screen starts with a session whose token the server no longer accepts, the
 * session's token is dropped (the account stays) and the sign-in screen opens in re-sign mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class ExpiredSessionTest {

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

    @Test
    public void homeStartUpWithAnExpiredTokenAsksForSignInAgain() throws Exception {
        ShellTestSupport.signIn("nia@example.com", "secret1");
        Layout2 user = UserSession.getCurrent();
        long userId = user.getId();
        user.setSize("expired-token");
        UserSession.saveUser(user);

        ASMainActivity main = SignInScreensTest.open(ASMainActivity.class,
                ASMainActivity.createIntent(RuntimeEnvironment.getApplication(), null));
        // The home screen checks the session a moment after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(ShellTestSupport.await(() -> UserSession.getCurrent().getSize() == null));
        final Intent[] signIn = new Intent[1];
        assertTrue(ShellTestSupport.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && ASSignInActivity.class.getName().equals(next.getComponent().getClassName())) {
                signIn[0] = next;
            }
            return signIn[0] != null;
        }));
        assertTrue(signIn[0].getBooleanExtra("INTENT_RESIGN", false));
        assertFalse(main.isFinishing());

        // The re-sign screen keeps the account: its email is shown and locked, Facebook is off.
        ASSignInActivity resign = SignInScreensTest.open(ASSignInActivity.class, signIn[0]);
        ASPowerEditText email = resign.findViewById(R.id.edit_email);
        assertEquals("nia@example.com", email.getInputText().toString());
        assertFalse(email.isEnabled());
        assertEquals(View.VISIBLE, resign.findViewById(R.id.sign_in_facebook_disable_mask).getVisibility());

        SignInScreensTest.type(resign, R.id.edit_password, "wrong-one");
        resign.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(ShellTestSupport.await(() -> SignInScreensTest.fieldError(resign, R.id.edit_password) != null));
        assertFalse(resign.isFinishing());

        SignInScreensTest.type(resign, R.id.edit_password, "secret1");
        resign.findViewById(R.id.btn_sign_in).performClick();
        assertTrue(ShellTestSupport.await(resign::isFinishing));
        assertEquals(userId, UserSession.getUserId());
        assertNotNull(UserSession.getCurrent().getSize());
    }
}
