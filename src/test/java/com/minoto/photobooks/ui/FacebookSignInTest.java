/*
 * Signs in through the Facebook button using a queued access token. It runs against a shop backend
 * started once for the class and a photo source server started for each test. The sign-in screen
 * must start the one-more-step screen, which shows the email read for that token. On Complete that
 * screen finishes, leaving the session signed in under the same email.
 */
package com.minoto.photobooks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.minoto.common.data.UserSession;
import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.stubs.photos.PhotoSourceServer;
import com.minoto.timeline.model.PhotoSourceHosts;
import com.minoto.uilib.widget.ASPowerEditText;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The Facebook button on the sign-in screen signs in with Facebook, reads the account's
 * email, and the "just one more step" screen completes the shop sign-in with it: the session is
 * stored and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class FacebookSignInTest {

    private static BackendServer backend;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A fresh server for each test, rooted in a folder that the TemporaryFolder rule creates and
     * removes around each test.
     */
    private PhotoSourceServer facebook;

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
        facebook = PhotoSourceServer.start(0, folder.newFolder("photos"));
        // Points the photo source hosts at this server's base URL, so the Facebook account reads
        // go to it.
        PhotoSourceHosts.use(facebook.getBaseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Teardown undoes setUp in reverse: the access token, then the host override, then the
        // server, then the shared reset.
        AccessToken.setCurrentAccessToken(null);
        PhotoSourceHosts.reset();
        facebook.stop();
        ShellTestSupport.reset();
    }

    @Test
    public void facebookSignInCompletesWithTheAccountsEmail() throws Exception {
        // Queued before the screen opens, so the button's sign-in receives this token, with the
        // server's token and user id and the profile and email permissions.
        LoginManager.signInNextForTest(new AccessToken(PhotoSourceServer.FACEBOOK_TOKEN, "app",
                PhotoSourceServer.FACEBOOK_USER_ID, Arrays.asList("public_profile", "email")));
        ASSignInActivity signIn = SignInScreensTest.open(ASSignInActivity.class,
                ASSignInActivity.createIntent(RuntimeEnvironment.getApplication(), false));

        signIn.findViewById(R.id.btn_sign_in_facebook).performClick();

        final Intent[] next = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found, because a lambda may only
        // capture effectively final locals.
        assertTrue(ShellTestSupport.await(() -> (next[0] = shadowOf(signIn).getNextStartedActivity()) != null));
        assertEquals(ASJustOneMoreStepActivity.class.getName(), next[0].getComponent().getClassName());

        ASJustOneMoreStepActivity oneMoreStep = SignInScreensTest.open(ASJustOneMoreStepActivity.class, next[0]);
        ASPowerEditText email = oneMoreStep.findViewById(R.id.edit_email);
        assertEquals("pat.fb@example.com", email.getInputText().toString());

        oneMoreStep.findViewById(R.id.btn_complete).performClick();

        assertTrue(ShellTestSupport.await(oneMoreStep::isFinishing));
        assertTrue(UserSession.isLoggedIn());
        assertEquals("pat.fb@example.com", UserSession.getEmail());
    }
}
