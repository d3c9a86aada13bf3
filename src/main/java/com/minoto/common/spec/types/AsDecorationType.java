/*
 * Decoration kinds keyed by lowercase string ids. transformType scans the constants for an exact,
 * case-sensitive id match and returns null when none matches; toString gives the id back.
 */
package com.minoto.common.spec.types;

public enum AsDecorationType {
	STICKER("sticker"), FRAME_BORDER("frameborder"), BACKGROUND("background"),

	;

	/**
	 * The cast means a non-String argument throws ClassCastException.
	 */
	public boolean isEquals(Object val) {
		return isEquals((String) val);
	}

	private AsDecorationType(String id) {
		_id = id;
	}

	private String _id;

	public final static AsDecorationType transformType(String val) {
		for (AsDecorationType type : AsDecorationType.values()) {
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
