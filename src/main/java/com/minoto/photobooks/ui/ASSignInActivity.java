/*
 * Handles sign-in by email and password or Facebook, either for a new login or to re-authenticate
 * ("resign") an account that is already logged in. In resign mode, set by createIntent's extra,
 * the logged-in email is locked into the field and the Facebook and sign-up options are disabled
 * or hidden. signIn passes the saved and typed credentials to LoginUpgradeHandler, which reports
 * back through onSuccess or onErrors. Results from sign-up and Facebook return through
 * onActivityResult, and each onResume rebuilds an environment dialog trigger.
 */
package com.minoto.photobooks.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.common.BackDoorDetector;
import com.minoto.appbase.common.BackPressHandler;
import com.minoto.appbase.common.account.session.LoginUpgradeHandler;
import com.minoto.appbase.common.ui.helper.dialog.EnvironmentDialog;
import com.minoto.common.data.UserSession;
import com.minoto.common.utils.KeyboardUtils;
import com.minoto.photobooks.R;
import com.minoto.productbase.user.AbstractSignIn;
import com.minoto.timeline.facebook.FacebookLoginHelper;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ASPowerEditText;
import com.facebook.FacebookSdk;

import java.util.List;

public class ASSignInActivity extends BaseActivity implements AbstractSignIn.Callback {

    private final BackPressHandler backPressHandler = new BackPressHandler();

    private FacebookLoginHelper facebookHelper;

    private ASPowerEditText emailEdit, passwordEdit;

    /**
     * Read from the "INTENT_RESIGN" extra in onCreate and used to pick the resign behaviour; it
     * defaults to false when the extra is absent.
     */
    private boolean isResign = false;

    public static Intent createIntent(Context context, boolean isResign) {
        Intent intent = new Intent();
        intent.setClass(context, ASSignInActivity.class);
        intent.putExtra("INTENT_RESIGN", isResign);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialises the Facebook SDK with the application context before the activity and its
        // FacebookLoginHelper are set up.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        Analytics.onEventWithTime("PageSignIn");
        isResign = getIntent().getBooleanExtra("INTENT_RESIGN", false);

        // facebook login
        facebookHelper = new FacebookLoginHelper(this);
        emailEdit = (ASPowerEditText) findViewById(R.id.edit_email);
        passwordEdit = (ASPowerEditText) findViewById(R.id.edit_password);

        findViewById(R.id.btn_sign_in_facebook).setOnClickListener(this::onFacebookLoginClicked);
        setFacebookLoginEnabled(true);
        emailEdit.setEnabled(true);

        String savedEmail = getSavedEmail();
        // The field is only prefilled and locked when a user is logged in with a non-empty email;
        // otherwise a resign launch behaves like a normal sign-in form apart from the hidden
        // sign-up row.
        if (!TextUtils.isEmpty(savedEmail)) {
            emailEdit.setInputText(savedEmail);
            if (isResign) {
                emailEdit.setEnabled(false);
                setFacebookLoginEnabled(false);
            }
        }
        passwordEdit.setEditorActionListener(this::onEditorAction);
        findViewById(R.id.btn_sign_in).setOnClickListener(this::onSignInClicked);
        findViewById(R.id.btn_sign_up).setOnClickListener(this::onSignUpClicked);
        findViewById(R.id.btn_forget_password).setOnClickListener(this::onForgotPasswordClicked);
        findViewById(R.id.root_view).setOnClickListener(this::onRootTouched);

        if (isResign) {
            // hide sign up when re-signing
            findViewById(R.id.layoutSignUp).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layoutSignUp).setVisibility(View.VISIBLE);
        }

    }

    void onFacebookLoginClicked(View view) {
        Analytics.onEventWithTime("ClickLogInWithFacebook");
        facebookHelper.logIn();
    }

    boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // A null event comes from a soft-keyboard action, where Done or Next submits. Otherwise
        // only the ACTION_DOWN of an IME_NULL (hardware Enter) submits, so the matching key-up
        // does not sign in twice.
        if (event == null) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                signIn();
                return true;
            }
        } else if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
            signIn();
            return true;
        }
        return false;
    }

    void onSignInClicked(View view) {
        signIn();
    }

    void onSignUpClicked(View view) {
        Analytics.onEventWithTime("ClickSignUp");
        Intent intent = new Intent();
        intent.setClass(ASSignInActivity.this, ASSignUpActivity.class);
        // Request code 1 lets onActivityResult recognise the return from sign-up.
        startActivityForResult(intent, 1);
    }

    void onForgotPasswordClicked(View view) {
        Analytics.onEventWithTime("ClickForgotPassword");
        Intent intent = new Intent();
        intent.setClass(ASSignInActivity.this, ASForgotPasswordActivity.class);
        startActivity(intent);
    }

    void onRootTouched(View view) {
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupBackDoor();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook helper sees every result first, whatever the request code.
        if (facebookHelper != null) {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        }
        // Any return from sign-up, whatever its result code, clears the password and all error
        // messages.
        if (requestCode == 1) {
            clearPassword();
            resetForm();
        }
    }

    private void setFacebookLoginEnabled(boolean enabled) {
        findViewById(R.id.btn_sign_in_facebook).setClickable(enabled);
        findViewById(R.id.sign_in_facebook_disable_mask).setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    private void signIn() {
        Analytics.onEventWithTime("ClickSignIn");
        // Clears earlier field and form errors before the new attempt, so only errors from this
        // attempt remain.
        resetForm();
        LoginUpgradeHandler handler = new LoginUpgradeHandler();
        handler.signIn(this, getSavedEmail(), getEmailInput(), getPasswordInput(), this);
    }

    private String getSavedEmail() {
        // An empty string when logged out, so a fresh login passes "" as the saved email.
        return UserSession.isLoggedIn() ? UserSession.getEmail() : "";
    }

    private String getEmailInput() {
        return emailEdit.getInputText().toString().trim();
    }

    private String getPasswordInput() {
        // Trimmed like the email, so leading and trailing spaces in a password are dropped before
        // it is sent.
        return passwordEdit.getInputText().toString().trim();
    }

	@Override
	public void onSuccess() {
        // In resign mode it only finishes and returns to the caller; otherwise it goes home first.
        if (!isResign) {
            navigateToHome();
        }
		finish();
	}

	@Override
	public void onErrors(List<AbstractSignIn.ValidationError> errors) {
        for (AbstractSignIn.ValidationError error : errors) {
            String field = error.code;
            String message = error.message;
            // Codes "1" and "2" go under the email field and "4" under the password field. Any
            // other code goes to the shared error line, so when several such errors arrive, only
            // the last one stays visible.
            if ("1".equals(field) || "2".equals(field)) {
                emailEdit.showError(message);
            } else if ("4".equals(field)) {
                passwordEdit.showError(message);
            } else {
                showError(message);
            }
        }
	}

	private void clearPassword() {
		passwordEdit.setInputText("");
	}

    private void resetForm() {
        emailEdit.clearError();
        passwordEdit.clearError();
        showError(null);
    }

    private void showError(String s) {
        TextView errorView = (TextView) findViewById(R.id.txt_error_message);
        // Null or empty hides the error line, which is how resetForm clears it.
        if (TextUtils.isEmpty(s)) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setText(s);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void setupBackDoor() {
        RecyclerView backdoorView = (RecyclerView) findViewById(R.id.back_door_container);
        backdoorView.setVisibility(View.VISIBLE);
        // Runs on each resume: the container is made visible and a new detector is built with the
        // given code, and showBackDoor runs when it fires.
        new BackDoorDetector(this, backdoorView, "7799", () -> showBackDoor());
    }

    private void showBackDoor() {
        new EnvironmentDialog(this).show();
    }

    @Override
    public void onBackPressed() {
        // Back goes only to the handler; super is not called, so the default finish does not
        // happen here.
        backPressHandler.handleBackPress();
    }
}
