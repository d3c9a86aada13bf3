package com.minoto.common.data.model;

/**
 * One analytics event waiting in the local queue until AnalyticsUploadService sends it. Gson writes
 * the fields under these names into the upload payload, so renaming one changes the JSON.
 */
public class ASAnalyticsEventEntity {
    private Long id;

    private String name;

    /**
     * The event params as a JSON object string.
     */
    private String value;

    /**
     * Empty when nobody was signed in when the event was built.
     */
    private String userId;

    private String clientVersion;

    /**
     * Milliseconds since the epoch, taken when the event was built.
     */
    private Long timestamp;

    public ASAnalyticsEventEntity() {
    }

    /**
     * Arguments follow the column order of ASAnalyticsEventEntityDao; name, value, userId and
     * clientVersion are all String, so a swapped order compiles.
     */
    public ASAnalyticsEventEntity(Long id, String name, String value, String userId, String clientVersion, Long timestamp) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.userId = userId;
        this.clientVersion = clientVersion;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String value) {
        this.clientVersion = value;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long value) {
        this.timestamp = value;
    }
}
