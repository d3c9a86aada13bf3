/*
 * Lets the user upgrade an archived book to another size and add it to the cart. onCreate reads
 * the project reference and two size ids from the launch intent and builds a SizeUpgradeController
 * from those ids. Each onResume starts that controller with the book holder. The controller
 * answers through the listener methods: presentSizePicker fills the size list, onHolderReady
 * rebuilds the screenshot preview and the masked front-cover preview, and onNoHolder closes the
 * screen. The toolbar button submits the book through BookSubmitter, whose prepare callback saves
 * the screenshot container as the project thumbnail.
 */
package com.minoto.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.DrawableUtils;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.archive.ArchiveLayoutCalculator;
import com.minoto.productbase.archive.CoverUpgradeLayout;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.book.widget.UpgradeSizePicker;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.price.PriceLoader;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import java.util.List;
import java.util.Map;

public class ArchiveUpgradeActivity<T extends BaseBookHolder> extends BaseActivity implements SizeUpgradeController.SizeUpgradeListener {
    /**
     * Extra keys that createIntent writes and onCreate reads back, so both sides must use these
     * same constants.
     */
    private static final String INTENT_EXTRA_DOWNGRADE_SIZE = "INTENT_EXTRA_DOWNGRADE_SIZE";
    private static final String INTENT_EXTRA_UPGRADE_SIZE = "INTENT_EXTRA_UPGRADE_SIZE";

    protected ProjectRef<T> archiveModel;
    protected T bookHolder;
    protected AsSpec spec;
    private SizeUpgradeController sizeSelection;
    private UpgradeSizePicker sizePicker;

    private CoverWidgetBuilder frontCover;
    private View frontCoverView;

    /**
     * Created in onCreate and read later by onHolderReady and FrontCoverLayout.getZoom, so it must
     * exist before the controller's callbacks arrive.
     */
    private CoverUpgradeLayout layoutCalculator;
    private ZnoImageView coverMask;
    /**
     * Becomes true once the preview has been launched. It also starts true when the activity is
     * recreated from saved state, so a restored screen does not open the preview again.
     */
    private boolean previewOpened;

    /**
     * Builds the base intent from params and then adds both size ids, which onCreate passes
     * unchanged to SizeUpgradeController even when they are null.
     */
    public static Intent createIntent(Context context, Class clz, ProductLaunchParams params, String downgradeSize, String upgradeSize) {
        Intent intent = params.createIntent(context, clz);
        intent.putExtra(INTENT_EXTRA_DOWNGRADE_SIZE, downgradeSize);
        intent.putExtra(INTENT_EXTRA_UPGRADE_SIZE, upgradeSize);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previewOpened = savedInstanceState != null;
        setContentView(R.layout.activity_archive_upgrade);

        // Project, spec and holder all come from the launch intent; the cast to T is unchecked, so
        // a holder of another type fails only where T-specific code uses it.
        archiveModel = new ProjectRef<>(this.getIntent());
        spec = archiveModel.getSpec();
        bookHolder = (T) archiveModel.getProject();

        this.layoutCalculator = new CoverUpgradeLayout(spec, bookHolder);

        String downgradeSizeId = getIntent().getStringExtra(INTENT_EXTRA_DOWNGRADE_SIZE);
        String upgradeSizeId = getIntent().getStringExtra(INTENT_EXTRA_UPGRADE_SIZE);
        sizeSelection = new SizeUpgradeController(downgradeSizeId, upgradeSizeId);
        sizePicker = (UpgradeSizePicker) findViewById(R.id.upgradeSizeList);

        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.addButton(Gravity.END)
                .setTextResource(R.string.add_to_cart)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new BookSubmitter(bookHolder, new AddToCartListener()).checkAndSubmit();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // start runs on every resume, not only the first, so onHolderReady can fire repeatedly; it
        // clears its containers before adding views for that reason.
        sizeSelection.start(this, bookHolder);

        // Local archives open the preview once, on the first resume.
        if (archiveModel.isInCart() && !previewOpened) {
            // The flag is set before launching, so the resume that follows the return from the
            // preview skips it.
            previewOpened = true;
            openPreview();
        }
    }

    private void openPreview() {
        ArchivePreviewActivity.launch(this, archiveModel.getProductType(), archiveModel.getId());
    }

    @Override
    public void presentSizePicker(List<ASProductSizeVo> sizes, String selectedSizeId, PriceLoader priceLoader, Map<String, String> projectSpec, UpgradeSizePicker.OnSizeSelectedListener listener) {
        // Hands the sizes, selection, price source and spec straight to the picker view; the
        // listener passed in receives the user's choice.
        sizePicker.setSizes(sizes, selectedSizeId, priceLoader, projectSpec, listener);
    }

    @Override
    public void onHolderReady(BaseBookHolder modelHolder) {
        FrameLayout container = (FrameLayout) findViewById(R.id.flScreenshotContainer);
        // The container is cleared before and again after building the preview, so repeated
        // callbacks never stack old screenshots.
        container.removeAllViews();
        ScreenshotLayout pageElementMap = new ScreenshotLayout(archiveModel.getSpec(), bookHolder);
        CoverWidgetBuilder preview = new CoverWidgetBuilder(pageElementMap);
        container.removeAllViews();
        container.addView(preview.createView());

        coverMask = (ZnoImageView) findViewById(R.id.front_cover_mask);

        String mask = layoutCalculator.getUpgradeMaskAsset().image;
        // When the mask name resolves to id 0, the mask keeps its current image and size and only
        // the cover view below is repositioned.
        int resId = DrawableUtils.getResourceId(this, mask);
        if (resId != 0) {
            coverMask.setImageResource(resId);
            ViewGroup.LayoutParams layoutParams = coverMask.getLayoutParams();
            DeviceUtils.getScreenSize(this);
            // The mask is sized to the calculator's screen width and cover height, each rounded to
            // whole pixels.
            layoutParams.width = (int) Math.round(layoutCalculator.getScreenWidth());
            layoutParams.height = (int) Math.round(layoutCalculator.getCoverHeight());
            coverMask.setLayoutParams(layoutParams);
        }

        frontCover = new CoverWidgetBuilder(new FrontCoverLayout(archiveModel.getSpec(), bookHolder));
        frontCoverView = frontCover.createView();
        FrameLayout containerFront = (FrameLayout) findViewById(R.id.flFrontCoverContainer);
        containerFront.removeAllViews();
        containerFront.addView(frontCoverView);

        // Shift the cover view so that only its front half lines up with the mask's content area
        double backgroundWidth = frontCover.getBackgroundSize().getWidth() + frontCover.getForegroundModel().getRenderPaddingRightPx() + frontCover.getForegroundModel().getRenderPaddingLeftPx();
        double spineWidth = frontCover.getSpineSize().getWidth();
        // Example: background 1000 plus padding 0, spine 40 and contentLeft 100 give 500 + 20 -
        // 100 = 420, so the view moves to x = -420 and its 520 px point lands at x = 100.
        double coverLeft = (backgroundWidth / 2 + spineWidth / 2)- layoutCalculator.getContentLeft();
        frontCoverView.setX((float) -coverLeft);
        // The top padding is removed so rendered content, not padding, starts at contentTop; for
        // example, contentTop 80 and padding 10 place the view at y = 70.
        double coverTop = layoutCalculator.getContentTop() - frontCover.getForegroundModel().getRenderPaddingTopPx();
        frontCoverView.setY((float) coverTop);
    }

    public void captureScreenshot() {
        // Saves whatever the screenshot container currently shows, which is the preview from
        // onHolderReady, under the project's uidpk.
        ProjectThumbnailUtils.saveThumbnail( bookHolder.uidpk, findViewById(R.id.flScreenshotContainer));
    }

    /**
     * Without a project there is nothing to upgrade, so the screen closes.
     */
    @Override
    public void onNoHolder() {
        finish();
    }

    @Override
    public void onLostImagesRemoved(int p) {
        new AlertDialogs.AlertDialogBuilder(this)
                .setTitle(R.string.photos_not_found_title)
                .setFormattedMessage(R.string.photos_not_found_message, p)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    }

    @Override
    public void onSizeChosen(String sizeUidpk) {

    }

    /**
     * Render context for the screenshot preview. Zoom is the calculator's fill scale; texts,
     * images and shadow are drawn, while placeholders, borders and bleed are hidden.
     */
    private class ScreenshotLayout extends BaseBookElementContext {
        private ScreenshotLayout(AsSpec spec, BaseBookHolder holder) {
            super(spec, holder);
        }

        @Override
        public double getZoom() {
            ArchiveLayoutCalculator computeEngine = new ArchiveLayoutCalculator(getSpec(), getHolder().project().spec);
            return computeEngine.getFillScale();
        }

        @Override
        public RenderFlags getState() {
            RenderFlags options = new RenderFlags();
            options.showPlaceholder = false;
            options.showBorder = false;
            options.showTexts = true;
            options.showImages = true;
            options.showShadow = true;
            options.showBleed = false;
            return options;
        }
    }

    /**
     * Render context for the masked front cover. It uses the same flags as the screenshot, but
     * zoom comes from computeWidthRatio against the activity's layoutCalculator, so the cover
     * scale follows the mask geometry.
     */
    private class FrontCoverLayout extends BaseBookElementContext {
        private FrontCoverLayout(AsSpec spec, BaseBookHolder holder) {
            super(spec, holder);
        }

        @Override
        public double getZoom() {
            ArchiveLayoutCalculator computeEngine = new ArchiveLayoutCalculator(getSpec(), getHolder().project().spec);
            return computeEngine.computeWidthRatio(layoutCalculator);
        }

        @Override
        public RenderFlags getState() {
            RenderFlags options = new RenderFlags();
            options.showPlaceholder = false;
            options.showBorder = false;
            options.showTexts = true;
            options.showImages = true;
            options.showShadow = true;
            options.showBleed = false;
            return options;
        }
    }

    /**
     * Only onPrepare does work: it captures the screenshot when submission reports it is
     * preparing.
     */
    private class AddToCartListener implements BookSubmitter.SubmitCallback {
        @Override
        public void onPrepare() {
            captureScreenshot();
        }
        @Override
        public void onComplete() {
        }
    }
}
