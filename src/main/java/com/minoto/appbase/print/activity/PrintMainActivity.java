/*
 * Shows a project's pages in a three-column grid under a live preview, while a PrintPagesPresenter
 * does the work and calls back through the PagesView methods. The project is loaded on create and
 * again on restart, and refreshed on every resume. The preview area is captured as the project
 * thumbnail on pause and again before adding to cart. Whether the project is already in the cart
 * decides which header shows, what the add-to-cart button does, and how page taps and exit behave.
 * Subclasses supply the adapter, the preview view and the page scale.
 */
package com.minoto.appbase.print.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.analytics.tracking.events.page.PageEvents;
import com.minoto.appbase.R;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.print.PrintPagesAdapter;
import com.minoto.appbase.print.PrintPageContext;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.project.BasePage;
import com.minoto.common.utils.StringResources;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.archive.ArchiveDragCallRenderer;
import com.minoto.productbase.model.AppCallback;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.model.PageDisplayOptions;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.minoto.uilib.widget.element.PhotoElementListener;

import java.util.List;

public abstract class PrintMainActivity extends PrintBaseActivity implements PrintPagesAdapter.OnPageUpdatedListener, PrintPagesAdapter.PageViewFactory, PrintPagesPresenter.PagesView {

    protected PrintPagesPresenter presenter;
    protected RecyclerView recyclerView;
    protected PrintPagesAdapter adapter;
    private ToolbarButton optionsButton;

    private ToolbarButton addToCartButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lbp_main);
        // The presenter is created before the toolbar and grid are set up, and loadProject runs
        // only after setupRecyclerView, so any showPages callback it triggers finds the adapter
        // already created.
        presenter = new PrintPagesPresenter(this);

        setupToolbar();
        setupRecyclerView();

        presenter.loadProject();

        // Two drag edges: the bottom renderer scrolls the grid toward its end and the top one back
        // to position 0 while something is dragged over them.
        ArchiveDragCallRenderer dragBottomRenderer = findViewById(R.id.dragBottomRenderer);
        dragBottomRenderer.setListener(new DragScrollListener(true));
        ArchiveDragCallRenderer dragTopRenderer = findViewById(R.id.dragTopRenderer);
        dragTopRenderer.setListener(new DragScrollListener(false));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the project when the activity comes back from the background, before onResume
        // refreshes it.
        presenter.loadProject();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both headers are hidden first and then exactly one is shown: the project info, refreshed
        // from the presenter, when the project is not in the cart, and the cart tip otherwise.
        findViewById(R.id.projectInfoRender).setVisibility(View.GONE);
        findViewById(R.id.tvCartStatusTip).setVisibility(View.GONE);
        if (!isProjectInCart()) {
            findViewById(R.id.projectInfoRender).setVisibility(View.VISIBLE);
            presenter.refreshProjectInfo();
        } else {
            findViewById(R.id.tvCartStatusTip).setVisibility(View.VISIBLE);
        }
        presenter.refresh();
        // optionsButton exists only if a subclass called addOptionsButton; when it exists it is
        // hidden while the project is in the cart.
        if (optionsButton != null) {
            if (isProjectInCart()) {
                optionsButton.setVisibility(View.GONE);
            } else {
                optionsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is captured on every pause, so the saved thumbnail matches what was last on
        // screen.
        saveThumbnail();
    }

    private void saveThumbnail() {
        // 截图预览区，保存为封面
        View view = this.findViewById(R.id.flPreviewContainer);
        Bitmap bitmap = ProjectThumbnailUtils.captureThumbnail(view);
        // Nothing is saved when the capture yields null.
        if (bitmap == null) return;
        presenter.saveThumbnail(bitmap);
    }

    private void setupToolbar() {
        ZnoToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBack();
            }
        });
        addToCartButton = toolbar.addButton(Gravity.RIGHT);
        addToCartButton.setTextResource(R.string.add_to_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the project is in the cart, this button opens the cart; before that it asks the
                // presenter to start making.
                if (isProjectInCart()) {
                    ShoppingCartActivity.start(PrintMainActivity.this);
                } else {
                    presenter.startMaking();
                }
            }
        });

        // Same header choice as in onResume, applied once at creation so the layout is right
        // before the first resume.
        if (isProjectInCart()) {
            findViewById(R.id.tvCartStatusTip).setVisibility(View.VISIBLE);
            findViewById(R.id.projectInfoRender).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tvCartStatusTip).setVisibility(View.GONE);
            findViewById(R.id.projectInfoRender).setVisibility(View.VISIBLE);
        }
    }

    protected void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvPrint);
        // Three pages per row. The adapter from the subclass's createAdapter reports page taps
        // back through onPageUpdated.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        adapter.setPageListener(this);
        recyclerView.setAdapter(adapter);
    }

    protected void addOptionsButton(View.OnClickListener listener) {
        ZnoToolbar toolbar = findViewById(R.id.toolbar);
        // Kept in a field so that onResume can hide it while the project is in the cart.
        optionsButton = toolbar.addButton(Gravity.LEFT);
        optionsButton.setIconResource(R.drawable.ic_options);
        optionsButton.setOnClickListener(listener);
    }

    /**
     * Grid layout manager whose smooth scroll moves at a fixed physical speed instead of the
     * scroller's default speed.
     */
    public class SimpleGridLayoutManager extends GridLayoutManager {
        public SimpleGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // The scroll direction comes from the grid itself, so the scroller knows
                    // whether the target lies before or after the visible rows.
                    return SimpleGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }


                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // The result is milliseconds per pixel. At 320 dpi each pixel takes 500 / 320
                    // ≈ 1.56 ms, so 1000 px takes about 1.56 s, and the speed in physical distance
                    // is the same on any screen density.
                    return 500f / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the presenter instead of finishing the activity directly.
        presenter.onBack();
    }

    @Override
    public void onPageUpdated(int index, Page page) {

        // Tapping a page that is missing its image opens image replacement, but only while the
        // project is not in the cart; in every other case the tap is only tracked.
        if (presenter.isPageMissingImage(page) && !isProjectInCart()) {
            presenter.replaceImage(page);
        } else {
            trackPageClick(index, page);
        }
    }

    protected void trackPageClick(int index, Page page) {
        // 追踪
        PageEvents.tapPage(getProductType().getId());
    }

    @Override
    public void exitProject(long id) {
        // A project in the cart finishes the activity directly; otherwise the decision is left to
        // finishView.
        if (isProjectInCart()) {
            finish();
        } else {
            finishView();
        }
    }

    @Override
    public void showProjectInfo(ProjectInfoRender.ProjectInfoSource info) {
        ProjectInfoRender projectInfoRender = findViewById(R.id.projectInfoRender);
        projectInfoRender.setInfo(info);
    }

    @Override
    public void showPages(List<Page> pages) {
        // 页面排列
        adapter.setPages(pages);
        // The preview is rebuilt from the presenter's current holder each time the pages are
        // shown.
        showPreview(presenter.getProjectHolder());
    }

    @Override
    public PrintPageContext createPageContext(BasePage page) {
        // Each page view gets its own context, bound to the holder the presenter has at that
        // moment.
        return new PageItem(page, presenter.getProjectHolder());
    }

    /**
     * Page context for the grid cells: overlay and crop are on, and drag, label, divider and
     * scrolling are off. Its ratio comes from the subclass's getPageScale, and photo events go to
     * getPageElementListener.
     */
    private class PageItem implements PrintPageContext {

        private BasePage page;
        private BasePrintProjectHolder holder;

        private PageItem(BasePage page, BasePrintProjectHolder holder) {
            this.page = page;
            this.holder = holder;
        }

        @Override
        public BasePrintProjectHolder getHolder() {
            return holder;
        }

        @Override
        public BasePage getPage() {
            return page;
        }

        @Override
        public PageDisplayOptions getPageOptions() {
            PageDisplayOptions options = new PageDisplayOptions();
            options.showOverlay = true;
            options.allowDrag = false;
            options.showLabel = false;
            options.allowCrop = true;
            options.showDivider = false;
            options.enableScroll = false;
            return options;
        }

        @Override
        public double getPageRatio() {
            return getPageScale(page);
        }

        @Override
        public PhotoElementListener getPhotoElementListener() {
            return getPageElementListener();
        }
    }

    /**
     * No element listener by default; subclasses may return one.
     */
    public PhotoElementListener getPageElementListener() {
        return null;
    }

    protected abstract double getPageScale(BasePage page);

    @Override
    public void showEmptyState() {
        new AlertDialogs.AlertDialogBuilder(this)
                .setMessage(StringResources.getString2(R.string.no_photos_alert_message))
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    }

    @Override
    public void setHasImages(boolean hasImages) {
        // Called by the presenter; the add-to-cart button stays disabled while the project has no
        // images.
        addToCartButton.setEnabled(hasImages);
    }

    private void showPreview(BasePrintProjectHolder holder) {
        Project project = (Project) holder.project();
        // With no pages the current preview is left as it is.
        if (project.pages.isEmpty()) {
            return;
        }
        FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.flPreviewContainer);
        // The old preview is removed first, so the container holds a single preview view.
        frameLayout.removeAllViews();
        View previewView = createPreviewView(holder);
        frameLayout.addView(previewView);
    }

    protected abstract View createPreviewView(BasePrintProjectHolder projectHolder);

    @Override
    public void addToCart(BasePrintProjectHolder holder) {
        openPrintFlow(holder);
    }

    private void openPrintFlow(BasePrintProjectHolder holder) {
        // The thumbnail is captured before the upload starts, so the saved thumbnail reflects the
        // current preview.
        saveThumbnail();
        AddToCartObserver task = new AddToCartObserver(this, holder);
        task.uploadAndAddToCart(new AppCallback());
    }

    @Override
    public void showRemovedCount(int count) {
        new AlertDialogs.AlertDialogBuilder(this)
                .setTitle(R.string.photos_not_found_title)
                .setFormattedMessage(R.string.photos_not_found_message, count)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    }

    protected abstract PrintPagesAdapter createAdapter();

    // Scrolls the page list to its start or end while a drag hovers over an edge, at most once per interval.
    private class DragScrollListener implements ArchiveDragCallRenderer.DragListener {

        /**
         * Minimum gap between two scroll starts triggered by drag enter.
         */
        private long intervalMs = 200;
        private boolean toBottom = false;
        private long lastScrollTime = 0;

        private DragScrollListener(boolean toBottom) {
            this.toBottom = toBottom;
        }

        @Override
        public void onDragEnter() {
            // Entering again within 200 ms of the last scroll start is ignored. For example,
            // entries at 1000 ms and 1150 ms start only one scroll.
            if (System.currentTimeMillis() - lastScrollTime < intervalMs)
                return;

            if (!toBottom) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
            lastScrollTime = System.currentTimeMillis();
        }

        @Override
        public void onDragExit() {
            // Leaving the edge stops any scroll in progress.
            recyclerView.stopScroll();
        }
    }
}
