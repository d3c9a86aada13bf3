/*
 * Signs in through ProductBaseFixture.EmailSignIn and checks three things: the AbstractSignIn
 * callback, the user stored in UserSession, and the UI calls the fixture records in uiCalls.
 * Accounts are created on the fixture's backend with register before the sign-in. The signIn
 * helper blocks until the callback has reported success or at least one error, so the assertions
 * after it see a finished result.
 */
package com.minoto.productbase.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Email sign-in (AbstractSignIn) against the backend stand-in: what a successful sign-in stores,
 * how refusals reach the screen, the checks made before any request, and the forced re-sign-in
 * when the server no longer accepts the stored token.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private ProductBaseFixture fixture;
    /**
     * Every error list the callback receives is appended here, so the helper's wait ends on the
     * first report.
     */
    private final List<AbstractSignIn.ValidationError> errors = new ArrayList<>();
    private boolean succeeded;

    private final AbstractSignIn.Callback callback = new AbstractSignIn.Callback() {
        @Override
        public void onSuccess() {
            succeeded = true;
        }

        @Override
        public void onErrors(List<AbstractSignIn.ValidationError> list) {
            errors.addAll(list);
        }
    };

    @Before
    public void setUp() throws Exception {
        fixture = new ProductBaseFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    private void signIn(String email, String password) throws InterruptedException {
        new ProductBaseFixture.EmailSignIn(email, password, callback).signIn(fixture.app);
        assertTrue(ProductBaseFixture.await(() -> succeeded || !errors.isEmpty()));
    }

    @Test
    public void signInStoresTheServerSessionAndTakesOverAnonymousProjects() throws Exception {
        ASProjectEntity draft = new ASProjectEntity();
        // Owner -1 is the owner whose projects a sign-in must hand over to the new user.
        draft.setParentId(-1L);
        draft.setName("local-1");
        draft.setHash("WA_CANVASPRINT");
        draft.setTitle("{\"project\":{}}");
        draft.setCreatedTime(new Date());
        long draftId = ImageRepository.insertRecord(draft);
        fixture.register("ann@example.com", "secret1");

        signIn("ann@example.com", "secret1");

        assertTrue(succeeded);
        assertTrue(errors.isEmpty());
        Layout2 user = UserSession.getCurrent();
        assertNotNull(user);
        // The stored user keeps the server's user id in name and the email in title. Size and note
        // must both hold something non-empty.
        assertEquals(fixture.backend.getStore().findByEmail("ann@example.com").userId, user.getName());
        assertEquals("ann@example.com", user.getTitle());
        assertFalse(user.getSize().isEmpty());
        assertFalse(user.getNote().isEmpty());
        // No project is left under -1, and the draft is now listed under the signed-in user's id.
        assertTrue(ImageRepository.listIdsOfUser(-1L).isEmpty());
        assertTrue(ImageRepository.listIdsOfUser(user.getId()).contains(draftId));
        assertTrue(fixture.uiCalls.contains("refresh"));
        // showLoading must be recorded before hideLoading.
        assertTrue(fixture.uiCalls.indexOf("showLoading") < fixture.uiCalls.indexOf("hideLoading"));
    }

    @Test
    public void aRefusedSignInReportsTheServerCodeAndStoresNoSession() throws Exception {
        fixture.register("bob@example.com", "secret1");

        signIn("bob@example.com", "wrong-password");

        assertFalse(succeeded);
        assertEquals(1, errors.size());
        // The server's refusal code and message are passed on as a single validation error.
        assertEquals("4", errors.get(0).code);
        assertEquals("The password is incorrect.", errors.get(0).message);
        assertNull(UserSession.getCurrent());
        assertTrue(fixture.uiCalls.contains("hideLoading"));
    }

    @Test
    public void missingInputIsRefusedBeforeAnyRequest() {
        // There is no await here: both checks fail before any request is made, so the errors have
        // already been delivered when signIn returns.
        new ProductBaseFixture.EmailSignIn("", "", callback).signIn(fixture.app);

        assertEquals("1", errors.get(0).code);
        // Two errors arrive in order, code 1 then code 4. Code 4 is also what the server sent for
        // the wrong password above.
        assertEquals("4", errors.get(1).code);
        assertFalse(fixture.uiCalls.contains("showLoading"));
    }

    @Test
    public void aTokenTheServerNoLongerAcceptsEndsTheSessionAndOpensSignIn() throws Exception {
        // A running activity lets the test read the intents started from it.
        fixture.startActivity();
        fixture.signIn("cat@example.com", "secret1");

        // With the token the server issued, verify must leave the session alone; the one-second
        // idle gives any answer time to arrive first.
        SecurityTokenChecker.verify();
        ProductBaseFixture.idleFor(1000);
        assertNull(shadowOf(fixture.activity).getNextStartedActivity());
        assertTrue(UserSession.isSignedIn());

        Layout2 user = UserSession.getCurrent();
        // Replacing the stored size value with one the server refuses makes the next verify fail.
        user.setSize("expired-token");
        UserSession.saveUser(user);
        SecurityTokenChecker.verify();

        // The session ends with that value cleared to null, and then the sign-in activity is
        // opened.
        assertTrue(ProductBaseFixture.await(() -> UserSession.getCurrent().getSize() == null));
        Intent signIn = shadowOf(fixture.activity).getNextStartedActivity();
        assertNotNull(signIn);
        assertEquals("sign-in", signIn.getAction());
    }
}
