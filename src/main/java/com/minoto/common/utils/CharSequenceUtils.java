package com.minoto.common.utils;

import android.text.TextUtils;
import android.util.Log;

/** Small text helpers. */
public final class CharSequenceUtils {

    private CharSequenceUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** A value that says something: not empty and not the text "null". */
    public static boolean isValid(String text) {
        return !TextUtils.isEmpty(text) && !"null".equalsIgnoreCase(text.trim());
    }

    /** Trimmed text, empty for a missing or "null" value. */
    public static String normalize(String text) {
        return isValid(text) ? text.trim() : "";
    }

    public static String describe(Throwable t) {
        return t == null ? "" : t.getMessage() != null ? t.getMessage() : t.toString();
    }

    public static String throwableToString(Throwable t) {
        return t == null ? "" : Log.getStackTraceString(t);
    }
}
