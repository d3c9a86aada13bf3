/*
 * Joins path segments, adding a separator only where the text built so far does not already end
 * with one, and skipping empty or null segments after the first.
 */
package com.minoto.common.utils;

import android.text.TextUtils;

import java.io.File;

public class PathUtils {

    public static String join(String...paths) {
        return joinWithSeparator(File.separator, paths);
    }

    public static String joinWithSeparator(String separator, String... paths) {
        // Requires at least one segment, and the first must not be null. It is copied as-is even
        // when empty. For example, join("", "b") gives "b", and join("a/", "b", "", "c") gives
        // "a/b/c".
        StringBuilder sb = new StringBuilder(paths[0]);
        for (int i = 1; i < paths.length; i++) {
            if (!TextUtils.isEmpty(paths[i])) {
                if (sb.lastIndexOf(separator) != sb.length() - 1) {
                    sb.append(separator);
                }
                sb.append(paths[i]);
            }
        }
        return sb.toString();
    }
}
