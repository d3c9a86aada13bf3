/*
 * Base for book parameter entries; it passes name and path to BaseParameterEntry unchanged.
 */
package com.minoto.productbase.book.model.spec.parameters;

import com.minoto.common.spec.parameters.BaseParameterEntry;

/**
 * Hold book spec parameter entry
 */
public class AsBookParameterEntry extends BaseParameterEntry {

	public AsBookParameterEntry(String name, String path) {
		super(name, path);
	}
}
