package com.minoto.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

/** JSON to objects and back, on Gson. The fromJson forms with a target fill that object in place. */
public final class JsonMapper {

    private static final Gson GSON = new Gson();

    private JsonMapper() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static void fromJson(String json, Object target) {
        fromJson(new GsonBuilder(), json, target);
    }

    public static void fromJson(GsonBuilder builder, String json, final Object target) {
        builder.registerTypeAdapter(target.getClass(), (InstanceCreator<Object>) type -> target)
                .create().fromJson(json, target.getClass());
    }
}
