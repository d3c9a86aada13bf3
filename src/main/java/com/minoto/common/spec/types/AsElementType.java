/*
 * Layout element kinds keyed by their XML type names, such as "TextElement". transformType returns
 * the constant whose id equals the string exactly, or null for an unknown or null name. toString
 * returns that id, so the two round-trip.
 */
package com.minoto.common.spec.types;

public enum AsElementType {
	PHOTOELEMENT("PhotoElement"),
	TEXTELEMENT("TextElement"),
	BACKGROUNDELEMENT("BackgroundElement"),
	CAMEOELEMENT("CameoElement"),
	TEXTPRINTINGSTAMPELEMENT("TextPrintingStampElement"),
	DECORATIONELEMENT("DecorationElement"),


	;
	/**
	 * A non-String argument fails the cast with ClassCastException.
	 */
	public boolean isEquals(Object val) {
		return isEquals((String) val);
	}

	private AsElementType(String id) {
		_id = id;
	}

	private String _id;

	public final static AsElementType transformType(String val) {
		for (AsElementType type : AsElementType.values()) {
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

}
