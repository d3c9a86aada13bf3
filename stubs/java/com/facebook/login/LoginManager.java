// Stand-in for the Facebook SDK's LoginManager (facebook-login): Facebook's sign-in service can't
// be had here. A sign-in fails with a FacebookException, answered on the main thread, unless a
// test has handed over the token the next sign-in gives (signInNextForTest; nothing in src/main
// calls it). Signing out clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static AccessToken nextTokenForTest;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final AccessToken token;
        synchronized (LoginManager.class) {
            token = nextTokenForTest;
            nextTokenForTest = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (token != null) {
                AccessToken.setCurrentAccessToken(token);
                target.onSuccess(new LoginResult(token));
            } else {
                target.onError(new FacebookException("Facebook sign-in is not available."));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Test hook: the next sign-in succeeds with this token. */
    public static synchronized void signInNextForTest(AccessToken token) {
        nextTokenForTest = token;
    }
}
