/*
 * Hosts the block editor. A ViewPager shows one full-size block per page, and user actions and
 * page swipes go to an EditorPresenter, which calls back through the EditorView methods. The
 * intent carries the starting page index and a preview flag; in preview mode the remove and edit
 * buttons are hidden. Each time the presenter sends a block list, the adapter replaces its pages
 * and rebuilds every page view, and an empty list closes the screen.
 */
package com.minoto.matrix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minoto.common.project.BasePage;
import com.minoto.matrix.R;
import com.minoto.matrix.model.MatrixPage;
import com.minoto.matrix.widget.PageContext;
import com.minoto.matrix.widget.PageLayoutBuilder;
import com.minoto.matrix.widget.PageView;
import com.minoto.productbase.model.IASController;
import com.minoto.productbase.ui.BottomSheetHelper;
import com.minoto.productbase.ui.model.BottomSheetItem;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ZnoToolbar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MatrixEditorActivity extends BaseActivity implements ViewPager.OnPageChangeListener, EditorPresenter.EditorView {
    private ViewPager pager;
    private EditorPresenter presenter;
    private PageAdapter pageAdapter;

    /**
     * Builds on the launch params' intent and adds the page index and preview flag that onCreate
     * reads back.
     */
    public static Intent createIntent(Context context, ProductLaunchParams params, int pageIndex, boolean isPreviewMode) {
        Intent intent = params.createIntent(context, MatrixEditorActivity.class);
        intent.putExtra("INTENT_EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("INTENT_EXTRA_IS_PREVIEW", isPreviewMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matrix_editor);

        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.applyStyle();

        // The pager and adapter must exist before presenter.init, which calls showPages and
        // setCurrentPage on them.
        initPager();

        presenter = new EditorPresenter();
        // A missing preview extra defaults to true, which hides both buttons; a missing page index
        // defaults to 0.
        boolean isPreviewMode = getIntent().getBooleanExtra("INTENT_EXTRA_IS_PREVIEW", true);
        int pageIndex = getIntent().getIntExtra("INTENT_EXTRA_PAGE_INDEX", 0);
        presenter.init(this, pageIndex);
        // Sets the title for the starting page, since init alone does not call showPageIndex.
        presenter.showPageIndex(pageIndex);

        View removeView = findViewById(R.id.removeButton);
        if (isPreviewMode) {
            removeView.setVisibility(View.GONE);
        } else {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<BottomSheetItem> actions = new ArrayList<>();
                    // Removal goes through a bottom sheet with one action instead of deleting on
                    // the first tap.
                    actions.add(new BottomSheetItem("Remove Block", new IASController() {
                        private static final long serialVersionUID = 8968080341928628774L;

                        @Override
                        public void onExecute() {
                            presenter.deletePage();
                        }
                    }));

                    BottomSheetHelper.show(MatrixEditorActivity.this, actions);
                }
            });
        }

        View editButton = findViewById(R.id.editButton);
        if (isPreviewMode) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.replacePhoto();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after the crop or picker returns, so the pages are
        // redrawn again after onActivityResult.
        presenter.reloadProject();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the built block view in a full-size frame so it sits centered, at its own size, within
     * the pager page.
     */
    private View createPageView(int page) {
        PageView pageView = new PageView(this, null);
        PageContext pageContext = presenter.createPageWidget(page);
        PageLayoutBuilder pageLayoutBuilder = new PageLayoutBuilder(pageContext, pageView);
        pageLayoutBuilder.buildLayout();

        FrameLayout frame = new FrameLayout(this);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        pageView.setLayoutParams(params);

        frame.addView(pageView);
        return frame;
    }

    private void initPager() {
        pager = (ViewPager) findViewById(R.id.vpPages);
        pager.addOnPageChangeListener(this);
        pageAdapter = new PageAdapter(this);
        pager.setAdapter(pageAdapter);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the presenter's current index and the title in step with swipes.
        presenter.showPageIndex(position);
    }

    @Override
    public void showPages(final List<MatrixPage> pages) {
        // When no blocks are left, for example after deleting the last one, the editor closes
        // instead of showing an empty pager.
        if(pages.isEmpty()){
            finish();
            return;
        }
        // Posted to the UI thread's message queue, so the adapter changes on a later turn.
        // setCurrentPage is posted the same way, so it runs after a page list set by an earlier
        // showPages.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pageAdapter.setPages(pages);
            }
        });
    }

    @Override
    public void setCurrentPage(final int page) {
        pager.post(new Runnable() {
            @Override
            public void run() {
                // Passing false jumps to the page without a scroll animation.
                pager.setCurrentItem(page, false);
            }
        });
    }

    @Override
    public void showTitle(String title) {
        setTitle(title);
    }

    @Override
    public void showBottomBar() {
        findViewById(R.id.flBottomContainer).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBottomBar() {
        findViewById(R.id.flBottomContainer).setVisibility(View.GONE);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Keeps its own copy of the page list. Pages are identified only by position, so
     * createPageView rebuilds each page from the presenter's holder.
     */
    class PageAdapter extends PagerAdapter {
        protected final List<BasePage> pages = new LinkedList<>();
        protected Context context;

        public PageAdapter(Context context) {
            this.context = context;
        }

        public void setPages(List<MatrixPage> newPages) {
            pages.clear();
            pages.addAll(newPages);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = createPageView(position);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page view on each
            // notifyDataSetChanged, so a replaced or removed block is redrawn.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key object, so an identity comparison
            // is enough.
            return view == object;
        }
    }
}
