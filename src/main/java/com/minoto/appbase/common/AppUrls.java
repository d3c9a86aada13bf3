package com.minoto.appbase.common;

/**
 * Web pages of the account, relative to the site host (UrlFormatter makes them absolute). They
 * are loaded in a hidden web view with "?userId=" appended.
 */
public class AppUrls {

    private static final AppUrls INSTANCE = new AppUrls();

    /** Ends the web session of the user. */
    public final String signOutUrl = "/mobile/signOut.html";

    /** Answers {"respCode":"200","user":{"isSignIn","isPro","isTrial"}} for the user. */
    public final String checkUserStateUrl = "/mobile/checkUserState.html";

    public static AppUrls getInstance() {
        return INSTANCE;
    }
}
