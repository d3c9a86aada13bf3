/*
 * Builds one menu item for each value the spec reports as configurable for an option group, given
 * the current values map. Each item carries a single option naming that group and value, so
 * OptionItemMatcher selects it when the provider's current value for the group is that value.
 */
package com.minoto.productbase.ui.options;

import android.text.TextUtils;

import com.minoto.common.spec.AsOptionGroup;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.global.AsOptionGroupEntry;

import java.util.List;
import java.util.Map;

public class ItemBuilder {

	private AsSpec spec;
	private Map<String, String> values;
	private OptionItemMatcher.ValueProvider provider;
	private OptionItemMatcher matcher;

	public ItemBuilder(AsSpec spec, Map<String, String> values, OptionItemMatcher.ValueProvider provider) {
		this.spec = spec;
		this.values = values;
		this.provider = provider;
		this.matcher = new OptionItemMatcher();
	}

	public void populateItems(String groupId, List<OptionItem> items) {
		List<String> optionValues = spec.getConfigurableOptionValues(groupId, values);
		AsOptionGroup group = spec.getGlobal().getOptionGroup(groupId);

		// Clearing first makes a repeated call replace the items instead of appending to them.
		items.clear();

		for (String optionValue : optionValues) {
			OptionItem item = new OptionItem();
			if (group != null) {
				AsOptionGroupEntry entry = group.getOptionGroupEntry(optionValue);
				if (entry != null) {
					String title = entry.getTitle();
					// An empty title falls back to the trimmed entry name; with no group or no
					// entry the title stays null.
					if (TextUtils.isEmpty(title))
						item.title = entry.getName().trim();
					else
						item.title = title.trim();
				}
			}

			OptionMenuItemOption option = new OptionMenuItemOption();
			option.group = groupId;
			option.id = optionValue;
			item.options.add(option);

			item.selected = matcher.matches(item, provider);

			items.add(item);
		}
	}
}
