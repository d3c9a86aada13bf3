/*
 * Shows an LPS project's overview screen, managed by ProjectEntryPresenter: a cover render,
 * project info and a two-column grid of its pages. The project reference comes from the launching
 * intent and is shared with a PhotoPresenter. That presenter handles adding to cart through an
 * LpsActionHandler, for which this activity is both the result listener and the preview provider.
 * Tapping a page opens the editor, or the preview when the project is already in the cart. Each
 * resume reloads the project, and each pause saves a thumbnail of the cover container under the
 * project id.
 */
package com.minoto.appbase.lps.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.lps.editor.PhotoPresenter;
import com.minoto.appbase.lps.editor.ProjectEntryPresenter;
import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.appbase.lps.model.LpsSettings;
import com.minoto.appbase.lps.model.LpsPreviewSizes;
import com.minoto.appbase.lps.model.Page;
import com.minoto.appbase.lps.widget.LpsPagesAdapter;
import com.minoto.appbase.lps.widget.PageRenderParams;
import com.minoto.appbase.lps.widget.PageViewBuilder;
import com.minoto.appbase.lps.widget.RenderContainer;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.ImageSize;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;

public class LpsMainActivity extends ToolbarActivity implements ProjectEntryPresenter.ProjectEntryView, LpsActionHandler.ScreenshotResultListener, LpsActionHandler.PreviewViewProvider{
	private class NavigationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			presenter.onBack();
		}
	}
	private class NextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			presenter.onNextClicked();
		}
	}

	private ProjectEntryPresenter presenter;
	private LpsPagesAdapter pagesAdapter;
	private ToolbarButton nextButton;
	private ToolbarButton previewButton;
	private PhotoPresenter screenshotPresenter;

	private ProjectRef<LpsProjectHolder> projectHolder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lps_main);

		// Built from the intent extras; the entry presenter and the photo presenter both read this
		// one reference.
		projectHolder = new ProjectRef<>(getIntent());
		presenter = new ProjectEntryPresenter(this, projectHolder);

		// The same activity is passed twice, as the screenshot result listener and as the preview
		// view provider.
		LpsActionHandler actionHandler = new LpsActionHandler(this, this, this);
		screenshotPresenter = new PhotoPresenter(actionHandler, projectHolder);
		// Setup toolbar
		ZnoToolbar tb = getToolbar();
		tb.setNavigationOnClickListener(new NavigationClickListener());
		nextButton = tb.addButton(Gravity.RIGHT);
		nextButton.setTextResource(R.string.next);
		nextButton.setOnClickListener(new NextClickListener());

		previewButton = tb.addButton(Gravity.RIGHT);
		previewButton.setTextResource(R.string.preview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				ProductLaunchParams params = new ProductLaunchParams(getIntent());
				// The preview button always starts at the first page.
				Intent intent = LpsPreviewActivity.createIntent(LpsMainActivity.this, params, 0);
				startActivity(intent);
			}
		});
		// Setup pages recycler view
		RecyclerView rvPages = (RecyclerView) findViewById(R.id.recyclerView);
		pagesAdapter = new LpsPagesAdapter(this, new LpsPagesAdapter.PageClickListener() {
			@Override
			public void onPageClicked(int pageNum) {
				ProductLaunchParams params = new ProductLaunchParams(getIntent());
				Intent intent;
				// Projects in the cart open the preview at the tapped page. All other projects open the
				// editor there.
				if (projectHolder.isInCart()) {
					intent = LpsPreviewActivity.createIntent(LpsMainActivity.this, params, pageNum);
				} else {
					intent = LpsEditorActivity.createIntent(LpsMainActivity.this, params, pageNum);
				}
				startActivity(intent);
			}
		});
		// Side padding equals the bar height setting converted from dp to pixels.
		int padding = DimensionUtils.dpToPx(this, LpsSettings.getInstance().getBarHeight());
		rvPages.setPadding(padding, 0, padding, 0);
		rvPages.setLayoutManager(new GridLayoutManager(this, 2));
		int lastItemMargin = DimensionUtils.dpToPxRounded(this, 40);
		rvPages.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				int itemPosition = parent.getChildAdapterPosition(view);
				int itemCount = state.getItemCount();
				// Every item starts with no bottom offset, so only the items in the last row
				// receive one.
				outRect.bottom = 0;
				// extra bottom space under the last row of the two-column grid
				if (itemCount>0 && (itemPosition == itemCount-1 || (itemPosition == itemCount-2 && itemCount % 2 == 0))){
					outRect.bottom = lastItemMargin;
				}
			}
		});
		rvPages.setAdapter(pagesAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume lets changes made in the editor or preview show up when this
		// screen returns.
		presenter.loadProject();
		presenter.updateState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the cover container's current content as the project thumbnail, keyed by project
		// id.
		captureScreenshot();
	}

	private void captureScreenshot(){
		ProjectThumbnailUtils.saveThumbnail(projectHolder.getId(), findViewById(R.id.flScreenshotContainer));
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onProjectRemoved(long id) {
		showMissingProject();
	}

	@Override
	public void showProject(LpsProjectHolder project, AsSpec spec) {
		pagesAdapter.setProjectAndSpec(project, spec);
	}

	@Override
	public void showInfo(ProjectInfoRender.ProjectInfoSource source) {
		// Project info and the cart tip are shown one at a time; clearPhotos switches back.
		findViewById(R.id.tvCartStatusTip).setVisibility(View.GONE);
		findViewById(R.id.projectInfoRender).setVisibility(View.VISIBLE);
		((ProjectInfoRender)findViewById(R.id.projectInfoRender)).setInfo(source);
	}

	@Override
	public void showProjectPage(LpsProjectHolder project, AsSpec spec, Page page) {
		RenderContainer container = new RenderContainer(this);
		// The cover is rendered at scale 2 and its size is computed with the same scale, giving a
		// fixed width and height centered in the container.
		PageRenderParams renderParams = new PageRenderParams.CoverPageRenderParams(project, spec, page, 2);
		PageViewBuilder viewBuilder = new PageViewBuilder(container, renderParams);
		viewBuilder.build(null);

		FrameLayout screenshotContainer = (FrameLayout) findViewById(R.id.flScreenshotContainer);
		// Clearing first means repeated calls replace the cover instead of stacking views.
		screenshotContainer.removeAllViews();
		final View containerView = container.getView();
		ImageSize targetSize = LpsPreviewSizes.computeTargetSize(	renderParams.getHolder(),
				renderParams.getSpec(), renderParams.getPage(), 2, true);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(targetSize.getWidth(), targetSize.getHeight());
		lp.gravity = Gravity.CENTER;
		containerView.setLayoutParams(lp);
		screenshotContainer.addView(containerView);
	}

	@Override
	public void clearPhotos() {
		findViewById(R.id.projectInfoRender).setVisibility(View.GONE);
		findViewById(R.id.tvCartStatusTip).setVisibility(View.VISIBLE);
	}

	@Override
	public void showPages() {
		// Next is enabled when the presenter reports pages and disabled by showNoPages.
		nextButton.setEnabled(true);
	}

	@Override
	public void showNoPages() {
		nextButton.setEnabled(false);
	}

	@Override
	public void setEditEnabled(boolean enabled) {
	}

	@Override
	public void setNavEnabled(boolean enabled) {
		// The navigation state controls whether the preview button is shown at all.
		previewButton.setVisibility(enabled?View.VISIBLE: View.GONE);
	}

	@Override
	public void addToCart() {
		// The request continues into PhotoPresenter, which hands the add-to-cart work to the
		// LpsActionHandler built in onCreate.
		screenshotPresenter.addToCart();
	}

	@Override
	public void onAddedToCart() {
		// Redraws the page grid once the cart add completes.
		pagesAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScreenshot(Bitmap thumbAsBitmap) {
		screenshotPresenter.saveThumbnail(thumbAsBitmap);
	}
	@Override
	public View getPreviewView(){
		// The captured preview comes from flPreviewContainer, which is a different view from the
		// flScreenshotContainer used for the pause thumbnail.
		return findViewById(R.id.flPreviewContainer);
	}

	@Override
	public void onBackPressed() {
		// Back goes to the presenter instead of the default finish.
		presenter.onBack();
	}
}
