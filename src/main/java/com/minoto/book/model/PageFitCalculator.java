/*
 * Works out display scale factors for a book's two-page spread and its flat cover. fitScale fits a
 * spread twice the spec's inner page width into a given area after removing the inner background
 * padding. The screen-based methods use the activity's screen size less 18 dp per axis.
 * fitScaleForPageCount turns the spread's scaled width into a scale for the flat cover, whose
 * width depends on the page count.
 */
package com.minoto.book.model;

import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.model.InnerBackgroundPadding;
import com.minoto.uilib.model.common.Size;

import java.util.Map;

public class PageFitCalculator {

	private AsSpec spec;
	private Map<String, String> params;

	public PageFitCalculator(AsSpec spec, Map<String, String> params) {
		this.spec = spec;
		this.params = params;
	}

	/**
	 * Returns the larger scale that keeps the spread inside the padded area. With an area of 1000
	 * by 600 and a spread of 400 by 200, width-fitting gives a height of 500, which fits, so the
	 * scale is 2.5; with an area of 1000 by 400 it is height-limited to 2.
	 */
	public double fitScale(double w, double h) {
		InnerBackgroundPadding padding = new InnerBackgroundPadding(
				BookLayoutCalculator.getInnerBackgroundAsset(spec, params));
		double containerWitdh, containerHeight;
		containerWitdh = w - (padding.getPaddingLeftPx() + padding.getPaddingRightPx());
		containerHeight = h - (padding.getPaddingTopPx() + padding.getPaddingBottomPx());
		Size size = paddedSize();
		double scaled = size.getHeight() * (containerWitdh / size.getWidth());
		if (scaled > containerHeight) {
			return containerHeight / size.getHeight();
		} else {
			return containerWitdh / size.getWidth();
		}
	}

	public double defaultFitScale() {
		int[] screenSize = DeviceUtils.getScreenSize(AppContext.getActivity());
		int sw = screenSize[0];
		int sh = screenSize[1];
		int w = (int) (sw - DensityUtils.dpToPx(AppContext.getActivity(), 18.0F));
		int h = (int) (sh - DensityUtils.dpToPx(AppContext.getActivity(), 18.0F));
		return fitScale(w, h);
	}

	public double fitScaleForPages(int pageCount) {
		int[] screenSize = DeviceUtils.getScreenSize(AppContext.getActivity());
		int sw = screenSize[0];
		int sh = screenSize[1];
		int w = (int) (sw - DensityUtils.dpToPx(AppContext.getActivity(), 18.0F));
		int h = (int) (sh - DensityUtils.dpToPx(AppContext.getActivity(), 18.0F));
		return fitScaleForPageCount(w, h, pageCount);
	}

	public double fitScaleForPageCount(double w, double h, int pageCount) {
		InnerBackgroundPadding backgroundPadding = new InnerBackgroundPadding(
				BookLayoutCalculator.getInnerBackgroundAsset(spec, params));
		double scale = fitScale(w, h);
		Size padded = paddedSize();
		// The shown width is the scaled spread plus the expanded padding on both sides; dividing
		// it by the flat cover width scales the cover to that same width.
		double contentWidth = scale * padded.getWidth() + backgroundPadding.getExpandedLeftPx() + backgroundPadding.getExpandedRightPx();
		Size coverSize = BookLayoutCalculator.getFlatCoverSize(spec, params, pageCount);
		return contentWidth / coverSize.getWidth();
	}

	private Size paddedSize() {
		Size inner = BookLayoutCalculator.getInnerSize(spec, params);
		// A spread is two inner pages side by side, so its width is doubled while its height stays
		// the same.
		Size padded = new Size(inner.getWidth() * 2, inner.getHeight());
		return padded;
	}

}
