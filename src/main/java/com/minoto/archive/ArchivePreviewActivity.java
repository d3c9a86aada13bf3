/*
 * Shows a saved project as a book preview in two swipe layouts: a cover page and a spread view. A
 * SwipeFlipper switches between them when the user swipes left on the cover, or swipes right on
 * the spread while it is at its first page. The project and spec are loaded on an IO thread when
 * the screen opens. The cover and spread views are then built on the main thread from those same
 * fields. The layout scale comes from the screen size minus a margin. On API 27 and later the
 * screen requests sensor landscape while resumed and sensor portrait when paused.
 */
package com.minoto.archive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.archive.ArchiveLayoutCalculator;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.InnerSheetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.book.widget.preview.BookPreviewAdapter;
import com.minoto.productbase.book.widget.preview.BookPreviewView;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.Size;
import com.minoto.uilib.widget.SwipeFlipper;
import com.minoto.uilib.widget.SwipeLayout;
import com.minoto.uilib.widget.SwipeTouchListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class ArchivePreviewActivity extends BaseActivity {

    protected SwipeLayout previewLayout;
    protected SwipeLayout coverLayout;
    private SwipeFlipper swipeHelper;

    protected BookPreviewView bookView;
    protected BookPreviewAdapter spreadPreview;

    /**
     * bookHolder and spec are assigned on the IO thread in loadBook and read on the main thread
     * afterwards. They are null until the load completes.
     */
    private BaseBookHolder bookHolder;
    private ProjectRef<BaseBookHolder> bookSource;

    private AsSpec spec;

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private Disposable loadDisposable;

    public static void launch(Activity activity, ProductType productType, long projectId) {
        Intent intent = createIntent(activity, productType, projectId);
        activity.startActivity(intent);
    }


    public static Intent createIntent(@NonNull Context context, ProductType productType, long projectId) {
        ProductLaunchParams params =  new ProductLaunchParams(productType, projectId);
        // The product type and project id travel in the intent; onCreate reads them back through
        // ProjectRef.
        return params.createIntent(context, ArchivePreviewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setupWindow();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_archive_preview);

        // Must be created before updateCartTip, which asks it whether the project is in the cart.
        bookSource = new ProjectRef<>(getIntent());

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });

        updateCartTip();

        coverLayout = (SwipeLayout)findViewById(R.id.layout_book_cover);
        coverLayout.setTouchEnabled(true);

        // The listener reads swipeHelper only when a swipe happens, so it can be created before
        // swipeHelper is assigned.
        SwipeTouchListener touchListener = new SwipeTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                swipeHelper.flip();
            }
        };
        coverLayout.setSwipeListener(touchListener);

        previewLayout = (SwipeLayout)findViewById(R.id.layout_book_preview);

        swipeHelper = new SwipeFlipper(coverLayout, previewLayout);

        // Runs last, once both layouts and the flipper exist, because its result callback fills
        // them.
        loadBook();
    }

    private void loadBook() {
        ProductBase.getInstance().getUiHelper().showLoading();

        // defer postpones the callable until subscription, so reading the spec and project happens
        // on the IO scheduler and not on the main thread.
        loadDisposable = Observable.defer(new Callable<ObservableSource<BaseBookHolder>>() {
            @Override
            public ObservableSource<BaseBookHolder> call() throws Exception {
                spec = bookSource.getSpec();

                bookHolder = (BaseBookHolder) bookSource.getProject();

                return Observable.just(bookHolder);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LoggingObserver<BaseBookHolder>() {

                    @Override
                    public void onNext(BaseBookHolder bookHolder) {

                        // Both builders read the spec and bookHolder fields assigned in the
                        // callable above.
                        setupCover();
                        showBook();
                        super.onNext(bookHolder);

                        // The loading indicator is hidden on success and on error, and again in
                        // onDestroy if the load is cancelled.
                        ProductBase.getInstance().getUiHelper().hideLoading();
                    }

                    @Override
                    public void onError(Throwable ex) {
                        super.onError(ex);

                        ProductBase.getInstance().getUiHelper().hideLoading();
                    }
                });

    }

    private void updateCartTip() {
        View cartTipView = findViewById(R.id.cart_tip);
        if (bookSource.isInCart()) {
            cartTipView.setVisibility(View.VISIBLE);
        } else {
            cartTipView.setVisibility(View.GONE);
        }

    }

    protected void showBook() {

        // Clears any earlier preview so that repeated calls do not stack views.
        previewLayout.removeAllViews();

        // The non-full-screen scale is used for the spread adapter; the cover uses the full-screen
        // one.
        double scale = computeScale(false);

        bookView = new BookPreviewView.Builder().setContext(this).setHolder(bookHolder).build();

        spreadPreview = new BookPreviewAdapter(this, spec, bookHolder, scale);
        bookView.setAdapter(spreadPreview);

        // The hidden sheet view goes into previewLayout before bookView is added, so bookView is
        // placed above it.
        addBookView();

        enableBookInteraction();

        bookView.setTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                // Flipping back to the cover happens only from the first page or before it.
                if (bookView != null && bookView.getCurrentPage() <= 0) {
                    swipeHelper.flip();
                }
            }
        });

        previewLayout.addView(bookView);

    }

    protected void enableBookInteraction() {
        bookView.setInterceptTouches(true);
    }

    @Override
    protected void onPause() {
        // On API 27 and later the screen requests sensor portrait while paused; onResume switches
        // it back to sensor landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Only a load that is still running is disposed, and only in that case is the loading
        // indicator hidden here.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
            ProductBase.getInstance().getUiHelper().hideLoading();
        }
        super.onDestroy();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Projects in the cart leave through navigateBack instead of the default back handling.
        if (bookSource.isInCart()) {
            navigateBack();
        } else {
            super.onBackPressed();
        }
    }

    private void setupCover() {

        coverLayout.removeAllViews();

        // With attachToRoot set to true, inflate returns coverLayout itself, so the lookups below
        // search the whole cover layout.
        View pageView = getLayoutInflater().inflate(R.layout.item_book_page, coverLayout, true);

        FrameLayout sheetLayout = (FrameLayout) pageView.findViewById(R.id.layout_sheet);

        TextView tvPage1 = (TextView) pageView.findViewById(R.id.tvPage1);
        tvPage1.setText(R.string.back_cover);

        TextView tvPage2 = (TextView) pageView.findViewById(R.id.tvPage2);
        tvPage2.setText(R.string.front_cover);

        CoverWidgetBuilder widgetBuilder = new CoverWidgetBuilder(new PreviewCoverItem());
        View coverView = widgetBuilder.createView();
        sheetLayout.addView(coverView);

        // The page-number band is given the width of the cover's background, so the band spans the
        // same width as the cover.
        Size pageSize = widgetBuilder.getBackgroundSize();

        View pageNumberLayout = pageView.findViewById(R.id.layoutPageNumber);
        ViewGroup.LayoutParams params = pageNumberLayout.getLayoutParams();
        params.width = (int) pageSize.getWidth();
        pageNumberLayout.setLayoutParams(params);

    }

    /**
     * Cover context whose constructor reads the activity's spec and bookHolder, so it must be
     * created after the load has set them.
     */
    private class PreviewCoverItem extends BaseBookElementContext {
        private PreviewCoverItem() {
            super(ArchivePreviewActivity.this.spec, ArchivePreviewActivity.this.bookHolder);
        }
        @Override
        public double getZoom() {
            // The cover is drawn at the full-screen scale.
            return computeScale(true);
        }

        @Override
        public RenderFlags getState() {
            RenderFlags flags = new RenderFlags();
            flags.showOutline = true;
            flags.showFrame = true;
            flags.showBackground = false;
            flags.showPageNumbers = false;
            flags.showHighlight = false;
            flags.showBorder = false;
            flags.showPageContent = true;
            flags.showSpine = false;
            return flags;
        }

    }

    /**
     * Subtracts a 48 dp margin from each screen dimension, treating index 0 as the width and index
     * 1 as the height. For example, 1080 × 1920 px at a density of 3 leaves 936 × 1776 px. The
     * full-screen branch uses the result of computeWidth as the scale; the other branch uses
     * computeScale.
     */
    private double computeScale(boolean fullScreen) {
        int smallestScreenDim[] = DeviceUtils.getScreenSize(AppContext.getActivity());

        int width = (int)(smallestScreenDim[0] - DensityUtils.dpToPx(AppContext.getActivity(), 48.0F));
        int height = (int)(smallestScreenDim[1] - DensityUtils.dpToPx(AppContext.getActivity(), 48.0F));

        ArchiveLayoutCalculator layoutCalculator = new ArchiveLayoutCalculator(spec, bookHolder.project().spec);

        double scale = 0.0;

        if (fullScreen) {
            scale = layoutCalculator.computeWidth(width, height);
        } else {
            scale = layoutCalculator.computeScale(width, height);
        }

        return scale;
    }

    private void addBookView() {
        // Builds a sheet for the project's first two pages, centres it in previewLayout, and hides
        // it before adding it.
        InnerSheetBuilder builder = new InnerSheetBuilder(new PreviewSpreadItem());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        View sheetView = builder.createView();

        sheetView.setLayoutParams(params);

        builder.hideSheet();

        previewLayout.addView(sheetView);

    }

    /**
     * Reads pages 0 and 1 of the project, so the project needs at least two pages.
     */
    private class PreviewSpreadItem extends EmptyElementContext {

        @Override
        public Page getFrontPage() {
            return ArchivePreviewActivity.this.bookHolder.project().pages.get(0);
        }

        @Override
        public BaseBookHolder getHolder() {
            return ArchivePreviewActivity.this.bookHolder;
        }

        @Override
        public Page getBackPage() {
            return ArchivePreviewActivity.this.bookHolder.project().pages.get(1);
        }

        @Override
        public double getZoom() {
            return computeScale(false);
        }

        @Override
        public RenderFlags getState() {
            RenderFlags flags = new RenderFlags();
            flags.showOutline = true;
            flags.showFrame = true;
            flags.showBackground = false;
            flags.showPageNumbers = false;
            flags.showHighlight = false;
            flags.showBorder = false;
            flags.showPageContent = true;
            flags.showSpine = false;
            return flags;
        }

        @Override
        public AsSpec getSpec() {
            return ArchivePreviewActivity.this.spec;
        }

        @Override
        public RenderFlags getSheetState() {
            return getState();
        }
    }

}
