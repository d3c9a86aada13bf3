/*
 * Checks the sign-in step of timeline books against a local photo server whose base URL
 * PhotoSourceHosts points at. Each test starts TimelineLoginActivity or InstagramSignInActivity
 * and inspects the activities it starts and the results it sets. It also checks the state left
 * behind: Facebook's current access token and the stored Instagram session. tearDown clears the
 * Facebook token so one test's sign-in cannot carry into the next.
 */
package com.minoto.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.minoto.common.ProductType;
import com.minoto.stubs.photos.PhotoSourceServer;
import com.minoto.timeline.instagram.model.InsSession;
import com.minoto.timeline.model.PhotoSourceHosts;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.ui.activity.InstagramSignInActivity;
import com.minoto.timeline.ui.activity.TimelineLoginActivity;
import com.minoto.timeline.ui.activity.VolumeListActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Signing in to the source of a timeline book: Facebook through its SDK, Instagram in a web view. */
@RunWith(RobolectricTestRunner.class)
public class TimelineSignInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PhotoSourceServer photos;

    @Before
    public void setUp() throws Exception {
        TimelineTestSupport.freshDatabase();
        photos = PhotoSourceServer.start(0, TimelineTestSupport.photoFolder(folder.newFolder("photos")));
        PhotoSourceHosts.use(photos.getBaseUrl());
        TimelineTestSupport.installNavigator(null);
    }

    @After
    public void tearDown() {
        AccessToken.setCurrentAccessToken(null);
        PhotoSourceHosts.reset();
        photos.stop();
    }

    /**
     * The login screen is built from its own createIntent for the given product type; only
     * create() runs, since the screen decides where to go during creation.
     */
    private static TimelineLoginActivity startLogin(ProductType productType) {
        Intent intent = TimelineLoginActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), productType);
        ActivityController<TimelineLoginActivity> controller = Robolectric.buildActivity(TimelineLoginActivity.class, intent);
        controller.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
        return controller.create().get();
    }

    @Test
    public void facebookBookWithoutTheSignInServiceEndsTheSignInStep() throws Exception {
        // With no Facebook token given beforehand, the login screen finishes without starting
        // anything, and no current access token is set.
        TimelineLoginActivity login = startLogin(ProductType.FB_BOOK);
        TimelineTestSupport.waitFor(login::isFinishing);

        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookSignInHandsTheAccountToTheVolumeList() throws Exception {
        // A token carrying the photo server's Facebook token, user id and photo and post
        // permissions is handed to LoginManager before the login screen starts, so its sign-in
        // succeeds for that user.
        LoginManager.signInNextForTest(new AccessToken(PhotoSourceServer.FACEBOOK_TOKEN, "app",
                PhotoSourceServer.FACEBOOK_USER_ID, Arrays.asList("public_profile", "user_photos", "user_posts")));
        TimelineLoginActivity login = startLogin(ProductType.FB_BOOK);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // take it below.
        TimelineTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent volumes = shadowOf(login).getNextStartedActivity();
        assertEquals(VolumeListActivity.class.getName(), volumes.getComponent().getClassName());
        TimelineUser user = (TimelineUser) volumes.getSerializableExtra("EXTRA_TIMELINE_USER");
        assertEquals(PhotoSourceServer.FACEBOOK_USER_ID, user.id);
        assertEquals(ProductType.FB_BOOK, user.productType());
    }

    @Test
    public void instagramBookWithoutASessionOpensTheInstagramSignIn() {
        TimelineLoginActivity login = startLogin(ProductType.INS_BOOK);

        // Without a stored Instagram session the login screen asks for a result from the Instagram
        // sign-in, with request code 1.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(InstagramSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(1, signIn.requestCode);
    }

    private static InstagramSignInActivity startInstagramSignIn() {
        Intent intent = InstagramSignInActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "test");
        ActivityController<InstagramSignInActivity> controller = Robolectric.buildActivity(InstagramSignInActivity.class, intent);
        controller.get().setTheme(com.minoto.uilib.R.style.UilibNoActionBarTheme);
        return controller.setup().get();
    }

    @Test
    public void instagramSignInExchangesTheRedirectCodeForASession() throws Exception {
        InstagramSignInActivity signIn = startInstagramSignIn();
        WebView web = signIn.findViewById(R.id.webView);
        String authorize = shadowOf(web).getLastLoadedUrl();
        // The authorize page comes from the photo server's base URL, which setUp gave to
        // PhotoSourceHosts.
        assertTrue(authorize.startsWith(photos.getBaseUrl() + "/instagram/oauth/authorize/?client_id="));

        String redirect = "https://www.bookshop.example/instagram/auth?code=" + PhotoSourceServer.INSTAGRAM_CODE;
        // A true result means the web view itself does not load the redirect; the code exchange
        // then runs in the background, so the test waits for the screen to finish.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        TimelineTestSupport.waitFor(signIn::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // A successful exchange leaves a session with the server's Instagram user id and token.
        assertEquals(PhotoSourceServer.INSTAGRAM_USER_ID, new InsSession().get().id);
        assertEquals(PhotoSourceServer.INSTAGRAM_TOKEN, new InsSession().getAccessToken());
    }

    @Test
    public void instagramSignInRefusedByTheUserStoresNoSession() throws Exception {
        InstagramSignInActivity signIn = startInstagramSignIn();
        WebView web = signIn.findViewById(R.id.webView);

        String redirect = "https://www.bookshop.example/instagram/auth?error=access_denied&error_description=The+user+denied";
        // An error redirect finishes the screen at once, so no waiting is needed; RESULT_CANCELED
        // is set and the fresh database holds no session.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);

        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
        assertNull(new InsSession().get());
    }
}
