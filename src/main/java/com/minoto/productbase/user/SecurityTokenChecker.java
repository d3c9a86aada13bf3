/*
 * Asks the server to verify the stored security token, only when a user is signed in. The call
 * runs on the IO scheduler, and its result arrives on the main thread through a
 * TokenRedirectObserver wrapping a LoggingObserver.
 */
package com.minoto.productbase.user;

import com.minoto.common.data.UserSession;
import com.minoto.network.service.VerifySecurityToken;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.TokenRedirectObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SecurityTokenChecker {
    public static void verify() {
        if (UserSession.isSignedIn()) {
            new VerifySecurityToken().async()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TokenRedirectObserver(new LoggingObserver<>()));
        }
    }
}
