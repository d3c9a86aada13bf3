/*
 * Shows an LPS project's pages one at a time in a swipeable pager driven by PreviewPresenter, with
 * a close button in the toolbar. The presenter is bound with the starting page from the intent. It
 * answers with the page list, the page to show and a title for the toolbar. Each pager slot builds
 * its page view from presenter render parameters when requested, and swiping reports the new index
 * back.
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
import com.minoto.appbase.lps.editor.PreviewPresenter;
import com.minoto.appbase.lps.model.LpsPreviewSizes;
import com.minoto.appbase.lps.model.Page;
import com.minoto.appbase.lps.widget.PageRenderParams;
import com.minoto.appbase.lps.widget.PageViewBuilder;
import com.minoto.appbase.lps.widget.RenderContainer;
import com.minoto.common.spec.ImageSize;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ZnoToolbar;

import java.util.List;

public class LpsPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PreviewPresenter.PreviewView {

	/**
	 * Writes the same extra key that onCreate reads, where a missing value means page 0.
	 */
	public static Intent createIntent(Context context, ProductLaunchParams params, int pageIndex){
		Intent intent = params.createIntent(context, LpsPreviewActivity.class);
		intent.putExtra("INTENT_EXTRA_PAGE_INDEX", pageIndex);
		return intent;
	}

	class PreviewPagerAdapter extends PagerAdapter {
		protected Context context;
		protected int count;
		public PreviewPagerAdapter(Context applicationContext) {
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
			// POSITION_NONE forces all live pages to be rebuilt on each notifyDataSetChanged,
			// which onResume relies on to redraw them.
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

	private ZnoToolbar toolbar;
	private ViewPager pager;
	private PreviewPagerAdapter pagerAdapter;
	private PreviewPresenter presenter;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager_preview);

		toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
		// The up arrow is turned off; the toolbar's exit is the close button added at its end.
		toolbar.setHomeAsUpEnabled(false);
		toolbar.applyStyle();
		toolbar.addButton(Gravity.END).setIconResource(R.drawable.ic_close_black).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setupPager();
		handler = new Handler();

		// The pager and handler are created before binding because showPages and showPageIndex use
		// them.
		presenter = new PreviewPresenter(this);
		int pageIndex = getIntent().getIntExtra("INTENT_EXTRA_PAGE_INDEX", 0);
		presenter.bindView(this, pageIndex);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (pagerAdapter==null) return;
		pagerAdapter.notifyDataSetChanged();
	}

	private View createPageView(final int pageIndex) {
		RenderContainer container = new RenderContainer(this);

		PageRenderParams renderParams = presenter.createPageWidget(pageIndex);
		PageViewBuilder builder = new PageViewBuilder(container, renderParams);
		builder.build(null);

		FrameLayout parent = new FrameLayout(this);
		// The frame wraps its content, unlike the editor's full-size frame.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		parent.setLayoutParams(lp);

		View pageContainer = container.getView();
		ImageSize targetSize = LpsPreviewSizes.computeTargetSize(	renderParams.getHolder(),
				renderParams.getSpec(), renderParams.getPage(), 1, true);

		// Both sides use the computed target size at scale 1 with the flag set, so the page keeps
		// a fixed box centered in the frame.
		FrameLayout.LayoutParams pcLp = new FrameLayout.LayoutParams(targetSize.getWidth(), targetSize.getHeight());
		pcLp.gravity = Gravity.CENTER;
		pageContainer.setLayoutParams(pcLp);

		parent.addView(pageContainer);
		return parent;
	}


	private void setupPager(){
		pager = findViewById(R.id.vpPages);
		pager.addOnPageChangeListener(this);
		pagerAdapter = new PreviewPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
	}

	@Override public void onPageScrollStateChanged(int state) {}
	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageSelected(int position) {
		// Swipes update the presenter's current index.
		presenter.setPageIndex(position);
	}

	@Override
	public void showPages(final List<Page> pages) {
		// An empty page list closes the preview.
		if (pages.isEmpty()){
			finish();
			return;
		}
		// The new count is applied through the handler on a later main-thread pass, not inside the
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
		// Posted to the pager and set without animation, so the pager jumps straight to the
		// requested page.
		pager.post(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(index, false);
			}
		});
	}

	@Override
	public void showPageText(String fullText) {
		// Unlike the editor, this screen puts the title on the custom toolbar instead of the
		// activity title.
		toolbar.setTitle(fullText);
	}
}
