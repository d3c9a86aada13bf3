/*
 * Runs EmailSignUp against a local stub backend loaded from stubs/backend/data. It checks three
 * places: the callback, the UserSession on the device and the backend's account store. Each test
 * gets a fresh BaseActivity and a cleared session, then polls the main looper until the callback
 * answers.
 */
package com.minoto.appbase.common.account.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minoto.appbase.common.AppRouterFixture;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sign-up with email: the full name is split into first and last name for the new account,
 * and the user is signed in on the device. A throw-away yopmail address and a blank name are
 * refused on the device, before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignUpTest {

    private BackendServer backend;
    private BaseActivity activity;
    private final Result result = new Result();

    @Before
    public void setUp() throws Exception {
        AppRouterFixture.install();
        backend = BackendServer.start(0, new File("stubs/backend/data"));
        // getBaseUrl gives the address the stub actually serves on. TestNetwork must point at it
        // before the sign-up sends anything.
        TestNetwork.useServer(backend.getBaseUrl());
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AppContext.setActivity(activity);
        // Clearing the session makes each test start signed out, whatever an earlier test left.
        UserSession.clear();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Collects the callback's answer. errors stays null until onErrors runs, so answered() tells a
     * reply, success or failure, from no reply yet.
     */
    private static class Result implements AbstractSignIn.Callback {
        boolean succeeded;
        List<AbstractSignIn.ValidationError> errors;

        @Override
        public void onSuccess() {
            succeeded = true;
        }

        @Override
        public void onErrors(List<AbstractSignIn.ValidationError> errors) {
            // A copy keeps the asserted list fixed even if the caller reuses the one it passed.
            this.errors = new ArrayList<>(errors);
        }

        boolean answered() {
            return succeeded || errors != null;
        }
    }

    /**
     * Idles the main looper and sleeps 10 ms per round, up to 1000 rounds, about ten seconds. On
     * timeout it returns silently and leaves the assertions to fail.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 1000 && !result.answered(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void signUpCreatesTheAccountAndSignsIn() throws Exception {
        new EmailSignUp("US", "ada@example.com", "Ada King Lovelace", "secret1", result).signIn(activity);
        await();

        assertTrue(result.succeeded);
        assertEquals("ada@example.com", UserSession.getEmail());
        Account account = backend.getStore().findByEmail("ada@example.com");
        assertNotNull(account);
        assertEquals("Ada", account.firstName);
        // The name is split at the first space: "Ada King Lovelace" gives first name "Ada" and the
        // rest, "King Lovelace", as the last name.
        assertEquals("King Lovelace", account.lastName);
    }

    @Test
    public void throwAwayEmailAndBlankNameAreRefusedBeforeSending() throws Exception {
        new EmailSignUp("US", "Kim@YopMail.com", "   ", "secret1", result).signIn(activity);
        await();

        List<String> codes = new ArrayList<>();
        for (AbstractSignIn.ValidationError error : result.errors) {
            codes.add(error.code);
        }
        // Exactly two errors, one per bad field; their codes are compared as strings.
        assertEquals(2, codes.size());
        assertTrue(codes.contains("2"));
        assertTrue(codes.contains("-4"));
        // Neither the store nor the session holds the address afterwards.
        assertNull(backend.getStore().findByEmail("Kim@YopMail.com"));
        assertNull(UserSession.getEmail());
    }
}
