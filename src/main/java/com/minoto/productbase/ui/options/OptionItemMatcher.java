/*
 * Decides whether an item reflects the current state as seen through the provider; an item with no
 * options and no properties always matches.
 */
package com.minoto.productbase.ui.options;

import android.text.TextUtils;

public class OptionItemMatcher {

	public interface ValueProvider {
		String getOptionValue(String name);
		String getPropertyValue(String name);
	}

	public boolean matches(OptionItem item, ValueProvider provider) {
		for (OptionMenuItemOption option : item.options) {
			String optionValue = provider.getOptionValue(option.group);
			// Ids may be comma-separated, so with id "a,b" a provider value of "b" passes.
			if (!option.containsValue(optionValue))
				return false;
		}
		// property values are compared case-insensitively
		for (OptionMenuItemProperty property : item.properties) {
			String pv1 = property.value == null ? null : property.value.toUpperCase();
			String o2 = provider.getPropertyValue(property.name);
			String pv2 = o2 == null ? null : o2.toUpperCase();
			if (!TextUtils.equals(pv1, pv2))
				return false;
		}
		return true;
	}
}
