/*
 * Signs a user in by email, but first asks for confirmation when the new email differs from a
 * previously used one. Confirming wipes the local session data through SignOutHelper and then runs
 * the login. Cancelling passes no handler, so no login takes place. With no previous email, or a
 * matching one, the login starts at once.
 */
package com.minoto.appbase.common.account.session;

import android.text.TextUtils;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.productbase.user.AbstractSignIn;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.dialog.AlertDialogs;

public class LoginUpgradeHandler {

    public void signIn(BaseActivity activity, String previousEmail
            , String newEmail, String newPassword, final AbstractSignIn.Callback callback) {
        // A null or empty previous email counts as no earlier account; equals is case-sensitive,
        // so a change in letter case alone also asks for confirmation.
        if (!TextUtils.isEmpty(previousEmail) && !previousEmail.equals(newEmail)) {
            new AlertDialogs.AlertDialogBuilder(activity)
                    .setMessage("Please make sure your account should be the same after upgrade, " +
                            "otherwise we will clean up all data in this app. Will you continue to login?")
                    .setPositiveButton(R.string.ok, v -> {
                        onUpgradeConfirmed(activity, newEmail, newPassword, callback, v);
                    }).setNegativeButton(R.string.cancel, null)
                    .create();
        } else {
            performLogin(activity, newEmail, newPassword, callback);
        }
    }

    private void onUpgradeConfirmed(BaseActivity activity, String email, String password, AbstractSignIn.Callback callback, View v) {
        SignOutHelper signOutHelper = new SignOutHelper();
        signOutHelper.clearSessionData(activity);
        performLogin(activity, email, password, callback);
    }

    private void performLogin(BaseActivity activity, String email, String password
            , final AbstractSignIn.Callback callback) {
        AbstractSignIn signIn = new EmailLogin(email, password, callback);
        signIn.signIn(activity);
    }
}
