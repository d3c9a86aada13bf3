/*
 * Maps cameo size id strings to enum constants, holding two naming sets side by side: long
 * rectangle names and short S, M and L letters. toString returns the id, and transformType
 * reverses it.
 */
package com.minoto.productbase.book.model.spec.type;

public enum AsBookCameoSizeType {
	NO_CAMEO("NO_CAMEO"),
	SMALL_RECTANGLE("SMALL_RECTANGLE"),
	MEDIUM_RECTANGLE("MEDIUM_RECTANGLE"),
	LARGE_RECTANGLE("LARGE_RECTANGLE"),
    None("none"),
    S("S"),
    M("M"),
    L("L");
	
	private String _id;
	AsBookCameoSizeType(String id){
		_id = id;
	}
	
	@Override
	public String toString() {
		return _id;
	}
	
	public boolean isEquals(String aID){
		return _id.equals(aID);
	}
    public boolean isEquals(Object aID){
        return isEquals((String) aID);
    }
	
	/**
	 * Returns null when no id matches exactly, including for null input; "s" does not find S.
	 */
	public static AsBookCameoSizeType transformType(String aID){
		for(AsBookCameoSizeType t : AsBookCameoSizeType.values()){
			if(t.isEquals(aID)){
				return t;
			}
		}
		return null;
	}
}
