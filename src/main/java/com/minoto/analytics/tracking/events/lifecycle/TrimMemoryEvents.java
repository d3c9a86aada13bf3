package com.minoto.analytics.tracking.events.lifecycle;

import com.minoto.analytics.tracking.Analytics;

/**
 * 程序 TrimMemory 相关埋点
 */
public class TrimMemoryEvents {
    /**
     * 程序在执行清理前记录内存相关信息
     *
     * @param level Trim Memory Level
     * @param maxMemory Max Memory On Application
     * @param totalMemory Total Memory Count On Application
     * @param freeMemory Free Memory Count On Application
     */
    public static void trimMemoryBefore(int level, float maxMemory, float totalMemory, float freeMemory) {
        // Floats become text through Float.toString, so values of 10^7 or more appear in E
        // notation; for example, 10000000f gives "1.0E7".
        Analytics.logEvent("AppOnTrimMemory_Before",
                level + "",
                maxMemory + "",
                totalMemory + "",
                freeMemory + "");
    }

    /**
     * 程序完成清理后记录内存相关信息
     *
     * @param level Trim Memory Level
     * @param maxMemory Max Memory On Application
     * @param totalMemory Total Memory Count On Application
     * @param freeMemory Free Memory Count On Application
     */
    public static void trimMemoryAfter(int level, float maxMemory, float totalMemory, float freeMemory) {
        // Uses the same value layout as the Before event, so the pair can be compared key by key.
        Analytics.logEvent("AppOnTrimMemory_After",
                level + "",
                maxMemory + "",
                totalMemory + "",
                freeMemory + "");
    }

    /**
     * 程序在低内存清理前记录内存相关信息
     */
    public static void trimMemoryLowMemoryBefore(String freeMemory, float maxMemory, float totalMemory, float deltaByte) {
        // freeMemory arrives as text and is sent unchanged. The other three values go through
        // Float.toString.
        Analytics.logEvent("AppOnTrimMemory_LowMemory_Before",
                freeMemory,
                maxMemory + "",
                totalMemory + "",
                deltaByte + "");
    }

    /**
     * 程序在低内存清理后记录内存相关信息
     */
    public static void trimMemoryLowMemoryAfter(String freeMemory, float maxMemory, float totalMemory, float deltaByte) {
        Analytics.logEvent("AppOnTrimMemory_LowMemory_After",
                freeMemory,
                maxMemory + "",
                totalMemory + "",
                deltaByte + "");
    }
}
