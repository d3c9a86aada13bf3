/*
 * Photo element whose XML writing and reading are passed straight to the image element base class,
 * adding nothing of its own.
 */
package com.minoto.common.spec.elements;

import com.minoto.common.spec.AsImageElement;

import org.dom4j.Element;

public class AsPhotoElement extends AsImageElement {
	@Override
	protected Element _toXml() {
		return super._toXml();
	}

	@Override
	protected void _fromXml(Element element) {
		super._fromXml(element);
	}
}
