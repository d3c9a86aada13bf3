/*
 * Enum of orientation constants in two sets that differ only in letter case. transformType matches
 * a string exactly against each id, orientation picks a mixed-case constant from a size ratio, and
 * the get methods choose the upper-case set only for a non-empty product type that
 * ProductType.isSupportRemoteSpec accepts.
 */
package com.minoto.common.model;

import android.text.TextUtils;

import com.minoto.common.ProductType;

public enum AsOrientation {

	PORTRAIT("PORTRAIT"),
	LANDSCAPE("LANDSCAPE"),
	SQUARE("SQUARE"),

	Portrait("Portrait"),
	Landscape("Landscape"),
	Square("Square"),;

	private String _id;


	private AsOrientation(String id) {
		_id = id;
	}

	/**
	 * Case-sensitive and exact: "PORTRAIT" and "Portrait" give different constants, while
	 * "portrait" or null gives null.
	 */
	public static AsOrientation transformType(String type) {
		AsOrientation[] AsOrientations = AsOrientation.values();
		for (AsOrientation AsOrientation : AsOrientations) {
			if (AsOrientation.isEquals(type)) {
				return AsOrientation;
			}
		}
		return null;
	}

	/**
	 * Only ratios strictly between 0.8 and 1.2 are square: 1000 by 900 gives 1.11 and Square,
	 * while 1000 by 800 gives 1.25 and Landscape. A zero height yields an infinite or NaN ratio
	 * and width < height is false, so Landscape results.
	 */
	public static AsOrientation orientation(double width, double height) {
		double ratio = width / height;
		if (ratio > 0.8 && ratio < 1.2) return Square;
		if (width < height)
			return Portrait;
		else
			return Landscape;
	}

	@Override
	public String toString() {
		return _id;
	}

	public boolean isEquals(String id) {
		return _id.equals(id);
	}

	public static AsOrientation getPortrait(String productType) {
		if (!TextUtils.isEmpty(productType) && ProductType.isSupportRemoteSpec(productType)) {
			return PORTRAIT;
		} else {
			return Portrait;
		}
	}

	public static AsOrientation getLandscape(String productType) {
		if (!TextUtils.isEmpty(productType) && ProductType.isSupportRemoteSpec(productType)) {
			return LANDSCAPE;
		} else {
			return Landscape;
		}
	}

	public static AsOrientation getSquare(String productType) {
		if (!TextUtils.isEmpty(productType) && ProductType.isSupportRemoteSpec(productType)) {
			return SQUARE;
		} else {
			return Square;
		}
	}
}
