/*
 * Presents an upgrade screen for a book project, where the presenter supplies sizes and prices and
 * the activity draws the cover previews. On add to cart, the screenshot container is saved as the
 * project's thumbnail before the presenter performs the upgrade. showUpgradePrices handles the
 * geometry: it measures the front cover inside the full cover canvas, scales a mask image so its
 * content area matches that cover, and shifts the renderer so only the front cover shows through
 * the mask window.
 */
package com.minoto.book.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minoto.book.R;
import com.minoto.common.ProductType;
import com.minoto.common.utils.DrawableUtils;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.spec.variable.entries.UpgradeMaskAssetEntry;
import com.minoto.productbase.book.widget.BookCoverRenderer;
import com.minoto.productbase.book.widget.BookCoverBinder;
import com.minoto.productbase.book.widget.CoverHost;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.UpgradeSizePicker;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.price.PriceLoader;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.Size;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.ZnoToolbar;

import java.util.List;
import java.util.Map;

public class BookUpgradeActivity extends BaseActivity implements BookUpgradePresenter.BookUpgradeView {

    private ZnoTextView titleView;
    private UpgradeSizePicker sizePicker;

    private BookUpgradePresenter presenter;
    private Context activityContext;

    private ZnoImageView frontCoverMask;

    /**
     * The project identity travels in the intent built by ProductLaunchParams, and bindViews reads
     * it back through ProjectRef.
     */
    public static void start(Context context, ProductType productType, long projectId) {
        ProductLaunchParams params = new ProductLaunchParams(productType, projectId);
        context.startActivity(params.createIntent(context, BookUpgradeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_book_upgrade);

        // Must follow setContentView, because bindViews looks up views and creates the presenter,
        // whose refreshUpgrade may call back into this activity's view methods.
        bindViews();

    }

    private void setupToolbar() {
        ZnoToolbar zoeToolbar = (ZnoToolbar) findViewById(R.id.toolbar);

        zoeToolbar.addButton(Gravity.END).setTextResource(R.string.add_to_cart)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thumbnail is captured before onUpgrade, so it reflects the preview currently
                // shown.
                saveScreenshot();
                presenter.onUpgrade(activityContext);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Tracking happens before the default back handling closes the activity.
        presenter.trackBack();
        super.onBackPressed();
    }

    private void bindViews() {
        activityContext = this;
        setupToolbar();
        titleView = (ZnoTextView) findViewById(R.id.tvTitle);
        sizePicker = (UpgradeSizePicker) findViewById(R.id.upgradeSizeList);
        frontCoverMask = (ZnoImageView)findViewById(R.id.front_cover_mask);
        ProjectRef projectRef = new ProjectRef(getIntent());
        // The presenter is created after every view field is assigned, so refreshUpgrade can
        // safely call back into showUpgradeSizePicker or showUpgradePrices.
        presenter = new BookUpgradePresenter(this, projectRef);
        presenter.refreshUpgrade();
    }

    @Override
    public void showUpgradeSizePicker(List<ASProductSizeVo> productSizeVoList, String selectedSizeId
            , PriceLoader priceLoader, Map<String, String> projectSpec
            , UpgradeSizePicker.OnSizeSelectedListener sizeSelectedListener) {
        // The recommended id is set before the sizes are supplied to the picker.
        sizePicker.setRecommendedId("10X10");
        sizePicker.setSizes(productSizeVoList,selectedSizeId,priceLoader, projectSpec, sizeSelectedListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.clearCache();
    }
    private void saveScreenshot() {
        ProjectThumbnailUtils.saveThumbnail(presenter.getProjectId(), findViewById(R.id.flScreenshotContainer));
    }

    @Override
    public void showUpgradePrices(BaseBookHolder upgradeBookHolder, CoverHost frontCoverHostClipBleeds, CoverHost frontCoverHostOnWhite) {

        FrameLayout container = (FrameLayout) findViewById(R.id.flScreenshotContainer);
        // Clearing the container first stops repeated calls from stacking copies of the cover
        // view.
        container.removeAllViews();
        CoverWidgetBuilder cb = new CoverWidgetBuilder(frontCoverHostClipBleeds);
        container.removeAllViews();
        // This copy, built from the clip-bleeds host, is what saveScreenshot captures.
        container.addView(cb.createView());

        BookCoverRenderer frontCoverRenderer = new BookCoverRenderer(this);
        // The second renderer, bound to the on-white host, is the visible preview, and its binder
        // supplies the canvas, spine and bleed sizes used for the mask geometry below.
        BookCoverBinder frontCoverBinder = new BookCoverBinder(frontCoverHostOnWhite, frontCoverRenderer);
        frontCoverBinder.render(true);


        FrameLayout coverContainer = (FrameLayout) findViewById(R.id.flFrontCoverContainer);
        coverContainer.removeAllViews();
        coverContainer.addView(frontCoverRenderer);


        Size size = frontCoverBinder.getCanvasSize();
        Size spineSize = frontCoverBinder.getSpineSize();
        // The front cover width is half the canvas, minus half the spine, minus the right bleed.
        // For example, a 1000 px canvas with a 40 px spine and a 10 px bleed gives 500 - 20 - 10 =
        // 470 px.
        double frontCoverWidthOnWhite = size.getWidth() / 2.0 - spineSize.getWidth() / 2.0 - frontCoverBinder.getRightBleed();
        // The height drops both the top and bottom bleeds, so 600 - 10 - 10 gives 580 px.
        double frontCoverHeightOnWhite = size.getHeight() - frontCoverBinder.getTopBleed() - frontCoverBinder.getBottomBleed();



        // The mask entry gives the image's full width and height, plus the content rectangle
        // inside it where the cover should appear.
        UpgradeMaskAssetEntry maskAsset = (UpgradeMaskAssetEntry) frontCoverHostOnWhite.getSpec().getVariableEntry("upgradeMaskAssets", upgradeBookHolder.project().spec);
        double maskContentWidth = maskAsset.contentRight - maskAsset.contentLeft;
        double maskContentHeight = maskAsset.contentBottom - maskAsset.contentTop;
        // Separate x and y scales map the mask's content rectangle onto the cover. For example,
        // contentLeft 30 and contentRight 265 give 235 px against a 470 px cover, a scale of 2.0,
        // so a 300 px wide mask becomes 600 px.
        double scaleWidth = frontCoverWidthOnWhite / maskContentWidth;
        double scaleHeight = frontCoverHeightOnWhite / maskContentHeight;

        double maskWidth = maskAsset.width * scaleWidth;
        double maskHeight = maskAsset.height * scaleHeight;

        //show mask image
        int resId = DrawableUtils.getDrawableId(this, maskAsset.image);
        // The image name stored in the spec entry is resolved to a drawable id at runtime.
        frontCoverMask.setImageResource(resId);

        //resize mask
        View layoutCover = findViewById(R.id.layoutCover);
        ViewGroup.LayoutParams lpLayoutCover = layoutCover.getLayoutParams();
        lpLayoutCover.width = (int) Math.round(maskWidth);
        lpLayoutCover.height = (int) Math.round(maskHeight);
        layoutCover.setLayoutParams(lpLayoutCover);

        //translate renderer
        double rendererPreLeft = size.getWidth()/2.0 + spineSize.getWidth()/2.0;
        // Subtracting the scaled content left edge (30 * 2.0 = 60) gives 460. The renderer is
        // moved left by that amount, so the cover's left edge lines up with the left edge of the
        // mask content.
        double rendererX = rendererPreLeft - maskAsset.contentLeft * scaleWidth;
        double rendererPreTop = frontCoverBinder.getTopBleed();
        // The top bleed is subtracted from the scaled content top. For example, contentTop 20 at
        // scale 2.0 gives 40, and 40 - 10 = 30, so the cover below the bleed starts at about 40,
        // matching the top of the mask content.
        double rendererY = maskAsset.contentTop * scaleHeight - rendererPreTop;

        frontCoverRenderer.setX(-(float)rendererX);
        frontCoverRenderer.setY((float)rendererY + 0.5f);
    }
}
