/*
 * Border styles for canvas products, each tied to an exact identifier string so spec values can be
 * converted to constants.
 */
package com.minoto.wallart.model.spec;

public enum CanvasBorderType {
    NONE("none"),
    MIRROR_WRAP("MIRROR_WRAP"),
    IMAGE_WRAP("IMAGE_WRAP"),
    COLORED_WRAP("COLORED_WRAP"),
    MIRROR("mirror"),
    IMAGE("image"),
    COLOR("color");

    private String _id;
    public boolean isEquals(Object o) {
        return isEquals((String) o);
    }

    private CanvasBorderType(String ID) {
        _id = ID;
    }

    /**
     * Matches case-sensitively against every constant, and an unknown or null id yields NONE, so
     * "Mirror" gives NONE, not MIRROR.
     */
    public static CanvasBorderType transformType(String id) {
        CanvasBorderType[] borderTypes = CanvasBorderType.values();
        for (CanvasBorderType borderType : borderTypes) {
            if (borderType.isEquals(id)) {
                return borderType;
            }
        }
        return NONE;
    }

    public String toString() {
        return _id;
    }

    public boolean isEquals(String id) {
        return _id.equals(id);
    }
}
