package com.minoto.creditcardwidget.strings;

/**
 * Null-safe string equality and hashing: two nulls are equal and null hashes to 0.
 */
public class StringEquality {

    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hashString(String s) {
        return s == null ? 0 : s.hashCode();
    }
}
