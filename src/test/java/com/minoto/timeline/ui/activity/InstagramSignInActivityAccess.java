package com.minoto.timeline.ui.activity;

import com.minoto.timeline.instagram.model.InsAccessToken;

/** Lets tests elsewhere run the sign-in's code exchange. */
public final class InstagramSignInActivityAccess {

    private InstagramSignInActivityAccess() {
    }

    public static InsAccessToken exchangeCode(String code) throws Exception {
        return InstagramSignInActivity.exchangeCode(code);
    }
}
