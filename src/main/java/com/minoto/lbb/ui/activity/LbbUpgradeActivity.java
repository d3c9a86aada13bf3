/*
 * Screen for upgrading a book's size and ordering it. BookUpgradePresenter is created in initViews
 * from a ProjectRef of the intent, and it reports back through the UpgradeView methods here:
 * sizes, progress, blank-page warning and the upgrade view. showUpgradeView draws the full cover
 * frame into the screenshot container. It also places a separate front cover renderer behind a
 * mask image, scaled so the mask's content area matches the visible front cover. Add to cart saves
 * a thumbnail of that container and then asks the presenter to order. onDestroy disposes the
 * presenter.
 */
package com.minoto.lbb.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minoto.common.ProductType;
import com.minoto.common.utils.DrawableUtils;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.lbb.LbbAppContext;
import com.minoto.lbb.R;
import com.minoto.lbb.ui.widget.CoverFrameBuilder;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.spec.parameters.entries.BookSpineExpandingEntry;
import com.minoto.productbase.book.model.spec.variable.entries.UpgradeMaskAssetEntry;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.BlankPageDialog;
import com.minoto.productbase.book.widget.BookCoverBinder;
import com.minoto.productbase.book.widget.BookCoverRenderer;
import com.minoto.productbase.book.widget.CoverHost;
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

public class LbbUpgradeActivity extends BaseActivity implements BookUpgradePresenter.UpgradeView {

	private Context context;
	private UpgradeSizePicker sizePicker;
	private ZnoTextView titleView;
	private BookUpgradePresenter presenter;
	private ZnoImageView frontCoverMask;

	/**
	 * Builds the launch intent from ProductLaunchParams for the given product type and uid.
	 */
	public static void launch(final Context context, final ProductType productType, final long uid) {
		final ProductLaunchParams params = new ProductLaunchParams(productType, uid);
		context.startActivity(params.createIntent(context, LbbUpgradeActivity.class));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_book_upgrade);

		initViews();
	}

	private void setupAddToCartButton() {
		final ZnoToolbar toolbar = findViewById(R.id.toolbar);

		toolbar.addButton(Gravity.END)
				.setTextResource(R.string.add_to_cart)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The thumbnail is saved before ordering, so it captures the cover as
						// currently shown.
						takeScreenshot();
						presenter.onOrder(context);
					}
				});
	}

	@Override
	public void showBlankPageWarning(final int fullPages, final int singlePages) {
		// Shows the counts of fully blank and single blank pages. Confirming calls placeOrder.
		BlankPageDialog.show(this, fullPages, singlePages, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				presenter.placeOrder();
			}
		});
	}

	@Override
	public void showProgress() {
		LbbAppContext.getInstance().getUiHelper().showLoading();
	}

	@Override
	public void hideProgress() {
		LbbAppContext.getInstance().getUiHelper().hideLoading();
	}

	@Override
	public void onBackPressed() {
		presenter.trackUpgradeBack();
		super.onBackPressed();
	}

	private void initViews() {
		// Stored for the add-to-cart listener, which passes it to onOrder.
		context = this;
		setupAddToCartButton();

		titleView = findViewById(R.id.tvTitle);
		sizePicker =  findViewById(R.id.upgradeSizeList);
		frontCoverMask = findViewById(R.id.front_cover_mask);
		presenter = new BookUpgradePresenter(this, new ProjectRef<>(getIntent()));
		// Runs after all view fields are assigned, so any callback into setSizes or
		// showUpgradeView finds them set.
		presenter.openSizePicker();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Disposes the presenter after the base teardown.
		presenter.dispose();
	}

	private void takeScreenshot() {
		ProjectThumbnailUtils.saveThumbnail(presenter.getProjectId(), findViewById(R.id.flScreenshotContainer));
	}

	@Override
	public void showUpgradeView(final BaseBookHolder holder, final BaseBookElementContext sheetContext, final CoverHost host) {
		final FrameLayout layout = findViewById(R.id.flScreenshotContainer);
		layout.removeAllViews();
		CoverFrameBuilder builder = new CoverFrameBuilder(sheetContext, this);
		layout.removeAllViews();
		layout.addView(builder.buildView());
		BookCoverRenderer renderer = new BookCoverRenderer(this);
		BookCoverBinder binder = new BookCoverBinder(host, renderer);
		binder.render(true);
		FrameLayout coverContainer = findViewById(R.id.flFrontCoverContainer);
		coverContainer.removeAllViews();
		coverContainer.addView(renderer);
		Size coverSize = binder.getCanvasSize();
		Size spineSize = binder.getSpineSize();
		BookSpineExpandingEntry expandingEntry = presenter.getSpineExpandingEntry();
		// The width of the visible front cover is half the cover, minus half the spine, minus the
		// zoomed front-cover expansion, minus the right bleed. For example, 2000/2 − 100/2 − 10×2
		// − 15 = 915.
		double expandingMaskWidth = coverSize.getWidth() / 2.0 - spineSize.getWidth() / 2.0 - expandingEntry.expandingOverFrontcover * host.getZoom() - binder.getRightBleed();
		// The height is the cover height without top and bottom bleed, for example 1200 − 15 − 15
		// = 1170.
		double expandingMaskHeight = coverSize.getHeight() - binder.getTopBleed() - binder.getBottomBleed();
		// Scale the mask asset so that its content area covers the visible front cover
		UpgradeMaskAssetEntry expandingMaskAssets = (UpgradeMaskAssetEntry) host.getSpec().getVariableEntry("upgradeMaskAssets", holder.project().spec);
		double expandingMaskAssetWidth = expandingMaskAssets.contentRight - expandingMaskAssets.contentLeft;
		double expandingMaskAssetHeight = expandingMaskAssets.contentBottom - expandingMaskAssets.contentTop;
		// Each axis has its own scale, the visible cover size divided by the asset's content-area
		// size. For example, 915 / 300 = 3.05.
		double scaleX = expandingMaskWidth / expandingMaskAssetWidth;
		double scaleY = expandingMaskHeight / expandingMaskAssetHeight;
		// The whole asset, including the border outside its content area, is scaled so that
		// layoutCover can be sized to it. For example, 400 × 3.05 = 1220.
		double scaledWidth = expandingMaskAssets.width * scaleX;
		double scaledHeight = expandingMaskAssets.height * scaleY;
		// The drawable is found by the asset entry's image name.
		int maskResId = DrawableUtils.getDrawableId(this, expandingMaskAssets.image);
		frontCoverMask.setImageResource(maskResId);
		View coverBg = findViewById(R.id.layoutCover);
		ViewGroup.LayoutParams bgLayoutParams = coverBg.getLayoutParams();
		bgLayoutParams.width = (int) Math.round(scaledWidth);
		bgLayoutParams.height = (int) Math.round(scaledHeight);
		coverBg.setLayoutParams(bgLayoutParams);
		// The offset is the front cover's visible start in renderer coordinates minus the scaled
		// content-left inset. For example, 1000 + 50 + 20 − 50×3.05 = 917.5, so the renderer is
		// moved to x = −917.5.
		double renderLeft = coverSize.getWidth() / 2.0 + spineSize.getWidth() / 2.0 + expandingEntry.expandingOverFrontcover * host.getZoom() - expandingMaskAssets.contentLeft * scaleX;
		// The top bleed is moved above the mask's scaled content top, and 0.5 px is added when y
		// is set.
		double renderTop = expandingMaskAssets.contentTop * scaleY - binder.getTopBleed();
		renderer.setX((float) (-renderLeft));
		renderer.setY((float) renderTop + 0.5f);
	}

	@Override
	public void setSizes(List<ASProductSizeVo> sizes, String sizeId, PriceLoader priceLoader, Map<String, String> projectSpec, UpgradeSizePicker.OnSizeSelectedListener listener) {
		sizePicker.setSizes(sizes,  sizeId, priceLoader, projectSpec, listener);
	}
}
