package com.minoto.productbase.model;

import com.minoto.common.utils.StringResources;
import com.minoto.productbase.R;

public class ResolutionChecker {
    /**
     * Uses the same rule as isLowResolution; keep the two in sync. It returns the warning text
     * when the rule holds, else "".
     */
    public static String getResolutionWarning(double realDPI, double factor, double productW, double productH) {
        double sourceDPI = factor * (productW - productH);
        return (realDPI - sourceDPI) / sourceDPI >= 2.0d ? StringResources.getString(R.string.tip_photo_low_resolution) : "";
    }

    /**
     * True when realDPI is at least three times sourceDPI. Factor 10 and W - H = 30 give source
     * 300, so real 900 gives (900 - 300) / 300 = 2, which is flagged. With sourceDPI 0, any
     * positive realDPI gives Infinity, which is flagged; 0 gives NaN, which is not.
     */
    public static boolean isLowResolution(double realDPI, double factor, double productW, double productH) {
        double sourceDPI = factor * (productW - productH);
        return (realDPI - sourceDPI) / sourceDPI >= 2.0d;
    }
}
