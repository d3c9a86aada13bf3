/*
 * Turns an explicit list of menu items into display items: the target list is cleared, items whose
 * key filter fails are dropped, and each kept item is copied and marked selected when its options
 * and properties match the provider's values.
 */
package com.minoto.productbase.ui.options;

import java.util.List;

public class SpecifiedItemBuilder {

	private OptionMatcher matcher;
	private OptionItemMatcher.ValueProvider provider;

	public SpecifiedItemBuilder(OptionMatcher matcher, OptionItemMatcher.ValueProvider provider) {
		this.matcher = matcher;
		this.provider = provider;
	}

	public void populateItems(List<OptionMenuItem> menuItems, List<OptionItem> items) {
		OptionItemMatcher itemMatcher = new OptionItemMatcher();

		items.clear();

		for (OptionMenuItem menuItem : menuItems) {
			if (!matcher.matches(menuItem))
				continue;

			OptionItem item = new OptionItem();
			item.bindMenuItem(menuItem);
			item.selected = itemMatcher.matches(item, provider);

			items.add(item);
		}
	}
}
