/*
 * Backs the size-upgrade screen. The constructor takes the project, spec and current size from the
 * reference. start builds the sorted list of same-ratio sizes, draws the preview and the
 * screenshot, and gives the list to the view along with a selection callback. Choosing a different
 * size writes it into both the project's default spec and its page spec, reapplies the options and
 * redraws the preview, scaled by the size's place in the list. checkout logs the order, saves the
 * project and submits it; stop cancels price loading and clears disposables.
 */
package com.minoto.wallart.activity;

import android.content.Context;
import android.text.TextUtils;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.analytics.tracking.events.editor.OrderEvents;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsOptionGroup;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.widget.UpgradeSizePicker;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.AppCallback;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.price.PriceLoader;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.model.Project;
import com.minoto.wallart.widget.WidgetContext;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class UpgradeSizePresenter {

	public interface UpgradeView {

		void showGiftPreview(ArtsProjectHolder project, WidgetContext context);

		void showScreenShot(ArtsProjectHolder project, WidgetContext context);

		void showSizes(List<ASProductSizeVo> options, String selectedOption, PriceLoader priceLoader, Map<String, String> overrides, UpgradeSizePicker.OnSizeSelectedListener sizeSelectedListener);

	}

	private AsSpec spec;

	private ArtsProjectHolder holder;

	private ProjectRef<ArtsProjectHolder> source;

	private String selectedSize;

	private UpgradeView view;

	private final CompositeDisposable disposables = new CompositeDisposable();

	private List<ASProductSizeVo> sizeOptions;

	private final PriceLoader priceLoader;

	/**
	 * The reference must hold a project, since its size is read here straight away.
	 */
	public UpgradeSizePresenter(UpgradeView view, ProjectRef<ArtsProjectHolder> source) {
		this.view = view;
		this.source = source;
		holder = source.getProject();
		selectedSize = holder.getOptionSize();
		spec = source.getSpec();
		priceLoader = new PriceLoader();
	}

	public void start() {
		sizeOptions = buildSizeOptions();
		updatePreview();
		updateScreenShot();
		// The project's default spec map is passed as the picker's overrides.
		view.showSizes(sizeOptions, getSelectedSize(), priceLoader, ((Project)holder.project()).defaultSpec() , this::onSizeSelected);
	}

	private void onSizeSelected(String sizeId) {
		selectSize(sizeId);
	}

	private List<ASProductSizeVo> buildSizeOptions() {
		ArrayList<ASProductSizeVo> options = new ArrayList<ASProductSizeVo>();
		List<String> sizeIds = spec.getConfigurableOptionValues("size", holder.defaultSpec());
		AsOptionGroup optionGroup = spec.getGlobal().getOptionGroup("size");

		// Only sizes with the same aspect ratio as the current one
		String[] element = selectedSize.split("X");
		// Uses the same width-over-height ratio filter as the editor: sizes more than 0.1 from the
		// current ratio are dropped.
		float currentPortrait = SafeParser.parseFloatOrDefault(element[0], 0.0f) / SafeParser.parseFloatOrDefault(element[1], -1.0f);
		for (String sizeId : sizeIds) {
			element = sizeId.split("X");
			float testPortrait = SafeParser.parseFloatOrDefault(element[0], 0.0f) / SafeParser.parseFloatOrDefault(element[1], -1.0f);
			if (Math.abs(testPortrait - currentPortrait) > 0.1) {
				continue;
			}

			AsOptionGroupEntry entry = optionGroup.getOptionGroupEntry(sizeId);

			ASProductSizeVo asProductSizeVo = new ASProductSizeVo(sizeId);
			// The display name falls back from the entry's name to its title and then to an empty
			// string, and is trimmed.
			String name = entry.getName();
			if (TextUtils.isEmpty(name)) {
				name = entry.getTitle();
			}
			if (TextUtils.isEmpty(name)) {
				name = "";
			}
			asProductSizeVo.setName(name.trim());
			options.add(asProductSizeVo);
		}

		Collections.sort(options, new Comparator<ASProductSizeVo>() {
			@Override
			public int compare(ASProductSizeVo lhs, ASProductSizeVo rhs) {
				return compareSizes(lhs, rhs);
			}

			public int compareSizes(ASProductSizeVo lhs, ASProductSizeVo rhs) {
				return SafeParser.parseIntOrDefault(lhs.getId().split("X")[0], 0) - SafeParser.parseIntOrDefault(rhs.getId().split("X")[0], 0);
			}
		});

		// After the ascending sort by width, the last option is the largest size.
		largestSizeId = options.get(options.size() - 1).getId();

		return options;
	}

	private String largestSizeId;

	public void stop() {
		disposables.clear();
		priceLoader.cancel();
	}

	public String getSelectedSize() {
		if (selectedSize != null) {
			return selectedSize;
		}
		return holder.getOptionSize();
	}

	public void selectSize(String selectedSize) {
		// Choosing the current size again does nothing, so there is no redraw.
		if (selectedSize.equals(getSelectedSize())) {
			return;
		}
		this.selectedSize = selectedSize;
		// The size is applied before the preview is rebuilt so the preview shows the new size; the
		// screenshot is not redrawn here.
		applySize();
		updatePreview();
	}

	public void checkout(Context context) {
		Analytics.logEvent("book_upgrade_order", "" + System.currentTimeMillis(), Analytics.userId, ((Project)holder.project()).title, holder.getOptionSize());

		// The project is saved before it is submitted, so the upload includes the chosen size.
		holder.update();

		OrderEvents.tapOrder(holder.productType.getId());

		submitOrder();
	}

	public void submitOrder() {
		AddToCartObserver addToCartObserver = new AddToCartObserver(AppContext.getActivity(), holder);
		addToCartObserver.uploadAndAddToCart(new HolderTaskRunner.OrderItemFactory(holder), new AppCallback());
	}

	private void applySize() {
		((Project)holder.project()).defaultSpec().put("size", selectedSize);
		holder.page().spec.put("size", selectedSize);
		holder.updateOption(spec);
	}

	public long getUid() {
		return source.getId();
	}

	/**
	 * Returns the position of the id in sizeOptions, or the list's length when it is not found.
	 */
	private int indexOfSize(String sizeId) {
		int index = 0;
		for (ASProductSizeVo asProductSizeVo : sizeOptions) {
			if (asProductSizeVo.getId().equals(sizeId)) {
				return index;
			}
			index++;
		}
		return index;
	}

	public void updatePreview() {
		// The screen-based value is passed as the display width and the 652-based value as the
		// display height, both scaled by the size's place in the list.
		WidgetContext page = new WidgetContext.AltWidgetContext(holder, spec, holder.page(), computeScreenWidth(), computeFixedWidth());
		view.showGiftPreview(holder, page);
	}

	public void updateScreenShot() {
		WidgetContext page = new WidgetContext.AltWidgetContext(holder, spec, holder.page(), computeScreenWidth(), computeFixedWidth());
		view.showScreenShot(holder, page);
	}

	public void trackBack() {
		Analytics.logEvent("book_upgrade_back", "" + System.currentTimeMillis(), Analytics.userId, ((Project)holder.project()).title, holder.getOptionSize());
	}

	// Scales from 75% for the smallest size up to 100% for the largest
	private double computeFixedWidth() {
		double displayWidth = DimensionUtils.toPixels(AppContext.getActivity(), 652.0f) - DensityUtils.dpToPx(AppContext.getApplication(), 36.0f);
		int index = indexOfSize(getSelectedSize());
		// Each step up the list adds an equal share of 0.25: with three options, index 1 gives
		// 0.75 + 1 × 0.125 = 0.875.
		double factor = 0.75 + index * (0.25/(sizeOptions.size() - 1));
		return displayWidth*factor;
	}

	private double computeScreenWidth() {
		// The screen's first dimension, less 36dp, is scaled the same way as computeFixedWidth.
		double displayWidth = DeviceUtils.getScreenSize(AppContext.getApplication())[0] - DensityUtils.dpToPx(AppContext.getApplication(), 36.0f);
		int index = indexOfSize(getSelectedSize());
		double factor = 0.75 + index * (0.25/(sizeOptions.size() - 1));
		return displayWidth*factor;
	}
}
