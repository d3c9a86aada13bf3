package com.minoto.timeline.facebook;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.minoto.network.service.NativeLogin;
import com.minoto.network.service.ThirdPartyLogin;
import com.minoto.productbase.user.ASThirdPartyLoginInfo;
import com.minoto.productbase.user.AbstractSignIn;
import com.minoto.productbase.user.NameSplitter;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import io.reactivex.Observable;

import org.json.JSONObject;

import java.util.List;

/**
 * Completes a shop sign-in with the Facebook account signed in on this device
 * (ThirdPartyLogin.Facebook): the account's id, token and names (read from its profile), the
 * Facebook email, the email the user confirmed and the chosen country. Validation and the session
 * come from AbstractSignIn.
 */
public class FacebookLoginTask extends AbstractSignIn {

    private final String country;
    private final String email;
    private final ASThirdPartyLoginInfo loginInfo;

    public FacebookLoginTask(String country, String email, ASThirdPartyLoginInfo loginInfo, Callback callback) {
        super(callback);
        this.country = country;
        this.email = email;
        this.loginInfo = loginInfo;
    }

    public void start(Context context) {
        signIn(context);
    }

    @Override
    protected void validateInput(Context context, List<ValidationError> errors) {
        validateEmail(context, email, errors);
    }

    @Override
    protected Observable<? extends NativeLogin.Result> createSignInObservable() {
        return Observable.fromCallable(this::buildParams)
                .flatMap(params -> new ThirdPartyLogin.Facebook(params, country).async());
    }

    /**
     * Runs off the main thread: the profile request blocks. Without a signed-in account the ids
     * are empty and the shop refuses the sign-in.
     */
    ThirdPartyLogin.Facebook.Params buildParams() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        ThirdPartyLogin.Facebook.Params params = new ThirdPartyLogin.Facebook.Params();
        params.thirdPartyType = ThirdPartyLogin.THIRD_PARTY_TYPE_FACEBOOK;
        params.thirdPartyUid = token == null ? "" : token.getUserId();
        params.thirdPartyToken = token == null ? "" : token.getToken();
        params.thirdPartyEmail = loginInfo.email;
        params.email = email;
        params.firstName = "";
        params.lastName = "";
        if (token != null) {
            Bundle fields = new Bundle();
            fields.putString("fields", "first_name,last_name,name");
            GraphResponse response = new GraphRequest(token, "me", fields, null, null).executeAndWait();
            JSONObject profile = response.getJSONObject();
            if (profile != null) {
                params.firstName = profile.optString("first_name");
                params.lastName = profile.optString("last_name");
                if (TextUtils.isEmpty(params.firstName) && TextUtils.isEmpty(params.lastName)) {
                    String[] names = NameSplitter.split(profile.optString("name"));
                    if (names.length == 2) {
                        params.firstName = names[0];
                        params.lastName = names[1];
                    }
                }
            }
        }
        return params;
    }
}
