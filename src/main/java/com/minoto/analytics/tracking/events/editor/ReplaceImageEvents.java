/*
 * Logs the start and the end of replacing an image. Each sends the time followed by the entrance
 * code as given. The two methods use different event names, so a tap and a completion stay
 * separate.
 */
package com.minoto.analytics.tracking.events.editor;

import com.minoto.analytics.tracking.Analytics;

public class ReplaceImageEvents {
    /**
     * 点击替换图片
     *
     * @param entranceType 2:ImageGrid
     */
    public static void tapReplaceImage(String entranceType) {
        Analytics.logEvent("TapReplaceImage",
                System.currentTimeMillis() + "",
                entranceType);
    }

    /**
     * 图片替换完成
     *
     * @param entranceType 0:ImageGrid
     */
    public static void imageReplaceComplete(String entranceType) {
        Analytics.logEvent("ImageReplaceComplete",
                System.currentTimeMillis() + "",
                entranceType);
    }
}
