// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging): one push message,
// whose data keys and values travel as the extras of an intent.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? new Bundle(bundle) : new Bundle();
    }

    /** An intent carrying the message's data as its extras. */
    public Intent toIntent() {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }
}
