/*
 * Creates the cover's cameo element. Its size is the spec's cameoSize entry grown by the
 * cameoBleed on every side, and its position depends on the product type: remote-spec products
 * place it by offsets from the cover's top-right, others center it in the area right of the spine.
 * Positions and sizes are also stored as fractions of the cover, so the project's cover must
 * already have its width and height set before createCameoElement is called.
 */
package com.minoto.book.model;

import com.minoto.common.ProductType;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.element.CameoElement;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.model.spec.parameters.entries.BookCameoSizeEntry;

import java.util.Map;

/**
 * Responsible for creating cameo elements based on spec and project options.
 */
public final class CameoElementFactory {

	private AsSpec spec;
	private BookProjectHolder projectHolder;

	public CameoElementFactory(AsSpec spec, BookProjectHolder projectHolder) {
		this.spec = spec;
		this.projectHolder = projectHolder;
	}

	public static Bleed getCameoBleed(AsSpec spec, Map<String, String> options) {
		UDLREntry bleedEntry = (UDLREntry) spec.getParameterEntry(
				"cameoBleed", options);

		Bleed cover_bleed = new Bleed();
		cover_bleed.left = bleedEntry.left();
		cover_bleed.top = bleedEntry.top();
		cover_bleed.right = bleedEntry.right();
		cover_bleed.bottom = bleedEntry.bottom();
		return cover_bleed;
	}

	public CameoElement createCameoElement(String cameoShape, String cameoSize) {
		CameoElement cameoElement = (CameoElement) ElementFactory.createElement("CameoElement");
		cameoElement.cameoShape = cameoShape;
		cameoElement.cameo = cameoSize;
		cameoElement.dep = 999;  // Cameo always top
		cameoElement.rot = 0;
		BookCameoSizeEntry entry = (BookCameoSizeEntry) spec.getParameterEntry(
				"cameoSize", projectHolder.project().spec);
		Bleed cover_bleed = getCameoBleed(spec, projectHolder.project().spec);
		// Example: entry width 100 with left and right bleed of 3 each gives an element width of
		// 106; height is derived the same way.
		double width = entry.width() + cover_bleed.left + cover_bleed.right;
		double height = entry.height() + cover_bleed.top + cover_bleed.bottom;
		cameoElement.width = width;
		cameoElement.height = height;
		cameoElement.pw = cameoElement.width / projectHolder.project().cover.width;
		cameoElement.ph = cameoElement.height / projectHolder.project().cover.height;

		// CALC X,Y
		cameoElement.bleed = getCameoBleed(spec, projectHolder.project().spec);
		if (ProductType.isSupportRemoteSpec(projectHolder.productType)) {
			// The right offset and the bare entry width are taken from the cover width, while y
			// moves up by the top bleed so the bleed area sits above the entry's top offset.
			cameoElement.x = projectHolder.project().cover.width - entry.getRight() - entry.width();
			cameoElement.y = entry.getTop() - cover_bleed.top;
		} else {
			double spineLeft = (appendCameoSpineLeft());
			// Centers the element between spineLeft and the cover's right bleed. Example: cover
			// width 600, spine 20 gives spineLeft 310; with right bleed 3 and element width 106, x
			// = 310 + (600 - 3 - 310 - 106) / 2 = 400.5.
			cameoElement.x = spineLeft + (projectHolder.project().cover.width - cameoElement.bleed.right - spineLeft - cameoElement.width) / 2.0;
			cameoElement.y = (projectHolder.project().cover.height - cameoElement.height) / 2.0;
		}
		// px and py are the position as fractions of the cover size, matching pw and ph.
		cameoElement.px = cameoElement.x / projectHolder.project().cover.width;
		cameoElement.py = cameoElement.y / projectHolder.project().cover.height;

		return cameoElement;
	}

	/**
	 * Cover center plus half the spine width, from the spine width the calculator returns for the
	 * current added page count.
	 */
	private double appendCameoSpineLeft() {
		return projectHolder.project().cover.width / 2.0
				+ BookLayoutCalculator.getSpineWidth(spec, projectHolder.project().spec, projectHolder.project().summary.pageAdded) / 2.0;
	}

}
