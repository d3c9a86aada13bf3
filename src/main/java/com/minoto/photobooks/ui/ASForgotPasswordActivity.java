/*
 * Lets the user request a password reset email and shows the outcome in place. A submit tap checks
 * connectivity and then runs NativeForgotPassword on an IO thread, handling the result on the main
 * thread. Success hides the input and the button, shows a sent message and finishes the screen
 * after two seconds. Failure puts the error message on the email input.
 */
package com.minoto.photobooks.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.utils.CharSequenceUtils;
import com.minoto.common.utils.KeyboardUtils;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.NativeForgotPassword;
import com.minoto.network.util.NetworkUtils;
import com.minoto.photobooks.R;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.ASPowerEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ASForgotPasswordActivity extends ToolbarActivity {

  private ASPowerEditText emailInput;

  private View submitButton;

  private TextView tipText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);
    setTitle(R.string.forgot_password);

    // Logs a timed page-view event when the screen is created.
    Analytics.onEventWithTime("PageForgotPassword");

    tipText = findViewById(R.id.forgot_password_tip);
    emailInput = findViewById(R.id.edit_email);
    submitButton = findViewById(R.id.forgot_password_btn_submit);

    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Analytics.onEventWithTime("ClickSubmitEmail");
        // Reads the field's current text at tap time and submits it as entered.
        submitEmail(getEmail());
      }
    });

    // Tapping anywhere on the root layout outside the input dismisses the soft keyboard.
    findViewById(R.id.forgot_password_root_view).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        KeyboardUtils.hideKeyboard(ASForgotPasswordActivity.this);
      }
    });
  }

  private String getEmail() {
    return emailInput.getInputText().toString();
  }

  private void submitEmail(String email) {
    // When offline, the error is shown on the input and no request is made.
    if (!NetworkUtils.isConnected(this)) {
      showError(StringResources.getString2(R.string.offline_error_message));
    } else {
      // The loading dialog shown here is dismissed in both onNext and onError, so it cannot stay
      // up after either outcome.
      LoadingDialogs.showLoading();
      new NativeForgotPassword(email)
          .async()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new LoggingObserver<NativeForgotPassword.Result>() {
            @Override
            public void onNext(NativeForgotPassword.Result result) {
              super.onNext(result);
              LoadingDialogs.dismissLoading();
              showSentState();
            }

            @Override
            public void onError(Throwable e) {
              super.onError(e);
              LoadingDialogs.dismissLoading();
              // Records a description of the error plus the current epoch milliseconds before
              // showing the message.
              Analytics.logEvent("SignInFailure", CharSequenceUtils.describe(e), System.currentTimeMillis() + "");
              showError(e.getMessage());
            }
          });
    }
  }

  private void showSentState() {
    emailInput.setVisibility(View.GONE);
    submitButton.setVisibility(View.GONE);
    tipText.setText(R.string.forgot_password_sent);
    // The Handler belongs to the main thread, so finish runs on it 2000 ms after the sent message
    // appears.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        finish();
      }
    }, 2000);
  }

  private void showError(String message) {
    // Errors from both the offline check and the request are shown on the email input.
    emailInput.showError(message);
  }
}
