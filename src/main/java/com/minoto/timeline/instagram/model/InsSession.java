package com.minoto.timeline.instagram.model;

import android.content.Context;
import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.JsonMapper;

/**
 * The signed-in Instagram account: the token and user from the sign-in, kept as JSON in the
 * "instagram" preferences beside the web session cookies.
 */
public class InsSession {

    private static final String KEY_SESSION = "session";

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public InsAccessToken.InsUser get() {
        InsAccessToken token = load();
        return token == null ? null : token.user;
    }

    /**
     * The signed-in user's access token, or null when nobody is signed in.
     */
    public String getAccessToken() {
        InsAccessToken token = load();
        return token == null ? null : token.accessToken;
    }

    /**
     * Keeps a sign-in; a token without a user is not a session and is not kept.
     */
    public void save(Context context, InsAccessToken token) {
        if (token == null || token.user == null || TextUtils.isEmpty(token.user.id)) {
            return;
        }
        Prefs.InstagramPrefs.prefs(context).edit().putString(KEY_SESSION, JsonMapper.toJson(token)).apply();
    }

    /**
     * Signs out: the session and the web session cookies go.
     */
    public void clear(Context context) {
        Prefs.InstagramPrefs.prefs(context).edit().remove(KEY_SESSION).apply();
        Prefs.InstagramPrefs.setCookies(context, "");
    }

    private InsAccessToken load() {
        String json = Prefs.InstagramPrefs.prefs(AppContext.getApplication()).getString(KEY_SESSION, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonMapper.fromJson(json, InsAccessToken.class);
    }
}
