/*
 * Holds the common fields attached to every event. A template is built once with the fixed client
 * id and platform plus device data from fillDeviceInfo. Callers clone it for each event and set
 * the user id on the copy.
 */
package com.minoto.analytics.tracking.events;

import android.os.Build;

import com.minoto.common.AppConfig;
import com.minoto.common.logging.ErrorLogger;

public class EventParams implements Cloneable {
    public String clientId;
    public String clientVersion;
    public String deviceId;
    public String deviceModel;
    public String platform;
    public String platformVersion;
    public String userId;
    public String channel;

    public EventParams() {
        clientId = "mobile-android";
        platform = "android";
    }

    public EventParams setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public EventParams fillDeviceInfo() {
        deviceId = AppConfig.getGuid();
        clientVersion = AppConfig.getVersionName();
        channel = AppConfig.getChannel();
        deviceModel = Build.MODEL;
        platformVersion = Build.VERSION.RELEASE;
        return this;
    }

    /**
     * Makes a field-by-field copy. Because the fields are strings, setting userId on the copy
     * leaves the original unchanged. On failure it returns this same object.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException ex) {
            ErrorLogger.log("As-Statistic", ex);
            return this;
        }
    }
}
