/*
 * Maps spec entry names read from XML to concrete entry classes, so book specs get typed
 * option-group, parameter and variable entries instead of generic ones. Each create method
 * compares the name against fixed string literals and returns a new entry built from the name and
 * value. Parameter names with no match go to the superclass factory, while variable names with no
 * match become a plain AsVariableEntry. The product type given at construction only decides which
 * class holds the two base-size parameters.
 */
package com.minoto.productbase.book.model.spec;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.SizeInMillimeterEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.productbase.book.model.spec.global.entries.OptionGroupSizeEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookSmartLayoutSpacesEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.BookCameoSizeEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.BookSheetNumberRangeEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.BookSpineExpandingEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.BookSpineWidthEntry;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.book.model.spec.variable.entries.BookSmartLayoutSpaceVariableEntry;
import com.minoto.productbase.book.model.spec.variable.entries.CameoForegroundAssetEntry;
import com.minoto.productbase.book.model.spec.variable.entries.CoverAssetEntry;
import com.minoto.productbase.book.model.spec.variable.entries.CoverBackgroundSupportConditionEntry;
import com.minoto.productbase.book.model.spec.variable.entries.CoverForegroundAssetEntry;
import com.minoto.productbase.book.model.spec.variable.entries.InnerBackgroundAssetEntry;
import com.minoto.productbase.book.model.spec.variable.entries.PaintedTextColorEntry;
import com.minoto.productbase.book.model.spec.variable.entries.SizeCollectionEntry;
import com.minoto.productbase.book.model.spec.variable.entries.SizeCommentEntry;
import com.minoto.productbase.book.model.spec.variable.entries.SupportConditionEntry;
import com.minoto.productbase.book.model.spec.variable.entries.UpgradeMaskAssetEntry;

/**
 * Spec Factory for creating Explicit objects when loading from XML
 * if certain entries must become examples of base classes.
 */
public class BookSpecFactory extends AsSpecFactory {
	/**
	 * Read only by createParameterEntry for the two base-size names; if it is null, those names
	 * throw a NullPointerException at getId() while every other name still works.
	 */
	private ProductType productType;

	public BookSpecFactory(ProductType productType){
		this.productType = productType;
	}
	/**
	 * Only the exact, case-sensitive name "size" gets the size-aware group; TextUtils.equals
	 * returns false for a null name, so null yields a plain group.
	 */
	@Override
	public AsOptionGroupEntry createOptionGroupEntry(String name) {
		if (TextUtils.equals(name, "size")) {
			return new OptionGroupSizeEntry(name);
		} else {
			return new AsOptionGroupEntry(name);
		}
	}

	@Override
	public BaseParameterEntry createParameterEntry(String name, String value) {
		if ("bookCoverBaseSize".equals(name)
				|| "bookInnerBaseSize".equals(name)) {
			// Cover and inner base sizes become SizeEntry for product types that support remote
			// specs and SizeInMillimeterEntry for all others, so the same XML name can yield
			// either class.
			if (ProductType.isSupportRemoteSpec(productType.getId())) {
				return new SizeEntry(name, value);
			} else {
				return new SizeInMillimeterEntry(name, value);
			}
		} else if ("innerPageBleed".equals(name)
				|| "coverPageBleed".equals(name)
				|| "safeZone".equals(name)
				|| "cameoBleed".equals(name)
				|| "coverWrap".equals(name)
				|| "coverExpandingSize".equals(name)) {
			// All six bleed, safe-zone, wrap and expanding names share UDLREntry, so another name
			// of that shape only needs to be listed here.
			return new UDLREntry(name, value);
		} else if ("spineWidth".equals(name)) {
			return new BookSpineWidthEntry(name, value);
		} else if ("spineExpanding".equals(name)) {
			return new BookSpineExpandingEntry(name, value);
		} else if ("cameoSize".equals(name)) {
			return new BookCameoSizeEntry(name, value);
		} else if ("sheetNumberRange".equals(name)) {
			return new BookSheetNumberRangeEntry(name, value);
		} else if ("smartLayoutSpace".equals(name)) {
			// smartLayoutSpace is also matched in createVariablesEntry, which returns
			// BookSmartLayoutSpaceVariableEntry instead; the class chosen depends on which method
			// the loader calls.
			return new AsBookSmartLayoutSpacesEntry(name, value);
		} else {
			return super.createParameterEntry(name, value);
		}
	}

	@Override
	public AsVariableEntry createVariablesEntry(String name, String value) {
		if ("paintedTextColor".equals(name)) {
			return new PaintedTextColorEntry(name, value);
		} else if ("coverAsset".equals(name)) {
			return new CoverAssetEntry(name, value);
		} else if ("coverForegroundAssets".equals(name)) {
			return new CoverForegroundAssetEntry(name, value);
		} else if ("innerBackgroundAssets".equals(name)) {
			return new InnerBackgroundAssetEntry(name, value);
		} else if ("cameoForegroundAssets".equals(name)) {
			return new CameoForegroundAssetEntry(name, value);
		} else if ("cameoSupportCondition".equals(name)
				|| "spineSupportCondition".equals(name)
				|| "paintedTextSupportCondition".equals(name)) {
			return new SupportConditionEntry(name, value);
		} else if ("coverBackgroundSupportCondition".equals(name)) {
			return new CoverBackgroundSupportConditionEntry(name, value);
		} else if ("sizeComment".equals(name)) {
			return new SizeCommentEntry(name, value);
		} else if ("sizeCollection".equals(name)) {
			return new SizeCollectionEntry(name, value);
		} else if ("upgradeMaskAssets".equals(name)) {
			return new UpgradeMaskAssetEntry(name, value);
		} else if ("smartLayoutSpace".equals(name)) {
			return new BookSmartLayoutSpaceVariableEntry(name, value);
		} else {
			// Unmatched variable names, null included, become a plain AsVariableEntry rather than
			// going to the superclass as unmatched parameter names do.
			return new AsVariableEntry(name, value);
		}
	}

	/**
	 * Picks a style key by comparing the cover type, ignoring case, with enum toString values:
	 * LINEN gives linen_style, LEATHERETTE or FM_FLUSH_COVER give leatherette_style, and any other
	 * value gives leatherColor. A null cover type also gives leatherColor, since
	 * equalsIgnoreCase(null) is false. The LINEN test runs last and overrides the leather result.
	 */
	public static String getLeatherKey(String coverType) {
		String leatherKey = AsBookCoverType.LEATHERETTE.toString().equalsIgnoreCase(coverType) ||
				AsBookCoverType.FM_FLUSH_COVER.toString().equalsIgnoreCase(coverType)?
				"leatherette_style" : "leatherColor";
		return AsBookCoverType.LINEN.toString().equalsIgnoreCase(coverType)? "linen_style" : leatherKey;
	}
}
