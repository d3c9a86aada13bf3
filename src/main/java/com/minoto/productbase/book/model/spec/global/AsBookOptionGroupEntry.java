package com.minoto.productbase.book.model.spec.global;

import com.minoto.common.spec.global.AsOptionGroupEntry;

/**
 * Hold the group that customer could select.
 */

public class AsBookOptionGroupEntry extends AsOptionGroupEntry {
	/**
	 * Adds nothing to AsOptionGroupEntry and serves as the book-specific base type.
	 */
	public AsBookOptionGroupEntry(String name) {
		super(name);
	}
}
