// Stand-in for the Crashlytics crash reporting kit (com.crashlytics.android, run through Fabric):
// the crash reporting service can't be had here. Fabric.with installs the instance; it keeps the
// keys, user and log lines it is given in memory and writes them to the Android log, and sends
// nothing anywhere. Written from this tree's callers (productbase/CrashReporter).
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private final Map<String, String> keys = new HashMap<>();
    private final List<String> logLines = new ArrayList<>();
    private String userIdentifier;
    private String userEmail;

    /**
     * The kit Fabric.with installed, or null before.
     */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void setString(String key, String value) {
        Crashlytics kit = requireInstance();
        kit.keys.put(key, value);
        Log.i(TAG, "key " + key + "=" + value);
    }

    public static void setBool(String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public static void setUserIdentifier(String identifier) {
        requireInstance().userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        requireInstance().userEmail = email;
    }

    public static void log(String message) {
        requireInstance().logLines.add(message);
        Log.i(TAG, message);
    }

    private static Crashlytics requireInstance() {
        Crashlytics instance = getInstance();
        if (instance == null) {
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) first.");
        }
        return instance;
    }
}
