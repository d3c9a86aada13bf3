package com.minoto.photobooks;

import android.app.Activity;

import com.minoto.analytics.AnalyticsTracker;
import com.minoto.appbase.common.account.session.EmailLogin;
import com.minoto.common.AppContext;
import com.minoto.common.data.DataManager;
import com.minoto.common.data.TestDatabases;
import com.minoto.common.data.UserSession;
import com.minoto.network.service.NativeSignUp;
import com.minoto.photobooks.bridge.ServerUrlProvider;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.user.AbstractSignIn;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.uilib.model.common.AppLifecycleHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the app-shell tests share: the backend stand-in as every host of the app (through
 * ServerUrlProvider's setting, so ZnoApplication's own bridges talk to it), a database of the
 * test's own, accounts, and waiting on the main looper.
 */
public final class ShellTestSupport {

    private static String serverUrlBefore;

    private ShellTestSupport() {
    }

    /** Starts the backend and points the app at it; call before the application is created. */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = BackendServer.start(0, new File("stubs/backend/data"));
        serverUrlBefore = System.getProperty(ServerUrlProvider.SERVER_URL_PROPERTY);
        System.setProperty(ServerUrlProvider.SERVER_URL_PROPERTY, backend.getBaseUrl());
        return backend;
    }

    public static void stopBackend(BackendServer backend) {
        if (serverUrlBefore == null) {
            System.clearProperty(ServerUrlProvider.SERVER_URL_PROPERTY);
        } else {
            System.setProperty(ServerUrlProvider.SERVER_URL_PROPERTY, serverUrlBefore);
        }
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Drops the database and session statics a previous test left, the start-up state of the
     * activity tracker and the analytics page tracker, and the crash handler that ZnoApplication's start-up installs (it ends the
     * process on any uncaught exception).
     */
    public static void reset() throws Exception {
        TestDatabases.forgetEarlierTest();
        // ZnoApplication's activity tracker marks the app as having come to the foreground, and the
        // splash screen marks it opened; later tests expect a fresh start.
        Field firstForeground = AppLifecycleHelper.ActivityTracker.class.getDeclaredField("firstForeground");
        firstForeground.setAccessible(true);
        firstForeground.setBoolean(null, true);
        AppLifecycleHelper.appOpened = false;
        Field currentPage = AnalyticsTracker.class.getDeclaredField("currentPage");
        currentPage.setAccessible(true);
        currentPage.set(null, null);
    }

    /** Registers an account on the backend through the app's sign-up request. */
    public static void register(String email, String password) throws Exception {
        new NativeSignUp.Email("US", email, "Test User", "Test", "User", password, password).sync();
    }

    /**
     * Registers the account and signs in as the sign-in screen does, over a plain screen (the
     * loading dialog needs one on top). Fails the test when the sign-in does not succeed.
     */
    public static void signIn(String email, String password) throws Exception {
        register(email, password);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setActivity(screen);
        final boolean[] done = new boolean[2];
        new EmailLogin(email, password, new AbstractSignIn.Callback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onErrors(List<AbstractSignIn.ValidationError> errors) {
                done[1] = true;
            }
        }).signIn(RuntimeEnvironment.getApplication());
        if (!await(() -> done[0] || done[1]) || !done[0]) {
            throw new AssertionError("sign-in failed");
        }
    }

    /** Runs the main looper until the condition holds; false after fifteen seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return ProductBaseFixture.await(condition);
    }
}
