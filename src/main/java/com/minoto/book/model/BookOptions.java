/*
 * Plain data holder for one book option group: its label, material, the selectable text/value
 * items with a default, whether it is selected, and a hard cover style.
 */
package com.minoto.book.model;

import com.minoto.productbase.book.model.TextValueItem;
import com.minoto.productbase.book.model.spec.type.AsBookHardCoverStyle;

import java.util.List;

public class BookOptions {
    public String label;
    public String material;
    public List<TextValueItem> optionList;
    public TextValueItem defaultOption;
    public boolean selected;
	public AsBookHardCoverStyle hardCoverStyle;
}
