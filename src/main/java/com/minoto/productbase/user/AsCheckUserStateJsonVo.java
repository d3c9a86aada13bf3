/*
 * Holds a check-user-state reply: a response code and an optional user whose sign-in, pro and
 * trial flags are read through null-safe accessors.
 */
package com.minoto.productbase.user;

import android.text.TextUtils;

import com.minoto.common.model.IJsonObject;

public class AsCheckUserStateJsonVo implements IJsonObject {
    private String respCode;
    private CheckUserStateUser user;

    public boolean isSuccessful() {
        // Succeeds only when respCode is exactly "200"; a null code gives false.
        return TextUtils.equals("200", respCode);
    }

    public CheckUserStateUser getUser() {
        return user;
    }

    public void setUser(CheckUserStateUser user) {
        this.user = user;
    }

    /**
     * Without a user object, this and the other flag accessors return false.
     */
    public boolean isSignIn() {
        return user != null && user.isSignIn;
    }

    public boolean isPro() {
        return user != null && user.isPro;
    }

    public boolean isTrial() {
        return user != null && user.isTrial;
    }

    public static class CheckUserStateUser implements IJsonObject {
        private boolean isSignIn;
        private boolean isPro;
        private boolean isTrial;

    }

}
