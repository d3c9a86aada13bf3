/*
 * Splits a name into two parts at the first space, or at the first dot when there is no space. It
 * returns an empty array for null, empty, or text with neither.
 */
package com.minoto.productbase.user;

import android.text.TextUtils;

public class NameSplitter {
    public static String[] split(String name) {
        if (TextUtils.isEmpty(name)) {
            return new String[0];
        }
        // Trimming first stops outer spaces from making an empty part: " Ann Lee " becomes "Ann
        // Lee" and splits into "Ann" and "Lee".
        name = name.trim();
        int indexOfSpace = name.indexOf(" ");
        if (indexOfSpace == -1) {
            int indexOfDot = name.indexOf(".");
            if (-1 != indexOfDot) {
                return new String[]{name.substring(0, indexOfDot), name.substring(indexOfDot + 1, name.length())};
            } else {
                return new String[0];
            }
        } else {
            // Only the first space splits, so "Ann Marie Lee" gives "Ann" and "Marie Lee".
            return new String[]{name.substring(0, indexOfSpace), name.substring(indexOfSpace + 1, name.length())};
        }
    }
}
