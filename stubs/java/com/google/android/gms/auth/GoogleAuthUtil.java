// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth): Google sign-in can't be
// had here. A token request fails with an IOException unless a test has handed over the token the
// next request gives (grantNextTokenForTest; nothing in src/main calls it).
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private static String nextTokenForTest;

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException {
        String token;
        synchronized (GoogleAuthUtil.class) {
            token = nextTokenForTest;
            nextTokenForTest = null;
        }
        if (token == null) {
            throw new IOException("Google sign-in is not available.");
        }
        return token;
    }

    /** Test hook: the next token request answers this token. */
    public static synchronized void grantNextTokenForTest(String token) {
        nextTokenForTest = token;
    }
}
