/*
 * Collects an event name and its parameters and turns them into a database entity stamped with app
 * version, time and signed-in user. Names are prefixed with app id and platform: app id "a",
 * platform "p" and event "EnterPage" give "a_p_EnterPage".
 */
package com.minoto.analytics;

import com.minoto.common.AppConfig;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.ASAnalyticsEventEntity;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.utils.JsonMapper;

import java.util.HashMap;

public class EventBuilder {
    private String eventName;
    private HashMap<String, Object> params = new HashMap<>();

    public EventBuilder setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public String getFullName() {
        return AppConfig.getAppId() + "_" + AppConfig.getPlatform() + "_" + eventName;
    }

    public EventBuilder putString(String key, String value) {
        // Null becomes an empty string so the key still appears in the JSON. A repeated key
        // overwrites the earlier value.
        value = value == null ? "" : value;
        params.put(key, value);
        return this;
    }

    public EventBuilder putLong(String key, long value) {
        params.put(key, value);
        return this;
    }

    public String getParamsJson() {
        if (params == null || params.isEmpty()) {
            return "{}";
        }
        return JsonMapper.toJson(params);
    }

    public ASAnalyticsEventEntity toEntity() {
        ASAnalyticsEventEntity entity = new ASAnalyticsEventEntity();
        entity.setClientVersion(AppConfig.getVersionName());
        entity.setName(getFullName());
        entity.setTimestamp(System.currentTimeMillis());
        Layout2 signedInUser = UserSession.getCurrentUser();
        // A signed-out user is stored with an empty user id.
        entity.setUserId(signedInUser == null ? "" : signedInUser.getName());
        entity.setValue(getParamsJson());
        return entity;
    }

}
