/*
 * Hosts a swipeable, page-by-page editor for an LPS project, driven by ProjectEditorPresenter. The
 * presenter is bound with the page index from the launching intent and pushes back the page list,
 * the page to show and a title. Each pager slot asks the presenter for render parameters and
 * builds its page view on demand. Swiping reports the new index to the presenter, and the two
 * buttons forward replace and edit requests to it.
 */
package com.minoto.appbase.lps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minoto.appbase.R;
import com.minoto.appbase.lps.editor.ProjectEditorPresenter;
import com.minoto.appbase.lps.model.Page;
import com.minoto.appbase.lps.model.LpsPreviewSizes;
import com.minoto.appbase.lps.widget.PageRenderParams;
import com.minoto.appbase.lps.widget.PageViewBuilder;
import com.minoto.appbase.lps.widget.RenderContainer;
import com.minoto.common.spec.ImageSize;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;

import java.util.List;

public class LpsEditorActivity extends BaseActivity  implements ViewPager.OnPageChangeListener, ProjectEditorPresenter.PageView{

	/**
	 * The page index travels under the same extra key that onCreate reads back, which defaults to
	 * 0 when absent.
	 */
	public static Intent createIntent(Context context, ProductLaunchParams params, int pageIndex){
		Intent intent = params.createIntent(context, LpsEditorActivity.class);
		intent.putExtra("INTENT_EXTRA_PAGE_INDEX", pageIndex);
		return intent;
	}

	/**
	 * Keeps only a page count and does not store the page objects; each view is rebuilt from the
	 * presenter by its position.
	 */
	class EditorPagerAdapter extends PagerAdapter {
		protected Context context;
		protected int count;
		public EditorPagerAdapter(Context applicationContext) {
			context = applicationContext;
		}
		public void setPages(List<Page> pages) {
			count = pages.size();
			notifyDataSetChanged();
		}


		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged discard and recreate all
			// live page views, which is how the refresh in onResume redraws edited pages.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = createPageView(position);
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return count;
		}
	}

	private ViewPager pager;
	private EditorPagerAdapter pagerAdapter;
	private ProjectEditorPresenter presenter;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager_editor);

		findViewById(R.id.btnHandleImage).setOnClickListener(this::onHandleImageClick);
		findViewById(R.id.btnEditImage).setOnClickListener(this::onEditImageClick);

		setupPager();
		handler = new Handler();

		// The pager and handler exist before the presenter is bound, since showPages and
		// showPageIndex rely on them.
		presenter = new ProjectEditorPresenter(this);
		int pageIndex = getIntent().getIntExtra("INTENT_EXTRA_PAGE_INDEX", 0);
		presenter.bindView(this, pageIndex);
	}

	private void onHandleImageClick(View view) {
		presenter.replacePhoto();
	}
	private void onEditImageClick(View view) {
		presenter.editPhoto();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (pagerAdapter==null) return;
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	private View createPageView(final int pageIndex) {
		RenderContainer container = new RenderContainer(this);

		PageRenderParams renderParams = presenter.createPageWidget(pageIndex);
		PageViewBuilder builder = new PageViewBuilder(container, renderParams);
		builder.build(null);

		FrameLayout parent = new FrameLayout(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		parent.setLayoutParams(lp);

		View pageContainer = container.getView();
		ImageSize targetSize = LpsPreviewSizes.computeTargetSize(	renderParams.getHolder(),
				renderParams.getSpec(), renderParams.getPage(), 1, false);

		// Width comes from the computed target size at scale 1; height is left to the rendered
		// content, and the page is centered in a full-size frame.
		FrameLayout.LayoutParams pcLp = new FrameLayout.LayoutParams(targetSize.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
		pcLp.gravity = Gravity.CENTER;
		pageContainer.setLayoutParams(pcLp);

		parent.addView(pageContainer);
		return parent;
	}


	private void setupPager(){
		pager = findViewById(R.id.vpPages);
		pager.addOnPageChangeListener(this);
		pagerAdapter = new EditorPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
	}

	@Override public void onPageScrollStateChanged(int state) {}
	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageSelected(int position) {
		// Keeps the presenter's current page in step with swipes.
		presenter.setPageIndex(position);
	}

	@Override
	public void showPages(final List<Page> pages) {
		// An empty page list closes the editor instead of showing an empty pager.
		if (pages.isEmpty()){
			finish();
			return;
		}
		// The count update is posted to the main-thread handler rather than applied within the
		// presenter's call.
		handler.post(new Runnable() {
			@Override
			public void run() {
				pagerAdapter.setPages(pages);
			}
		});
	}

	@Override
	public void showPageIndex(final int index) {
		// Queued on the pager and applied without smooth scrolling, so the pager jumps directly to
		// the page.
		pager.post(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(index, false);
			}
		});
	}

	@Override
	public void showPageText(String fullText) {
		setTitle(fullText);
	}
}
