// Stand-in for Firebase's FirebaseInstanceId (firebase-iid): the push service can't be had here,
// so the device gets no registration token and getToken answers null, unless a test has handed
// over the token the service would issue (issueTokenForTest; nothing in src/main calls it).
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String tokenForTest;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The device's registration token, or null while there is none. */
    public synchronized String getToken() {
        return tokenForTest;
    }

    /** Test hook: the service has issued this token to the device (null takes it back). */
    public static void issueTokenForTest(String token) {
        synchronized (INSTANCE) {
            tokenForTest = token;
        }
    }
}
