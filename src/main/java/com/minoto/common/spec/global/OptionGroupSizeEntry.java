/*
 * Size option group entry that also reads an aspectRatioType attribute and answers whether it
 * names a landscape, portrait or square orientation. Each check converts the stored string through
 * AsOrientation.transformType. It then accepts either of the two constants listed for that
 * orientation.
 */
package com.minoto.common.spec.global;

import com.minoto.common.model.AsOrientation;

import org.dom4j.Element;

public class OptionGroupSizeEntry extends AsOptionGroupEntry {
	private String aspectRatioType;

	public OptionGroupSizeEntry(String id) {
		super(id);
	}

	@Override
	protected void _fromXml(Element config) {
		super._fromXml(config);
		this.aspectRatioType = config.attributeValue("aspectRatioType");
	}

	public boolean isLandscape() {
		final AsOrientation type = AsOrientation.transformType(aspectRatioType);
		return AsOrientation.Landscape == type || AsOrientation.LANDSCAPE == type;
	}

	public boolean isPortrait() {
		final AsOrientation type = AsOrientation.transformType(aspectRatioType);
		return AsOrientation.Portrait == type || AsOrientation.PORTRAIT == type;
	}

	public boolean isSquare() {
		final AsOrientation type = AsOrientation.transformType(aspectRatioType);
		return AsOrientation.Square == type || AsOrientation.SQUARE == type;
	}

}
