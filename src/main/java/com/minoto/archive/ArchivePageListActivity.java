/*
 * Lists the pages of an archive book project and ties the list to preview, page detail, thumbnail
 * capture and checkout. onCreate only builds the views and reads the intent. Every onResume either
 * sends a non-draft project to preview and finishes, or re-reads the book and spec, rebinds the
 * adapter, redraws the cover widget and refreshes the action label. The action button first checks
 * whether the product supports an upgrade and the book is not yet at the large size; if so, it
 * opens the upgrade screen, and otherwise it submits through BookSubmitter. The cover container is
 * saved as the project thumbnail on every pause and just before submission. Two drag areas at the
 * top and bottom scroll the list with throttling while something is dragged over them.
 */
package com.minoto.archive;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.archive.artbook.activity.AtbDetailActivity;
import com.minoto.common.AppContext;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.archive.ArchiveDragCallRenderer;
import com.minoto.productbase.archive.ArchiveLayoutCalculator;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.project.ProjectImageCleaner;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;

public class ArchivePageListActivity<T extends BaseBookHolder> extends BaseActivity {
    /**
     * Built in onCreate from the launching intent. The project id and product type used by every
     * navigation method come from it.
     */
    protected ProjectRef<T> intentHolder;

    /**
     * Null until the first onResume that finds a draft. needsUpgrade, onActionClicked and the
     * screenshot widget all read it, so they need onResume to have run first.
     */
    protected T book;

    protected AsSpec spec;

    private RecyclerView pageList;
    private ArchivePageListAdapter pageAdapter;
    private ToolbarButton actionButton;

    private UIProduct product;

    /**
     * Uses AppContext.getActivity() as the context. The UIProduct extra is read back in onCreate.
     */
    public static Intent createIntent(UIProduct product, long projectId) {
        Intent intent = new ProductLaunchParams(product.productType, projectId)
                .createIntent(AppContext.getActivity(), ArchivePageListActivity.class);
        intent.putExtra("INTENT_EXTRA_PRODUCT", product);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_page_list);
        intentHolder = new ProjectRef<>(getIntent());
        product = (UIProduct) getIntent().getSerializableExtra("INTENT_EXTRA_PRODUCT");
        ZnoToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        actionButton = toolbar.addButton(Gravity.END);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClicked();
            }
        });

        ToolbarButton btnPreview = toolbar.addButton(Gravity.END);
        btnPreview
                .setTextResource(R.string.preview)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview();
                    }
                });

        pageList = findViewById(R.id.recyclerView);

        // A custom layout manager, so that drag-triggered smooth scrolls move slowly.
        pageList.setLayoutManager(new ScrollLinearLayoutManager(this));
        pageAdapter = new ArchivePageListAdapter(this, new PageClickListener());
        pageList.setAdapter(pageAdapter);

        // The bottom area passes true and the top area passes false; DragScrollListener maps true
        // to scrolling toward the end of the list.
        ArchiveDragCallRenderer dragBottomRenderer = findViewById(R.id.dragBottomRenderer);
        dragBottomRenderer.setListener(new DragScrollListener(true));

        ArchiveDragCallRenderer dragTopRenderer = findViewById(R.id.dragTopRenderer);
        dragTopRenderer.setListener(new DragScrollListener(false));
    }

    /**
     * The upgrade redirect takes priority, and submission happens only when no upgrade is needed.
     */
    protected void onActionClicked() {
        if (redirectToUpgrade()) {
            return;
        }
        new BookSubmitter(book, new ExportListener()).checkAndSubmit();
    }


    /**
     * Returns true after starting the upgrade screen, so the caller stops there. The screen gets
     * the product's upgrade activity and its small and large size names.
     */
    protected boolean redirectToUpgrade() {
        if (!needsUpgrade()) {
            return false;
        }

        ProductLaunchParams params = new ProductLaunchParams(intentHolder.getProductType(), intentHolder.getId());
        Intent upgradeIntent = ArchiveUpgradeActivity.createIntent(this, ProductArchiveHelper.getUpgradeActivity(intentHolder.getProductType()),
                params,
                ProductArchiveHelper.getSmallSizeName(intentHolder.getProductType()),
                ProductArchiveHelper.getLargeSizeName(intentHolder.getProductType()));
        startActivity(upgradeIntent);
        return true;
    }

    /**
     * Returns false for products without upgrade support. Otherwise, any size option other than
     * the large size name, including null when the large name is non-null, means an upgrade is
     * needed.
     */
    private boolean needsUpgrade() {
        if (!ProductArchiveHelper.supportsUpgrade(intentHolder.getProductType())) {
            return false;
        }

        return !TextUtils.equals(book.getSizeOption(),
                ProductArchiveHelper.getLargeSizeName(intentHolder.getProductType()));
    }

    /**
     * The detail activity class is chosen by product type, and AtbDetailActivity.launch passes the
     * tapped page index.
     */
    protected void openPageDetail(int pageIndex) {
        ProductLaunchParams arg = new ProductLaunchParams(intentHolder.getProductType(), intentHolder.getId());
        Intent intent = arg.createIntent(this, ProductArchiveHelper.getDetailActivity(intentHolder.getProductType()));
        AtbDetailActivity.launch(this, intent, pageIndex);
    }

    private void saveScreenshot() {
        View container = findViewById(R.id.flScreenshotContainer);
        ProjectThumbnailUtils.saveThumbnail(intentHolder.getId(), container);
    }

    /**
     * Saves the thumbnail each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveScreenshot();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When isDraft is false for this id, the list is never bound. Preview opens and this
        // activity finishes before book is read.
        if (!ImageRepository.isDraft(intentHolder.getId())) {
            openPreview();
            finish();
            return;
        }

        // Re-read on every resume and rebound to the adapter. These fields must be set before
        // showScreenshot, because the widget's constructor reads them.
        book = intentHolder.getProject();
        spec = intentHolder.getSpec();
        pageAdapter.bindBook(book, spec);

        showScreenshot();
        updateActionLabel();
        ProjectImageCleaner.removeLostImages(book);
    }

    /**
     * Shows Next when the action will open the upgrade screen, and Add to cart when it will
     * submit.
     */
    private void updateActionLabel() {
        if (needsUpgrade()) {
            actionButton.setTextResource(R.string.next);
        } else {
            actionButton.setTextResource(R.string.add_to_cart);
        }
    }

    private void openPreview() {
        ArchivePreviewActivity.launch(this, intentHolder.getProductType(), intentHolder.getId());
    }

    private void exitPage() {
        navigateBack();
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    private class PageClickListener implements ArchivePageListAdapter.OnPageSelectedListener {
        @Override
        public void onPageSelected(int index) {
            openPageDetail(index);
        }
    }

    /**
     * onPrepare refreshes the thumbnail before the book is submitted. onComplete does nothing.
     */
    private class ExportListener implements BookSubmitter.SubmitCallback {

        @Override
        public void onPrepare() {
            saveScreenshot();
        }

        @Override
        public void onComplete() {
        }
    }

    private void showScreenshot() {
        FrameLayout container = (FrameLayout) findViewById(R.id.flScreenshotContainer);
        container.removeAllViews();
        View widget = new CoverWidgetBuilder(new ScreenshotPreviewWidget()).createView();
        container.addView(widget);
    }

    /**
     * Passes the activity's current spec and book to its base class when constructed, so
     * showScreenshot must build a new one after each onResume.
     */
    private class ScreenshotPreviewWidget extends BaseBookElementContext {

        private ScreenshotPreviewWidget() {
            super(spec, book);
        }

        @Override
        public double getZoom() {
            // The zoom is the fill scale computed from the activity's spec and the project's own
            // spec.
            ArchiveLayoutCalculator calculator = new ArchiveLayoutCalculator(getSpec(), getHolder().project().spec);
            return calculator.getFillScale();
        }

        @Override
        public RenderFlags getState() {
            // Draws the finished cover for the thumbnail: images, text and background are on, and
            // placeholders, bleed and editing are off.
            RenderFlags opt = new RenderFlags();
            opt.showPlaceholder = false;
            opt.showBleed = false;
            opt.showImages = true;
            opt.showText = true;
            opt.showBackground = true;
            opt.editable = false;
            return opt;
        }
    }

    /**
     * With scrollToTop true, the list scrolls to position itemCount, toward the end; with false it
     * scrolls to position 0. Each instance keeps its own throttle time.
     */
    private class DragScrollListener implements ArchiveDragCallRenderer.DragListener {
        private long scrollIntervalMs = 200;
        private boolean scrollToTop = false;
        private long lastScrollTime = 0;

        private DragScrollListener(boolean scrollToTop) {
            this.scrollToTop = scrollToTop;
        }

        @Override
        public void onDragEnter() {
            // Throttle repeated scroll requests while dragging over the edge
            if (System.currentTimeMillis() - lastScrollTime < scrollIntervalMs) {
                return;
            }
            if (!scrollToTop) {
                pageList.smoothScrollToPosition(0);
            } else {
                pageList.smoothScrollToPosition(pageAdapter.getItemCount());
            }
            lastScrollTime = System.currentTimeMillis();
        }

        @Override
        public void onDragExit() {
            // Leaving the drag area stops any scroll still in progress.
            pageList.stopScroll();
        }
    }

    private class ScrollLinearLayoutManager extends LinearLayoutManager {
        private ScrollLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller linearSmoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            // Asks the layout manager for the direction vector toward the target
                            // position.
                            return ScrollLinearLayoutManager.this
                                    .computeScrollVectorForPosition(targetPosition);
                        }

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // Milliseconds per pixel are 500 divided by the screen dpi. At 480 dpi
                            // that is about 1.04 ms per pixel, so 1000 pixels take about one
                            // second, twenty times slower than LinearSmoothScroller's default of
                            // 25 divided by dpi.
                            return 500f / displayMetrics.densityDpi;
                        }
                    };

            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }
}
