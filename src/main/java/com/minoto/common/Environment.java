package com.minoto.common;

/**
 * Defines the environments the app can run against.
 */
public enum Environment {

    PRO("Production"),
    STAGE("Stage"),
    DEV("Dev"),
    TEST("Test");

    private String id;

    Environment(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
