/*
 * Adds nothing to AppCompatEditText: all three constructors pass their arguments straight on, so
 * inflating it from a layout or building it in code works as for the base class.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text input inside the sign-in and sign-up fields (ASBaseSignEditText).
 */
public class ASBaseEditText extends AppCompatEditText {

    public ASBaseEditText(Context context) {
        super(context);
    }

    public ASBaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ASBaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
