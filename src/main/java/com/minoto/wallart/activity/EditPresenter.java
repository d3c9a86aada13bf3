/*
 * Edits a wall-art project. load fetches the project and labels the main button by whether a
 * larger same-ratio size exists; refreshView then rebuilds the crop and shape handler and the
 * shape controls and asks the view to render. Shape changes, wood-puzzle rotation and handler
 * change callbacks all lead back to refreshView. onAddToCart opens the cart for a project already
 * in it, stops on empty photo slots, and otherwise goes to the upgrade screen or uploads the
 * project and adds it to the cart. showPreview builds an editable main preview and a display-only
 * secondary one.
 */
package com.minoto.wallart.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsOptionGroup;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.spec.types.AsShapeType;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.AppCallback;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.project.ProjectImageCleaner;
import com.minoto.productbase.ui.ImageMenuHandler;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.model.PageDisplayOptions;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ElementActionHandler;
import com.minoto.uilib.widget.element.ElementView;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.PhotoElementListener;
import com.minoto.wallart.ArtsNavigator;
import com.minoto.wallart.R;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.model.Project;
import com.minoto.wallart.model.spec.PhotoQuantityType;
import com.minoto.wallart.widget.PhotoCropShapeUpdater;
import com.minoto.wallart.widget.WidgetContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Editor view presenter
 */
class EditPresenter implements ImageMenuHandler.ChangeListener {

	/**
	 * Views available during editing
	 */
	public interface EditView {

		void finish();

		void setInCart(boolean value);

		void render();

		void setInfo(ProjectInfoRender.ProjectInfoSource source);

		void setShape(AsShapeType type);

		void setShapeSwitchVisible(boolean shapeSwitchVisible);

		void setPreview(WidgetContext context);

		void setSecondaryPreview(WidgetContext context);

		void openProduct(long uidpk);

		void showEmptyPhotos();

		void showNotFound();

		void showCheckout();

		void setButtonText(int resId);

	}

	private EditView view;

	private ArtsProjectHolder project;

	private ProjectRef<ArtsProjectHolder> source;

	EditPresenter(EditView view, ProjectRef<ArtsProjectHolder> source) {
		this.view = view;
		this.source = source;
	}

	void load() {
		project = source.getProject();
		if (project == null) {
			// Returning here leaves project null and imageMenuHandler unset.
			view.showNotFound();
			return;
		}
		// The button reads "next" when a larger size is offered, because checkout will then go to
		// the upgrade screen first.
		view.setButtonText(isSizeUpgrade() ? R.string.next : R.string.add_to_cart);

		refreshView();
	}

	/**
	 * Apply changes to the view
	 */
	private void refreshView() {
		// A new handler is built on each refresh for the current spec and project; with this
		// presenter as its listener, a crop or shape change calls refreshView again.
		imageMenuHandler = new PhotoCropShapeUpdater(source.getSpec(), project);
		imageMenuHandler.setListener(this);

		// Projects already in the cart get no shape switch, and their shape is not pushed to the
		// view.
		if (project.isExistInCart()) {
			view.setShapeSwitchVisible(false);
		}
		else {
			view.setShapeSwitchVisible(project.isSupportSwitchShape(source.getSpec()));
			view.setShape(project.shapeType());
		}
		view.render();
	}

	void showInfo() {
		view.setInfo(new EditInfo());
	}

	void onBack() {
		// A project opened from the cart just closes this screen; otherwise the product screen is
		// opened with the project id.
		if (source.isInCart()) {
			view.finish();
		}
		else {
			view.openProduct(source.getId());
		}
	}

	void edit() {
		// Wood puzzles are edited by rotating the page in place and saving; every other type opens
		// the options screen.
		if (project.productType == ProductType.GIFT_WOOD_PUZZLE) {
			project.rotatePage(source.getSpec(), project.page());
			project.update();
			refreshView();
		}
		else {
			ProductLaunchParams params = new ProductLaunchParams(project.productType, source.getId());
			AppContext.getActivity().startActivity(params.createIntent(AppContext.getActivity(), ArtsOptionsActivity.class));
		}
	}

	private PhotoCropShapeUpdater imageMenuHandler;

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		// imageMenuHandler is null until a successful load.
		if (imageMenuHandler != null) {
			imageMenuHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onChanged() {
		refreshView();
	}

	void updateCartButton() {
		view.setInCart(project.isExistInCart());
	}

	void onAddToCart() {
		if (project.isExistInCart()) {
			Intent intent = ArtsNavigator.getInstance().getIntentFactory().createCartIntent(AppContext.getActivity(), true);
			AppContext.getActivity().startActivity(intent);
			return;
		}

		// Any empty photo slot stops checkout.
		if (project.project().emptyPhotoElementCount() > 0) {
			view.showEmptyPhotos();
		}
		else {
			view.showCheckout();

			// When a larger same-ratio size exists, the upgrade screen handles the cart step
			// instead of this method.
			if (isSizeUpgrade()) {
				ArtsUpgradeActivity.start(AppContext.getActivity(), project.productType, source.getId());
			}
			else {
				Analytics.logEvent("wall_arts_order", "" + System.currentTimeMillis(), Analytics.userId, ((Project)project.project()).title, project.getOptionSize());

				AddToCartObserver addToCartObserver = new AddToCartObserver(AppContext.getActivity(), project);
				addToCartObserver.uploadAndAddToCart(new HolderTaskRunner.OrderItemFactory(project), new AppCallback());
			}
		}
	}

	/**
	 * An upgrade is offered only when at least two same-ratio sizes exist and the current size is
	 * not the last one after sorting. For example, with 8X10 and 16X20 and the current size 8X10,
	 * this returns true.
	 */
	private boolean isSizeUpgrade() {
		List<ASProductSizeVo> sizes = getSizeOptions();
		if (sizes.size() < 2) {
			return false;
		}
		String largest = sizes.get(sizes.size() - 1).getId();
		return !project.getOptionSize().equals(largest);
	}

	private List<ASProductSizeVo> getSizeOptions() {
		ArrayList<ASProductSizeVo> list = new ArrayList<ASProductSizeVo>();
		List<String> sizeIds = source.getSpec().getConfigurableOptionValues("size", project.defaultSpec());
		AsOptionGroup optionGroup = source.getSpec().getGlobal().getOptionGroup("size");

		// Only sizes with the same aspect ratio as the current one
		String[] element = project.getOptionSize().split("X");
		// Size ids are width "X" height, so "8X10" gives a ratio of 0.8; a height that cannot be
		// parsed defaults to -1 and makes the ratio negative.
		float currentPortrait = SafeParser.parseFloatOrDefault(element[0], 0.0f) / SafeParser.parseFloatOrDefault(element[1], -1.0f);
		for (String sizeId : sizeIds) {
			element = sizeId.split("X");
			float testPortrait = SafeParser.parseFloatOrDefault(element[0], 0.0f) / SafeParser.parseFloatOrDefault(element[1], -1.0f);
			// Sizes within 0.1 of the current ratio are kept: with 8X10 current, 11X14 (about
			// 0.786) stays and 12X12 (1.0) is skipped.
			if (Math.abs(testPortrait - currentPortrait) > 0.1) {
				continue;
			}

			AsOptionGroupEntry entry = optionGroup.getOptionGroupEntry(sizeId);

			ASProductSizeVo asProductSizeVo = new ASProductSizeVo(sizeId);
			asProductSizeVo.setName(entry.getName());
			list.add(asProductSizeVo);
		}

		// Sorts ascending by the width before "X", with unparseable widths counted as 0; the last
		// element is taken as the largest size.
		Collections.sort(list, new Comparator<ASProductSizeVo>() {
			@Override
			public int compare(ASProductSizeVo lhs, ASProductSizeVo rhs) {
				return SafeParser.parseIntOrDefault(lhs.getId().split("X")[0], 0) - SafeParser.parseIntOrDefault(rhs.getId().split("X")[0], 0);
			}
		});

		return list;
	}

	long getUidpk() {
		return project.uidpk;
	}

	ProductType getProductType() {
		return project.productType;
	}

	void removeLostImages() {
		ProjectImageCleaner.removeLostImages(project);
	}

	/**
	 * Update to a square pane
	 */
	void setSquareShape() {
		project.changeShape(source.getSpec(), AsShapeType.getSquareSheetType(source.getProductType().getServiceId()));
		project.update();
		refreshView();
	}

	void setRoundShape() {
		project.changeShape(source.getSpec(), AsShapeType.getRoundSheetType(source.getProductType().getServiceId()));
		project.update();
		refreshView();
	}

	/**
	 * Show the current page
	 */
	void showPreview(int width, int height) {
		// 48dp of width and 36dp of height are reserved around the preview.
		double displayWidth = width - DensityUtils.dpToPx(AppContext.getApplication(), 48.0f);
		double displayHeight = height - DensityUtils.dpToPx(AppContext.getApplication(), 36.0f);

		WidgetContext widgetContext;
		// Projects in the cart get the display-only context, with no editing or click handling.
		if (project.isExistInCart()) {
			widgetContext = new WidgetContext.AltWidgetContext(project, source.getSpec(), project.page(), displayWidth, displayHeight);
		}
		else {
			widgetContext = new WidgetContext.BaseWidgetContext(project, source.getSpec(), project.page(), displayWidth, displayHeight) {

				@Override
				public PageDisplayOptions getOptions() {
					PageDisplayOptions options = super.getOptions();
					options.editable = true;
					options.showEmptyHint = true;
					options.clickable = true;
					return options;
				}

				@Override
				public PhotoElementListener getPhotoElementListener() {
					// A photo element listener is given only for the THREE photo-quantity type;
					// other types get none.
					if (holder.quantityType() == PhotoQuantityType.THREE) {
						return new ElementActionHandler(holder);
					}
					return null;
				}

				@Override
				public OnElementClickListener getElementClickListener() {
					return new OnElementClickListener() {

						@Override
						public void onClickElement(ElementView elementView, String value) {
							// Tapping an element starts cropping through the handler built in
							// refreshView.
							imageMenuHandler.onCrop(elementView);
						}
					};
				}
			};
		}
		view.setPreview(widgetContext);

		// The secondary preview always uses the display-only context, whether or not the project
		// is in the cart.
		widgetContext = new WidgetContext.AltWidgetContext(project, source.getSpec(), project.page(), displayWidth, displayHeight);
		view.setSecondaryPreview(widgetContext);
	}

	/**
	 * Project info source
	 */
	private class EditInfo extends ProjectInfoRender.JsonProjectInfoSource {

		@Override
		public String getTitle() {
			return project.productType.getTitle();
		}

		@Override
		public String getSubtitle() {
			if (getPageCount() == 0) {
				return "";
			}

			String value = project.getOptionSize();
			AsOptionGroupEntry entry = source.getSpec().getGlobal().getOptionGroup("size").getOptionGroupEntry(value);
			value = entry.getName();
			if (TextUtils.isEmpty(value)) {
				value = entry.getTitle();
			}
			return value.trim();
		}

		public int getPageCount() {
			return ((Project)project.project()).pages.size();
		}

		@Override
		public String getJson() {
			return project.skuJson();
		}

		@Override
		public boolean hasPriceEntries() {
			return false;
		}
	}

}
