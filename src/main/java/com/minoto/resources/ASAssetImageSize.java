/*
 * Lists image sizes in ascending pixel value and parses a size from its decimal string form.
 */
package com.minoto.resources;

public enum ASAssetImageSize {
    //Order by size
    SMALL(96),
    THUMBNAIL(350),
    MEDIUM(700),
    BIG(1000),
    CONTENT(1500),
    LARGEST(2500);

    private int _id;
    ASAssetImageSize(int id){
         _id = id;
    }

    public int value(){
        return this._id;
    }

    /**
     * Compares against the number's text, so "700" gives MEDIUM, while " 700", "700px" or unknown
     * values give null.
     */
    public static final ASAssetImageSize transformType(String value){
        for (ASAssetImageSize type : values()) {
            if (type.isEquals(value)) {
                return type;
            }
        }
        return null;
    }

    public String toString(){
        // The string form is the bare number, which isEquals and transformType compare against.
        return ""+ this._id;
    }
    public boolean isEquals(Object v){
        return isEquals((String) v);
    }
    public boolean isEquals(String v){
        return toString().equals(v);
    }
}
