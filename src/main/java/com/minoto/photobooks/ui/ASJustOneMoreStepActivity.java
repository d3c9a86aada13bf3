/*
 * Shows the email from a third-party login, locked, next to a country/currency field, and on
 * Complete hands the country code, email and login info to a FacebookLoginTask with this activity
 * as its sign-in callback. The task reports back through onSuccess, which closes the screen, or
 * onErrors, which routes each error either to the email field or to a general message view.
 * Changing the country switches both the activity and application locale and re-sets every visible
 * text. The activity must be launched with an intent from createIntent, because onCreate reads the
 * login info from that extra without a null check.
 */
package com.minoto.photobooks.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.utils.LocaleHelper;
import com.minoto.common.utils.StringResources;
import com.minoto.photobooks.R;
import com.minoto.photobooks.order.ui.CountryField;
import com.minoto.productbase.user.ASThirdPartyLoginInfo;
import com.minoto.productbase.user.AbstractSignIn;
import com.minoto.timeline.facebook.FacebookLoginTask;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ASPowerEditText;
import com.minoto.uilib.widget.ZnoButton;

import java.util.List;
import java.util.Locale;

public class ASJustOneMoreStepActivity extends BaseActivity implements AbstractSignIn.Callback {

    private ASPowerEditText emailField;
    private CountryField currencyField;
    private TextView titleView;
    private TextView currencyHelpView;
    private TextView currencyView;
    private ZnoButton completeButton;

    /**
     * Stores the login info under the same extra key that onCreate reads back, so callers should
     * build the launch intent here.
     */
    public static Intent createIntent(Context context, ASThirdPartyLoginInfo thirdPartyLoginInfo) {
        Intent intent = new Intent(context, ASJustOneMoreStepActivity.class);
        intent.putExtra("thirdPartyLoginInfo", thirdPartyLoginInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.onEventWithTime("PageEnterEmail");
        setContentView(R.layout.activity_just_one_more_step);
        emailField = (ASPowerEditText) findViewById(R.id.edit_email);
        // Dereferenced on the next line, so an intent without this extra fails at once.
        final ASThirdPartyLoginInfo thirdPartyLoginInfo = getIntent().getParcelableExtra("thirdPartyLoginInfo");
        emailField.setInputText(thirdPartyLoginInfo.email);
        // Stays read-only unless onErrors receives code "900".
        emailField.setEnabled(false);
        titleView = findViewById(R.id.ztv_title);
        currencyHelpView = findViewById(R.id.ztv_currency_help_message);
        currencyView = findViewById(R.id.ztv_currency);
        currencyField = (CountryField) findViewById(R.id.af_currency);
        currencyField.setEnabledState(false);
        currencyField.setListener(new CountryField.CountryChangeListener() {
            @Override
            public void onCountryChanged(String country, String linkedDocCountry) {
                applyLocale(country, linkedDocCountry);
            }
        });
        completeButton = (ZnoButton) findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the previous attempt's messages first so only errors from this attempt
                // remain visible.
                clearErrors();
                // The field normally holds the prefilled email, so this only trips when the login
                // info had no email or the user emptied the field after it was re-enabled.
                if (TextUtils.isEmpty(getEmail())) {
                    emailField.setErrorText(StringResources.getString(R.string.please_enter_email));
                    return;
                }
                Analytics.onEventWithTime("ClickBindFacebookToZno");
                new FacebookLoginTask(currencyField.getCountryCode(), getEmail(), thirdPartyLoginInfo, ASJustOneMoreStepActivity.this).start(ASJustOneMoreStepActivity.this);
            }
        });
    }

    /**
     * The first argument becomes the Locale language and the second its region; nothing happens
     * for an empty country or a locale equal to the current one.
     */
    private void applyLocale(String country, String linkedDocCountry) {
        if (TextUtils.isEmpty(country)) {
            return;
        }
        Locale locale = new Locale(country, linkedDocCountry);
        if (!LocaleHelper.isLocaleChanged(this, locale)) return;
        // Both contexts are updated so strings resolved later through either one use the new
        // locale.
        LocaleHelper.updateContextLocale(this, locale);
        LocaleHelper.updateContextLocale(getApplicationContext(), locale);
        // Views already show text resolved under the old locale, so each label is fetched and set
        // again.
        currencyView.setText(StringResources.getString(R.string.currency));
        currencyHelpView.setText(StringResources.getString(R.string.currency_help_message));
        titleView.setText(StringResources.getString(R.string.just_one_more_step));
        emailField.setHintText(StringResources.getString(R.string.email));
        completeButton.setText(StringResources.getString(R.string.complete));
    }

    private String getEmail() {
        return emailField.getInputText().toString();
    }

    private void clearErrors() {
        emailField.clearError();
        // Passing null hides the general message view.
        showError(null);
    }

    private void showError(String message) {
        TextView errorMessageView = (TextView) findViewById(R.id.txt_error_message);
        if (TextUtils.isEmpty(message)) {
            errorMessageView.setVisibility(View.GONE);
        } else {
            errorMessageView.setText(message);
            errorMessageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess() {
        finish();
        afterFinish();
    }

    @Override
    public void onErrors(List<AbstractSignIn.ValidationError> validationErrors) {
        // Codes 1, 2, 901, 801 and 802 go under the email field, 900 also unlocks the field, and
        // any other code goes to the general view; since that view holds one text, with several
        // such errors only the last one stays shown.
        for (AbstractSignIn.ValidationError validationError : validationErrors) {
            String errorCode = validationError.code;
            String errorMessage = validationError.message;
            if ("1".equals(errorCode) || "2".equals(errorCode) || "901".equals(errorCode)  || "801".equals(errorCode)  || "802".equals(errorCode)) {
                emailField.setErrorText(errorMessage);
            } else if ("900".equals(errorCode)) {
                // the email field becomes editable again so the user can correct it
                emailField.setErrorText(errorMessage);
                emailField.setEnabled(true);
            } else {
                showError(errorMessage);
            }
        }
    }

}
