/*
 * Maps hard cover style ids to constants with display titles; toString is not overridden, so it
 * gives the constant name, not the id.
 */
package com.minoto.productbase.book.model.spec.type;

public enum AsBookHardCoverStyle {
    /**
     * NoneHardCoverStyle and None share the title "None" but differ by id, so only the id tells
     * them apart.
     */
    NoneHardCoverStyle("none_hardCoverStyle", "None"),
	None("none", "None"),
	Flat("flatCover","Flat"),
	Padded("paddedCover", "Padded");
	
    public final String id;
	public final String title;
	AsBookHardCoverStyle(String aID, String aTitle){
		id=aID;
		title = aTitle;
	}
	
	public boolean isEquals(String aID){
		return id.equals(aID);
	}
    public boolean isEquals(Object aID){
        return isEquals((String) aID);
    }
	
	public static AsBookHardCoverStyle transformType(String aID){
		for(AsBookHardCoverStyle t : AsBookHardCoverStyle.values()){
			if(t.isEquals(aID)){
				return t;
			}
		}
		return null;
	}
}
