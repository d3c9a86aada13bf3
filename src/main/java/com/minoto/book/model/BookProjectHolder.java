/*
 * Edits an already built book project held by the base holder: reordering and inserting pages,
 * clearing covers and pages, and copying template elements into containers or pages. Element
 * copies are rescaled from proportional coordinates to the target's size, and text elements are
 * reset to a blank default style. Every path that drops elements first passes them to the
 * project's releaseImage before clearing the list, so their images are released. Page-count checks
 * compare the current page list against limits that BookLayoutCalculator derives from the spec.
 */
package com.minoto.book.model;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.CameoElement;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.model.PageEmptyState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookProjectHolder extends BaseBookHolder {

	private static final long serialVersionUID = -5735553625659645294L;

	public BookProjectHolder(ProductType productType) {
		super(productType);
	}

	/**
	 * Swap pages within current project
	 * 
	 * @param page
	 *            page 1 to swap
	 * @param pageToSwap
	 *            page 2 to swap
	 */
	public void swapPage(BasePage page, BasePage pageToSwap) {
		// Both pages must already be in the project's page list; indexOf returns -1 for a missing
		// page and Collections.swap then throws IndexOutOfBoundsException.
		Collections.swap(
				project().pages,
				project().pages.indexOf(page),
				project().pages.indexOf(pageToSwap));
	}

	/**
	 * Allocate new sheet and insert as index and index+1
	 * 
	 * @return the two inserted pages
	 */
	public List<Page> insertSheet(AsSpec spec, int index) {
		List<Page> list = new ArrayList<>();
		Page sheet = new PageFactory(spec, project().spec).createPage("Sheet");
		Page blank = new PageFactory(spec, project().spec).createPage("Page");
		// The page after the sheet is created with printing turned off, so only the sheet side
		// prints.
		blank.backend.isPrint = false;
		project().addPage(sheet, index);
		project().addPage(blank, index + 1);
		list.add(sheet);
		list.add(blank);
		// The summary count is refreshed only after both inserts, and the cover is then reapplied
		// with the updated project.
		project.summary.setPageCount(project().pages.size());
		new CoverApplier(spec, this).applyCurrentCover(project.cover);
		return list;
	}

	public List<Page> insertSheetAfter(AsSpec spec, int index) {
		List<Page> list = insertSheet(spec, index);
		// insertSheet puts the new pair at index and index+1 and pushes the old pages there to
		// index+2 and index+3; these two swaps move the new pair after them. For index 4, the new
		// pages end at 6 and 7 and the old pages return to 4 and 5, so at least two pages must
		// exist from index onward.
		Collections.swap(project().pages, index, index + 2);
		Collections.swap(project().pages, index + 1, index + 3);
		return list;
	}

	public List<Image> findActiveImage(Cover cover) {
		List<Image> list = new ArrayList<>();
		for (Container container : cover.containers) {
			list.addAll(project().findImages(container.elements));
		}
		return list;
	}

	public List<BaseElement> findTextElements(Cover cover) {
		return cover.findElements("TextElement");
	}

	public List<BaseElement> findTextElements(Page page) {
		return page.findElements("TextElement");
	}

	/**
	 * Replaces the container's elements with rescaled copies of the given ones, after releasing
	 * the images of the elements it removes.
	 */
	public void mapElements(List<BaseElement> elements, Container target) {
		project.releaseImage(target.elements);
		target.elements.clear();
		for (BaseElement src : elements) {
			BaseElement trans = transformElement(src, target.width, target.height);
			target.elements.add(trans);
		}
	}

	/**
	 * The copy keeps the source's proportional box and derives absolute values from the target
	 * size; with tw 800 and pw 0.5 the width is 400. Text copies take their limit size from the
	 * source's absolute size, a font size of 72 / th (0.1 for th 720), the source font or "Arial
	 * Narrow" if none, centered black style and empty text.
	 */
	private BaseElement transformElement(BaseElement src, double tw, double th) {
		BaseElement rtn = ElementFactory.createElement(src.type);
		rtn.px = src.px;
		rtn.py = src.py;
		rtn.pw = src.pw;
		rtn.ph = src.ph;
		rtn.dep = src.dep;
		rtn.width = tw * rtn.pw;
		rtn.height = th * rtn.ph;
		rtn.x = tw * rtn.px;
		rtn.y = th * rtn.py;
		rtn.rot = src.rot;
		if (src.isTextElement()) {
			TextElement dest = (TextElement) rtn;
			TextElement prev = (TextElement) src;
			dest.limitHeight = prev.height;
			dest.limitWidth = prev.width;
			dest.fontSize = (double) 72 / th;
			dest.setFontFamily(prev.getFontFamily());
			if (TextUtils.isEmpty(dest.getFontFamily())) {
				dest.setFontFamily("Arial Narrow");
			}
			dest.textAlign = "center";
			dest.setFontColor("0x000000");
			dest.setText("");
		}
		return rtn;
	}

	/**
	 * Same as the container overload, but the target is a page and the page itself is passed to
	 * releaseImage.
	 */
	public void mapElements(List<BaseElement> elements, BasePage dest) {
		project.releaseImage(dest);
		dest.elements.clear();
		for (BaseElement src : elements) {
			BaseElement trans = transformElement(src, dest.width, dest.height);
			dest.elements.add(trans);
		}
	}

	public boolean isMaxPage(AsSpec spec) {
		// True once the page count reaches or passes the spec's maximum, so adding pages at that
		// point exceeds it.
		return BookLayoutCalculator.getMaxPageCount(spec, project().spec) <= project().pages.size();
	}

	public boolean isMinPage(AsSpec spec) {
		return BookLayoutCalculator.getMinPageCount(spec, project().spec) >= project().pages.size();
	}

	/**
	 * Copies another text element's serialized state onto the project element with the same id. It
	 * does nothing if there is no match or the match is not text, and serialization errors are
	 * only logged.
	 */
	public void merge(TextElement other) {
		BaseElement match = project().findElementById(other.id);
		if (match == null || !match.isTextElement()) {
			return;
		}
		try {
			org.json.JSONObject serial = other.serialize();
			match.deserialize(serial);
		} catch (Exception exp) {
			ErrorLogger.log(exp);
		}

	}

	public CameoElement findElement() {
		return findElement(project.cover);
	}

	/**
	 * Returns the first cameo element found by scanning containers and their elements in order, or
	 * null if there is none.
	 */
	public CameoElement findElement(Cover cover) {
		for (Container container : cover.containers) {
			for (BaseElement element : container.elements) {
				if (element.isCameoElement()) {
					return (CameoElement) element;
				}
			}
		}
		return null;
	}

	public void clearAllElementInPages() {
		for (BasePage page : project().pages) {
			project.releaseImage(page);
			page.elements.clear();
		}
	}

	public void clearCover() {
		// Drops the design container's template and all elements except the cameo, which is kept
		// in place with its image released, then empties the spine container.
		Container cover = designContainer();
		cover.template.tplGuid = "";
		Container spine = project.cover.spineContainer();
		BaseElement cameo = null;
		for (BaseElement element : cover.elements) {
			if (element.isCameoElement()) {
				// If several cameo elements exist, the last one found is the one kept.
				cameo = element;
			}
		}
		project.releaseImage(cover.elements);
		cover.elements.clear();
		if (cameo != null) {
			((CameoElement) cameo).releaseImage();
			cover.elements.add(cameo);
		}
		project.releaseImage(spine.elements);
		spine.elements.clear();
	}

	public void clearSheet(PageEmptyState emptyState) {
		clearPage(emptyState.frontPage);
		clearPage(emptyState.backPage);
	}

	public void clearPage(Page page) {
		// Clearing the template guid detaches the page from its template before its elements are
		// removed.
		page.template.tplGuid = "";
		project.releaseImage(page);
		page.elements.clear();
	}

	public boolean isSquareSize(String size) {
		// Expects a size such as "20X20" with an uppercase X; "20X30" gives false, and a string
		// without X has no parts[1], so the lookup throws.
		String[] parts = size.split("X");
		if (parts[0].equals(parts[1])) {
			return true;
		} else {
			return false;
		}
	}
}
