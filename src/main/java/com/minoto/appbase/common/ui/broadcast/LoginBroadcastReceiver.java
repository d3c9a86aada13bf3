/*
 * Turns login result broadcasts into callback calls. A success action carrying a user parcelable
 * calls onLoginSuccess with the request code extra. A success without a user, or a fail action,
 * calls onLoginFailure with a null throwable and a fixed message. The callback is held through a
 * WeakReference, so the receiver does not keep it alive; once it has been collected, broadcasts
 * are ignored.
 */
package com.minoto.appbase.common.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.minoto.network.service.AsUserVo;

import java.lang.ref.WeakReference;

public class LoginBroadcastReceiver extends BroadcastReceiver {

    /**
     * Actions and extra keys are prefixed with this class's name, so senders must use these
     * constants to be recognised.
     */
    public static final String SUCCESS_ACTION = LoginBroadcastReceiver.class.getName() + ".success";

    public static final String FAIL_ACTION = LoginBroadcastReceiver.class.getName() + ".fail";

    public static final String REQUEST_CODE_EXTRA = LoginBroadcastReceiver.class.getName() + ".requestCode";

    public static final String USER_INFO_EXTRA = LoginBroadcastReceiver.class.getName() + ".userInfo";

    /**
     * A weak reference, so registering this receiver does not keep the listener in memory.
     */
    private WeakReference<LoginCallback> callback;

    public LoginBroadcastReceiver(LoginCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    public interface LoginCallback{
        void onLoginSuccess(AsUserVo user, String requestCode);
        void onLoginFailure(Throwable t, String msg);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(TextUtils.equals(SUCCESS_ACTION, intent.getAction())) {
            AsUserVo user = intent.getParcelableExtra(LoginBroadcastReceiver.USER_INFO_EXTRA);
            String requestCode = intent.getStringExtra(LoginBroadcastReceiver.REQUEST_CODE_EXTRA);
            // get() is called again for the actual call; the null check only guards the moment of
            // the test.
            if(callback != null && callback.get() != null) {
                // A success broadcast without the user extra is reported as a failure, not as a
                // success with null.
                if (user == null) {
                    callback.get().onLoginFailure(null, "user info is empty...");
                } else{
                    callback.get().onLoginSuccess(user, requestCode);
                }
            }

        } else if(TextUtils.equals(FAIL_ACTION, intent.getAction())){
            // The fail action carries no error, so the throwable is always null here.
            if(callback != null && callback.get() != null) {
                callback.get().onLoginFailure(null, "login fail...");
            }
        }
    }

}
