/*
 * Builds a new Cover from the spec and the project's options: size and bleed come from
 * BookLayoutCalculator and the scaled cover bleed, and a background image is set only when the
 * calculator says the spec supports it. Containers are then added in a fixed order: Front, Back,
 * Spine for spine cover types, and Full, Spine for the rest. Only the Front or Full container
 * takes its print flag from the cover type; the others keep it false. optionsMap is the project's
 * own spec map, read when buildCover runs.
 */
package com.minoto.book.model;

import com.minoto.common.project.Backend;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Template;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.model.PageBleed;
import com.minoto.productbase.book.model.ScaledCoverPageBleed;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.uilib.model.common.Size;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

/**
 * Builds a book cover and its containers from the spec and the project options.
 */
public final class CoverBuilder {

	private AsSpec spec;
	private BookProjectHolder projectHolder;
	private Map<String, String> optionsMap;

	public CoverBuilder(AsSpec spec, BookProjectHolder projectHolder) {
		this.spec = spec;
		this.projectHolder = projectHolder;
		this.optionsMap = projectHolder.project().spec;
	}

	/**
	 * Each call builds a new Bleed, so the cover and every container get their own instance.
	 */
	public static Bleed getCoverBleed(AsSpec spec, Map<String, String> options) {
		PageBleed pageBleed = new ScaledCoverPageBleed(spec, options);
		Bleed cover_bleed = new Bleed();
		cover_bleed.left = pageBleed.getLeft();
		cover_bleed.top = pageBleed.getTop();
		cover_bleed.right = pageBleed.getRight();
		cover_bleed.bottom = pageBleed.getBottom();
		return cover_bleed;
	}

	public Cover buildCover() {
		Cover cover = new Cover();
		cover.bleed = getCoverBleed(this.spec, this.optionsMap);
		// The full size uses the project's current added page count, the same value passed to the
		// spine size below.
		Size coverSize = BookLayoutCalculator.getFullCoverSize(this.spec, this.optionsMap, projectHolder.project().summary.pageAdded);

		cover.id = DeviceUtils.randomUuid();
		cover.width = coverSize.getWidth();
		cover.height = coverSize.getHeight();
		cover.containers = new ArrayList<Container>();
		cover.bgImageUrl = "";
		// Defaults are an empty background image URL and a near-white color; a supported
		// background replaces only the URL.
		cover.bgColor = "#FEFEFE";
		if (BookLayoutCalculator.isCoverBackgroundSupported(this.spec, this.optionsMap)) {
			cover.bgImageUrl = BookLayoutCalculator.getCoverAsset(spec, optionsMap).getCoverimage();
		}
		addCoverContainers(cover);
		return cover;
	}

	private void addCoverContainers(Cover cover) {
		AsBookCoverType coverType = AsBookCoverType.transformType(this.optionsMap.get("cover"));
		// An unrecognized cover option throws before any container is added, with the offending
		// value in the message.
		if (coverType == null) {
			throw new NullPointerException("unsupported this cover : " + this.optionsMap.get("cover"));
		}
		if (BookLayoutCalculator.isSpineCoverType(this.optionsMap)) {
			// The Front container uses the front cover size and the Back container the left cover
			// size. Only Front takes the cover type's print flag.
			Container frontContainer = createContainer("Front", BookLayoutCalculator.getFrontCoverSize(this.spec, this.optionsMap));
			frontContainer.backend.isPrint = coverType.supportImagePrint;
			cover.containers.add(frontContainer);

			Container backContainer = createContainer("Back", BookLayoutCalculator.getLeftCoverSize(this.spec, this.optionsMap));
			cover.containers.add(backContainer);
		} else {
			Container fullContainer = createContainer("Full", BookLayoutCalculator.getFullCoverSize(this.spec, this.optionsMap, projectHolder.project().summary.pageAdded));
			fullContainer.backend.isPrint = coverType.supportImagePrint;
			cover.containers.add(fullContainer);
		}

		// The spine container is appended in both branches, so it is always the last container.
		Container spineContainer = createContainer("Spine",
				BookLayoutCalculator.getSpineCoverSize(this.spec, this.optionsMap, projectHolder.project().summary.pageAdded));
		cover.containers.add(spineContainer);
	}

	/**
	 * Every container starts with its own bleed, print and slice off, an empty template guid, a
	 * new id and an empty element list; callers set the print flag afterward where needed.
	 */
	private Container createContainer(String containerType, Size size) {
		Container container = new Container();
		container.bleed = getCoverBleed(this.spec, this.optionsMap);
		container.backend = new Backend();
		container.backend.isPrint = false;
		container.backend.slice = false;
		container.template = new Template();
		container.template.tplGuid = ""; // no template.
		container.bgColor = "#FEFEFE";
		container.id = DeviceUtils.randomUuid();
		container.height = size.getHeight();
		container.width = size.getWidth();
		container.elements = new LinkedList<BaseElement>();
		container.type = containerType;
		return container;
	}

}
