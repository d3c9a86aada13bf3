/*
 * Page side of a sheet, keyed by "left" or "right". Unlike the other type enums, transformType
 * never returns null: any unmatched input, null included, maps to OTHER, whose id is the empty
 * string.
 */
package com.minoto.common.spec.types;

/**
 * @desc 页面类型
 */
public enum AsPressBookSheetType {
	LEFT("left"),
	RIGHT("right"),
	OTHER(""),

	;

	public boolean isEquals(Object val) {
		return isEquals((String) val);
	}

	private AsPressBookSheetType(String id) {
		_id = id;
	}

	private String _id;

	public static AsPressBookSheetType transformType(String val) {
		for (AsPressBookSheetType type : AsPressBookSheetType.values()) {
			if (type.isEquals(val)) {
				return type;
			}
		}

		return OTHER;
	}

	@Override
	public String toString() {
		return _id;
	}

	public boolean isEquals(String val) {
		return _id.equals(val);
	}

}
