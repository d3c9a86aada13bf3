/*
 * Builds a journal-book project from a spec, request parameters and a list of images. build first
 * has ArchiveProjectBuilder fill the holder with its default structure. It then adds the images,
 * names the project after the product title, and sets the subname to a date range between the
 * holder's start and end image times. After that it lays out the cover (photos, logo icon, title)
 * and then the print pages. Each print page takes the next slice of images, sized by
 * PageCountDistributor, and a template chosen for that slice.
 */
package com.minoto.archive.journalbook;

import com.minoto.archive.ArchiveProjectBuilder;
import com.minoto.archive.PageCountDistributor;
import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.IconElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.archive.DateRangeFormatter;
import com.minoto.productbase.archive.PageTemplateLoader;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.model.template.TemplateSpreadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JournalBookBuilder {

	private AsSpec spec;
	private Map<String, String> params;
	/**
	 * Created in the constructor for the journal product type, then filled and returned by build.
	 */
	private JournalProjectHolder holder;

	public JournalBookBuilder(AsSpec spec, Map<String, String> params) {
		this.spec = spec;
		this.params = params;

		this.holder = new JournalProjectHolder(ProductType.JOURNAL_BOOK);
	}

	public JournalProjectHolder build(List<Image> images) {

		new ArchiveProjectBuilder(this.spec, this.holder, this.params)
				.buildDefault();

		// Images are added before either layout step because layoutInnerPages counts and slices
		// this list.
		this.holder.project().images.addAll(images);

		this.holder.project().name = this.holder.productType.getTitle();
		this.holder.project().subname = new DateRangeFormatter().formatDateRange(
				this.holder.startImageTime(), this.holder.endImageTime());

		this.layoutCover();

		this.layoutInnerPages();

		return this.holder;
	}

	private void layoutCover() {
		JournalPhotoLayout layout = new JournalPhotoLayout(this.holder);
		layout.layoutCoverPhotos();

		this.holder.project().cover.fullContainer().elements.add(this.createLogoElement());

		JournalCoverTitler coverTitler = new JournalCoverTitler(this.holder);
		coverTitler.setBookTitle(this.holder.project().name, this.holder.project().subname);
	}

	private void layoutInnerPages() {
		int numImages = this.holder.project().images.size();
		List<BasePage> pages = new ArrayList<BasePage>();
		for (BasePage p : this.holder.project().pages) {
			// Only pages flagged as print receive images and templates; other pages keep their
			// default content.
			if (p.backend.isPrint) {
				pages.add(p);
			}
		}

		PageCountDistributor distributor = new PageCountDistributor(numImages,
				pages.size(), 3, 2, 4);
		// One count per print page, read by page index in the loop below.
		List<Integer> distributedCounts = distributor.distribute();

		// A working copy, so removing laid-out images leaves the project's own list intact.
		List<Image> remainNotLayout = new ArrayList<Image>(this.holder
				.project().images);

		PageTemplateLoader selector = new PageTemplateLoader();
		String size = this.holder.project().spec.get("size");

		for (int i = 0; i < pages.size(); ++i) {
			int count = distributedCounts.get(i);

			List<Image> layoutImages = new ArrayList<Image>();
			// Takes the first count images still unused, so images fill pages in project order:
			// counts [3, 2] over images A to E give the first page A, B, C and the second D, E.
			for (int j = 0; j < count; ++j) {
				layoutImages.add(remainNotLayout.get(j));
			}

			TemplateSpreadInfo al = selector.selectTemplate(size, layoutImages);
			BasePage bp = pages.get(i);
			// With no matching template the page is left as it is, but its images are still
			// removed below, so they do not move on to the next page.
			if (al != null) {
				Page p = (Page) bp;

				p.applyTemplate(al.code, al.spread.elements());

				p.useImages(layoutImages);
			}

			remainNotLayout.removeAll(layoutImages);
		}
	}

	private IconElement createLogoElement() {
		Container full = this.holder.project().cover.fullContainer();
		Container spine = this.holder.project().cover.spineContainer();

		IconElement ie = (IconElement) ElementFactory.createElement("IconElement");
		ie.width = 280;
		ie.height = 50.28;

		// centre the logo horizontally within one cover side (full width minus bleeds and spine, halved)
		double spaceWidth = full.width - full.bleed.right - full.bleed.left - (spine.width - spine.bleed.left - spine.bleed.right);
		// Example: full width 2000 with bleeds of 20 on each side, and spine width 60 with bleeds
		// of 5 on each side, gives spaceWidth 1910; (955 - 280) / 2 + 20 = 357.5.
		double left = (spaceWidth / 2 - ie.width) / 2 + full.bleed.left;
		ie.x = left;
		ie.y = full.bleed.top + 2164.25;

		// Called after the absolute position and size are set, passing the full cover container's
		// size as the parent size.
		ie.setRelativeParentValue(full.width, full.height);
		ie.iconId = "logo_zno";

		return ie;
	}
}
