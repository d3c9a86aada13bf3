/*
 * Maps cameo shape id strings to enum constants: toString returns a constant's id, and
 * transformType finds the constant for an exact id.
 */
package com.minoto.productbase.book.model.spec.type;

public enum AsBookCameoShapeType {
	None("none"),
	Rect("Rect"),
	Round("Round"),
	Oval("Oval");
	
	private String _id;
	AsBookCameoShapeType(String id){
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
	 * Matching is case-sensitive, so "rect" finds nothing and null is returned, just as it is for
	 * null input.
	 */
	public static AsBookCameoShapeType transformType(String aID){
		for(AsBookCameoShapeType t : AsBookCameoShapeType.values()){
			if(t.isEquals(aID)){
				return t;
			}
		}
		return null;
	}
}
