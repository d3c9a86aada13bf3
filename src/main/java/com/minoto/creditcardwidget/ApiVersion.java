/*
 * Holds a single fixed API version string as a shared constant, with equality and hashing based
 * only on that string through StringEquality.
 */
package com.minoto.creditcardwidget;

class ApiVersion {
    /**
     * The constructor is private, so this is the only instance and getCurrent always returns the
     * same object.
     */
    private static final ApiVersion CURRENT = new ApiVersion("2019-03-14");

    static ApiVersion getCurrent() {
        return CURRENT;
    }

    private final String version;

    private ApiVersion(String version) {
        this.version = version;
    }

    String getValue() {
        return this.version;
    }

    public int hashCode() {
        return com.minoto.creditcardwidget.strings.StringEquality.hashString(this.version);
    }

    public boolean equals(Object obj) {
        return this == obj || obj instanceof ApiVersion && this.equalsVersion((ApiVersion)obj);
    }

    private boolean equalsVersion(ApiVersion apiVersion) {
        return com.minoto.creditcardwidget.strings.StringEquality.areEqual(this.version, apiVersion.version);
    }
}
