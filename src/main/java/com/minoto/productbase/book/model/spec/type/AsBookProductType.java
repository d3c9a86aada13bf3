/*
 * Maps book product ids to local constants and also resolves ids against the shared ProductType
 * enum. Both lookups scan for an exact string match and return null on a miss.
 */
package com.minoto.productbase.book.model.spec.type;

import com.minoto.common.ProductType;

public enum AsBookProductType {
	PB_LAYFLAT_PHOTO_BOOK("PB_LAYFLAT_PHOTO_BOOK"),
	PB_SLIM_PHOTO_BOOK("PB_SLIM_PHOTO_BOOK"),
	FM("FM"),
	LB("LB"),
	LF("LF"),
    PS("PS"),
    /**
     * The id differs from the constant name: transformType("LFP") returns null, while
     * "LF_GIFT_PACK" returns LFP.
     */
    LFP("LF_GIFT_PACK");
	
	private String _id;
	AsBookProductType(String id){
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
	
	public static AsBookProductType transformType(String aID){
		for(AsBookProductType t : AsBookProductType.values()){
			if(t.isEquals(aID)){
				return t;
			}
		}
		return null;
	}

    public static ProductType transformProductType(String aID) {
        for (ProductType t : ProductType.values()) {
            if (t.getServiceId().equals(aID)) {
                return t;
            }
        }
        return null;
    }
}
