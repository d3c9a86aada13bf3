// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging): the push
// service can't be had here. No token is made unless a test issues one (see FirebaseInstanceId),
// so the automatic token set-up the app switches on has nothing to do.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static synchronized FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
    }
}
