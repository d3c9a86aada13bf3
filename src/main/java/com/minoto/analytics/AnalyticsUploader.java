/*
 * Packs a batch of stored events with the client key, device guid and channel into one JSON body.
 * It posts that body synchronously through LogApi and returns the reply's success flag.
 */
package com.minoto.analytics;

import com.minoto.analytics.logging.LogApi;
import com.minoto.common.AppConfig;
import com.minoto.common.data.model.ASAnalyticsEventEntity;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.model.IJsonObject;
import com.minoto.common.utils.JsonMapper;

import java.util.List;

public class AnalyticsUploader {

    public boolean upload(List<ASAnalyticsEventEntity> eventEntities) {
        AnalyticsUploadObject aao = new AnalyticsUploadObject();
        aao.clientId = AppConfig.getClientKey();
        aao.deviceId = AppConfig.getGuid();
        aao.channel = AppConfig.getChannel();
        aao.events = eventEntities;

        String content = JsonMapper.toJson(aao);
        return postEvents(content);
    }

    private boolean postEvents(String content) {
        // Any exception is logged under its tag and reported as false, so the caller keeps the
        // events for a later try.
        try {
            return new LogApi(content).sync().success;
        } catch (Exception e) {
            ErrorLogger.logWithTag("As-Statistic", e);
        }

        return false;
    }

    public static class AnalyticsUploadObject implements IJsonObject {
        public String clientId;
        public String deviceId;
        public String channel;
        public List<ASAnalyticsEventEntity> events;
    }
}
