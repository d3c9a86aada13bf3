/*
 * Loads a gift project through a ProjectRef and either shows an empty state or cleans the
 * project's images and pushes the first page and a size picker to an EditView. Size changes come
 * from the picker callback or from selectSize. Both rewrite every page through
 * GiftProjectHolder.changeSize and then redraw. projectHolder is set only in loadProject, so that
 * call must come before updateHolder, selectSize or any picker event.
 */
package com.minoto.appbase.gift.activity;

import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.model.Page;
import com.minoto.appbase.gift.model.Project;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.widget.UpgradeSizePicker;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.SizeListBuilder;
import com.minoto.productbase.model.price.PriceLoader;
import com.minoto.productbase.model.project.ProjectImageCleaner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GiftEditPresenter {

	public interface EditView {
		public void showPage(GiftProjectHolder holder, AsSpec spec, Page page);

		public void showSizePicker(List<ASProductSizeVo> sizeOptions, String selectedSize,
								   PriceLoader loader, Map<String, String> defaultSpecs,
								   UpgradeSizePicker.OnSizeSelectedListener onSizeSelectedListener);

		public void showEmpty();
	}

	private EditView view;
	private ProjectRef<GiftProjectHolder> holderProvider;

	private GiftProjectHolder projectHolder;

	public GiftEditPresenter(EditView view, ProjectRef<GiftProjectHolder> holderProvider) {
		this.view = view;
		this.holderProvider = holderProvider;
	}

	public void loadProject() {
		// Each later call reuses this holder; if the provider returns null, the holder stays null
		// and only showEmpty is called.
		projectHolder = holderProvider.getProject();

		if (projectHolder == null) {
			view.showEmpty();
            return;
        }

		// Runs before the first refreshPage, so the initial page is drawn from the cleaned
		// project.
		ProjectImageCleaner.removeLostImages(projectHolder);
		refreshPage();
		showSizePicker();
	}

	private void showSizePicker() {
		view.showSizePicker(loadSizeOptions(), projectHolder.getSizeOption(),
				new PriceLoader(), projectHolder.project().defaultSpec(),
				new UpgradeSizePicker.OnSizeSelectedListener() {
					@Override
					public void onSizeSelected(String sizeOption) {
                        // The spec is fetched from the provider on every selection; changeSize
                        // needs it to recompute bleed and page size for the new key.
                        projectHolder.changeSize(holderProvider.getSpec(), sizeOption);
						refreshPage();
					}
				});
	}

	private List<ASProductSizeVo> loadSizeOptions() {
		// getSizes may return null, in which case the view gets null unsorted.
		ArrayList<ASProductSizeVo> sizeOptions = new SizeListBuilder().getSizes(holderProvider.getSpec(), projectHolder.projectSpec());
		if (sizeOptions != null) {
			// order by the leading number of ids like "6X8"
			Collections.sort(sizeOptions, new Comparator<ASProductSizeVo>() {
				@Override
				public int compare(ASProductSizeVo o1, ASProductSizeVo o2) {
					// An id such as "5X7" yields 5 and "6X8" yields 6, so 5 - 6 = -1 puts "5X7"
					// first; ids with no numeric prefix sort as 0.
					int a = SafeParser.parseIntOrDefault(o1.getId().split("X")[0], 0);
					int b = SafeParser.parseIntOrDefault(o2.getId().split("X")[0], 0);
					return a - b;
				}
			});
		}
		return sizeOptions;
	}

	private void refreshPage() {
		// page() reads index 0 and would throw on an empty list, so with no pages nothing is
		// shown.
		if (!projectHolder.project().pages.isEmpty()) {
			view.showPage(projectHolder, holderProvider.getSpec(), projectHolder.page());
		}
	}

	public void updateHolder() {
		projectHolder.update();
	}

	public void selectSize(boolean larger) {
		// true switches to "6X8" and false to "5X7", by the same path the picker uses.
		projectHolder.changeSize(holderProvider.getSpec(), larger ? "6X8" : "5X7");
        refreshPage();
	}
}
