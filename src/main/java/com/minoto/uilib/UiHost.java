package com.minoto.uilib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * What the base screens need from the app, installed once at start-up with setInstance: the
 * intents of the app's main screen.
 */
public abstract class UiHost {

    /**
     * Intents of the app's main screen.
     */
    public interface UiIntentSource {
        /**
         * The main screen, opening the link when one is given (null for none).
         */
        Intent createIntent(Context context, Uri uri);

        /**
         * The main screen on the tab with this index.
         */
        Intent createIntentForPage(Context context, int pageIndex);
    }

    private static UiHost instance;

    public static void setInstance(UiHost host) {
        instance = host;
    }

    /**
     * Null until setInstance has been called.
     */
    public static UiHost getInstance() {
        return instance;
    }

    public abstract UiIntentSource getUiIntentSource();
}
