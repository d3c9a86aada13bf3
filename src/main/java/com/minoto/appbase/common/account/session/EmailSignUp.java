/*
 * Email registration built on the AbstractSignIn base: it checks password, email and full name,
 * and builds a native email sign-up request from the full name split into first and last names. On
 * success it logs sign-up analytics and then hands the result to the base's onSignedIn. The email
 * check extends the base one with a rejected domain, and the request sends the same password in
 * both of its password slots.
 */
package com.minoto.appbase.common.account.session;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.R;
import com.minoto.common.AppConfig;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.network.service.NativeLogin;
import com.minoto.network.service.NativeSignUp;
import com.minoto.productbase.user.AbstractSignIn;
import com.minoto.productbase.user.NameSplitter;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.Observable;

import java.util.List;

public class EmailSignUp extends AbstractSignIn {
    private String countryCode;
    private String email;
    private String fullName;
    private String password;

    public EmailSignUp(String countryCode, String email, String fullName, String password, Callback callback) {
        super(callback);
        this.countryCode = countryCode;
        this.email = email;
        this.fullName = fullName;
        this.password = password;
    }

    @Override
    protected void validateEmail(Context context, String email, List<ValidationError> errors) {
        super.validateEmail(context, email, errors);
        // Lower-casing first makes the suffix test case-insensitive; it runs after the base check,
        // so this error can be added next to any the base already added.
        if (email.toLowerCase().endsWith("@yopmail.com")) {
            errors.add(new AbstractSignIn.ValidationError("2", context.getString(R.string.email_not_supported)));
        }
    }

    @Override
    protected void validateInput(Context context, List<ValidationError> errors) {
        validatePassword(context, password, errors);
        validateEmail(context, email, errors);
        validateFullName(context, fullName, errors);
    }

    private void validateFullName(Context context, String fullName, List<ValidationError> errors) {
        // A name of only spaces, such as "   ", passes the first isEmpty test but trims to "", so
        // the second test rejects it too.
        if (TextUtils.isEmpty(fullName) || TextUtils.isEmpty(fullName.trim())) {
            errors.add(new AbstractSignIn.ValidationError("-4", context.getString(R.string.name_is_required)));
        }
    }

    @Override
    public Observable<? extends NativeLogin.Result> createSignInObservable() {
        String[] names = NameSplitter.split(fullName);
        // If the splitter returns an empty array, the whole full name is sent as the first name
        // and the last name stays empty.
        String firstName = fullName;
        String lastName = "";

        if (names.length > 0) {
            firstName = names[0];
            lastName = names[1];
        }

        return new NativeSignUp.Email(countryCode, email, fullName, firstName, lastName, password, password).async();
    }

    @Override
    protected void onSignedIn(NativeLogin.Result result) {
        // The current time in milliseconds is sent as a string, next to the customer id.
        Analytics.logEvent("SignUpSuccess", UserSession.getCustomerId(), "" + System.currentTimeMillis());
        // The Facebook registration event is logged only in release builds, and always before the
        // base handler runs.
        if (AppConfig.isRelease()) {
            Bundle bundle = new Bundle();
            bundle.putString("fb_registration_method", "Email");
            AppEventsLogger.newLogger(AppContext.getActivity())
                    .logEvent("fb_mobile_complete_registration", bundle);
        }

        super.onSignedIn(result);
    }

}
