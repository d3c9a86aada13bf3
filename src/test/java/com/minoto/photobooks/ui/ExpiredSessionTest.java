package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.stubs.backend.BackendServer;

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
 * session is dropped and the sign-in screen opens in re-sign mode.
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
        user.setSize("expired-token");
        UserSession.saveUser(user);

        ASMainActivity main = SignInScreensTest.open(ASMainActivity.class,
                ASMainActivity.createIntent(RuntimeEnvironment.getApplication(), null));
        // The home screen checks the session a moment after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(ShellTestSupport.await(() -> !UserSession.isSignedIn()));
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
    }
}
