/*
 * Drives a read-only page preview for the project named in the activity's intent. The constructor
 * resolves the holder and spec once. bindView hands the page list to the view, and setPageIndex
 * keeps a "current / total" label up to date. bindView has to run before setPageIndex, because the
 * label is sent to the bound view.
 */
package com.minoto.appbase.lps.editor;

import android.app.Activity;

import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.appbase.lps.model.Page;
import com.minoto.appbase.lps.widget.PageRenderParams;
import com.minoto.appbase.lps.widget.PageRenderParams.CoverPageRenderParams;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ProjectRef;

import java.util.List;

public class PreviewPresenter {
	public interface PreviewView {
		public void showPages(List<Page> list);
		public void showPageIndex(int index);
		public void showPageText(String pageText);
	}

	private PreviewView view;
	
	public ProjectRef<LpsProjectHolder> projectSource;
	public LpsProjectHolder holder;
	private AsSpec spec;
	
	private int pageIndex;
	
	public PreviewPresenter(Activity activity) {
		projectSource = new ProjectRef<LpsProjectHolder>(activity.getIntent());
		holder = projectSource.getProject();
		spec = projectSource.getSpec();
	}

	public void bindView(PreviewView view, int pageIndex) {
		this.view = view;

		updatePages();
		// The view is moved to the page first, then the presenter's index and label follow.
		this.view.showPageIndex(pageIndex);
		setPageIndex(pageIndex);
	}

	private void updatePages() {
		view.showPages(holder.project().pages);
	}

	public PageRenderParams createPageWidget(int id) {
		Page page = holder.project().pages.get(id);
		// Always uses cover params, whether or not the project is in the cart.
		return new CoverPageRenderParams(holder, spec, page, 1);
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		updatePageText();
	}

	private void updatePageText() {
		// The index is zero-based, so index 0 of a 3-page project shows "1 / 3".
		String pageText = (pageIndex + 1) + " / " + holder.project().pages.size();
		view.showPageText(pageText);
	}

}
