/*
 * Shows a read-only preview of a book project: a cover screen with back and front cover labels,
 * and a page screen with a spread preview, linked by swipes through a SwipeFlipper. onCreate reads
 * the cart id and ProjectRef from the launch intent and wires the buttons and swipes. It then
 * calls loadBook, which reads the spec and project on an IO thread and, back on the main thread,
 * builds the cover page and then the page preview. The spec and project fields are shared by both
 * builders, the two element-context providers and computePageWidth, so none of these may run
 * before loading has delivered a result. When the preview was opened from the cart, the edit
 * button removes the item from the cart and then opens the book editor.
 */
package com.minoto.book.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minoto.analytics.tracking.events.project.AnalyticsTracker;
import com.minoto.book.BookModuleProvider;
import com.minoto.book.R;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.book.model.PageFitCalculator;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.InnerSheetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.book.widget.preview.BookPreviewAdapter;
import com.minoto.productbase.book.widget.preview.BookPreviewView;
import com.minoto.productbase.cart.RemoveCartItemTask;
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

public class BookPreviewActivity extends BaseActivity {
    protected SwipeLayout coverLayout;
    protected BookPreviewAdapter previewModel;
    protected SwipeLayout pageLayout;
    protected BookPreviewView previewView;

    /**
     * Empty or null keeps the edit button hidden; otherwise it names the cart item that openEditor
     * removes.
     */
    private String cartId;
    /**
     * Null until loadBook's deferred call runs; openEditor checks for that, while the render paths
     * assume it is already set.
     */
    private BookProjectHolder project;
    private ProjectRef<BookProjectHolder> projectIntent;
    private AsSpec spec;
    /**
     * Switches between coverLayout and pageLayout; a left swipe on the cover and a right swipe on
     * the preview's first page both call flip().
     */
    private SwipeFlipper swipeLinker;
    /**
     * Kept so onDestroy can dispose a load that is still running, which stops the main-thread
     * callbacks from building views on a destroyed activity.
     */
    private Disposable loadDisposable;

    protected void onCreate(Bundle bundle) {
        prepareWindow();
        super.onCreate(bundle);
        setContentView(R.layout.activity_book_preview);

        // A cart id is present only when the preview was opened from the cart. Together with
        // ProjectRef.isInCart() it decides whether editing is offered.
        cartId = this.getIntent().getStringExtra("INTENT_EXTRA_CART_ID");
        // Must be created before setupEditButton, which reads isInCart() from it.
        projectIntent = new ProjectRef<>(getIntent());
        findViewById(R.id.btn_close)
            .setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    closeActivity();
                }
            });
        setupEditButton();
        this.coverLayout = findViewById(R.id.layout_book_cover);
        // Touch must be enabled on the cover so that its left swipe can flip to the page preview.
        this.coverLayout.setTouchEnabled(true);
        this.coverLayout.setSwipeListener(new SwipeTouchListener(this) {
            public void onSwipeLeft() {
                swipeLinker.flip();
            }
        });
        pageLayout = findViewById(R.id.layout_book_preview);
        // Both layouts must be looked up before the flipper is made, and loadBook comes last
        // because its result fills these layouts.
        swipeLinker = new SwipeFlipper(coverLayout, pageLayout);
        loadBook();
    }

    private void loadBook() {
        BookModuleProvider.getInstance()
                .getUiBridge()
                .showLoading();
        // defer delays the ProjectRef reads until subscription, so they run on the IO scheduler
        // instead of the main thread; the fields set there are read later on the main thread in
        // onNext.
        loadDisposable = Observable.defer(new Callable<ObservableSource<BookProjectHolder>>() {
            public ObservableSource<BookProjectHolder> call() throws Exception {
                spec = projectIntent.getSpec();
                project = (BookProjectHolder) projectIntent.getProject();
                return Observable.just(project);
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new LoggingObserver<BookProjectHolder>() {
                public void onNext(BookProjectHolder bookHolder) {
                    showBook(bookHolder);
                }

                // Builds the cover first, then the preview, and hides the loading indicator only
                // after both exist.
                public void showBook(BookProjectHolder bookHolder) {
                    setupCoverPage();
                    refreshPreview();
                    super.onNext(bookHolder);
                    BookModuleProvider.getInstance().getUiBridge().hideLoading();
                }

                // On failure no views are built, but the indicator shown at the start of loadBook
                // is still hidden.
                public void onError(Throwable th) {
                    super.onError(th);
                    BookModuleProvider.getInstance().getUiBridge().hideLoading();
                }
            });
    }

    private void setupEditButton() {
        View editButton = findViewById(R.id.btn_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor();
            }
        });
        //来自购物车
        if (projectIntent.isInCart() && !TextUtils.isEmpty(cartId)) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
    }

    private void openEditor() {
        // A tap before loading has finished does nothing.
        if (this.project == null) {
            return;
        }
        AnalyticsTracker.trackEditProject(this.project.productType.getId(), this.project.project().guid);
        // The cart item is removed first; only the success callback finishes this screen and opens
        // the editor for the same product type and project id, so a failed removal leaves the
        // preview open.
        new RemoveCartItemTask(this, this.project.project().guid, cartId)
                .removeFromCart(new RemoveCartItemTask.SuccessCallback() {

                    @Override
                    public void onSuccess(GetShoppingCart.Result data) {
                        finish();
                        ProductLaunchParams launchParams = new ProductLaunchParams(project.productType, project.uidpk);
                        // The editor intent is built and started from AppContext.getActivity()
                        // rather than from this activity, which has already called finish().
                        Intent intent = launchParams.createIntent(AppContext.getActivity(), BookMainActivity.class);
                        AppContext.getActivity().startActivity(intent);

                    }
                });
    }

    /**
     * Rebuilds the page screen from scratch: old children are removed, the adapter is sized with
     * the plain fit from computePageWidth(false), and the spread view is added before the preview
     * view, so it comes earlier in pageLayout's child order.
     */
    protected void refreshPreview() {
        this.pageLayout.removeAllViews();
        double pageWidth = computePageWidth(false);
        this.previewView = new BookPreviewView.Builder()
            .setContext(this)
            .setHolder(this.project)
            .build();
        this.previewModel = new BookPreviewAdapter(this, this.spec, this.project, pageWidth);
        this.previewView.setAdapter(this.previewModel);
        addSpreadView();
        showPreview();
        this.previewView.setTouchListener(new SwipeTouchListener(this) {
            public void onSwipeRight() {
                // A right swipe returns to the cover only when the preview is at page 0 or below;
                // on later pages this listener does nothing.
                if (previewView != null && previewView.getCurrentPage() <= 0) {
                    swipeLinker.flip();
                }
            }
        });
        this.pageLayout.addView(this.previewView);
    }

    protected void showPreview() {
        // refreshPreview calls this before it attaches its swipe listener.
        this.previewView.setInterceptTouches(true);
    }

    // Landscape while shown, portrait again when leaving (API 27+)
    protected void onPause() {
        // Below API 27 no orientation is requested here.
        if (Build.VERSION.SDK_INT >= 27) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onPause();
    }

    protected void onResume() {
        if (Build.VERSION.SDK_INT >= 27) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onResume();
    }

    protected void onDestroy() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    private void closeActivity() {
        finish();
    }

    private void setupCoverPage() {
        this.coverLayout.removeAllViews();

        // With attachToRoot true, inflate returns coverLayout itself, so the lookups below search
        // all of coverLayout; removeAllViews above stops them from finding an older inflated copy.
        View pageView = getLayoutInflater().inflate(R.layout.item_book_page, coverLayout, true);
        FrameLayout frameLayout = pageView.findViewById(R.id.layout_sheet);
        TextView backCoverLabel = (TextView) pageView.findViewById(R.id.tvPage1);
        TextView frontCoverLabel = (TextView) pageView.findViewById(R.id.tvPage2);
        backCoverLabel.setText(R.string.back_cover);
        frontCoverLabel.setText(R.string.front_cover);

        // The cover is drawn through PreviewCoverProvider, whose zoom uses the fit that accounts
        // for page count.
        CoverWidgetBuilder cover = new CoverWidgetBuilder(new PreviewCoverProvider());
        frameLayout.addView(cover.createView());
        Size fullSize = cover.getFullSize();

        View pageNumberLayout = pageView.findViewById(R.id.layoutPageNumber);
        ViewGroup.LayoutParams layoutParams = pageNumberLayout.getLayoutParams();
        // The page-number row gets the cover's full width, cut to whole pixels, so the two labels
        // span the rendered cover.
        layoutParams.width = (int) fullSize.getWidth();
        pageNumberLayout.setLayoutParams(layoutParams);
    }

    /**
     * Fits the book into the screen minus 48dp on each axis. For example, a 1080x1920 px screen at
     * density 2.0 makes 48dp equal to 96px, so w = 984 and h = 1824. With bookPreview true the fit
     * also uses the project's added page count; with false it uses the plain fit. Spec and project
     * must already be loaded.
     */
    private double computePageWidth(boolean bookPreview) {
        int[] widthHeight = DeviceUtils.getScreenSize(AppContext.getActivity());
        int w = (int) (widthHeight[0] - DensityUtils.dpToPx(AppContext.getActivity(),
                48.0f));
        int h = (int) (widthHeight[1] - DensityUtils.dpToPx(AppContext.getActivity(),
                48.0f));
        if (bookPreview) {
            return new PageFitCalculator(this.spec, this.project.project().spec)
                    .fitScaleForPageCount(w, h, this.project.project().summary.pageAdded);
        }
        return new PageFitCalculator(this.spec, this.project.project().spec)
                .fitScale(w, h);
    }

    private void addSpreadView() {
        // The spread view is centred in pageLayout at wrap-content size, and hideSheet is called
        // only after createView has built it.
        InnerSheetBuilder innerSheetBuilder = new InnerSheetBuilder(new PreviewSpreadProvider());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        View spreadView = innerSheetBuilder.createView();
        spreadView.setLayoutParams(layoutParams);
        innerSheetBuilder.hideSheet();
        this.pageLayout.addView(spreadView);
    }

    /**
     * Context for the cover widget; its constructor passes the loaded spec and project to the base
     * class, so it may only be made after loading.
     */
    private class PreviewCoverProvider extends BaseBookElementContext {
        private PreviewCoverProvider() {
            super(BookPreviewActivity.this.spec, BookPreviewActivity.this.project);
        }

        public double getZoom() {
            return computePageWidth(true);
        }

        /**
         * Builds a new flag set on each call for a read-only render: background, text and images
         * are drawn; safe area, placeholders, warnings and selection are not; editing is off.
         */
        public RenderFlags getState() {
            RenderFlags state = new RenderFlags();
            state.showBackground = true;
            state.showText = true;
            state.showSafeArea = false;
            state.showPlaceholders = false;
            state.showWarnings = false;
            state.showSelection = false;
            state.showImages = true;
            state.editable = false;
            return state;
        }
    }


    /**
     * Context for the first spread: the front and back pages are entries 0 and 1 of the project's
     * pages, so the project needs at least two pages.
     */
    private class PreviewSpreadProvider extends EmptyElementContext {
        private PreviewSpreadProvider() {
        }

        /**
         * These are the same flags the cover provider uses, and getSheetState returns them too, so
         * the sheet and its elements render alike.
         */
        public RenderFlags getState() {
            RenderFlags state = new RenderFlags();
            state.showBackground = true;
            state.showText = true;
            state.showSafeArea = false;
            state.showPlaceholders = false;
            state.showWarnings = false;
            state.showSelection = false;
            state.showImages = true;
            state.editable = false;
            return state;
        }

        public Page getFrontPage() {
            return BookPreviewActivity.this.project.project().pages.get(0);
        }

        public Page getBackPage() {
            return BookPreviewActivity.this.project.project().pages.get(1);
        }

        public BaseBookHolder getHolder() {
            return project;
        }

        public AsSpec getSpec() {
            return BookPreviewActivity.this.spec;
        }

        /**
         * Uses the plain fit, the same scale refreshPreview gives the adapter, so the spread
         * matches the preview pages.
         */
        public double getZoom() {
            return BookPreviewActivity.this.computePageWidth(false);
        }

        public RenderFlags getSheetState() {
            return getState();
        }
    }


}
