/*
 * Static entry point for event tracking. init builds a shared EventParams template of device
 * fields and sets the enabled flag. Each logEvent clones that template, numbers the string values,
 * fills in the user id, then hands everything to EventDispatcher for upload and EventRecorder for
 * recording. While tracking is enabled, init must run before the first event or checkInitialized
 * throws.
 */
package com.minoto.analytics.tracking;

import android.text.TextUtils;

import com.minoto.analytics.tracking.dispatch.EventDispatcher;
import com.minoto.analytics.tracking.events.EventParams;
import com.minoto.analytics.tracking.recorder.EventRecorder;
import com.minoto.common.AppConfig;
import com.minoto.common.data.UserSession;
import com.minoto.common.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Analytics {
    /** The app's distribution channel, for events that name one. */
    public static final String DEFAULT_CHANNEL = AppConfig.getChannel();
    public static String userId;
    private static boolean enabled = true;
    private static EventParams params;
    private static boolean initialized;

    public Analytics() {
    }

    public static void init(boolean isTestMode) {
        // Tracking stays off in test mode and on emulators.
        enabled = !isTestMode && !DeviceUtils.isEmulator();
        params = new EventParams()
                .fillDeviceInfo();
        initialized = true;

    }

    private static void checkInitialized() {
        if (!initialized) {
            throw new IllegalMonitorStateException("Statistic Agent is not init,please init this");
        }
    }

    /**
     * Only turns tracking off, and only for email addresses in one of three tester domains,
     * compared in lower case. It never turns tracking back on, and empty input changes nothing.
     */
    public static void disableForTester(String userEmail) {
        if (TextUtils.isEmpty(userEmail)) {
            return;
        }

        userEmail = userEmail.toLowerCase();
        if (!userEmail.endsWith("@studio-one.example") && !userEmail.endsWith("@qa.com") && !userEmail
                .endsWith("@studio-two.example")) {
            return;
        }

        enabled = false;
    }

    public static void onEventWithTime(String eventName) {
        if (!enabled) {
            return;
        }

        logEvent(eventName, System.currentTimeMillis() + "");
    }

    public static void logEvent(String eventName, String... params) {
        if (!enabled) {
            return;
        }

        // The enabled check comes first, so a disabled agent never throws even if init was not
        // called. Cloning gives send its own copy, so setUserId leaves the shared template
        // unchanged.
        checkInitialized();
        send(eventName, (EventParams) Analytics.params.clone(), buildParams(params));
    }

    private static Map<String, String> buildParams(String... paramValues) {
        Map<String, String> result = null;
        if (paramValues != null && paramValues.length > 0) {
            result = new HashMap<>();
            for (String param : paramValues) {
                addParam(result, param);
            }
        }

        return result;
    }

    private static void addParam(Map<String, String> paramsMap, String paramValue) {
        if (null == paramValue) paramValue = "";
        // Keys are numbered by the map's current size, so the values ("t", null) give
        // eventParameter1=t and an empty eventParameter2.
        paramsMap.put(String.format(Locale.getDefault(), "eventParameter%d", paramsMap.size() + 1),
                paramValue);
    }

    private static void send(String name, EventParams params, Map<String, String> extraParams) {
        String uid = UserSession.getCustomerId();
        // Falls back to the template's device id when no customer id is set.
        params.setUserId(TextUtils.isEmpty(uid) ? Analytics.params.deviceId : uid);

        EventDispatcher.getInstance().dispatch(name, params, extraParams);
        EventRecorder.getInstance().record(name, params);
    }
}
