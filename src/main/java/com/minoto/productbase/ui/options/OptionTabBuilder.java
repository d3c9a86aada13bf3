/*
 * Builds the tab list: root menus whose key filters pass against the values become
 * RootMenuSections in config order, all sharing one OptionMatcher and the same values and
 * provider.
 */
package com.minoto.productbase.ui.options;

import com.minoto.common.spec.AsSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OptionTabBuilder {
	public List<RootMenuSection> tabs = new ArrayList<RootMenuSection>();

	public void build(OptionConfig optionConfig, AsSpec spec, Map<String, String> values, OptionItemMatcher.ValueProvider provider) {
		OptionMatcher optionMatcher = new OptionMatcher(values);
		for (OptionRootMenu rootMenu : optionConfig.optionRootMenus) {
			if (!optionMatcher.matches(rootMenu))
				continue;
			RootMenuSection section = new RootMenuSection(spec, values, optionMatcher, provider);
			section.selected = false;
			section.load(rootMenu);
			tabs.add(section);
		}
		// At least one root menu must pass, since the first tab is then marked selected.
		tabs.get(0).selected = true;
	}
}
