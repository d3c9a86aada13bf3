package com.minoto.productbase.model;

import com.minoto.common.utils.StringResources;
import com.minoto.productbase.R;

public class ResolutionChecker {
    /**
     * Uses the same rule as isLowResolution; keep the two in sync. It returns the warning text
     * when the rule holds, else "".
     */
    public static String getResolutionWarning(double elementWidth, double imageWidth, double cropRight, double cropLeft) {
        double croppedWidth = imageWidth * (cropRight - cropLeft);
        return (elementWidth - croppedWidth) / croppedWidth >= 2.0d ? StringResources.getString(R.string.tip_photo_low_resolution) : "";
    }

    /**
     * True when elementWidth is at least three times croppedWidth. Image width 1000 and crop span 0.3
     * give cropped 300, so element 900 gives (900 - 300) / 300 = 2, which is flagged. With
     * croppedWidth 0, any positive elementWidth gives Infinity, which is flagged; 0 gives NaN,
     * which is not.
     */
    public static boolean isLowResolution(double elementWidth, double imageWidth, double cropRight, double cropLeft) {
        double croppedWidth = imageWidth * (cropRight - cropLeft);
        return (elementWidth - croppedWidth) / croppedWidth >= 2.0d;
    }
}
