/*
 * Maps the parameter and variable names found in an archive spec to entry classes, so that each
 * entry parses its content its own way. Names are compared exactly and case-sensitively, with the
 * literal first, so a null name falls through to the default. Any name not listed gets a plain
 * BaseParameterEntry or AsVariableEntry.
 */
package com.minoto.archive.spec;

import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.productbase.archive.spec.ArchiveValueEntry;
import com.minoto.productbase.book.model.spec.variable.entries.CoverForegroundAssetEntry;
import com.minoto.productbase.book.model.spec.variable.entries.InnerBackgroundAssetEntry;
import com.minoto.productbase.book.model.spec.variable.entries.UpgradeMaskAssetEntry;

public class ArchiveSpecFactory extends AsSpecFactory {

	@Override
	public BaseParameterEntry createParameterEntry(String paramName, String entryContent) {

		// Base sizes for the cover and inner pages are parsed as size entries.
		if ("coverBaseSize".equals(paramName) || "innerBaseSize".equals(paramName)) {
			return new SizeEntry(paramName, entryContent);
		}

		if ("coverPageBleed".equals(paramName)
				|| "spineBleed".equals(paramName)
				|| "innerPageBleed".equals(paramName)) {
			// Every bleed parameter is parsed as an up/down/left/right entry.
			return new UDLREntry(paramName, entryContent);
		}

		if ("spineWidth".equals(paramName) || "spineExpanding".equals(paramName) || "numberOfInnerSpreads".equals(paramName)) {
			return new ArchiveValueEntry(paramName, entryContent);
		}

		if ("photosNumberRange".equals(paramName)) {
			// The number range is read as min and max attributes from the element's XML.
			return new ArchiveNumberRangeEntry(paramName, entryContent);
		}

		return new BaseParameterEntry(paramName, entryContent);
	}

	@Override
	public AsVariableEntry createVariablesEntry(String variableName, String entryContent) {
		// Each asset variable gets its own entry type; any other variable stays a plain
		// AsVariableEntry.
		if ("coverForegroundAssets".equals(variableName)) {
			return new CoverForegroundAssetEntry(variableName, entryContent);
		} else if ("innerBackgroundAssets".equals(variableName)) {
			return new InnerBackgroundAssetEntry(variableName, entryContent);
		} else if ("upgradeMaskAssets".equals(variableName)) {
			return new UpgradeMaskAssetEntry(variableName, entryContent);
		} else {
			return new AsVariableEntry(variableName, entryContent);
		}
	}
}
