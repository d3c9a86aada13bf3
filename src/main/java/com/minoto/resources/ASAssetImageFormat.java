/*
 * Lists image formats with lowercase identifiers and maps an identifier string back to its
 * constant.
 */
package com.minoto.resources;

public enum ASAssetImageFormat {
    PNG("png"),
    SVG("svg");

    private String _id;
    ASAssetImageFormat(String id){
        _id = id;
    }

    /**
     * Matching is exact and case-sensitive, so "PNG" or null finds nothing and returns null.
     */
    public static final ASAssetImageFormat transformType(String value){
        for (ASAssetImageFormat type : values()) {
            if (type.isEquals(value)) {
                return type;
            }
        }
        return null;
    }

    public String toString(){
        return this._id;
    }

    public boolean isEquals(Object v){
        // A non-String argument makes the cast throw ClassCastException.
        return isEquals((String) v);
    }

    public boolean isEquals(String v){
        return this._id.equals(v);
    }
}
