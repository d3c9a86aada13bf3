/*
 * Sends the current Firebase token to the backend together with the signed-in account and the
 * app's GUID. After a successful response, the token is recorded in common prefs. The request runs
 * on the io scheduler, and the result is handled on the main thread.
 */
package com.minoto.photobooks.firebase;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minoto.common.AppConfig;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.common.model.Prefs;
import com.minoto.network.service.UpdateMobileDeviceProfile;
import com.minoto.productbase.model.LoggingObserver;
import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PushTokenRegistrar {


    public void register() {
        final String token = FirebaseInstanceId.getInstance().getToken();
        // With no token yet, nothing is sent and nothing is recorded.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        final String guid = AppConfig.getGuid();
        new UpdateMobileDeviceProfile(token, UserSession.getCurrentAccount(), guid)
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LoggingObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The response content is not used. A successful reply only triggers
                        // recording the token, which is captured from the enclosing call.
                        saveRegistration((UpdateMobileDeviceProfile.Result)o);
                    }

                    public void saveRegistration(UpdateMobileDeviceProfile.Result result) {
                        SharedPreferences.Editor prefs = Prefs.CommonPrefs.prefs(AppContext.getApplication()).edit();
                        // The key "push_token_registered" holds the last token the backend
                        // accepted. `apply()` writes it asynchronously.
                        prefs.putString("push_token_registered", token);
                        prefs.apply();
                    }
                });
    }
}
