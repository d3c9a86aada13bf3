/*
 * Builds and rebuilds the wall-art project's pages from an AsSpec and the option map kept in the
 * project summary. Most option changes (size, shape, orientation) write into that map and the
 * page's spec, then discard the page and build a fresh one. setPageValue resolves bleed, borders,
 * matte and canvas border from the spec, pageSize derives width and height from them, and a
 * PhotoElement is placed. With photoQuantity ONE a single element fills the page, and orientation
 * flips to match the image; with THREE, PhotoElementBuilder lays out the elements. Crop settings
 * survive a rebuild by matching image ids between the old and new page.
 */
package com.minoto.wallart.model;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.model.AsOrientation;
import com.minoto.common.project.Backend;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.SizeInInchEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.spec.types.AsShapeType;
import com.minoto.common.spec.variable.ForegroundAssetEntry;
import com.minoto.common.utils.SizeUtils;
import com.minoto.uilib.model.common.Size;
import com.minoto.wallart.model.spec.CanvasBorderType;
import com.minoto.wallart.model.spec.MatteRendererAssetEntry;
import com.minoto.wallart.model.spec.MatteStyleColorEntry;
import com.minoto.wallart.model.spec.MatteStyleColorVariableEntry;
import com.minoto.wallart.model.spec.PhotoQuantityType;
import com.minoto.wallart.model.spec.WoodBaseAssetEntry;

import java.util.List;
import java.util.Map;

public class ArtsProjectHolder extends BaseProjectHolder<Project> {

	private static final long serialVersionUID = -5732534489054586559L;

	public ArtsProjectHolder(ProductType pt) {
		super(pt, new Project());
	}

	/**
	 * Returns the first page by direct index, so it throws if resetProjectPage has not yet added
	 * one.
	 */
	public Page page() {
		return project().pages.get(0);
	}

	/**
	 * Merges the given options into the project summary, then forces orientation to landscape for
	 * this product's service id, overriding any orientation passed in.
	 */
	public void setSummarySetting(Map<String, String> defaultSpec) {
		project.setDefaultSpec(defaultSpec);
		defaultSpec().put(
				"orientation",
				AsOrientation.getLandscape(this.productType.getServiceId())
						.toString());
	}

	/**
	 * Rebuilds the page list from scratch. Images of every existing page are released first. Then
	 * ONE builds a page sized and oriented for the first project image, or with no image if there
	 * are none, and THREE builds one multi-photo page. Any other quantity leaves the list empty.
	 */
	public void resetProjectPage(AsSpec spec) {
		for (BasePage page : project().pages) {
			project.releaseImage(page);
		}
		project().pages.clear();
		// Quantity is read from the default options, not from a page, so it changes only through
		// defaultSpec.
		if (PhotoQuantityType.ONE == quantityType()) {
			BasePage pg = createBestImagePage(spec,
					project.images.isEmpty() ? null : project.images.get(0),
					defaultSpec());
			project.pages.add((Page) pg);
		} else if (PhotoQuantityType.THREE == quantityType()) {
			BasePage pg = newPage(spec, defaultSpec());

			pg.elements.addAll(new PhotoElementBuilder(spec, (Page) pg,
					project.images).buildPhotoElements());

			project.pages.add((Page) pg);
		}
	}

	/**
	 * Copies the current page's options into the summary before writing, so the saved defaults
	 * follow the page; putAll merges, so keys absent from the page keep their earlier values.
	 */
	@Override
	public String serialize() throws Exception {

		project.setDefaultSpec(page().spec);

		return super.serialize();
	}

	/**
	 * Builds a one-photo page. Options come from defaultSpec, or from the project defaults when it
	 * is null, and the size option is then chosen from the image.
	 */
	private BasePage createBestImagePage(AsSpec spec, Image img,
			Map<String, String> defaultSpec) {

		Page page = new Page();
		page.type = "Page";
		if (productType == ProductType.GIFT_WOOD_PUZZLE) {
			page.type = "coverPage";
		}

		page.backend = Backend.defaultBackend();
		if (defaultSpec != null) {
			page.spec.putAll(defaultSpec);
		} else {
			page.spec.putAll(project.defaultSpec());
		}

		page.spec.put("size", getSizeOption(img));

		// Shape and quantity defaults are looked up after size is set because the spec resolves
		// them against the page's current options; quantity falls back to ONE when the spec gives
		// none.
		final String shapeOptValue = spec.getDefaultConfigurableOptionValue(
				"shape", page.spec);

		if (!TextUtils.isEmpty(shapeOptValue)) {
			page.spec.put("shape", shapeOptValue);
		}

		final String qtOptValue = spec.getDefaultConfigurableOptionValue(
				"photoQuantity", page.spec);

		final String qtValue = TextUtils.isEmpty(qtOptValue) ? PhotoQuantityType.ONE
				.toString() : qtOptValue;

		page.spec.put("photoQuantity", qtValue);

		// photoQuantity from Spec

		setPageValue(spec, page);

		// 横版 和竖版
		// 图片宽度大于高度 设置page 横向 反之相反
		if (!isOrientationFitForImage(page, img)) {
			// Every spec lookup is keyed by page.spec, which now holds the flipped orientation, so
			// the geometry has to be resolved again.
			rotateOrientation(page);
			setPageValue(spec, page);
		}

		PhotoElement pe = createPhotoElement(page, img);
		page.elements.add(pe);

		return page;
	}

	/**
	 * Gift packs and the wood puzzle keep the default size. Other products keep it too when img
	 * is null. A short-to-long side ratio at or below 0.8 picks
	 * "8X10"; anything above picks "12X12".
	 */
	private String getSizeOption(Image img) {
		if (productType == ProductType.WALL_ART_CANVAS_GIFT_PACK
				|| productType == ProductType.WALL_ART_FLOAT_FRAME_GIFT_PACK
				|| productType == ProductType.GIFT_WOOD_PUZZLE
				|| img == null) {
			return defaultSpec().get("size");
		} else {
			double rate = Math.min(img.width, img.height)
					/ Math.max(img.width, img.height);
			if (rate <= 0.8) {
				return "8X10";
			} else {
				return "12X12";
			}
		}

	}

	/**
	 * Resolves page geometry from spec entries looked up with page.spec. The order matters:
	 * pageSize reads canvasBorder, matteLayer and boardInMatting from the page, so they must be
	 * set before it runs.
	 */
	private void setPageValue(AsSpec spec, Page page) {
		page.bleed = bleed(spec, page);
		page.frameBorder = getLURBSize(spec, page,
				"frameBorderThickness");
		page.borderInFrame = getLURBSize(spec, page,
				"boardInFrame");
		page.boardInMatting = getLURBSize(spec, page,
				"boardInMatting");
		page.matteLayer = getMatteLayer(spec, page);
		page.canvasBorder = getCanvasBorder(spec, page);
		final Size size = pageSize(spec, page);
		page.width = size.getWidth();
		page.height = size.getHeight();
	}

	/**
	 * Like createBestImagePage but with no image, size choice or orientation check: it copies the
	 * options and resolves geometry only, and callers add the elements.
	 */
	private Page newPage(AsSpec spec, Map<String, String> defaultSpec) {
		Page page = new Page();
		page.type = "Page";
		if (productType == ProductType.GIFT_WOOD_PUZZLE) {
			page.type = "coverPage";
		}

		page.backend = Backend.defaultBackend();

		if (defaultSpec != null) {
			page.spec.putAll(defaultSpec);
		} else {
			page.spec.putAll(project.defaultSpec());
		}

		setPageValue(spec, page);

		return page;
	}

	/**
	 * With THREE the image is swapped inside the existing element and its rotation and crop are
	 * reset. With ONE the whole page is rebuilt around the new image from the old page's options,
	 * so size and orientation are chosen again. The canvas border colour is kept, and the new page
	 * goes in at index 0 once the old one is removed.
	 */
	public void replaceImage(AsSpec spec, Page page, PhotoElement oldPe,
			Image img) {

		if (PhotoQuantityType.THREE == quantityType()) {
			oldPe.releaseImage();

			oldPe.setImage(img);

			// 一定要恢复旋转角度
			oldPe.resetExifImgRot();

			oldPe.resetCropValue();

			project.trimImages();

		} else if (PhotoQuantityType.ONE == quantityType()) {

			Page newPg = (Page) createBestImagePage(spec, img, page.spec);

			newPg.canvasBorder.color = page.canvasBorder.color;

			project.releaseImage(page);

			project.trimImages();

			project().removePage(page);
			project().addPage(newPg, 0);
		}
	}

	/**
	 * Matte margins come from the matteSize parameter. Colour comes from the matteStyleColor
	 * parameter entry, or from the variable entry of the same name when the spec has none, and is
	 * stored as the string form of getColor().
	 */
	private MatteLayer getMatteLayer(AsSpec spec, Page page) {
		UDLREntry me = (UDLREntry) spec.getParameterEntry(
				"matteSize", page.spec);
		MatteLayer ml = new MatteLayer();
		ml.depth = 1;
		ml.left = me.left();
		ml.top = me.top();
		ml.right = me.right();
		ml.bottom = me.bottom();

		ml.x = 0;
		ml.y = 0;
		ml.px = 0;
		ml.py = 0;

		MatteStyleColorEntry mscolorEntry = (MatteStyleColorEntry) spec
				.getParameterEntry("matteStyleColor", page.spec);
		if (mscolorEntry == null) {

			MatteStyleColorVariableEntry msv = (MatteStyleColorVariableEntry) spec
					.getVariableEntry("matteStyleColor", page.spec);
			ml.color = msv.getColor() + "";
		} else {
			ml.color = mscolorEntry.getColor() + "";
		}
		return ml;
	}

	public LURBSize getLURBSize(AsSpec spec, Page page, String field) {
		UDLREntry me = (UDLREntry) spec.getParameterEntry(field, page.spec);
		LURBSize lurb = new LURBSize();
		lurb.bottom = me.bottom();
		lurb.left = me.left();
		lurb.right = me.right();
		lurb.top = me.top();
		return lurb;
	}

	/**
	 * A null image always counts as fitting, so a page without an image is never rotated.
	 * Otherwise a portrait image needs a portrait page, and a non-portrait image needs a
	 * non-portrait page.
	 */
	private boolean isOrientationFitForImage(Page context, Image img) {

		if (null == img) {
			return true;
		}
		return SizeUtils.isPortraitImage(img.imageUrl) == this
				.isPortrait(context);
	}

	public boolean isPortrait(Page page) {
		return TextUtils.equals(page.spec.get("orientation"),
				AsOrientation.getPortrait(productType.getServiceId())
						.toString());
	}

	public boolean isRound(Page page) {
		return TextUtils.equals(page.spec.get("shape"),
				AsShapeType.getRoundSheetType(productType.getServiceId())
						.toString());
	}

	/**
	 * True only when the spec offers more than one shape for the current default options.
	 */
	public boolean isSupportSwitchShape(AsSpec spec) {

		final List<String> options = spec.getConfigurableOptionValues(
				"shape", defaultSpec());

		return options.size() > 1;
	}

	public AsShapeType shapeType() {
		return AsShapeType.transformType(defaultSpec().get("shape"));
	}

	public PhotoQuantityType quantityType() {

		return PhotoQuantityType.transformType(defaultSpec().get(
				"photoQuantity"));
	}

	/**
	 * Flips orientation on both the page and the default options, so later pages built from
	 * defaultSpec keep the new orientation.
	 */
	private void rotateOrientation(Page page) {
		if (isPortrait(page)) {
			page.spec
					.put("orientation", AsOrientation.getLandscape(
							productType.getServiceId()).toString());

			defaultSpec().put(
					"orientation",
					AsOrientation.getLandscape(this.productType.getServiceId())
							.toString());

		} else {
			page.spec.put("orientation", AsOrientation.getPortrait(
					productType.getServiceId()).toString());

			defaultSpec().put(
					"orientation",
					AsOrientation.getPortrait(this.productType.getServiceId())
							.toString());
		}
	}

	private Bleed bleed(AsSpec spec, Page context) {
		UDLREntry me = (UDLREntry) spec.getParameterEntry("bleed",
				context.spec);
		Bleed bl = new Bleed();
		bl.bottom = me.bottom();
		bl.left = me.left();
		bl.right = me.right();
		bl.top = me.top();
		return bl;
	}

	/**
	 * Starts from the base size plus bleed, adds the canvas border, subtracts the float background
	 * border and the matte, then adds the board in matting. Example per axis: base 800, bleed
	 * 10+10, canvas border 50+50, float border 0, matte 100+100 and board 5+5 give
	 * 800+20+100-0-200+10 = 730.
	 */
	private Size pageSize(AsSpec spec, Page context) {
		final LURBSize floatBgBorder = getLURBSize(spec, context,
				"floatBgSize");

		final Bleed bleed = bleed(spec, context);
		final Size base = baseSize(spec, context);

		double w = base.getWidth() + bleed.left + bleed.right;
		double h = base.getHeight() + bleed.top + bleed.bottom;

		w += context.canvasBorder.left + context.canvasBorder.right;
		h += context.canvasBorder.top + context.canvasBorder.bottom;

		w = w - (floatBgBorder.left + floatBgBorder.right);
		h = h - (floatBgBorder.top + floatBgBorder.bottom);

		w = w - (context.matteLayer.left + context.matteLayer.right);
		h = h - (context.matteLayer.top + context.matteLayer.bottom);

		w += context.boardInMatting.left + context.boardInMatting.right;
		h += context.boardInMatting.top + context.boardInMatting.bottom;

		return new Size(w, h);
	}

	/**
	 * Inch entries are scaled by the spec's global dpi, so 8 in at 300 dpi gives 2400. Any other
	 * entry is cast to SizeEntry and used as is.
	 */
	public Size baseSize(AsSpec spec, Page context) {

		final BaseParameterEntry baseEntry = spec.getParameterEntry(
				"frameBaseSize", context.spec);

		// 是否是英寸
		double w = 0;
		double h = 0;

		if (baseEntry instanceof SizeInInchEntry) {
			final SizeInInchEntry entry = (SizeInInchEntry) baseEntry;
			w = entry.width() * spec.getGlobal().getDpi();
			h = entry.height() * spec.getGlobal().getDpi();

		} else {
			final SizeEntry entry = (SizeEntry) baseEntry;
			w = entry.width();
			h = entry.height();
		}

		return new Size(w, h);

	}

	/**
	 * Mirror and colour border types get an element inset inside the border; every other type gets
	 * one covering the whole page from 0,0.
	 */
	private PhotoElement createPhotoElement(Page page, Image img) {

		CanvasBorderType borderType = getBorderType(page);

		boolean isMirrorOrColor = CanvasBorderType.MIRROR == borderType
				|| CanvasBorderType.MIRROR_WRAP == borderType
				|| CanvasBorderType.COLOR == borderType
				|| CanvasBorderType.COLORED_WRAP == borderType;

		if (isMirrorOrColor) {

			return createMirrorOrColorPhotoElement(page, img);
		}

		PhotoElement pe = (PhotoElement) ElementFactory
				.createElement("PhotoElement");
		pe.width = page.width;
		pe.height = page.height;
		pe.x = 0d;
		pe.y = 0d;
		pe.setRelativeParentValue(page.width, page.height);
		pe.dep = 1;

		pe.setImage(img);

		pe.resetExifImgRot();

		pe.resetCropValue();

		return pe;
	}

	/**
	 * Places the element inside the canvas border and bleed. Example: a page 1000 wide with a
	 * canvas border of 50 and a bleed of 10 on each side gives x = 60 and width 1000-100-20 = 880.
	 */
	private PhotoElement createMirrorOrColorPhotoElement(Page page, Image img) {

		final double w1 = page.width - page.canvasBorder.left
				- page.canvasBorder.right;
		final double h1 = page.height - page.canvasBorder.top
				- page.canvasBorder.bottom;

		final double x1 = page.canvasBorder.left + page.bleed.left;
		final double y1 = page.canvasBorder.top + page.bleed.top;

		final double w2 = w1 - page.bleed.left - page.bleed.right;
		final double h2 = h1 - page.bleed.top - page.bleed.bottom;

		PhotoElement pe = (PhotoElement) ElementFactory
				.createElement("PhotoElement");
		pe.width = w2;
		pe.height = h2;
		pe.x = x1;
		pe.y = y1;
		pe.setRelativeParentValue(page.width, page.height);
		pe.dep = 1;

		pe.setImage(img);

		pe.resetExifImgRot();

		pe.resetCropValue();

		return pe;
	}

	public ForegroundAssetEntry renderAssetEntry(AsSpec spec, Page page) {
		return (ForegroundAssetEntry) spec.getVariableEntry(
				"frameForegroundAssets", page.spec);
	}

	public MatteRendererAssetEntry renderMatteAssetEntry(AsSpec spec, Page page) {
		return (MatteRendererAssetEntry) spec.getVariableEntry(
				"frameMatteAssets", page.spec);
	}

	public WoodBaseAssetEntry renderWoodBaseAssetEntry(AsSpec spec, Page page) {
		return (WoodBaseAssetEntry) spec.getVariableEntry(
				"woodBaseAssets", page.spec);
	}

	public Map<String, String> defaultSpec() {
		return project.defaultSpec();
	}

	/**
	 * Flips first, then rebuilds, because the rebuild copies page.spec, which by then holds the
	 * new orientation.
	 */
	public void rotatePage(AsSpec spec, Page page) {
		rotateOrientation(page);
		resetProjectPage(spec, page);
	}

	/**
	 * Replaces one page with one built fresh from its own options, carrying over images and crop.
	 * ONE keeps the first image found on the page and the canvas border colour; THREE lays out all
	 * of the page's images again. The new page is appended after the old one is removed.
	 */
	private void resetProjectPage(AsSpec spec, Page page) {
		if (PhotoQuantityType.ONE == quantityType()) {
			Page newPg = newPage(spec, page.spec);

			newPg.canvasBorder.color = page.canvasBorder.color;

			Image image = null;
			if (!project().findImages(page).isEmpty()) {
				image = (Image) project().findImages(page).get(0);
			}

			PhotoElement pe = createPhotoElement(newPg, image);
			newPg.elements.add(pe);

			matchPagePhotoElement(newPg, page);

			project().removePage(page);

			project.pages.add(newPg);

		} else if (PhotoQuantityType.THREE == quantityType()) {
			Page portraitPg = newPage(spec, page.spec);

			portraitPg.elements.addAll(new PhotoElementBuilder(spec,
					portraitPg, project().findImages(page))
					.buildPhotoElements());

			matchPagePhotoElement(portraitPg, page);

			project().removePage(page);

			project.pages.add(portraitPg);
		}
	}

	/**
	 * For every pair of photo elements holding the same image id, copies the crop attributes from
	 * old to new and fits them again, so a rebuild keeps the user's crop.
	 */
	private void matchPagePhotoElement(Page newPg, Page oldPg) {
		for (BaseElement newPeBase : newPg.elements) {
			if (!newPeBase.isPhotoElement()) {
				continue;
			}
			PhotoElement newPe = (PhotoElement) newPeBase;
			for (BaseElement oldPeBase : oldPg.elements) {
				if (!oldPeBase.isPhotoElement()) {
					continue;
				}
				PhotoElement oldPe = (PhotoElement) oldPeBase;

				if (newPe.isExistImage() && oldPe.isExistImage()) {
					if (TextUtils.equals(newPe.imageId(), oldPe.imageId())) {
						newPe.copyCropAttributesFrom(oldPe);
						newPe.matchOldCropValue();
					}
				}
			}
		}
	}

	public String getOptionSize() {
		return defaultSpec().get("size");
	}

	/**
	 * Writes the size into the defaults and into each page's options, then rebuilds each page so
	 * its geometry follows the new size.
	 */
	public void changeSize(AsSpec spec, String size) {
		defaultSpec().put("size", size);
		List<Page> pages = project().pages;
		for (int i = 0; i < pages.size(); i++) {
			Page page = pages.get(i);
			page.spec.put("size", size);
			resetProjectPage(spec, page);
		}
	}

	/**
	 * Missing keys count as using a matte, since both comparisons are false on null.
	 */
	public boolean isUseMatte(Page page) {
		return !"none".equalsIgnoreCase(page.spec
				.get("matte"))
				&& !"NO_MATTING".equals(page.spec
						.get("matting"));
	}

	public boolean shouldRenderWoodBase(Page page) {
		return TextUtils.equals(
				page.spec.get("woodBaseType"),
				"naturalWoodBase");
	}

	public void updateOption(AsSpec spec) {
		resetProjectPage(spec, page());
	}

	/**
	 * Products with remote specs read canvas_wrap_option and default to NONE; others read
	 * canvasBorder and default to MIRROR. The default applies when the value is empty or missing.
	 */
	public CanvasBorderType getBorderType(Page page) {
		String canvasBorderTypeVal = page.spec
				.get("canvasBorder");
		CanvasBorderType defaultType = CanvasBorderType.MIRROR;

		if (ProductType.isSupportRemoteSpec(productType)) {
			canvasBorderTypeVal = page.spec
					.get("canvas_wrap_option");
			defaultType = CanvasBorderType.NONE;
		}

		return TextUtils.isEmpty(canvasBorderTypeVal) ? defaultType
				: CanvasBorderType.transformType(canvasBorderTypeVal);
	}

	/**
	 * Colour starts as 0, the parsed value of the hex string, and the thicknesses come from the
	 * canvasBorderThickness entry.
	 */
	private CanvasBorder getCanvasBorder(AsSpec spec, Page page) {

		CanvasBorder cb = new CanvasBorder();
		int c = Integer.parseInt("000000", 16);
		cb.color = c + "";

		UDLREntry me = (UDLREntry) spec.getParameterEntry(
				"canvasBorderThickness", page.spec);

		cb.bottom = me.bottom();
		cb.left = me.left();
		cb.right = me.right();
		cb.top = me.top();
		return cb;
	}

	/**
	 * Both maps are updated because the rebuild copies page.spec, not the defaults.
	 */
	public void changeShape(AsSpec spec, AsShapeType type) {
		defaultSpec().put("shape", type.toString());

		page().spec.put("shape", type.toString());
		updateOption(spec);
	}

}
