/*
 * Sheet shapes, each present under two ids: uppercase names such as "RECTANGLE" and mixed-case
 * ones such as "Rect". transformType matches ids exactly and case-sensitively and returns null
 * otherwise, so "Rect" gives RECT, "RECTANGLE" gives RECT_NEW and "rect" gives null. The three
 * sheet-type helpers pick the uppercase constant when ProductType.isSupportRemoteSpec accepts the
 * product type, and the mixed-case one otherwise.
 */
package com.minoto.common.spec.types;

import com.minoto.common.ProductType;

public enum AsShapeType {

    RECT_NEW("RECTANGLE"),
    SQUARE_NEW("SQUARE"),
    ROUND_NEW("ROUND"),

    RECT("Rect"),
    SQUARE("Square"),
    ROUND("Round"),

    ;

    /**
     * A non-String argument throws ClassCastException at the cast.
     */
    public boolean isEquals(Object val) {
        return isEquals((String) val);
    }

    private AsShapeType(String id) {
        _id = id;
    }

    private String _id;

    public static AsShapeType transformType(String val) {
        for (AsShapeType type : AsShapeType.values()) {
            if (type.isEquals(val)) {
                return type;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return _id;
    }

    public boolean isEquals(String val) {
        return _id.equals(val);
    }

    /**
     * The returned constant's toString gives the id used for this product type.
     */
    public static AsShapeType getRectSheetType(String productType) {
        if (ProductType.isSupportRemoteSpec(productType)) {
            return RECT_NEW;
        } else {
            return RECT;
        }
    }

    public static AsShapeType getRoundSheetType(String productType) {
        if (ProductType.isSupportRemoteSpec(productType)) {
            return ROUND_NEW;
        } else {
            return ROUND;
        }
    }

    public static AsShapeType getSquareSheetType(String productType) {
        if (ProductType.isSupportRemoteSpec(productType)) {
            return SQUARE_NEW;
        } else {
            return SQUARE;
        }
    }
}
