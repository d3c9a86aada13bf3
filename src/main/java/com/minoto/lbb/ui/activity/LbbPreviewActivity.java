/*
 * Shows a book project full screen as two swipeable pages: a cover page with the back and front
 * covers, and a preview page holding a centred inner sheet and a BookRender fed by
 * SheetPreviewAdapter. SwipeFlipper switches between the two layouts. A left swipe on the cover
 * goes to the preview, and a right swipe on the preview at page 0 or below goes back. The project
 * comes from a ProjectRef built from the intent; when it is null, onLoadFailed runs and no sheets
 * or render listener are set up. Two nested element contexts supply zoom and render flags for the
 * centre sheet and the cover frame. An edit button, shown only for cart projects, removes the cart
 * entry and then opens the page list.
 */
package com.minoto.lbb.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minoto.analytics.tracking.events.project.AnalyticsTracker;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.lbb.R;
import com.minoto.lbb.model.LbbProjectHolder;
import com.minoto.lbb.model.LbbScaleCalculator;
import com.minoto.lbb.ui.adapter.SheetPreviewAdapter;
import com.minoto.lbb.ui.widget.BookRender;
import com.minoto.lbb.ui.widget.CoverFrameBuilder;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.InnerSheetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.cart.RemoveCartItemTask;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.SwipeFlipper;
import com.minoto.uilib.widget.SwipeLayout;
import com.minoto.uilib.widget.SwipeTouchListener;

public class LbbPreviewActivity extends BaseActivity {

	protected SwipeLayout coverLayout;

	protected SwipeLayout previewLayout;

	private SheetPreviewAdapter bookAdapter;

	private BookRender bookRender;
	private ProjectRef<LbbProjectHolder> intentHolder;
	private LbbProjectHolder projectHolder;
	private String cartId;
	private SwipeFlipper swipeController;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enterFullScreen();

		this.setContentView(R.layout.activity_lbb_preview);

		// Read before setupEditButton, which uses cartId both to decide the button's visibility
		// and later in openEditor.
		cartId = this.getIntent().getStringExtra("INTENT_EXTRA_CART_ID");
		// Must exist before setupEditButton and refreshCoverSheet, which both read it.
		intentHolder = new ProjectRef<>(this.getIntent());
		coverLayout = (SwipeLayout) findViewById(R.id.layout_book_cover);
		coverLayout.setTouchEnabled(true);
		coverLayout.setSwipeListener(new SwipeTouchListener(this) {
			@Override
			public void onSwipeLeft() {
				// swipeController is assigned further down; the listener reads the field only when
				// a swipe happens, so the later assignment is in place by then.
				swipeController.flip();
			}
		});
		previewLayout = (SwipeLayout) findViewById(R.id.layout_book_preview);
		// Lets children such as the centre view, which is placed with setX, draw beyond this
		// layout's bounds.
		previewLayout.setClipChildren(false);


		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		setupEditButton();

		swipeController = new SwipeFlipper(coverLayout, previewLayout);
		bookAdapter = new SheetPreviewAdapter(this);
		bookRender = new BookRender(this, bookAdapter);
		bookRender.setAdapter(bookAdapter);

		projectHolder = intentHolder.getProject();

		// Returning here skips the cover sheet, the centre view, the render view and its touch
		// listener. onResume still runs afterwards.
		if (projectHolder == null) {
			onLoadFailed();
			return;
		}

		refreshCoverSheet();
		addCenterView();
		previewLayout.addView(bookRender);

		// Uses the same calcPageScale as CoverPreviewInfo.getZoom, but passes a fixed false where
		// that method passes includeBleed.
		bookAdapter.setProject(projectHolder, intentHolder.getSpec(),
				LbbScaleCalculator.calcPageScale(intentHolder.getSpec(), projectHolder, true, false));

		bookRender.setTouchListener(new BookRenderCallback(this));

	}

	/**
	 * Builds the inner sheet from CoverPreviewInfo and centres it. Gravity centres it vertically,
	 * and setX centres it horizontally using the first value of getScreenSize. For example, 1920
	 * with a sheet width of 1200 gives x = 360.
	 */
	public void addCenterView() {
		InnerSheetBuilder innerSheetBuilder = new InnerSheetBuilder(new CoverPreviewInfo());
		View centerView = innerSheetBuilder.createView();
		FrameLayout.LayoutParams centerViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		centerViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		centerView.setLayoutParams(centerViewLayoutParams);
		centerView.setX((float) ((DeviceUtils.getScreenSize(this)[0] - innerSheetBuilder.getFullSize().getWidth()) / 2.0));
		previewLayout.addView(centerView);
	}

	/**
	 * Calls flip only when the render is at page 0 or below, so a right swipe inside the book
	 * turns pages instead of leaving. super.onSwipeRight runs in both cases.
	 */
	private class BookRenderCallback extends SwipeTouchListener {

		BookRenderCallback(final Context context) {
			super(context);
		}

		@Override
		public void onSwipeRight() {
			if (bookRender != null && bookRender.getCurrentPage() <= 0) {
				swipeController.flip();
			}

			super.onSwipeRight();
		}
	}


	@Override
	protected void onPause() {
		// On API 27 and above, pausing requests sensor portrait and resuming requests sensor
		// landscape, so only this screen runs in landscape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		super.onResume();
		// Rebuilds the cover on every resume, so a first launch builds it twice, once in onCreate
		// and once here.
		refreshCoverSheet();

		// Without a project there is no adapter data and bookRender was never attached, so the
		// refresh stops here.
		if (projectHolder == null) { return; }
		bookAdapter.notifyDataSetChanged();
		bookRender.resume();
	}


	private void setupEditButton() {
		final View editButton = findViewById(R.id.btn_edit);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				openEditor();
			}
		});

		// Editing is offered only for a project in the cart opened with a non-empty cart id.
		if (intentHolder.isInCart() && !TextUtils.isEmpty(cartId)) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the project's cart entry first. Only after the removal succeeds
	 * does it close the preview and open LbbPageListActivity for the same project. On failure
	 * nothing here runs.
	 */
	private void openEditor() {
		// Tracked before the removal request, so the event is recorded even if removal fails.
		AnalyticsTracker.trackEditProject(projectHolder.productType.getId(),
				projectHolder.project().guid);
		final RemoveCartItemTask task = new RemoveCartItemTask(this, projectHolder.project().guid, cartId);
		task.removeFromCart(new RemoveCartItemTask.SuccessCallback() {
			@Override
			public void onSuccess(final GetShoppingCart.Result result) {
				// Finishes this preview first, then starts the page list through
				// AppContext.getActivity() instead of this activity.
				finish();


				final ProductLaunchParams params = new ProductLaunchParams(
						projectHolder.productType, Long.valueOf(projectHolder.uidpk));
				AppContext.getActivity().startActivity(params.createIntent(AppContext.getActivity(), LbbPageListActivity.class));
			}
		});
	}

	public void refreshCoverSheet() {
		// Clears the previous sheet so repeated calls do not stack sheets.
		coverLayout.removeAllViews();
		// With attachToRoot set to true, inflate returns coverLayout itself, so the lookups below
		// search the whole cover layout.
		final View sheet = LayoutInflater.from(this).inflate(R.layout.item_lbb_sheet_preview, coverLayout, true);
		FrameLayout layout = sheet.findViewById(R.id.sheet_layout);
		layout.removeAllViews();
		// The frame uses PagePreviewInfo, which turns on coverOnly and scales with calcCoverScale.
		CoverFrameBuilder builder = new CoverFrameBuilder(new PagePreviewInfo(intentHolder.getSpec(), projectHolder), this);
		layout.addView(builder.buildView());
		layout.setVisibility(View.VISIBLE);

		TextView left = sheet.findViewById(R.id.tv_page1);
		TextView right = sheet.findViewById(R.id.tv_page2);
		View layoutLeft = sheet.findViewById(R.id.layout_page);
		left.setText(R.string.back_cover);
		right.setText(R.string.front_cover);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutLeft.getLayoutParams();
		// The label row spans the cover width minus the foreground's left and right render
		// paddings. For example, 1000 − 20 − 20 = 960 px.
		layoutParams.width = (int) (builder.getCoverSize().getWidth() - builder.getForegroundModel().getRenderPaddingRightPx() - builder.getForegroundModel().getRenderPaddingLeftPx());
		layoutLeft.setPadding(0, (int) DensityUtils.dpToPx(this, 12.0f), 0, 0);
		layoutLeft.setLayoutParams(layoutParams);
	}

	/**
	 * Context for the centre inner sheet. Its front page is the project's first page, it has no
	 * back page, and it draws a shadow, which PagePreviewInfo does not.
	 */
	private class CoverPreviewInfo extends EmptyElementContext {
		@Override
		public AsSpec getSpec(){
			return intentHolder.getSpec();
		}

		@Override
		public double getZoom() {
			// Recomputed on each call. includeBleed comes from a fresh getState(), which never
			// sets it, so the RenderFlags initial value is used.
			return LbbScaleCalculator.calcPageScale(intentHolder.getSpec(), projectHolder, true, getState().includeBleed);
		}

		@Override
		public Page getBackPage() {
			return null;
		}

		@Override
		public RenderFlags getSheetState() {
			return getState();
		}

		/**
		 * Returns new flags on every call, so callers cannot change shared state. getSheetState
		 * returns the same settings.
		 */
		@Override
		public RenderFlags getState() {
			final RenderFlags state = new RenderFlags();

			state.drawShadow = true;
			state.showGuides = false;
			state.editable = false;
			state.previewMode = true;
			state.showWarnings = false;
			state.showPlaceholders = false;

			return state;
		}

		@Override
		public Page getFrontPage(){
			// Casts the result of findFirstPage to Page.
			return (Page)projectHolder.findFirstPage();

		}

		@Override
		public BaseBookHolder getHolder(){
			return  projectHolder;
		}
	}

	/**
	 * Context for the cover frame built in refreshCoverSheet. getZoom and getState read the outer
	 * intentHolder and projectHolder fields, not only the constructor arguments.
	 */
	private class PagePreviewInfo extends BaseBookElementContext {
		private PagePreviewInfo(AsSpec spec, LbbProjectHolder projectHolder) {
			super(spec, projectHolder);
		}

		@Override
		public double getZoom() {
			return LbbScaleCalculator.calcCoverScale(intentHolder.getSpec(), projectHolder, true, getState().includeBleed);
		}

		@Override
		public RenderFlags getState() {
			final RenderFlags state = new RenderFlags();
			state.drawShadow = false;
			state.showGuides = false;
			state.editable = false;
			state.previewMode = true;
			state.coverOnly = true;
			state.showWarnings = false;
			state.showPlaceholders = false;
			// The cover design is hidden exactly when the holder reports that it is not used.
			state.hideCoverDesign = !getHolder().isUseCoverDesign();
			return state;
		}
	}
}
