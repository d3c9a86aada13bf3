/*
 * Number of photos on a wall-art product, matched from lowercase identifier strings.
 */
package com.minoto.wallart.model.spec;

public enum PhotoQuantityType {
    ONE("one"),
    THREE("three");

    private String _id;
    public boolean isEquals(Object o) {
        return isEquals((String) o);
    }

    private PhotoQuantityType(String ID) {
        _id = ID;
    }

    /**
     * Case-sensitive match where unknown or null ids fall back to ONE. Only the exact string
     * "three" selects THREE, which WidgetSelector checks to pick the three-photo float-frame
     * board.
     */
    public static PhotoQuantityType transformType(String id) {
        PhotoQuantityType[] quantityTypes = PhotoQuantityType.values();
        for (PhotoQuantityType quantityType : quantityTypes) {
            if (quantityType.isEquals(id)) {
                return quantityType;
            }
        }
        return ONE;
    }

    public String toString() {
        return _id;
    }

    public boolean isEquals(String id) {
        return _id.equals(id);
    }
}
