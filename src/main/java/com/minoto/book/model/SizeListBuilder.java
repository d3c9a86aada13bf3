/*
 * Builds the list of sizes offered for a spec: it takes the values of the spec's sizeCollection
 * entry, keeps only those also configurable for the size option under the current options, and
 * wraps each in an ASProductSizeVo. The result keeps the collection's order, and a name and title
 * are added when the size option group has an entry for the value.
 */
package com.minoto.book.model;

import com.minoto.common.spec.AsOptionGroup;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.OptionGroupLookup;
import com.minoto.productbase.book.model.spec.global.entries.OptionGroupSizeEntry;
import com.minoto.productbase.book.model.spec.variable.entries.SizeCollectionEntry;
import com.minoto.productbase.model.ASProductSizeVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SizeListBuilder {
	public static final ArrayList<ASProductSizeVo> buildSizeList(AsSpec spec, Map<String, String> options) {
		List<String> sizeValues = getSizeValues(spec, options);
		
		List<String> sizeOptions = spec.getConfigurableOptionValues("size", options);
		// retainAll keeps the collection's order and any duplicates, dropping values the size
		// option does not allow.
		sizeValues.retainAll(sizeOptions);
		
		return buildSizeVos(spec, options, sizeValues);
	}

	private static List<String> getSizeValues(AsSpec spec, Map<String, String> options) {
		SizeCollectionEntry entry = (SizeCollectionEntry) spec.getVariableEntry(
				"sizeCollection", options);
		// The copy lets retainAll change this list without touching the entry's own values.
		return new ArrayList<String>(entry.getValues());
	}

	static ArrayList<ASProductSizeVo> buildSizeVos(AsSpec spec, Map<String, String> options, List<String> sizeValues) {
		AsOptionGroup optionSize = OptionGroupLookup.findOptionGroup(spec, "size");

		ArrayList<ASProductSizeVo> sizeList = new ArrayList<ASProductSizeVo>();
		HashMap<String, String> newOptions = new HashMap<String, String>(options);
		for (String value : sizeValues) {
			newOptions.put("size", value);

			ASProductSizeVo productSize = new ASProductSizeVo(value);
			OptionGroupSizeEntry sizeEntry = (OptionGroupSizeEntry) optionSize
					.getOptionGroupEntry(value);
			// A value with no option group entry keeps only its value, with no name or title.
			if (sizeEntry != null) {
				productSize.setName(sizeEntry.getName());
				// The title puts the aspect ratio type in parentheses before the name: type A and
				// name N give "(A) N".
				String title = "(" + sizeEntry.getAspectRatioType() + ") "
						+ sizeEntry.getName();
				productSize.setTitle(title);
			}

			sizeList.add(productSize);
		}
		return sizeList;
	}
}
