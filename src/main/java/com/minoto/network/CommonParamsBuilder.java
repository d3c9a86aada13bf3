/*
 * Builds the map of common request parameters: app, device and platform values, plus user and
 * session fields from the current session when one exists. Each call returns a fresh key-sorted
 * TreeMap. Defaults are added first, then the session values, which replace uid.
 */
package com.minoto.network;

import android.text.TextUtils;

import com.minoto.common.data.model.Layout2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class CommonParamsBuilder {

    public Map<String, String> buildParams() {
        Map<String, String> params = new TreeMap<>();
        addDefaultParams(params);
        addSessionParams(params);
        return params;
    }

    private void addDefaultParams(Map<String, String> params) {
        if (!params.containsKey("autoRandomNum")) {
            // Current time in milliseconds, so each built map carries a different value.
            params.put("autoRandomNum", System.currentTimeMillis() + "");
        }

        if (!params.containsKey("clientVersion")) {
            params.put("clientVersion", com.minoto.common.AppConfig.getVersionName());
        }

        if (!params.containsKey("appVersion")) {
            params.put("appVersion", com.minoto.common.AppConfig.getVersionName());
        }

        if (!params.containsKey("deviceId")) {
            params.put("deviceId", com.minoto.common.AppConfig.getGuid());
        }

        if (!params.containsKey("businessLine")) {
            params.put("businessLine", com.minoto.common.AppConfig.getAppId());
        }

        if (!params.containsKey("platform")) {
            params.put("platform", com.minoto.common.AppConfig.getPlatform());
        }

        if (!params.containsKey("platformVersion")) {
            params.put("platformVersion", com.minoto.common.utils.DeviceUtils.getOsVersion());
        }

        if (!params.containsKey("deviceModel")) {
            try {
                // URL-encoded as UTF-8, so "Model X 1" becomes "Model+X+1"; if encoding fails, the
                // key is left out and the error is logged.
                params.put("deviceModel", URLEncoder.encode(com.minoto.common.utils.DeviceUtils.getDeviceModel(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                com.minoto.common.logging.ErrorLogger.logError(e);
            }
        }

        // build countryCode languageCode
        if (!params.containsKey("clientId")) {
            params.put("clientId", com.minoto.common.AppConfig.getClientKey());
        }

        if (!params.containsKey("countryCode")) {
            params.put("countryCode", com.minoto.common.AppConfig.getApiHost());
        }

        if (!params.containsKey("languageCode")) {
            params.put("languageCode", com.minoto.common.AppConfig.getWebHost());
        }

        // Build user
        addUserParams(null, params);
    }


    private void addSessionParams(Map<String, String> params) {
        // Without a session, the map keeps uid set to the string "null" and has no timestamp or
        // securityToken.
        Layout2 session = com.minoto.common.data.UserSession.getCurrent();
        if (session == null) {
            return;
        }

        addUserParams(session, params);

        // Added only when the session value is non-empty.
        if (!params.containsKey("timestamp") && !TextUtils.isEmpty(session.getNote())) {
            params.put("timestamp", session.getNote());
        }

        if (!params.containsKey("securityToken") && !TextUtils.isEmpty(session.getSize())) {
            params.put("securityToken", session.getSize());
        }
    }


    /**
     * Writes uid from the session name, falling back to the literal string "null" when there is no
     * session or the name is empty; the default pass calls this with null, and the session pass
     * overwrites it.
     */
    private void addUserParams(Layout2 session, Map<String, String> params) {
        if (session != null && !TextUtils.isEmpty(session.getName())) {
            params.put("uid", session.getName());
        } else {
            params.put("uid", "null");
        }
    }
}
