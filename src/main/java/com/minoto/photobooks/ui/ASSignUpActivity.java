package com.minoto.photobooks.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.common.account.session.EmailSignUp;
import com.minoto.common.utils.KeyboardUtils;
import com.minoto.photobooks.R;
import com.minoto.photobooks.order.ui.CountryField;
import com.minoto.productbase.user.AbstractSignIn;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.ASPowerEditText;

import java.util.List;

/**
 * Email sign-up screen: email, full name, password and the currency country. EmailSignUp checks
 * the fields and creates the account, which signs the user in; the main screen then opens. Field
 * errors show under their fields, any other error on the shared error line. ASSignInActivity
 * starts it with request 1 and clears its own form when it comes back.
 */
public class ASSignUpActivity extends ToolbarActivity implements AbstractSignIn.Callback {

    private ASPowerEditText emailEdit, fullNameEdit, passwordEdit;

    private CountryField countryField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        setTitle(R.string.sign_up);
        Analytics.onEventWithTime("PageSignUp");

        emailEdit = (ASPowerEditText) findViewById(R.id.edit_email);
        fullNameEdit = (ASPowerEditText) findViewById(R.id.edit_full_name);
        passwordEdit = (ASPowerEditText) findViewById(R.id.edit_password);
        countryField = (CountryField) findViewById(R.id.af_currency);

        findViewById(R.id.btn_sign_up).setOnClickListener(v -> signUp());
        findViewById(R.id.root_view).setOnClickListener(v -> KeyboardUtils.hideKeyboard(this));
    }

    private void signUp() {
        Analytics.onEventWithTime("ClickSignUpSubmit");
        // Only fresh errors are shown for this attempt.
        resetForm();
        new EmailSignUp(countryField.getCountryCode(), getInput(emailEdit), getInput(fullNameEdit),
                getInput(passwordEdit), this).signIn(this);
    }

    private String getInput(ASPowerEditText edit) {
        return edit.getInputText().toString().trim();
    }

    @Override
    public void onSuccess() {
        navigateToHome();
    }

    /**
     * Codes "1" and "2" are email errors, "4" and "5" password errors and "-4" the missing full
     * name; anything else goes to the shared error line.
     */
    @Override
    public void onErrors(List<AbstractSignIn.ValidationError> errors) {
        for (AbstractSignIn.ValidationError error : errors) {
            String code = error.code;
            if ("1".equals(code) || "2".equals(code)) {
                emailEdit.showError(error.message);
            } else if ("4".equals(code) || "5".equals(code)) {
                passwordEdit.showError(error.message);
            } else if ("-4".equals(code)) {
                fullNameEdit.showError(error.message);
            } else {
                showError(error.message);
            }
        }
    }

    private void resetForm() {
        emailEdit.clearError();
        fullNameEdit.clearError();
        passwordEdit.clearError();
        showError(null);
    }

    private void showError(String message) {
        TextView errorView = (TextView) findViewById(R.id.txt_error_message);
        if (TextUtils.isEmpty(message)) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
