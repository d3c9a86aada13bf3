/*
 * Holds one tab's state built from an OptionRootMenu; load keeps the menu, and refresh can be
 * called again later to rebuild the columns against the current shared values.
 */
package com.minoto.productbase.ui.options;

import com.minoto.common.spec.AsSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RootMenuSection {

	public boolean selected;
	public List<OptionMenuSection> sections = new ArrayList<OptionMenuSection>();
	public float weight;
	public String title;

	private OptionRootMenu rootMenu;
	private AsSpec spec;
	private Map<String, String> values;
	private OptionMatcher matcher;
	private OptionItemMatcher.ValueProvider provider;

	public RootMenuSection(AsSpec spec, Map<String, String> values, OptionMatcher matcher, OptionItemMatcher.ValueProvider provider) {
		this.spec = spec;
		this.values = values;
		this.matcher = matcher;
		this.provider = provider;
	}

	public void load(OptionRootMenu rootMenu) {
		this.rootMenu = rootMenu;
		refresh();
	}

	public void refresh() {
		this.title = rootMenu.title;
		this.weight = rootMenu.weight;
		// Columns are rebuilt from scratch, keeping only menus whose key filters pass.
		sections.clear();

		for (OptionMenu menu : rootMenu.menus) {
			if (matcher.matches(menu)) {
				OptionMenuSection section = new OptionMenuSection(spec, values, matcher, provider);
				section.load(menu);
				sections.add(section);
			}
		}

		// alternate the background color of adjacent sections
		for (int i = 0; i < sections.size(); i++) {
			OptionMenuSection section = sections.get(i);
			section.color = i % 2 == 0 ? 0xfff0f0f0 : 0xffebebeb;
			// updateItems needs the count of columns that passed the filter, so it runs only after
			// every column is loaded.
			section.updateItems(i, sections.size());
		}
	}
}
