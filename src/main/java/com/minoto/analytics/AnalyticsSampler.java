/*
 * Decides whether this device falls in the analytics sample: the stored bucket value, or the guid
 * hash when none is stored (-1), must be even. setOptOut stores 1 (odd, so excluded) or 0 (even,
 * so included). A negative odd hash gives remainder -1 and is also excluded.
 */
package com.minoto.analytics;

import android.content.Context;

import com.minoto.common.AppConfig;
import com.minoto.common.model.Prefs;

public class AnalyticsSampler {

    public static boolean isInSampleBucket(Context context) {
        int bucket = computeBucket(context);
        int mod = 2;
        return bucket % mod == 0;
    }

    public static void setOptOut(Context context, boolean optOut) {
        int value = optOut ? 1 : 0;
        Prefs.AbTestPrefs.setBucket(context, value);
    }

    // Falls back to the device guid's hash when no value has been stored (-1)
    private static int computeBucket(Context context) {
        int hashcode = Prefs.AbTestPrefs.getBucket(context);
        return hashcode == -1 ? AppConfig.getGuid().hashCode() : hashcode;
    }
}
