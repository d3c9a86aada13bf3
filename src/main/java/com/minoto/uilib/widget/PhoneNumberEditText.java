/*
 * Text field for phone numbers built on ASBaseSignEditText. initView inflates its own layout into
 * this view, keeps the inner ASBaseEditText and sets the phone input type. getEditText hands that
 * inner field to the base class.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.minoto.uilib.R;

public class PhoneNumberEditText extends ASBaseSignEditText {
    private ASBaseEditText phoneEditText;

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.comp_phone_edit_text, this, true);
        phoneEditText = (ASBaseEditText) findViewById(R.id.abet_phone);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    public ASBaseEditText getEditText() {
        return phoneEditText;
    }
}
