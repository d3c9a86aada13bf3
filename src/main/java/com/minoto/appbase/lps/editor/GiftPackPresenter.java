/*
 * Loads an LPS project through a ProjectRef and drives a GiftPackView: it shows the first page,
 * binds an info adapter and sets which size and base controls are enabled. That setup depends on
 * whether the product type is LPS_GIFT_PACK. loadProject fills the holder field that every other
 * method reads, so it must run first and must have found a project. Each change method writes a
 * new size or base option into the holder, then shows the first page again and rebinds the info so
 * the view reflects the change.
 */
package com.minoto.appbase.lps.editor;

import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.appbase.lps.model.LpsSettings;
import com.minoto.appbase.lps.model.Page;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.OptionGroupLookup;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.project.ProjectImageCleaner;
import com.minoto.productbase.ui.ProjectInfoRender;

public class GiftPackPresenter {
	public interface GiftPackView {
		public void showMissingProject();
		public void showInfo(ProjectInfoRender.ProjectInfoSource adapter);
		public void setGiftEnabled(boolean b);
		public void setBaseEnabled(boolean b);
		void setEditEnabled(boolean b);
		void setGiftBase(boolean b);
		public void showProjectPage(LpsProjectHolder holder, AsSpec spec, Page page);
	}

	private GiftPackView view;
	
	private ProjectRef<LpsProjectHolder> projectSource;
	private LpsProjectHolder holder;

	public GiftPackPresenter(GiftPackView giftPackView, ProjectRef<LpsProjectHolder> projectRef) {
		this.view = giftPackView;
		this.projectSource = projectRef;
	}

	public void loadProject() {
		// The holder is kept for later calls; a null result shows the missing-project view and
		// makes no further view calls.
		holder = projectSource.getProject();
		if (holder == null) {
			view.showMissingProject();
			return;
		}
		// Lost images are removed before showFirstPage, so the page is drawn after the cleanup.
		ProjectImageCleaner.removeLostImages(holder);
		showFirstPage();
		bindInfo();
		updateSpecInfo();
		view.setGiftEnabled(projectSource.getProductType() == ProductType.LPS_GIFT_PACK);
	}

	/**
	 * Gift packs use the 8x6 check to set the gift-base toggle. Other products enable editing only
	 * for 8x6 and set the base toggle from the crystal-base check, so a 7X5 wood spec turns both
	 * off.
	 */
	private void updateSpecInfo() {
		if (projectSource.getProductType() == ProductType.LPS_GIFT_PACK) {
			view.setGiftBase(LpsSettings.isSize8x6(holder.projectSpec()));
		} else {
			view.setEditEnabled(LpsSettings.isSize8x6(holder.projectSpec()));
			view.setBaseEnabled(LpsSettings.isCrystalBase(holder.projectSpec()));
		}
	}

	private void bindInfo() {
		view.showInfo(new GiftPackInfoAdapter());
	}

	/**
	 * An empty page list shows nothing and leaves the view's current page in place.
	 */
	private void showFirstPage() {
		if (!holder.project().pages.isEmpty()) {
			view.showProjectPage(holder, projectSource.getSpec(), holder.project().pages.get(0));
		}
	}

	public void saveProject() {
		holder.update();
	}

	public void changeSize(boolean is8x6) {
		holder.changeSize(projectSource.getSpec(), is8x6 ? "8X6" : "7X5");
		showFirstPage();
		bindInfo();
	}

	public void changeBaseMaterial(boolean isCrystal) {
		boolean remote = ProductType.isSupportRemoteSpec(holder.productType);
		// Remote-spec products use upper-case codes in the "tabletop_type" group, and others use
		// camel-case codes in "baseMaterial"; for example, crystal on a remote product stores
		// tabletop_type = CRYSTAL_BASE.
		String baseOption = isCrystal ? (remote ? "CRYSTAL_BASE" : "crystalBase") : (remote ? "WOOD_BASE" : "woodBase");
		String groupName = remote ? "tabletop_type" : "baseMaterial";
		holder.projectSpec().put(groupName, baseOption);
		showFirstPage();
		bindInfo();
	}

	public void changeGiftBase(boolean isCrystal) {
		if (holder.productType != ProductType.LPS_GIFT_PACK) {
			return;
		}
		// This writes the "baseMaterial" group whatever the remote-spec setting is, and ties
		// crystal to size 8X6 and wood to 7X5.
		holder.projectSpec().put("baseMaterial", isCrystal ? "crystalBase" : "woodBase");
		holder.changeSize(projectSource.getSpec(), isCrystal ? "8X6" : "7X5");
		showFirstPage();
		bindInfo();
	}

	/**
	 * Reads the outer presenter's projectSource and holder on each call, so it reports the options
	 * current at that moment.
	 */
	private class GiftPackInfoAdapter extends ProjectInfoRender.JsonProjectInfoSource {
		
		@Override
		public String getTitle() {
			return projectSource.getProductType().getTitle();
		}

		@Override
		public String getSubtitle() {
			// Builds "size name, base title" from the "size" group and the base group the project
			// uses; if the size code is not found in the size group, the subtitle is empty.
			String size = holder.getSizeOption();
			AsOptionGroupEntry opt = OptionGroupLookup.findOptionGroup(projectSource.getSpec(), "size")
					.getOptionGroupEntry(size);
			AsOptionGroupEntry baseOpt;
			String groupName = ProductType.isSupportRemoteSpec(holder.productType) ? "tabletop_type" : "baseMaterial";
			String baseMaterialCode = holder.projectSpec().get(groupName);
			baseOpt = OptionGroupLookup.findOptionGroup(projectSource.getSpec(), groupName).getOptionGroupEntry(baseMaterialCode);
			if (opt == null) return "";
			return opt.getName() + ", " + baseOpt.getTitle();
		}

		@Override
		public String getJson() {
			return holder.skuJson();
		}
	}
}
