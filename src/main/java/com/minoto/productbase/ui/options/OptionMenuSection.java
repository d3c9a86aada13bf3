/*
 * Builds the items of one menu column and sets their drawing flags. load fills items from either
 * an explicit list or an iterated option group, and updateItems then sets each item's flags from
 * the section's position among its siblings, so it must follow load.
 */
package com.minoto.productbase.ui.options;

import android.graphics.Color;

import com.minoto.common.spec.AsSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OptionMenuSection {

	public float weight;
	public int color;
	public List<OptionItem> items = new ArrayList<OptionItem>();

	private AsSpec spec;
	private Map<String, String> values;
	private OptionMatcher matcher;
	private OptionItemMatcher.ValueProvider provider;

	public OptionMenuSection(AsSpec spec, Map<String, String> values, OptionMatcher matcher, OptionItemMatcher.ValueProvider provider) {
		this.spec = spec;
		this.values = values;
		this.matcher = matcher;
		this.provider = provider;
	}

	public void load(OptionMenu optionMenu) {
		this.weight = optionMenu.weight;

		// Any other items type leaves the list empty.
		if (optionMenu.items instanceof SpecifiedOptionMenuItems) {
			SpecifiedOptionMenuItems items = (SpecifiedOptionMenuItems) optionMenu.items;
			SpecifiedItemBuilder builder = new SpecifiedItemBuilder(matcher, provider);
			builder.populateItems(items.items, this.items);
		} else if (optionMenu.items instanceof OptionsOptionMenuItems) {
			OptionsOptionMenuItems items = (OptionsOptionMenuItems) optionMenu.items;
			ItemBuilder builder = new ItemBuilder(spec, values, provider);
			builder.populateItems(items.iteratedOptionGroup, this.items);
		}
	}

	public void updateItems(int index, int total) {
		for (OptionItem item : items) {
			// Only the first section paints its selected item light grey; every other item uses
			// colour 0.
			if (index == 0 && item.selected)
				item.backgroundColor = Color.LTGRAY;
			else
				item.backgroundColor = 0;

			// With total 3, sections 0 and 1 give a selected item the indicator and the others a
			// divider, while section 2 gives neither.
			item.showIndicator = isNotLast(index, total) && item.selected;
			item.showDivider = isNotLast(index, total) && !item.selected;
			item.showCheckMark = item.selected;
		}
	}

	private boolean isNotLast(int index, int total) {
		return index < total - 1;
	}
}
