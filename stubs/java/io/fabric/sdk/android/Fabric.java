// Stand-in for the Fabric SDK entry point (io.fabric.sdk.android), which installs the Crashlytics
// crash reporting kit: the crash reporting service can't be had here. with() keeps the given kits
// in this process, where getKit finds them (see com.crashlytics.android.Crashlytics). Written from
// this tree's callers (productbase/CrashReporter).
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

    private static Fabric singleton;
    private static final Map<Class<?>, Object> kits = new HashMap<>();

    /**
     * Installs the kits once; later calls keep the first set.
     */
    public static synchronized Fabric with(Context context, Crashlytics... kitsToInstall) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Crashlytics kit : kitsToInstall) {
                kits.put(kit.getClass(), kit);
            }
        }
        return singleton;
    }

    /**
     * The installed kit of the class, or null before with().
     */
    public static synchronized <T> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
