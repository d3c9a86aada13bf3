/*
 * Controls the entry screen of an LPS project. loadProject resolves the holder, removes lost
 * images and refreshes the view. updateState switches between in-cart mode and editable mode.
 * onNextClicked either adds the project to the cart or opens LpsUpgradeActivity when the spec
 * fails the size and base check. onBack finishes the screen for projects in the cart and otherwise
 * reports the project id as removed.
 */
package com.minoto.appbase.lps.editor;

import android.content.Intent;

import com.minoto.appbase.R;
import com.minoto.appbase.lps.activity.LpsUpgradeActivity;
import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.appbase.lps.model.LpsSettings;
import com.minoto.appbase.lps.model.Page;
import com.minoto.appbase.lps.widget.PhotoElementEditor;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.OptionGroupLookup;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.project.ProjectImageCleaner;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.model.common.ProductLaunchParams;

public class ProjectEntryPresenter {
	public interface ProjectEntryView {

		public void finish();

		public void showMissingProject();

		public void showProject(LpsProjectHolder holder, AsSpec spec);

		public void showNoPages();

		public void showPages();

		public void setEditEnabled(boolean b);

		public void setNavEnabled(boolean b);

		public void showInfo(ProjectInfoRender.ProjectInfoSource adapter);

		public void showProjectPage(LpsProjectHolder holder, AsSpec spec,
				Page page);

		public void addToCart();

		public void onProjectRemoved(long projectId);

		public void clearPhotos();

	}

	private ProjectEntryView view;

	private ProjectRef<LpsProjectHolder> projectSource;

	public PhotoElementEditor photoWidget;

	private LpsProjectHolder holder;

	public ProjectEntryPresenter(ProjectEntryView view, ProjectRef<LpsProjectHolder> projectSource) {
		this.view = view;
		this.projectSource = projectSource;
		
		// Built from projectSource.getProject() directly in the constructor, before loadProject
		// has filled or null-checked the holder field.
		photoWidget = new PhotoElementEditor(projectSource.getProject());
	}

	public void onBack() {
		if (projectSource.isInCart()) {
			view.finish();
		} else {
			// A project not in the cart is reported as removed by its id instead of simply
			// finishing.
			view.onProjectRemoved(projectSource.getId());
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		photoWidget.onActivityResult(requestCode, resultCode, data);
		// Refreshes from the holder field, so loadProject must already have found a project.
		refreshView();
	}

	/**
	 * Must run before refreshView, updateState's callers or onNextClicked, since they read holder. A
	 * missing project stops here with no further view calls.
	 */
	public void loadProject() {
		holder = projectSource.getProject();
		if (holder == null) {
			view.showMissingProject();
			return;
		}
		ProjectImageCleaner.removeLostImages(holder);
		refreshView();
	}

	/**
	 * Sends the project first, then the first page, then switches between the pages and no-pages
	 * states by page count.
	 */
	private void refreshView() {
		view.showProject(holder, projectSource.getSpec());
		showFirstPage(0);
		if (holder.project().pages.size() > 0) {
			view.showPages();
		} else {
			view.showNoPages();
		}
	}

	void showProjectInfo() {
		view.showInfo(new ProjectInfoAdapter());
	}

	/**
	 * Only id 0 shows a page; any other id, or an empty page list, does nothing.
	 */
	void showFirstPage(int page_id) {
		if (page_id == 0 && !holder.project().pages.isEmpty())
			view.showProjectPage(holder, projectSource.getSpec(), holder
					.project().pages.get(page_id));
	}

	/**
	 * Projects in the cart get their photos cleared and no info. Edit and navigation are enabled only
	 * for projects not in the cart.
	 */
	public void updateState() {
		boolean isInCart = projectSource.isInCart();
		if (isInCart) {
			view.clearPhotos();
		} else {
			showProjectInfo();
		}
		// changeActions
		view.setEditEnabled(!isInCart);
		view.setNavEnabled(!isInCart);
	}

	public void onNextClicked() {
		if (!projectSource.isInCart()) {
			// A project not in the cart whose spec fails the size and base check goes to the upgrade
			// screen, launched with its product type and id.
			if (!LpsSettings.matchesSizeAndBase(holder.projectSpec())) {
				// The project id is boxed with Long.valueOf for the launch parameters.
				ProductLaunchParams launchParams = new ProductLaunchParams(projectSource.getProductType(),Long.valueOf(projectSource.getId()));
				// Launched from AppContext's current activity, not through the view.
				AppContext.getActivity().startActivity(launchParams.createIntent(AppContext.getActivity(), LpsUpgradeActivity.class));
			} else {
				view.addToCart();
			}
		} else {
			view.addToCart();
		}
	}

	/**
	 * Gives the localized project-info title, a subtitle with the size name only, and reports no
	 * price entries.
	 */
	private class ProjectInfoAdapter extends ProjectInfoRender.JsonProjectInfoSource {

		@Override
		public String getTitle() {
			return StringResources.getString2(R.string.lps_project_info);
		}

		@Override
		public String getSubtitle() {
			// just for sizes
			String size = projectSource.getProject().getSizeOption();
			AsOptionGroupEntry opt = OptionGroupLookup.findOptionGroup(projectSource.getSpec(), "size")
					.getOptionGroupEntry(size);
			// Returns an empty subtitle when the size code is not in the "size" group.
			if (opt == null)
				return "";
			return opt.getName();
		}

		@Override
		public String getJson() {
			// The JSON comes from the loaded holder field.
			return holder.skuJson();
		}

		@Override
		public boolean hasPriceEntries() {
			return false;
		}
	}

}
