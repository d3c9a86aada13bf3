/*
 * Offers upgrade options for an LPS project before it goes to the cart: size, base material and a
 * gift pack, each a switch wired to GiftPackPresenter. The presenter reloads the project on every
 * resume and pushes back a cover render, project info and which switches are on or shown. The
 * toolbar's add-to-cart button first saves through the presenter. It then adds through a
 * PhotoPresenter whose LpsActionHandler captures the rendered cover as the thumbnail, and the
 * screen closes once the add completes.
 */
package com.minoto.appbase.lps.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.appbase.R;
import com.minoto.appbase.lps.editor.GiftPackPresenter;
import com.minoto.appbase.lps.editor.PhotoPresenter;
import com.minoto.appbase.lps.model.LpsPreviewSizes;
import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.appbase.lps.model.Page;
import com.minoto.appbase.lps.widget.PageRenderParams;
import com.minoto.appbase.lps.widget.PageViewBuilder;
import com.minoto.appbase.lps.widget.RenderContainer;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.ImageSize;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.OptionSwitchView;
import com.minoto.uilib.widget.ToolbarButton;

public class LpsUpgradeActivity extends ToolbarActivity
		implements GiftPackPresenter.GiftPackView, LpsActionHandler.ScreenshotResultListener, LpsActionHandler.PreviewViewProvider {

	private GiftPackPresenter presenter;
	/**
	 * Null until showProjectPage runs; LpsActionHandler skips the thumbnail while it is null.
	 */
	private View previewView;
	private OptionSwitchView sizeOption;
	private OptionSwitchView baseOption;
	private OptionSwitchView giftPackOption;
	private PhotoPresenter screenshotPresenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_upgrade_lps);
		ProjectRef<LpsProjectHolder> projectRef = new ProjectRef<>(getIntent());

		// Set up before the presenter exists; the click handler reads the presenter fields only
		// when tapped.
		setupAddToCart();
		presenter = new GiftPackPresenter(this, projectRef);
		LpsActionHandler actionHandler = new LpsActionHandler(this, this, this);
		screenshotPresenter = new PhotoPresenter(actionHandler, projectRef);

		sizeOption = (OptionSwitchView) findViewById(R.id.upgradeSizeOption);
		sizeOption.setOnOptionChangedListener(presenter::changeSize);
		baseOption = (OptionSwitchView) findViewById(R.id.upgradeBaseOption);
		baseOption.setOnOptionChangedListener(presenter::changeBaseMaterial);
		giftPackOption = (OptionSwitchView) findViewById(R.id.giftPackOption);
		giftPackOption.setOnOptionChangedListener(this::onGiftPackToggled);
	}
	private void onGiftPackToggled(boolean toggle){
		presenter.changeGiftBase(toggle);
	}
	@Override
	protected void onResume() {
		super.onResume();
		presenter.loadProject();

		// All three switches are turned on after loadProject returns, so any states the presenter
		// applied during that call are overwritten.
		giftPackOption.setChecked(true);
		sizeOption.setChecked(true);
		baseOption.setChecked(true);
	}

	private void setupAddToCart(){
		ToolbarButton addToCart = getToolbar().addButton(Gravity.END);
		addToCart.setTextResource(R.string.add_to_cart)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The project is saved before the add-to-cart upload starts.
						presenter.saveProject();
						screenshotPresenter.addToCart();
					}
				});
	}

	@Override
	public void showInfo(ProjectInfoRender.ProjectInfoSource source) {
		((ProjectInfoRender)findViewById(R.id.projectInfoRender)).setInfo(source);
	}

	@Override
	public void showProjectPage(LpsProjectHolder project, AsSpec spec, Page page) {
		RenderContainer container = new RenderContainer(this);
		// The cover is rendered at scale 1 and sized with the same scale to a fixed, centered box.
		PageRenderParams renderParams = new PageRenderParams.CoverPageRenderParams(project, spec, page, 1);
		PageViewBuilder viewBuilder = new PageViewBuilder(container, renderParams);
		viewBuilder.build(null);

		FrameLayout screenshotContainer = (FrameLayout) findViewById(R.id.layoutProduct);
		screenshotContainer.removeAllViews();
		// Kept in a field so getPreviewView can hand this exact view to the thumbnail capture.
		previewView = container.getView();
		ImageSize targetSize = LpsPreviewSizes.computeTargetSize(	renderParams.getHolder(),
				renderParams.getSpec(), renderParams.getPage(), 1, true);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(targetSize.getWidth(), targetSize.getHeight());
		lp.gravity = Gravity.CENTER;
		previewView.setLayoutParams(lp);
		screenshotContainer.addView(previewView);
	}

	@Override
	public void setEditEnabled(boolean enabled) {
		// The edit flag is shown as the size switch's checked state.
		sizeOption.setChecked(enabled);
	}

	@Override
	public void setBaseEnabled(boolean enabled) {
		baseOption.setChecked(enabled);
	}

	@Override
	public void setGiftBase(boolean isGift) {
		giftPackOption.setChecked(isGift);
	}

	@Override
	public void setGiftEnabled(boolean enabled) {
		// When the gift pack is available, its switch replaces the option layout; otherwise the
		// option layout shows and the gift switch is hidden.
		if (enabled){
			findViewById(R.id.giftPackOption).setVisibility(View.VISIBLE);
			findViewById(R.id.optionLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.giftPackOption).setVisibility(View.GONE);
			findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onAddedToCart(){
		// The screen closes as soon as the cart add is reported.
		finish();
	}

	@Override
	public void onScreenshot(Bitmap thumbAsBitmap) {
		screenshotPresenter.saveThumbnail(thumbAsBitmap);
	}
	@Override
	public View getPreviewView(){
		return previewView;
	}
}
