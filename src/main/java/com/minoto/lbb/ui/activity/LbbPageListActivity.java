/*
 * Shows the book editing screen: a cover screenshot on top and the page list below, with
 * CheckoutPresenter loading the project and driving checkout through the CheckoutView callbacks.
 * The toolbar offers options (only when the presenter reports the cover design as ready), product
 * info for some book types, a next step and a preview. A thumbnail is captured from the screenshot
 * view shortly after each redraw and again on pause. If the project is already in the cart on
 * resume, the screen opens the preview and finishes. A one-time cover tip is laid over the window
 * and closes from its button or from Back.
 */
package com.minoto.lbb.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minoto.analytics.tracking.events.editor.EditorPreviewEvents;
import com.minoto.analytics.tracking.events.editor.OptionsEvents;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.model.Prefs;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.StringResources;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.lbb.LbbAppContext;
import com.minoto.lbb.R;
import com.minoto.lbb.model.LbbProjectHolder;
import com.minoto.lbb.model.LbbScaleCalculator;
import com.minoto.lbb.ui.adapter.LbbPageListAdapter;
import com.minoto.lbb.ui.cover.CheckoutPresenter;
import com.minoto.lbb.ui.widget.CoverFrameBuilder;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.BlankPageDialog;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.PhotoSwappableRecyclerView;
import com.minoto.productbase.ui.TipsLinearLayout;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;

public class LbbPageListActivity extends BaseActivity implements CheckoutPresenter.CheckoutView {

    private ProjectRef<LbbProjectHolder> projectHolder;
    private CheckoutPresenter presenter;
    private LbbPageListAdapter pageAdapter;
    private ToolbarButton nextButton;
    private PhotoSwappableRecyclerView pageRecyclerView;
    private View screenshotView;
    private TipsLinearLayout tipsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lbb_page_list);

        // This must be set before initToolbar, which reads getCurrentProject() from it.
        projectHolder = new ProjectRef<>(getIntent());
        initToolbar();

        // The toolbar listeners use the presenter only when tapped, so creating it after
        // initToolbar is enough.
        presenter = new CheckoutPresenter(this);

        pageRecyclerView = (PhotoSwappableRecyclerView) findViewById(R.id.recyclerView);
        // Each project change reported by the adapter redraws the cover screenshot, which in turn
        // triggers a new thumbnail.
        pageAdapter = new LbbPageListAdapter(this, projectHolder, new LbbPageListAdapter.OnProjectChangedListener() {
            @Override
            public void onProjectChanged(LbbProjectHolder projectHolder) {
                showProjectDetails(projectHolder);
            }
        });
        pageRecyclerView.setAdapter(pageAdapter);
    }

    private void initToolbar() {
        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigateBack();
            }
        });

        toolbar.addButton(3)
                .setIconResource(R.drawable.ic_options)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The options screen opens only when the presenter reports the cover
                        // design as ready. Otherwise the options-locked dialog is shown instead.
                        if (!presenter.isCoverDesignReady()){
                            showOptionsLockedDialog();
                        }else {
                            OptionsEvents.tapOptions(projectHolder.getProductType().getId());

                            // All three options are requested, and previousClass points back here
                            // so that Done and Cancel return to this screen. createIntent still
                            // turns off cover and size upgrades for gift packs.
                            LbbOptionActivity.OptionParams params = new LbbOptionActivity.OptionParams();
                            params.setProductType(projectHolder.getProductType());
                            params.setProductId(projectHolder.getId());
                            params.setChangeColor(true);
                            params.setUpgradeCover(true);
                            params.setUpgradeSize(true);
                            params.setPreviousClass(getClass());
                            startActivity(params.createIntent(AppContext.getActivity()));
                        }
                    }
                });

        // The product-info button is added only for the LBB, PB_LBB and PB_LBB_N product types.
        if (getCurrentProject().productType == ProductType.LBB || getCurrentProject().productType == ProductType.PB_LBB
                || getCurrentProject().productType == ProductType.PB_LBB_N) {
            toolbar.addButton(3)
                    .setIconResource(R.drawable.ic_product_info)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(
                                    LbbAppContext.getInstance().getNavigator().createProductIntroIntent(
                                            LbbPageListActivity.this,
                                            getCurrentProject().productType,
                                            false));
                        }
                    });
        }

        // This button's label is set later by setNextButtonLabel. A tap hands over to
        // presenter.onNextClicked.
        nextButton = toolbar.addButton(5);
        nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.onNextClicked();
                    }
                });
        // A separate preview button, added after the next button, logs the tap and then opens the
        // preview screen.
        toolbar.addButton(5)
                .setTextSize(StringResources.getString2(R.string.preview), 27)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditorPreviewEvents.tapPreview(projectHolder.getProductType().getId());
                        openPreview();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.disposeAll();
    }

    @Override
    protected void onResume() {
        // A project that is already in the cart cannot be edited here, so the preview opens and
        // this screen finishes. presenter.loadProject below still runs, because this branch does
        // not return.
        if (projectHolder.isInCart()) {
            openPreview();
            finish();
        }
        super.onResume();
        presenter.loadProject();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause captures the latest cover whenever the user leaves the screen.
        saveThumbnail();
    }

    public AsSpec getSpec() {
        return projectHolder.getSpec();
    }

    @Override
    public LbbProjectHolder getCurrentProject() {
        return projectHolder.getProject();
    }

    @Override
    public void showProject(LbbProjectHolder projectHolder) {
        // Cover and page scales are computed from the spec for the newly delivered project and
        // passed to the adapter with that spec.
        pageAdapter.updateProject(projectHolder, this.projectHolder.getSpec(), LbbScaleCalculator.calcCoverScale(getSpec(), projectHolder, false, true),
                LbbScaleCalculator.calcPageScale(getSpec(), projectHolder, false, true));

    }

    @Override
    public void setNextButtonLabel(int labelResId) {
        nextButton.setTextSize(StringResources.getString2(labelResId), 27);
    }

    public void showOptionsLockedDialog() {
        // The dialog cannot be dismissed by Back or by an outside touch. Only the OK button, which
        // has no extra action, closes it.
        AlertDialogs.AlertDialogBuilder dialog = new AlertDialogs.AlertDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(R.string.options_locked)
                .setFormattedMessage(R.string.cover_design_offline_message)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null);
        dialog.create();
    }

    @Override
    public void openNextStep() {
        // The upgrade screen gets its product type and uidpk from the presenter's holder, not from
        // projectHolder.
        LbbUpgradeActivity.launch(
                this,
                presenter.getProjectHolder().productType, presenter.getProjectHolder().uidpk);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The tip is tried on focus gain because it needs laid-out list children and their
        // positions on screen.
        if (hasFocus) {
            showCoverTips();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open tip and consumes the event. Otherwise, default handling
        // reaches onBackPressed and navigateBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tipsLayout != null) {
                ((ViewGroup) getWindow().getDecorView()).removeView(tipsLayout);
                tipsLayout = null;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showCoverTips() {
        // The tip is anchored to the second visible child
        if (pageRecyclerView != null && pageRecyclerView.getChildCount() > 1) {
            // The tip appears only while isFirstMake is false and the project does not use the
            // cover design. setFirstMake(true) then stops it from showing again.
            if (!Prefs.LbbPrefs.isFirstMake(this) && !presenter.getProjectHolder().isUseCoverDesign()) {
                final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
                tipsLayout = new TipsLinearLayout(this, R.layout.layout_lbb_cover_prompt);
                tipsLayout.setTipViewId(R.id.iv_cover);
                tipsLayout.setChildClickListener(R.id.tv_gotItBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rootView.removeView(tipsLayout);
                        tipsLayout = null;
                    }
                });
                // The tip is sized to the sheet view, takes its left margin from the sheet's x and
                // its top margin from the child's y. For example, a child at (0, 300) with a
                // 600x800 sheet at (48, 340) gives a 600x800 tip at left 48, top 300.
                ViewGroup.MarginLayoutParams params = tipsLayout.getTipLayoutParams();
                View childView = pageRecyclerView.getChildAt(1);
                View sheetView = childView.findViewById(R.id.sheet_layout);
                int coverXY[] = new int[2];
                int textXY[] = new int[2];
                childView.getLocationOnScreen(coverXY);
                sheetView.getLocationOnScreen(textXY);
                params.width = sheetView.getWidth();
                params.height = sheetView.getHeight();
                params.leftMargin = textXY[0];
                params.topMargin = coverXY[1];
                rootView.addView(tipsLayout);
                Prefs.LbbPrefs.setFirstMake(this, true);
            }
        }
    }

    private void openPreview() {
        ProductLaunchParams info = new ProductLaunchParams(projectHolder.getProductType(), projectHolder.getId());
        startActivity(info.createIntent(this, LbbPreviewActivity.class));
    }

    private void onNavigateBack() {
        navigateBack();
    }

    @Override
    public void saveThumbnail() {
        // screenshotView is set by showProjectDetails. When captureThumbnail yields null, nothing
        // is saved.
        Bitmap bitmap = ProjectThumbnailUtils.captureThumbnail(screenshotView);
        if (bitmap == null)
            return;
        presenter.saveCoverThumbnail(bitmap);
    }

    @Override
    public void showBlankPages(int empty, int required) {
        BlankPageDialog.show(this, empty, required, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.proceedToCheckout();
            }
        });
    }

    @Override
    public void showProjectDetails(LbbProjectHolder projectHolder) {
        // The container is set to half the screen height (index 1 of getScreenSize) and emptied
        // before the new screenshot is added.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.flScreenshotContainer);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.height = DeviceUtils.getScreenSize(this)[1] / 2;
        frameLayout.setLayoutParams(params);
        frameLayout.removeAllViews();

        CoverFrameBuilder builder = new CoverFrameBuilder(new ScreenshotPage(getSpec(), projectHolder), this);
        screenshotView = builder.buildView();
        frameLayout.addView(screenshotView);

        // The cover is placed two fifths of the way across the free width and centered vertically.
        // For example, with a screen 1080 wide and a cover 580 wide, the left offset is 500*2/5 =
        // 200; with a container 1000 high and a cover 700 high, the top offset is 150.
        double paddingLeft = (double) (DeviceUtils.getScreenSize(this)[0] - builder.getCoverSize().getWidth()) * 2.0 / 5.0;
        double paddingTop = (double) (params.height - builder.getCoverSize().getHeight()) * 1.0 / 2.0;
        screenshotView.setX((float) paddingLeft);
        screenshotView.setY((float) paddingTop);

        // The 500 ms delay gives the new cover view time to draw before it is captured.
        // saveThumbnail reads screenshotView at run time, so a later redraw's view is the one
        // captured.
        screenshotView.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveThumbnail();
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        onNavigateBack();
    }

    /**
     * Renders the cover for the screenshot only: photos and text are drawn, while guides, spine,
     * page numbers, background and overlays are hidden. The cover layer is drawn only when the
     * project does not use the cover design.
     */
    private class ScreenshotPage extends BaseBookElementContext {

        private ScreenshotPage(AsSpec spec, LbbProjectHolder holder) {
            super(spec, holder);
        }

        @Override
        public double getZoom() {
            // getState() builds a fresh RenderFlags each call and never sets fitToCover, so the
            // zoom always uses that field's default value.
            return LbbScaleCalculator.calcCoverScale(getSpec(), (LbbProjectHolder) getHolder(), false, getState().fitToCover);
        }

        @Override
        public RenderFlags getState() {
            RenderFlags flags = new RenderFlags();
            flags.showGuides = false;
            flags.showSpine = false;
            flags.showPageNumbers = false;
            flags.showPhotos = true;
            flags.showText = true;
            flags.showBackground = false;
            flags.showOverlays = false;
            flags.showCover = !getHolder().isUseCoverDesign();
            return flags;
        }
    }
}
