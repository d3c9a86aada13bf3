/*
 * Drives page editing for the project named in the activity's intent, with one PhotoElementEditor
 * built on the holder. replacePhoto and editPhoto act on the first photo element of the page last
 * set by setPageIndex. onActivityResult passes the result to the editor and then re-sends the page
 * list, so changes made through the editor reach the view.
 */
package com.minoto.appbase.lps.editor;

import android.app.Activity;
import android.content.Intent;

import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.appbase.lps.model.Page;
import com.minoto.appbase.lps.widget.PageRenderParams;
import com.minoto.appbase.lps.widget.PageRenderParams.CoverPageRenderParams;
import com.minoto.appbase.lps.widget.PageRenderParams.DefaultPageRenderParams;
import com.minoto.appbase.lps.widget.PhotoElementEditor;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ProjectRef;

import java.util.List;

public class ProjectEditorPresenter {
	public interface PageView {
		public void showPages(List<Page> list);
		public void showPageIndex(int index);
		public void showPageText(String pageText);
	}

	private PageView view;
	
	public ProjectRef<LpsProjectHolder> projectSource;
	public LpsProjectHolder holder;
	private AsSpec spec;
	
	/**
	 * Public and created once in the constructor; it edits the same holder the presenter renders.
	 */
	public PhotoElementEditor photoWidget;
	private int pageIndex;
	
	public ProjectEditorPresenter(Activity activity) {
		projectSource = new ProjectRef<LpsProjectHolder>(activity.getIntent());
		holder = projectSource.getProject();
		spec = projectSource.getSpec();
		
		photoWidget = new PhotoElementEditor(holder);
	}

	public void bindView(PageView view, int pageIndex) {
		this.view = view;

		updatePages();
		this.view.showPageIndex(pageIndex);
		setPageIndex(pageIndex);
	}

	private void updatePages() {
		view.showPages(holder.project().pages);
	}

	public PageRenderParams createPageWidget(int id) {
		// id must be a valid index into the page list, or get throws.
		Page page = holder.project().pages.get(id);
		// Projects in the cart render with cover params and all others with default params, both at
		// scale 1.
		if (projectSource.isInCart()) {
			return new CoverPageRenderParams(holder, spec, page, 1);
		} else {
			return new DefaultPageRenderParams(holder, spec, page, 1);
		}
	}

	public void replacePhoto() {
		PhotoElement photo = findCurrentPhoto();
		if (photo != null) {
			photoWidget.startReplace(photo);
		}
	}

	public void editPhoto() {
		PhotoElement photo = findCurrentPhoto();
		// Cropping needs an existing image, while replacing works on an empty photo too.
		if (photo != null && photo.isExistImage()) {
			photoWidget.startCrop(photo);
		}
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		updatePageText();
	}

	private void updatePageText() {
		String pageText = (pageIndex + 1) + " / " + holder.project().pages.size();
		view.showPageText(pageText);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		photoWidget.onActivityResult(requestCode, resultCode, data);
		// Re-sends the pages after the editor has handled the result.
		updatePages();
	}

	private PhotoElement findCurrentPhoto() {
		// Uses the index from the last setPageIndex; a page with no photo elements gives null, and
		// the callers then do nothing.
		BasePage page = holder.project().pages.get(pageIndex);
		List<PhotoElement> photos = page.findPhotoElements();
		if (!photos.isEmpty()) {
			return photos.get(0);
		}
		return null;
	}
}
