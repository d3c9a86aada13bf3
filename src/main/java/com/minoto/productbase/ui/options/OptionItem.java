/*
 * Display model for one menu entry: its title, the options and properties it stands for, whether
 * it matches the current values, and the drawing flags that OptionMenuSection sets and
 * OptionMenuItemView reads.
 */
package com.minoto.productbase.ui.options;

import java.util.ArrayList;
import java.util.List;

public class OptionItem {
	public String title;

	public List<OptionMenuItemOption> options = new ArrayList<OptionMenuItemOption>();
	public List<OptionMenuItemProperty> properties = new ArrayList<OptionMenuItemProperty>();

	public boolean selected;
	public int backgroundColor;
	public boolean showIndicator;
	public boolean showDivider;
	public boolean showCheckMark;

	public void bindMenuItem(OptionMenuItem menuItem) {
		title = menuItem.title;
		options.addAll(menuItem.options);
		properties.addAll(menuItem.properties);
	}
}
