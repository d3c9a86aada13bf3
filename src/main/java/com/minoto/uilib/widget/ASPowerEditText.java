package com.minoto.uilib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minoto.uilib.R;

/**
 * A labelled text field of the account screens: the input (its hint and input type come from the
 * layout's android:hint and android:inputType) with an error line under it. Subclasses give their
 * own layout in inflateLayout, holding the same input and error views, and add to initView.
 */
public class ASPowerEditText extends LinearLayout {

    protected EditText editText;
    protected TextView errorView;

    public ASPowerEditText(Context context) {
        this(context, null);
    }

    public ASPowerEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ASPowerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        initView(context, attrs);
    }

    /**
     * Inflates the field's layout into this view and returns the inflated content.
     */
    protected View inflateLayout(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.comp_power_edit_text, this);
    }

    /**
     * Inflates the layout, finds the input and the error line and applies the layout attributes.
     */
    protected View initView(Context context, AttributeSet attrs) {
        View view = inflateLayout(context);
        editText = (EditText) view.findViewById(R.id.power_edit_input);
        errorView = (TextView) view.findViewById(R.id.power_edit_error);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ASPowerEditText);
        CharSequence hint = a.getText(R.styleable.ASPowerEditText_android_hint);
        if (hint != null) {
            editText.setHint(hint);
        }
        int inputType = a.getInt(R.styleable.ASPowerEditText_android_inputType, InputType.TYPE_NULL);
        if (inputType != InputType.TYPE_NULL) {
            editText.setInputType(inputType);
        }
        a.recycle();
        clearError();
        return view;
    }

    public CharSequence getInputText() {
        return editText.getText();
    }

    public void setInputText(CharSequence text) {
        editText.setText(text);
    }

    public void setHintText(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * Shows the message on the error line.
     */
    public void showError(CharSequence message) {
        errorView.setText(message);
        errorView.setVisibility(VISIBLE);
    }

    public void setErrorText(CharSequence message) {
        showError(message);
    }

    public void clearError() {
        errorView.setText(null);
        errorView.setVisibility(GONE);
    }

    /**
     * Enables or disables the input together with the field.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }
}
