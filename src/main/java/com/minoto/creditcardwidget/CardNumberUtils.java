package com.minoto.creditcardwidget;

import java.util.regex.Pattern;

/**
 * Card number text helpers for CardValidator.
 */
class CardNumberUtils {

    static boolean isBlank(String number) {
        return number == null || number.trim().isEmpty();
    }

    /**
     * Drops the spaces and dashes people type between digit groups. Null stays null.
     */
    static String normalize(String number) {
        return number == null ? null : number.replaceAll("[\\s-]", "");
    }

    /**
     * True when the number starts with one of the brand's prefixes.
     */
    static boolean matchesBrand(String number, Pattern brandPrefixes) {
        return number != null && brandPrefixes.matcher(number).lookingAt();
    }
}
