/*
 * Static helpers that turn a product spec plus the chosen option map into layout numbers: page,
 * spread and cover dimensions, spine width, page-count bounds, smart-layout spacing and feature
 * flags. Most helpers fetch a typed entry from the spec by a fixed key, with the map selecting the
 * variant, so callers must pass the same map to get consistent sizes. Larger sizes are built from
 * smaller ones: inner page size plus inner bleed for spreads, and cover base size plus scaled
 * cover bleed, spine width and expansion margins for covers. The class keeps no state, and its
 * last helpers map cover image URLs to local resource paths.
 */
package com.minoto.productbase.book;

import android.graphics.PointF;

import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.productbase.book.model.BookCoverBaseSize;
import com.minoto.productbase.book.model.ScaledCoverPageBleed;
import com.minoto.productbase.book.model.BookInnerSize;
import com.minoto.productbase.book.model.InnerPageBleed;
import com.minoto.productbase.book.model.PageBleed;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookSmartLayoutSpacesEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.BookSheetNumberRangeEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.BookSpineWidthEntry;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.book.model.spec.variable.entries.BookSmartLayoutSpaceVariableEntry;
import com.minoto.productbase.book.model.spec.variable.entries.CoverAssetEntry;
import com.minoto.productbase.book.model.spec.variable.entries.CoverBackgroundSupportConditionEntry;
import com.minoto.productbase.book.model.spec.variable.entries.InnerBackgroundAssetEntry;
import com.minoto.productbase.book.model.spec.variable.entries.SupportConditionEntry;
import com.minoto.uilib.model.common.Size;

import java.io.File;
import java.util.Map;

public class BookLayoutCalculator {
	
	
	/**
	 * Returns smart-layout spacing in pixels, with x as horizontal and y as vertical spacing,
	 * taken from the parameter entry or, if that is absent, from the variable entry of the same
	 * name.
	 */
	public static PointF getSmartLayoutSpace(AsSpec spec,Map<String, String> map){
		PointF point = new PointF();
		AsBookSmartLayoutSpacesEntry spacesEntry =(AsBookSmartLayoutSpacesEntry) spec.getParameterEntry("smartLayoutSpace",map);
		int dpi =spec.getGlobal().getDpi();
		double horizontalSpace,verticalSpace;
		if(spacesEntry != null){
			horizontalSpace = spacesEntry.getHorizontalSpace();
			verticalSpace = spacesEntry.getVerticalSpace();
		}else{
			BookSmartLayoutSpaceVariableEntry spaceVariableEntry =(BookSmartLayoutSpaceVariableEntry) spec.getVariableEntry("smartLayoutSpace",map);
			horizontalSpace = spaceVariableEntry.getHorizontalSpace();
			verticalSpace = spaceVariableEntry.getVerticalSpace();
		}
		// Spacing is multiplied by the spec's dpi, so a horizontal space of 0.25 at 300 dpi gives
		// x = 75.
		point.x = (float) (horizontalSpace * dpi);
		point.y = (float) (verticalSpace * dpi);
		return point;
	}

	/**
	 * Sheet counts in the spec are turned into page counts at two pages per sheet, so a minimum of
	 * 10 sheets gives 20 pages.
	 */
	public static int getMinPageCount(AsSpec spec, Map<String, String> map) {
		BookSheetNumberRangeEntry sheetNumberRangeEntry = (BookSheetNumberRangeEntry) spec.getParameterEntry("sheetNumberRange", map);
		return sheetNumberRangeEntry.min * 2;
	}

	public static int getMaxPageCount(AsSpec spec, Map<String, String> map) {
		BookSheetNumberRangeEntry sheetNumberRangeEntry = (BookSheetNumberRangeEntry) spec.getParameterEntry("sheetNumberRange", map);
		return sheetNumberRangeEntry.max * 2;
	}

	public static Size getInnerSize(AsSpec spec, Map<String, String> map) {
		BookInnerSize innerSize = new BookInnerSize(spec, map);
		return new Size(innerSize.getWidth(),innerSize.getHeight());
	}

	/**
	 * Size of an open inner spread: two inner pages side by side plus bleed on the outer edges.
	 * With inner pages of 200x300 and a bleed of 3 on every side, the result is 406x306.
	 */
	public static Size getFullSize(AsSpec spec, Map<String, String> map) {
		Size innerSize = getInnerSize(spec, map);
		PageBleed innerPageBleed = new InnerPageBleed(spec, map);

		double height = innerSize.getHeight() +
				innerPageBleed.getTop() +
				innerPageBleed.getBottom();
		double width = innerSize.getWidth() * 2 +
				innerPageBleed.getRight() +
				innerPageBleed.getLeft();

		return new Size(width, height);
	}

	/**
	 * Same as getFullSize but for a single inner page, so the width counts only one page.
	 */
	public static Size getSingleCoverSize(AsSpec spec ,Map<String,String> map){
		Size innerSize = getInnerSize(spec,map);
		PageBleed innerPageBleed = new InnerPageBleed(spec,map);
		double height = innerSize.getHeight() +
				innerPageBleed.getTop() +
				innerPageBleed.getBottom();
		double width = innerSize.getWidth() +
				innerPageBleed.getRight() +
				innerPageBleed.getLeft();
		return new Size(width, height);
	}

	/**
	 * Cover page size comes from the cover base size, not the inner size, so covers and inner
	 * pages can differ.
	 */
	public static Size getPageSize(AsSpec spec, Map<String, String> map) {
		BookCoverBaseSize coverBaseSize = new BookCoverBaseSize(spec, map);
		return new Size(coverBaseSize.getWidth(),coverBaseSize.getHeight());
	}

	/**
	 * When the spec has no cover expansion entry, a default entry is built under the same key so
	 * callers never receive null.
	 */
	public static UDLREntry getCoverExpandingSize(AsSpec spec,Map<String,String> map){
		UDLREntry udlrEntry = (UDLREntry) spec.getParameterEntry("coverExpandingSize", map);
		if (udlrEntry == null){
			udlrEntry = new UDLREntry("coverExpandingSize", "cover-size");
		}
		return udlrEntry;
	}

	/**
	 * Full wrap-around cover: back and front pages, the spine, left and right bleed, and expansion
	 * on all four outer edges. Bleed is the scaled cover bleed, not the inner bleed.
	 */
	public static Size getFullCoverSize(AsSpec spec, Map<String, String> map,int pageCount) {

		Size pageSize = getPageSize(spec, map);
		PageBleed coverPageBleed = new ScaledCoverPageBleed(spec, map);
		UDLREntry expandingSize = getCoverExpandingSize(spec, map);

		double width = pageSize.getWidth() * 2 +
				getSpineWidth(spec, map,pageCount) +
				coverPageBleed.getLeft() +
				coverPageBleed.getRight() +
				expandingSize.left() +
				expandingSize.right();
		double height = pageSize.getHeight() +
				coverPageBleed.getTop() +
				coverPageBleed.getBottom() +
				expandingSize.top() +
				expandingSize.bottom();

		return new Size(width, height);
	}

	/**
	 * Same sum as getFullCoverSize without any bleed, leaving only pages, spine and expansion
	 * margins.
	 */
	public static Size getFlatCoverSize(AsSpec spec,Map<String,String> map,int pageCount){
		Size pageSize = getPageSize(spec, map);
		UDLREntry expandingSize = getCoverExpandingSize(spec, map);

		double width = pageSize.getWidth() * 2 +
				getSpineWidth(spec, map,pageCount) +
				expandingSize.left() +
				expandingSize.right();
		double height = pageSize.getHeight() +
				expandingSize.top() +
				expandingSize.bottom();

		return new Size(width, height);
	}

	/**
	 * Front panel alone. Only the right expansion is added to the width, because the front sits to
	 * the right of the spine and its left edge joins the spine.
	 */
	public static Size getFrontCoverSize(AsSpec spec, Map<String, String> map) {

		Size pageSize = getPageSize(spec, map);
		PageBleed coverPageBleed = new ScaledCoverPageBleed(spec, map);
		UDLREntry expandingSize = getCoverExpandingSize(spec, map);

		double width = pageSize.getWidth() +
				coverPageBleed.getLeft() +
				coverPageBleed.getRight() +
				expandingSize.right() ;

		double height = pageSize.getHeight() +
				coverPageBleed.getTop() +
				coverPageBleed.getBottom() +
				expandingSize.top() +
				expandingSize.bottom();

		return new Size(width, height);
	}

	/**
	 * Left (back) panel alone. It mirrors getFrontCoverSize, adding only the left expansion to the
	 * width because its right edge joins the spine.
	 */
	public static Size getLeftCoverSize(AsSpec spec, Map<String, String> map) {

		Size pageSize = getPageSize(spec, map);
		PageBleed coverPageBleed = new ScaledCoverPageBleed(spec, map);
		UDLREntry expandingSize = getCoverExpandingSize(spec,map);
		double width = pageSize.getWidth() +
				coverPageBleed.getLeft() +
				coverPageBleed.getRight() +
				expandingSize.left();
		double height = pageSize.getHeight() +
				coverPageBleed.getTop() +
				coverPageBleed.getBottom() +
				expandingSize.top() +
				expandingSize.bottom();

		return new Size(width, height);
	}

	public static BookSpineWidthEntry getSpineWidthEntry(AsSpec spec, Map<String, String> map){
		return (BookSpineWidthEntry)spec.
				getParameterEntry("spineWidth", map);
	}

	/**
	 * Spine width grows with the sheet count: base value plus the per-sheet value times pageCount
	 * / 2. Integer division drops an odd page, so with a base of 10, a per-sheet value of 0.1 and
	 * 25 pages, 12 sheets give 11.2.
	 */
	public static double getSpineWidth(AsSpec spec, Map<String, String> map, int pageCount) {
		BookSpineWidthEntry coverSpineWidth = getSpineWidthEntry(spec, map);
		// For products flagged for remote specs, the spec's minimum page count is added first, so
		// pageCount is then read as pages added on top of that minimum.
		if(ProductType.isSupportRemoteSpec(map.get("product"))){
			pageCount += getMinPageCountRemote(spec,map);
		}
		return coverSpineWidth.baseValue + coverSpineWidth.addtionalValue * (pageCount / 2);
	}

	/**
	 * Spine strip with left and right cover bleed. Its height is taken from the full cover so it
	 * lines up with the wrap-around cover.
	 */
	public static Size getSpineCoverSize(AsSpec spec, Map<String, String> map,int pageCount) {

		PageBleed coverPageBleed = new ScaledCoverPageBleed(spec, map);
		double width = getSpineWidth(spec, map,pageCount) +
					coverPageBleed.getLeft() +
              coverPageBleed.getRight();
		double height = getFullCoverSize(spec, map,pageCount).getHeight();

		return new Size(width, height);

	}

	/**
	 * Minimum page count used by getSpineWidth for remote-spec products, again counting two pages
	 * per sheet.
	 */
	public static int getMinPageCountRemote(AsSpec spec, Map<String, String> map) {
		BookSheetNumberRangeEntry sheetNumberRangeEntry = (BookSheetNumberRangeEntry) spec.getParameterEntry("sheetNumberRange", map);
		return sheetNumberRangeEntry.min * 2;
	}

	/**
	 * Returns 6 unless isSkip is set. When it is set, the result is 1 for cover types that have a
	 * spine and 2 for the others.
	 */
	public static int getMaxPhotoCount(Map<String, String> map, boolean isSkip) {
		int coverTypeCode = 6;
		if (isSkip) {
			if (isSpineCoverType(map)) {
				coverTypeCode = 1;//spine type
			} else {
				coverTypeCode = 2;//unspine type
			}
		} else {
			coverTypeCode = 6;
		}
		//other
		if(coverTypeCode > 6){
			coverTypeCode = 6;
		}
		return coverTypeCode;
	}

	/**
	 * A cover counts as having a spine only when the "cover" option matches one of these four
	 * cover types. A missing option matches none of them.
	 */
	public static boolean isSpineCoverType(Map<String,String> options){
		String coverType = options.get("cover");
		return AsBookCoverType.CC.isEquals(coverType) ||
				AsBookCoverType.GC.isEquals(coverType) ||
				AsBookCoverType.MC.isEquals(coverType) ||
				AsBookCoverType.GM.isEquals(coverType);
	}



	public static boolean isCameoSupported(AsSpec spec , Map<String,String> map){
		SupportConditionEntry supportConditionEntry= (SupportConditionEntry)spec.getVariableEntry("cameoSupportCondition",map);
		return supportConditionEntry!= null && supportConditionEntry.getValue();
	}

	/**
	 * Image printing is allowed only when the "cover" option resolves to a known cover type whose
	 * flag enables it. An unresolved type gives false.
	 */
	public static boolean supportsImagePrint(Map<String,String> option){
		String coreOption = option.get("cover");
		AsBookCoverType asBookCoverType = AsBookCoverType.transformType(coreOption);
		return asBookCoverType!= null && asBookCoverType.supportImagePrint;
	}


	/**
	 * Cover background is treated as unsupported when the spec has no such condition entry.
	 */
	public static boolean isCoverBackgroundSupported(AsSpec spec,Map<String,String> map){
		CoverBackgroundSupportConditionEntry entry =(CoverBackgroundSupportConditionEntry)spec.getVariableEntry("coverBackgroundSupportCondition",map);
		return entry != null && entry.isSupportCoverBackground();
	}

	public static InnerBackgroundAssetEntry getInnerBackgroundAsset(AsSpec spec,Map<String,String> map){
		return (InnerBackgroundAssetEntry)spec.getVariableEntry("innerBackgroundAssets",map);
	}

	public static CoverAssetEntry getCoverAsset(AsSpec spec,Map<String,String> map){
		return (CoverAssetEntry)spec.getVariableEntry("coverAsset",map);
	}

	/**
	 * Maps a cover image URL to a local resource path under the book cover-resources folder,
	 * keeping only the file name. For example, "a/b/cover.png?v=2" becomes
	 * "products/book/cover-resources/cover.png".
	 */
	public static String getCoverResourcePath(String imageUrl){
		String productPath = "products/book/cover-resources/";
		// File.getName keeps only the part after the last separator, which drops any directories
		// or host from the URL.
		String partialRemotePath = new File(imageUrl).getName();
		// A query string would otherwise become part of the local file name, so everything from
		// the first "?" on is cut off.
		if(partialRemotePath.contains("?")){
			String name = partialRemotePath.split("\\?")[0];
			return productPath + name;
		}else {
			return  productPath + partialRemotePath;
		}
	}

	/**
	 * URLs that contain an "icon/" segment map to the color-resource folder and keep the rest of
	 * the path after the last "icon/". For example, "x/icon/red/a.png" becomes
	 * "products/book/cover-resources/color-resource/red/a.png". In this branch any query string is
	 * kept. Other URLs fall back to getCoverResourcePath.
	 */
	public static String getCoverColorResourcePath(String imageUrl){
		String iconPath = "icon/";
		int index = imageUrl.lastIndexOf(iconPath);
		String productPath = "products/book/cover-resources/";
		String colorResourcePath = "color-resource/";
		if (index != -1){
			int iconPathIndex = index + iconPath.length();
			return  productPath + colorResourcePath + imageUrl.substring(iconPathIndex);
		}
		return getCoverResourcePath(imageUrl);
	}

	/**
	 * Returns a fixed 100 without reading the spec or the map.
	 */
	public static int getPageLimit(AsSpec spec, Map<String, String> map) {
		return 100;
	}
}
