package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the sign-in and sign-up fields (phone number, verification code): a row whose content a
 * subclass builds in initView, with the text input it returns from getEditText.
 */
public abstract class ASBaseSignEditText extends LinearLayout {

    public ASBaseSignEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Builds the content. It runs from the constructor, before the subclass's own field
     * initialisers.
     */
    public abstract void initView(Context context, AttributeSet attrs);

    public abstract ASBaseEditText getEditText();

    public void setInputType(int type) {
        getEditText().setInputType(type);
    }
}
