// Stand-in for the Facebook SDK's FacebookCallback (facebook-core): how a sign-in reports its end.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
