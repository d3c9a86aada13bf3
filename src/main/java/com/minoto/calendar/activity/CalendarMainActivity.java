/*
 * Main screen of a calendar project. It shows a two-column grid of pages, a rendered cover sheet
 * in a screenshot area, and toolbar buttons for the cart action and preview. A PosterPresenter
 * loads the project on every resume, drops images that can no longer be found and refreshes the
 * cart state, then drives this screen through the PosterView callbacks. Checkout goes through a
 * CheckoutFlow built on a CheckoutNavigator that reports back to this activity. Tapping a page
 * opens the preview or the editor. Dragging over the top or bottom targets scrolls the grid, and
 * every pause saves the screenshot area as the project thumbnail.
 */
package com.minoto.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.calendar.R;
import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.CalendarLayoutFactory;
import com.minoto.calendar.model.CalendarScaleUtils;
import com.minoto.calendar.model.CalendarSheet;
import com.minoto.calendar.widget.CalendarPagesAdapter;
import com.minoto.calendar.widget.ClickablePageView;
import com.minoto.calendar.widget.PageContainer;
import com.minoto.calendar.widget.PageElementPresenter;
import com.minoto.calendar.widget.PageRenderContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.ImageSize;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.archive.ArchiveDragCallRenderer;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;

public class CalendarMainActivity extends ToolbarActivity implements PosterPresenter.PosterView, CheckoutNavigator.CheckoutListener {

  /**
   * Built from the launching intent and shared by the presenter and the checkout flow, so both
   * work on the same project reference.
   */
  private ProjectRef<BaseCalendarProjectHolder> projectHolder;
  private PosterPresenter presenter;
  private CheckoutFlow controller;
  private RecyclerView recyclerView;
  private CalendarPagesAdapter pagesAdapter;

  private ToolbarButton primaryButton;
  private ToolbarButton previewButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_calendar_main);

    projectHolder = new ProjectRef<>(getIntent());
    presenter = new PosterPresenter(this, projectHolder);

    // The activity is passed both as context and as the CheckoutListener that receives navigation
    // callbacks.
    CheckoutNavigator navigator = new CheckoutNavigator(this, this);
    controller = new CheckoutFlow(navigator, projectHolder);

    ZnoToolbar toolbar = getToolbar();
    // The toolbar arrow and the system back key both go to presenter.onBackAction, so the
    // presenter decides whether and how the screen closes.
    toolbar.setNavigationOnClickListener(new BackClickListener());

    // Its label comes from setCartText and its enabled state from enableCart/disableCart.
    primaryButton = toolbar.addButton(Gravity.RIGHT);
    primaryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.startLcUpgrade();
      }
    });

    // Always opens the preview at the first page; setCheckoutVisible shows or hides this button.
    previewButton = toolbar.addButton(Gravity.RIGHT);
    previewButton.setTextResource(R.string.preview).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ProductLaunchParams launchParams = new ProductLaunchParams(getIntent());
        Intent intent = CalendarPreviewActivity.createIntent(CalendarMainActivity.this, launchParams, 0);
        startActivity(intent);
      }
    });

    // Pages
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

    // Tapping a page opens the preview for projects in the cart and the editor otherwise, at the tapped
    // position.
    pagesAdapter = new CalendarPagesAdapter(this,
        (int position) -> {
          ProductLaunchParams launchParams = new ProductLaunchParams(getIntent());
          Intent intent;
          if (projectHolder.isInCart()) {
            intent = CalendarPreviewActivity.createIntent(this, launchParams, position);
          } else {
            intent = CalendarEditorActivity.createIntent(this, launchParams, position);
          }
          startActivity(intent);
        });

    // horizontal paddings from the product's layout data
    int paddingX = DimensionUtils.dpToPx(this,
        CalendarLayoutFactory.getLayout(projectHolder.getProductType()).getTopPadding());
    recyclerView.setPadding(paddingX, 0, paddingX, 0);

    recyclerView.setLayoutManager(new SmoothGridLayoutManager(this));
    recyclerView.setAdapter(pagesAdapter);

    ((ArchiveDragCallRenderer) findViewById(R.id.dragBottomRenderer)).setListener(new DragScrollListener(true));
    ((ArchiveDragCallRenderer) findViewById(R.id.dragTopRenderer)).setListener(new DragScrollListener(false));

  }

  @Override
  protected void onResume() {
    super.onResume();

    // Runs on every resume, so returning from the editor or preview reloads the project before
    // lost images are removed and the cart state is refreshed.
    presenter.loadProject();

    presenter.removeLostImages();

    presenter.updateCartState();

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    presenter.onPhotoResult(requestCode, resultCode, data);
  }

  @Override
  public void onProjectSaved(long id) {
    // The saved id is not used; saving always closes the screen.
    closeView();
  }

  @Override
  public void onProjectLoaded(BaseCalendarProjectHolder holder, AsSpec spec) {
    pagesAdapter.setProject(holder, spec);
  }

  @Override
  public void showProjectInfo(ProjectInfoRender.ProjectInfoSource infoSource) {
    // showProjectInfo and showCartStatusTip toggle the same two views in opposite ways, so at most
    // one of them is visible after either call.
    findViewById(R.id.tvCartStatusTip).setVisibility(View.GONE);
    findViewById(R.id.projectInfoRender).setVisibility(View.VISIBLE);
    ((ProjectInfoRender) findViewById(R.id.projectInfoRender)).setInfo(infoSource);
  }

  @Override
  public void showRemovedCount(int photosLost) {
    // photosLost fills the message's format argument, and the OK button is given no listener of
    // its own.
    new AlertDialogs.AlertDialogBuilder(this)
        .setTitle(R.string.photos_not_found_title)
        .setFormattedMessage(R.string.photos_not_found_message, Integer.valueOf(photosLost))
        .setPositiveButton(R.string.ok, (View.OnClickListener) null)
        .create();
  }

  @Override
  public void showProduct(BaseCalendarProjectHolder holder, AsSpec spec, CalendarSheet sheet) {
    // Renders the given sheet into the screenshot container, replacing whatever was there. It uses
    // an OverlayRenderContext with 2 and sizes the view with computeSize(…, 2, true); this
    // container is what updateScreenshot saves.
    PageContainer pageView = new ClickablePageView(this);

    PageRenderContext renderContext = new PageRenderContext.OverlayRenderContext(holder, spec, sheet, 2);

    PageElementPresenter sheetFrameRender = new PageElementPresenter(pageView, renderContext);
    sheetFrameRender.render(null);

    FrameLayout container = (FrameLayout) findViewById(R.id.flScreenshotContainer);
    container.removeAllViews();

    // here view is ready
    View pageView2 = pageView.getView();

    // page sizing
    ImageSize pageAxSize = CalendarScaleUtils.computeSize(renderContext.getHolder(),
        renderContext.getSpec(), renderContext.getPage(), 2, true);

    FrameLayout.LayoutParams pageViewLp = new FrameLayout.LayoutParams(pageAxSize.getWidth(), pageAxSize.getHeight());
    pageViewLp.gravity = Gravity.CENTER;
    pageView2.setLayoutParams(pageViewLp);

    // put page into container
    container.addView(pageView2);

  }

  @Override
  protected void onPause() {
    super.onPause();

    // Saving on every pause refreshes the thumbnail whenever the user leaves, including when the
    // editor or preview opens.
    updateScreenshot();
  }

  @Override
  public void updateScreenshot() {
    ProjectThumbnailUtils.saveThumbnail(projectHolder.getId(), findViewById(R.id.flScreenshotContainer));
  }

  @Override
  public void showCartStatusTip() {
    // show cart status tip
    findViewById(R.id.projectInfoRender).setVisibility(View.GONE);
    findViewById(R.id.tvCartStatusTip).setVisibility(View.VISIBLE);
  }

  @Override
  public void enableCart() {
    primaryButton.setEnabled(true);
  }

  @Override
  public void disableCart() {
    primaryButton.setEnabled(false);
  }

  @Override
  public void setCheckoutVisible(boolean visible) {
    previewButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void startCheckout() {
    controller.checkAndProceed();
  }

  @Override
  public void setCartText(int titleRes) {
    primaryButton.setTextResource(titleRes);
  }

  @Override
  public void closeActivity() {
    // Only refreshes the page grid; the activity stays open.
    pagesAdapter.notifyDataSetChanged();
  }

  @Override
  public void onBackPressed() {
    presenter.onBackAction();
  }

  @Override
  public void setBottomContainerVisible(boolean visible) {
  }

  private class BackClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      presenter.onBackAction();
    }
  }

  private class DragScrollListener implements ArchiveDragCallRenderer.DragListener {

    /**
     * Minimum gap between two scroll starts: with a scroll at 1000 ms, an enter at 1150 ms is
     * ignored (150 < 200) and one at 1250 ms scrolls.
     */
    private long scrollIntervalMs = 200;
    private boolean scrollToEnd = false;
    private long lastScrollMs = 0;

    private DragScrollListener(boolean scrollToEnd) {
      this.scrollToEnd = scrollToEnd;
    }

    /**
     * Scrolls toward the first page for the top target and toward the end for the bottom target,
     * at most once per scrollIntervalMs.
     */
    @Override
    public void onDragEnter() {
      // check previous scrolling
      if ((System.currentTimeMillis() - lastScrollMs) < scrollIntervalMs) {
        return;
      }

      if (!scrollToEnd) {
        recyclerView.smoothScrollToPosition(0);
      } else {
        recyclerView.smoothScrollToPosition(pagesAdapter.getItemCount());
      }
      lastScrollMs = System.currentTimeMillis();
    }

    @Override
    public void onDragExit() {
      // Leaving either target halts any running scroll and lets the presenter recompute the cover.
      recyclerView.stopScroll();
      presenter.updateCover();
    }
  }

  /**
   * Two-column grid whose smooth scrolls run through a slower custom scroller, so drag-triggered
   * scrolling is easy to follow.
   */
  private class SmoothGridLayoutManager extends GridLayoutManager {

    private SmoothGridLayoutManager(Context context) {
      super(context, 2);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
      LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
          // Delegates to the layout manager so the scroller knows which direction the target lies
          // in.
          return SmoothGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
          // Milliseconds per pixel: at 160 dpi this is 3.125 ms, so 1000 px take about 3.1 s, 20
          // times slower than LinearSmoothScroller's default of 25f per dpi.
          return 500f / displayMetrics.densityDpi;
        }
      };
      scroller.setTargetPosition(position);
      startSmoothScroll(scroller);
    }
  }

}
