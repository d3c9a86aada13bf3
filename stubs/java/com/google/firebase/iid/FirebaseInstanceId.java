// Stand-in for Firebase's FirebaseInstanceId (firebase-iid): the push service can't be had here,
// so the device never gets a registration token and getToken answers null.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The device's registration token, or null while there is none (always, here). */
    public String getToken() {
        return null;
    }
}
