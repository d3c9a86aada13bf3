package com.minoto.photobooks.bridge;

import android.content.Context;

import com.minoto.appbase.AppRouter;
import com.minoto.common.model.Prefs;
import com.minoto.timeline.instagram.model.InsSession;
import com.facebook.login.LoginManager;

public class LogoutHandler implements AppRouter.LogoutCallback {
    @Override
    public void onLogout(Context context) {
        // Sign-out clears the Facebook login, the Instagram session and the stored Google account.
        LoginManager.getInstance().logOut();

        new InsSession().clear(context);

        // Stores an empty string rather than removing the key.
        Prefs.AlbumPrefs.setLastGoogleAccount(context, "");
    }
}
