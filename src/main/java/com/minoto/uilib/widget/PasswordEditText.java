/*
 * Password field with two eye buttons that toggle whether the text is shown. inflateLayout
 * supplies the layout, initView wires the buttons and starts with the text hidden, and
 * updatePasswordVisibility keeps the button pair, the input type and the cursor selection in step.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.minoto.uilib.R;

public class PasswordEditText extends ASPowerEditText {
    private View eyeOpenButton;
    private View eyeCloseButton;
    private boolean passwordVisible;

    public PasswordEditText(Context context) {
        super(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View inflateLayout(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.comp_password_edit_text, this);
    }

    @Override
    protected View initView(Context context, AttributeSet attrs) {
        View view = super.initView(context, attrs);
        eyeOpenButton = view.findViewById(R.id.btn_eye_open);
        eyeCloseButton = view.findViewById(R.id.btn_eye_close);
        // The open-eye button is visible only while the password is shown, so tapping it hides the
        // password again.
        eyeOpenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePasswordVisibility(false);
            }
        });
        eyeCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    updatePasswordVisibility(true);
            }
        });

        // Starts masked, which also leaves only the closed-eye button visible.
        updatePasswordVisibility(false);

        return view;
    }

    private void updatePasswordVisibility(boolean visible) {
        passwordVisible = visible;
        eyeOpenButton.setVisibility(passwordVisible ? VISIBLE : GONE);
        eyeCloseButton.setVisibility(passwordVisible ? GONE : VISIBLE);

        // The selection is read before the input type changes and set back afterwards, so toggling
        // leaves the cursor or selected text where it was.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        if (passwordVisible)
            setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        else
            setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        editText.setSelection(start, end);
    }
}
