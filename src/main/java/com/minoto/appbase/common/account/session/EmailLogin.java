/*
 * Supplies the email and password checks and the native email login request that the
 * AbstractSignIn base uses for signing in, and passes the callback to that base.
 */
package com.minoto.appbase.common.account.session;

import android.content.Context;

import com.minoto.network.service.NativeLogin;
import com.minoto.productbase.user.AbstractSignIn;

import io.reactivex.Observable;

import java.util.List;

public class EmailLogin extends AbstractSignIn {
    private String email;
    private String password;

    public EmailLogin(String email, String password, Callback callback) {
        super(callback);
        this.email = email;
        this.password = password;
    }

    @Override
    protected Observable<? extends NativeLogin.Result> createSignInObservable() {
        return new NativeLogin.Email(email, password).async();
    }

    @Override
    protected void validateInput(Context context, List<ValidationError> errors) {
        // Password errors go into the list before email errors, so any errors are reported in that
        // order.
        validatePassword(context, password, errors);
        validateEmail(context, email, errors);
    }
}
