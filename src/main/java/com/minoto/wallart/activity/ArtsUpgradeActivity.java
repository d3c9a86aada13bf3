/*
 * Hosts the size-upgrade screen. It sets up the toolbar's add-to-cart button and creates an
 * UpgradeSizePresenter for the project named in the launch intent. The presenter pushes previews
 * and the size list back through the UpgradeView callbacks. Add-to-cart first saves a thumbnail of
 * the screenshot layout under the project id and then checks out through the presenter. Back
 * presses are passed to the presenter for tracking, and destroy is passed on so it can stop
 * pending work.
 */
package com.minoto.wallart.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.common.ProductType;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.book.widget.UpgradeSizePicker;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.price.PriceLoader;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.wallart.R;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.widget.ContainerView;
import com.minoto.wallart.widget.ViewContainer;
import com.minoto.wallart.widget.WidgetContext;
import com.minoto.wallart.widget.WidgetSelector;

import java.util.List;
import java.util.Map;

public class ArtsUpgradeActivity extends BaseActivity implements UpgradeSizePresenter.UpgradeView {

	/**
	 * The intent carries the product type and id, and initViews hands that intent to ProjectRef to
	 * find the project.
	 */
	public static void start(Context context, ProductType productType, long uidpk) {
		ProductLaunchParams params = new ProductLaunchParams(productType, uidpk);
		context.startActivity(params.createIntent(context, ArtsUpgradeActivity.class));
	}

	private UpgradeSizePicker sizePicker;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_arts_upgrade);
		initViews();
	}

	private void setupToolbar() {
		((ZnoToolbar) findViewById(R.id.toolbar)).addButton(Gravity.END).setTextResource(R.string.add_to_cart)
				.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The thumbnail is saved first so it shows the layout as it is when the button is
				// tapped.
				captureScreenShot();
				presenter.checkout(context);
			}
		});
	}

	@Override
	public void onBackPressed() {
		presenter.trackBack();
		super.onBackPressed();
	}

	private UpgradeSizePresenter presenter;

	private void initViews() {
		// Kept for the toolbar click listener, which passes it to checkout.
		context = this;
		setupToolbar();

		sizePicker = (UpgradeSizePicker)findViewById(R.id.upgradeSizeList);

		// sizePicker must be assigned before this, because start calls showSizes, which writes to
		// sizePicker.
		presenter = new UpgradeSizePresenter(this, new ProjectRef<ArtsProjectHolder>(getIntent()));
		presenter.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping clears the presenter's disposables and cancels price loading.
		presenter.stop();
	}

	private void captureScreenShot() {
		ProjectThumbnailUtils.saveThumbnail(presenter.getUid(), findViewById(R.id.layoutScreenShot));
	}

	@Override
	public void showGiftPreview(ArtsProjectHolder holder, WidgetContext context) {
		ZnoLinearLayout layoutPreviewGift = (ZnoLinearLayout)findViewById(R.id.layoutPreviewGift);
		// The container is emptied first so each call replaces the earlier preview instead of
		// adding another one.
		layoutPreviewGift.removeAllViews();
		ViewContainer viewContainer = new ContainerView(this);
		WidgetSelector widgetSelector = new WidgetSelector(viewContainer, context);
		widgetSelector.render();
		layoutPreviewGift.addView(viewContainer.getView());
	}

	@Override
	public void showScreenShot(ArtsProjectHolder holder, WidgetContext context) {
		FrameLayout layoutScreenShot = (FrameLayout) findViewById(R.id.layoutScreenShot);
		// Cleared for the same reason; this layout is also the one captured as the thumbnail.
		layoutScreenShot.removeAllViews();
		ViewContainer viewContainer = new ContainerView(this);
		WidgetSelector widgetSelector = new WidgetSelector(viewContainer, context);
		widgetSelector.render();
		layoutScreenShot.addView(viewContainer.getView());
	}

	@Override
	public void showSizes(List<ASProductSizeVo> sizes, String selectedId, PriceLoader priceLoader, Map<String, String> overrides, UpgradeSizePicker.OnSizeSelectedListener listener) {
		// The recommended id is always "11X14", whichever sizes are listed.
		sizePicker.setRecommendedId("11X14");
		sizePicker.setSizes(sizes, selectedId, priceLoader, overrides, listener);
	}
}
