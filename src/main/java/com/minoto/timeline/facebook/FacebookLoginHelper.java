package com.minoto.timeline.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.minoto.productbase.user.ASThirdPartyLoginInfo;
import com.minoto.timeline.AppNavigator;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.dialog.ToastBuilder;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook sign-in for one screen. login(false, ..) asks for the photo permissions the photo
 * sources and Facebook books read (public profile, photos, posts); login(true, ..) and logIn() sign
 * in to the shop with the Facebook account: they ask for the email as well, read it, and open the
 * screen that completes the shop sign-in. The screen must
 * pass its activity results to onActivityResult.
 */
public class FacebookLoginHelper {

    public interface LoginCallback {
        void onSuccess();

        void onCancel();

        void onError(FacebookException error);
    }

    static final List<String> PHOTO_PERMISSIONS = Arrays.asList("public_profile", "user_photos", "user_posts");
    static final List<String> SIGN_IN_PERMISSIONS = Arrays.asList("public_profile", "email", "user_photos", "user_posts");

    private final BaseActivity activity;
    private final CallbackManager callbackManager;
    private LoginCallback callback;
    private boolean signIn;

    public FacebookLoginHelper(BaseActivity activity) {
        this.activity = activity;
        this.callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Signs in to the shop with Facebook; a failure is shown as a toast.
     */
    public void logIn() {
        login(true, new LoginCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                new ToastBuilder(activity).setGravity(Gravity.CENTER, 0, 0).showText(error.getMessage());
            }
        });
    }

    public void login(boolean signIn, LoginCallback callback) {
        this.signIn = signIn;
        this.callback = callback;
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                onLoggedIn(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                FacebookLoginHelper.this.callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                FacebookLoginHelper.this.callback.onError(error);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, signIn ? SIGN_IN_PERMISSIONS : PHOTO_PERMISSIONS);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void onLoggedIn(AccessToken token) {
        if (!signIn) {
            callback.onSuccess();
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(token, (object, response) -> {
            if (response.getError() != null || object == null) {
                callback.onError(new FacebookException(response.getError() != null
                        ? response.getError().getErrorMessage() : "No Facebook profile"));
                return;
            }
            activity.startActivity(AppNavigator.getInstance().getIntentFactory()
                    .createLoginIntent(activity, toLoginInfo(object)));
            callback.onSuccess();
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * What the shop sign-in needs from the profile here: its email. The names are read again by
     * FacebookLoginTask.
     */
    static ASThirdPartyLoginInfo toLoginInfo(JSONObject profile) {
        ASThirdPartyLoginInfo info = new ASThirdPartyLoginInfo();
        info.email = profile.optString("email");
        return info;
    }
}
