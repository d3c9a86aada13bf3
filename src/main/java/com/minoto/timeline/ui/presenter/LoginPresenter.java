/*
 * Turns a Facebook or Instagram sign-in into a TimelineUser passed to the view's onUserReady, and
 * reports failures through showError. For Facebook it first checks the current access token for
 * the three required permissions, and only starts FacebookLoginHelper when they are missing. The
 * helper is kept so that the hosting screen's onActivityResult can be forwarded to it. Instagram
 * uses a stored session when one exists; otherwise it asks the view to open its sign-in screen,
 * after which restoreInstagramSession reads the session again.
 */
package com.minoto.timeline.ui.presenter;

import android.content.Context;
import android.content.Intent;

import com.minoto.common.ProductType;
import com.minoto.timeline.facebook.FacebookLoginHelper;
import com.minoto.timeline.instagram.model.InsAccessToken;
import com.minoto.timeline.instagram.model.InsSession;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.uilib.activity.BaseActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookException;

/**
 * Signs in to the source of a timeline book and hands over the user: Facebook with the photo
 * permissions, Instagram through its sign-in screen. An account already signed in (a Facebook
 * token with the permissions, a stored Instagram session) is used straight away.
 */
public class LoginPresenter {

    public interface LoginView {
        void onUserReady(TimelineUser timelineUser);

        void showError(String message);

        void onInstagramLoginRequired(ProductType productType);

        Context getContext();
    }

    private final LoginView view;
    /**
     * Null until loginWithFacebook has had to start a sign-in; onActivityResult checks this before
     * forwarding.
     */
    private FacebookLoginHelper facebookHelper;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    public void loginWithFacebook() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (hasPhotoPermissions(token)) {
            view.onUserReady(new TimelineUser(token.getUserId(), TimelineUser.SOCIAL_FACEBOOK));
            return;
        }
        // The helper is given the screen itself, so the view's context must be a BaseActivity or
        // this cast throws.
        facebookHelper = new FacebookLoginHelper((BaseActivity) view.getContext());
        facebookHelper.login(false, new FacebookLoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                // The callback carries no token, so the user id comes from the token that is
                // current after sign-in; with none set, the sign-in counts as failed.
                AccessToken signedIn = AccessToken.getCurrentAccessToken();
                if (signedIn == null) {
                    view.showError("Facebook sign-in failed.");
                    return;
                }
                view.onUserReady(new TimelineUser(signedIn.getUserId(), TimelineUser.SOCIAL_FACEBOOK));
            }

            @Override
            public void onCancel() {
                view.showError("Facebook sign-in was cancelled.");
            }

            @Override
            public void onError(FacebookException error) {
                view.showError(error.getMessage());
            }
        });
    }

    public void startInstagramLogin(ProductType productType) {
        InsAccessToken.InsUser user = new InsSession().get();
        if (user != null) {
            view.onUserReady(new TimelineUser(user.id, TimelineUser.SOCIAL_INSTAGRAM));
        } else {
            view.onInstagramLoginRequired(productType);
        }
    }

    /**
     * After the Instagram sign-in screen: the stored session, if the sign-in made one.
     */
    public void restoreInstagramSession() {
        InsAccessToken.InsUser user = new InsSession().get();
        // Without a session nothing is reported, so leaving the sign-in screen without signing in
        // ends silently here.
        if (user != null) {
            view.onUserReady(new TimelineUser(user.id, TimelineUser.SOCIAL_INSTAGRAM));
        }
    }

    /**
     * The hosting screen must forward its results here so that a started Facebook sign-in's helper
     * sees them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookHelper != null) {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * True only when the token exists and lists all of public_profile, user_photos and user_posts;
     * a token lacking any one of them leads to a new sign-in.
     */
    private static boolean hasPhotoPermissions(AccessToken token) {
        return token != null && token.getPermissions() != null
                && token.getPermissions().contains("public_profile")
                && token.getPermissions().contains("user_photos")
                && token.getPermissions().contains("user_posts");
    }
}
