/*
 * Runs the authorization-code flow inside a WebView. onCreate loads the authorize URL, the client
 * catches the navigation to REDIRECT_URI, onRedirect takes the code and runs exchangeCode on an IO
 * thread, and the main-thread subscriber stores the session and cookies before finishing. Every
 * error, and a redirect without a code, goes through fail, which finishes with RESULT_CANCELED.
 * The pending exchange is the only state shared with onDestroy, which disposes it so that no
 * callback reaches a finished activity.
 */
package com.minoto.timeline.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.StreamUtils;
import com.minoto.timeline.R;
import com.minoto.timeline.instagram.model.InsAccessToken;
import com.minoto.timeline.instagram.model.InsSession;
import com.minoto.timeline.model.PhotoSourceHosts;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.ToastBuilder;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Instagram sign-in: Instagram's authorize page in a web view, where the user signs in and allows
 * the app. Its redirect brings a code, which is exchanged for the access token and user
 * (InsSession), and the web session cookies are kept for the media requests. The result is OK
 * once a session is stored; callers check InsSession.
 */
public class InstagramSignInActivity extends BaseActivity {

    static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    static final String CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    /**
     * Must be identical in the authorize URL and the token request; the web view detects it by
     * prefix.
     */
    static final String REDIRECT_URI = "https://www.bookshop.example/instagram/auth";

    private WebView webView;
    /**
     * The in-flight code exchange; it stays null until a redirect brings a code.
     */
    private Disposable exchange;

    /**
     * source names the screen the sign-in was started from.
     */
    public static Intent createIntent(Context context, String source) {
        Intent intent = new Intent(context, InstagramSignInActivity.class);
        intent.putExtra("EXTRA_SOURCE", source);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_sign_in);

        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.instagram_sign_in));

        // Cookies must be accepted so that the session Instagram sets during sign-in can be read
        // back in onRedirect.
        CookieManager.getInstance().setAcceptCookie(true);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match also catches the redirect with its query, e.g. REDIRECT_URI +
                // "?code=abc". Returning true keeps the web view from loading that page; any other
                // URL loads normally.
                if (url != null && url.startsWith(REDIRECT_URI)) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(authorizeUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exchange != null) {
            exchange.dispose();
        }
    }

    static String authorizeUrl() {
        try {
            return PhotoSourceHosts.instagram() + "/oauth/authorize/?client_id=" + CLIENT_ID
                    + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8") + "&response_type=code";
        } catch (Exception e) {
            // UTF-8 is always supported, so this only wraps the checked exception that URLEncoder
            // declares.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The redirect carries either a code or an error (the user refused).
     */
    private void onRedirect(Uri redirect) {
        final String code = redirect.getQueryParameter("code");
        // A refusal has no code; error_description may be null too, and fail then shows the
        // generic text.
        if (TextUtils.isEmpty(code)) {
            fail(redirect.getQueryParameter("error_description"));
            return;
        }
        // Read on the main thread before the exchange, from the host PhotoSourceHosts currently
        // points to.
        final String cookies = CookieManager.getInstance().getCookie(PhotoSourceHosts.instagram());
        // The blocking HTTP call runs on an IO thread; saving and finishing happen back on the
        // main thread.
        exchange = Observable.fromCallable(() -> exchangeCode(code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> {
                    new InsSession().save(this, token);
                    // Empty cookies leave any previously stored cookies in place.
                    if (!TextUtils.isEmpty(cookies)) {
                        Prefs.InstagramPrefs.setCookies(this, cookies);
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                }, e -> {
                    // Reached by an HTTP status of 400 or more, an I/O failure, unparsable JSON,
                    // or a token without a user or access token.
                    ErrorLogger.logError(e);
                    fail(e.getMessage());
                });
    }

    /**
     * POST oauth/access_token with the code: Instagram answers the token and the user.
     */
    static InsAccessToken exchangeCode(String code) throws Exception {
        // Every value is form-encoded; grant_type is fixed, and the redirect URI must repeat the
        // one used in the authorize URL.
        String form = "client_id=" + URLEncoder.encode(CLIENT_ID, "UTF-8")
                + "&client_secret=" + URLEncoder.encode(CLIENT_SECRET, "UTF-8")
                + "&grant_type=authorization_code"
                + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8")
                + "&code=" + URLEncoder.encode(code, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(PhotoSourceHosts.instagram() + "/oauth/access_token").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            // The body has to be written and closed before the status is read.
            out.close();
            int status = connection.getResponseCode();
            // Error responses are rejected by status alone; their body is never read.
            if (status >= 400) {
                throw new IllegalStateException("Instagram sign-in failed: HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            try {
                InsAccessToken token = new Gson().fromJson(StreamUtils.read(in), InsAccessToken.class);
                // Gson returns null for an empty body, so that case fails here as well.
                if (token == null || token.user == null || TextUtils.isEmpty(token.accessToken)) {
                    throw new IllegalStateException("Instagram sign-in gave no account.");
                }
                return token;
            } finally {
                StreamUtils.closeQuietly(in);
            }
        } finally {
            // Runs on success and on every exception, after the response stream is closed.
            connection.disconnect();
        }
    }

    /**
     * Every failure path ends the activity with RESULT_CANCELED, after a centered toast with the
     * server's message or the generic text.
     */
    private void fail(String message) {
        new ToastBuilder(this).setGravity(Gravity.CENTER, 0, 0)
                .showText(TextUtils.isEmpty(message) ? getString(R.string.instagram_sign_in_failed) : message);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
