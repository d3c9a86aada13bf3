/*
 * Logs the results of photo selection. Every event sends a timestamp first and the source second.
 */
package com.minoto.analytics.tracking.events;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.model.AsOrientation;
import com.minoto.common.utils.SizeUtils;

/**
 * Photo：选完图片的一些操作
 */
public class PhotoEvents {
    /**
     * 完成选择
     */
    public static void photoSelectComplete(String source, int totalPhotos) {
        Analytics.logEvent("PhotoSelectComplete",
                System.currentTimeMillis() + "",
                source,
                totalPhotos + "");
    }

    /**
     * 完成选择（单张图片）
     */
    public static void photoSelectComplete(String source, String filePath) {
        // This single-file overload reports the same event name with a count of "1". It also adds
        // the image orientation as a fourth parameter, which the count-only overload does not
        // send.
        AsOrientation orientation = SizeUtils.getOrientation(filePath);
        Analytics.logEvent("PhotoSelectComplete",
                System.currentTimeMillis() + "",
                source,
                "1",
                orientation.toString());
    }

    /**
     * 图片数量和横竖比例
     */
    public static void numberOfPhotos(String source, int totalPhotos, int landscapePhotos, int squarePhotos) {
        // Counts are sent as decimal text, so 12 total, 3 landscape and 2 square give "12", "3"
        // and "2".
        Analytics.logEvent("NumberOfPhotos",
                System.currentTimeMillis() + "",
                source,
                totalPhotos + "",
                landscapePhotos + "",
                squarePhotos + "");
    }
}
