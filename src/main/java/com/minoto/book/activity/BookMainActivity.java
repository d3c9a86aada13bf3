/*
 * Shows the active book project's page list beside a cover preview, and routes the user to
 * options, preview, page editing, an upgrade screen or ordering. onCreate binds the launching
 * intent to ActiveBookHolder and copies the product type and project id from the resulting holder.
 * Each onResume resets that holder, passes it to ProjectImageCleaner, then rebinds the page
 * adapter and rebuilds the cover preview from the fresh state. onPause saves the preview layout as
 * the project thumbnail. The options screen is started for a result, and onActivityResult resets
 * the holder only when that screen reports a confirmed change.
 */
package com.minoto.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.analytics.tracking.events.editor.OptionsEvents;
import com.minoto.book.ActiveBookHolder;
import com.minoto.book.BookModuleProvider;
import com.minoto.book.R;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.book.model.PageFitCalculator;
import com.minoto.book.widget.BookOrderFlow;
import com.minoto.book.widget.BookPageListAdapter;
import com.minoto.common.ProductType;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.project.ProjectImageCleaner;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoToolbar;

public class BookMainActivity extends ToolbarActivity implements BookPageListAdapter.ItemClickListener {

	/**
	 * Stays -1 until onCreate copies the holder's uidpk. Every launch, thumbnail and order call
	 * uses it afterwards.
	 */
	protected long projectId = -1;
	protected ProductType productType;
	private BookPageListAdapter pageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_main);
		// Must run before getActiveHolder below, so the holder read there belongs to the project
		// named in this activity's intent.
		ActiveBookHolder.setActiveBundle(new ProjectRef<BookProjectHolder>(getIntent()));

		BookProjectHolder holder = ActiveBookHolder.getActiveHolder();
		productType = holder.productType;
		projectId = holder.uidpk;

		setupToolbar();
		setupRecycler();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The reset comes first because refreshPages and showPreview read the holder and spec, and
		// they must see the state after the reset.
		ActiveBookHolder.reset();
		ProjectImageCleaner.removeLostImages(ActiveBookHolder.getActiveHolder());
		refreshPages();
		showPreview();
	}

	private void setupRecycler() {
		RecyclerView mRecycler = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		mRecycler.setHasFixedSize(true);
		mRecycler.setSelected(true);
		mRecycler.setLayoutManager(layoutManager);
		// The adapter is built once. This activity passes itself as both context and click
		// listener, so row taps arrive in onItemClick.
		if (pageAdapter == null) {
			pageAdapter = new BookPageListAdapter(this, this);
			mRecycler.setAdapter(pageAdapter);
		}
	}

	private void refreshPages() {
		pageAdapter.setProject(ActiveBookHolder.getActiveHolder(), ActiveBookHolder.getActiveSpec());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The thumbnail is rewritten from the current preview each time the screen leaves the
		// foreground.
		savePreview();
	}

	public void savePreview() {
		ProjectThumbnailUtils.saveThumbnail(projectId, findViewById(R.id.previewLayout));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActiveBookHolder.clearOnDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// True only when both the request code and the result code are 1061. The options screen
		// sets that result when a sheet is confirmed.
		if (BookOptionActivity.isResultOk(requestCode, resultCode)) {
			ActiveBookHolder.reset();
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses and the toolbar navigation icon both go through closePage, so they leave
		// the same way.
		closePage();
	}

	private void setupToolbar() {
		ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
			}
		});
		toolbar.addButton(Gravity.RIGHT).setTextResource(R.string.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextClicked();
			}
		});

		toolbar.addButton(Gravity.RIGHT).setTextResource(R.string.preview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductLaunchParams params = new ProductLaunchParams(productType, projectId);
				Intent intent = params.createIntent(BookMainActivity.this, BookPreviewActivity.class);
				startActivity(intent);
			}
		});
		toolbar.addButton(Gravity.LEFT).setIconResource(R.drawable.ic_options).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionsEvents.tapOptions(productType.getId());
				openOptions();
			}
		});
		// The product-info button is added only for these two layflat product types.
		if (productType == ProductType.PB_LF || productType == ProductType.PB_LAYFLAT_PHOTO_BOOK) {
			toolbar.addButton(Gravity.LEFT).setIconResource(R.drawable.ic_product_info).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(BookModuleProvider.getInstance().getIntentFactory().createProductIntroIntent(BookMainActivity.this, productType, false));
				}
			});
		}
	}

	public void openOptions() {
		BookProjectHolder holder = ActiveBookHolder.getActiveHolder();
		Analytics.logEvent("book_options_click", System.currentTimeMillis() + "", Analytics.userId, holder.project().title, holder.getSizeOption());
		BookOptionActivity.start(this, productType, projectId);
	}

	public void onNextClicked() {
		BookProjectHolder holder = ActiveBookHolder.getActiveHolder();
		// Gift packs always go straight to a normal order. For other products, only size option
		// "8X8" opens the upgrade screen. Any other size, including null (TextUtils.equals returns
		// false), places a normal order.
		if (ProductType.PB_LF_GIFT_PACK == holder.productType) {
			placeNormalOrder(holder);
		} else {
			if (TextUtils.equals(holder.getSizeOption(), "8X8")) {
				Analytics.logEvent("book_upgrade_screen", System.currentTimeMillis() + "", Analytics.userId, holder.project().title, holder.getSizeOption());
				BookUpgradeActivity.start(this, productType, projectId);
			} else {
				placeNormalOrder(holder);
			}
		}
	}

	private void placeNormalOrder(BookProjectHolder holder) {
		Analytics.logEvent("book_normal_order", System.currentTimeMillis() + "", Analytics.userId, holder.project().title, holder.getSizeOption());
		// The thumbnail is saved before the order flow starts, so the order sees the current cover
		// preview.
		savePreview();
		BookOrderFlow orderFlow = new BookOrderFlow(holder);
		orderFlow.startOrder(this);
	}

	private void showPreview() {
		ZnoFrameLayout mPreviewLayout = (ZnoFrameLayout) findViewById(R.id.previewLayout);
		// Old views are cleared so that repeated onResume calls replace the cover instead of
		// stacking copies.
		mPreviewLayout.removeAllViews();
		CoverWidgetBuilder coverZoomCreator = new CoverWidgetBuilder(new PageAddedCostProvider());
		mPreviewLayout.addView(coverZoomCreator.createView());
	}

	private void closePage() {
		navigateBack();
	}

	@Override
	public void onItemClick(int position) {
		// The tapped row position is passed on, so the editor opens at that page.
		startActivity(BookEditActivity.createIntent(this, new ProductLaunchParams(productType, projectId), position));
	}

	/**
	 * Preview context whose zoom depends on the pages added to the project.
	 */
	private class PageAddedCostProvider extends BaseBookElementContext {
		/**
		 * The spec and holder are captured at construction. showPreview builds a new provider on
		 * each resume, so it always uses the holder after the reset.
		 */
		private PageAddedCostProvider() {
			super(ActiveBookHolder.getActiveSpec(), ActiveBookHolder.getActiveHolder());
		}

		@Override
		public double getZoom() {
			// Zoom is recomputed on each call from the project's pageAdded count, so the preview
			// scale follows the number of added pages.
			return new PageFitCalculator(getSpec(), getHolder().project().spec).fitScaleForPages(getHolder().project().summary.pageAdded);
		}

		@Override
		public RenderFlags getState() {
			// The preview is read-only. It hides spine and shadow and shows price, page count and
			// size.
			RenderFlags flags = new RenderFlags();
			flags.showSpine = false;
			flags.showShadow = false;
			flags.showPrice = true;
			flags.showPageCount = true;
			flags.showSize = true;
			flags.editable = false;
			return flags;
		}
	}
}
