package com.minoto.uilib;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own (fonts, text sizes,
 * strings). The application sets appContext when it starts.
 */
public final class AppContextHolder {

    public static Context appContext;

    private AppContextHolder() {
    }

    public static String getString(int resId) {
        return appContext.getString(resId);
    }
}
