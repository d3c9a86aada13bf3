package com.minoto.productbase.ui.model;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener of the title and spine text fields: only printable Latin characters (ASCII space
 * to '~') can be typed, the characters the book's print fonts have.
 */
public class InputKeyListener extends NumberKeyListener {

    private static final char[] ACCEPTED = acceptedChars();

    private static char[] acceptedChars() {
        char[] chars = new char['~' - ' ' + 1];
        for (char c = ' '; c <= '~'; c++) {
            chars[c - ' '] = c;
        }
        return chars;
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }
}
