/*
 * Shows the calendar's sheets for editing in a ViewPager, one page per sheet, opened at the index
 * passed in the intent. A SheetNavigator owns the sheet data and photo actions. The activity
 * forwards page selections, the two buttons and activity results to it. It calls back through the
 * SheetView methods to fill the pager, jump to a page, set the title and toggle the bottom bar.
 * The adapter builds pages on demand, each rendered from a context the presenter creates for that
 * position.
 */
package com.minoto.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minoto.calendar.R;
import com.minoto.calendar.model.CalendarScaleUtils;
import com.minoto.calendar.model.CalendarSheet;
import com.minoto.calendar.widget.ClickablePageView;
import com.minoto.calendar.widget.PageElementPresenter;
import com.minoto.calendar.widget.PageRenderContext;
import com.minoto.common.spec.ImageSize;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;

import java.util.LinkedList;
import java.util.List;

public class CalendarEditorActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SheetNavigator.SheetView {

  private static final String INTENT_EXTRA_PAGE_INDEX = "INTENT_EXTRA_PAGE_INDEX";

  /**
   * The page index travels as an extra alongside whatever launchParams puts in the intent;
   * onCreate reads it back with a default of 0.
   */
  public static Intent createIntent(Context context, ProductLaunchParams launchParams, int pageIndex) {
    Intent intent = launchParams.createIntent(context, CalendarEditorActivity.class);
    intent.putExtra(INTENT_EXTRA_PAGE_INDEX, pageIndex);
    return intent;
  }

  private SheetNavigator presenter;

  private ViewPager pager;
  private Handler handler;

  private EditorPagesAdapter pagerAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_view_pager_editor);

    // Both buttons only forward to the presenter; the clicked view is not used.
    findViewById(R.id.btnHandleImage).setOnClickListener((v) -> onHandleImageClick(v));
    findViewById(R.id.btnEditImage).setOnClickListener((v) -> onEditImageClick(v));

    // setSheets uses handler and pagerAdapter, and setCurrentIndex uses pager. Both must exist
    // before the presenter is bound below.
    setupPager();


    handler = new Handler();

    presenter = new SheetNavigator(this);

    int pageIndex = getIntent().getIntExtra(INTENT_EXTRA_PAGE_INDEX, 0);
    presenter.bindView(this, pageIndex);
  }

  private void onHandleImageClick(View v) {
    presenter.removePhoto();
  }

  private void onEditImageClick(View v) {
    presenter.editPhoto();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Because the adapter answers POSITION_NONE for every item, this destroys and re-renders all
    // live pages whenever the activity resumes, so changes made while another screen was on top
    // show up.
    if (pagerAdapter != null) {
      pagerAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Every result is forwarded without checking the request code.
    presenter.onPhotoResult(requestCode, resultCode, data);
  }

  /**
   * Renders one sheet. The presenter supplies the render context, PageElementPresenter draws into
   * a ClickablePageView, and CalendarScaleUtils.computeSize sizes the view with 1 and false (the
   * preview passes 1 and true). The view is then centered in a container that fills the pager
   * page.
   */
  private View createPageView(int position) {
    ClickablePageView pageView = new ClickablePageView(this);

    PageRenderContext renderContext = presenter.createSheetFrame(position);
    PageElementPresenter sheetFrameRender = new PageElementPresenter(pageView, renderContext);
    sheetFrameRender.render(null);

    FrameLayout container = new FrameLayout(this);
    container.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));

    // here view is ready
    View pageView2 = pageView.getView();

    // page sizing
    ImageSize pageAxSize = CalendarScaleUtils.computeSize(renderContext.getHolder(),
        renderContext.getSpec(), renderContext.getPage(), 1, false);

    FrameLayout.LayoutParams pageViewLp = new FrameLayout.LayoutParams(pageAxSize.getWidth(), pageAxSize.getHeight());
    pageViewLp.gravity = Gravity.CENTER;
    pageView2.setLayoutParams(pageViewLp);

    // put page into container
    container.addView(pageView2);

    return container;
  }

  private void setupPager() {
    pager = (ViewPager) findViewById(R.id.vpPages);

    pager.addOnPageChangeListener(this);

    pagerAdapter = new EditorPagesAdapter(this);

    pager.setAdapter(pagerAdapter);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // N/A
  }

  @Override
  public void onPageSelected(int position) {
    // Also fires when setCurrentIndex moves the pager to a different page, so the presenter hears
    // about programmatic jumps as well as swipes.
    presenter.showSheet(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // N/A
  }

  @Override
  public void setSheets(List<CalendarSheet> pages) {
    // An empty sheet list closes the editor instead of showing an empty pager.
    if (pages.isEmpty()) {
      finish();
      return;
    }

    // Posted, so the adapter changes on a later turn of the main loop and not inside the
    // presenter's call.
    handler.post(new Runnable() {
      @Override
      public void run() {
        pagerAdapter.setPages(pages);
      }
    });
  }

  @Override
  public void setCurrentIndex(int page) {
    // Deferred through the pager's own queue, so the jump runs later on the UI thread, after an
    // update queued earlier by setSheets; false skips the scroll animation.
    pager.post(new Runnable() {
      @Override
      public void run() {
        pager.setCurrentItem(page, false);
      }
    });
  }

  @Override
  public void setSheetLabel(String title) {
    setTitle(title);
  }

  @Override
  public void showBottomBar() {
    findViewById(R.id.flBottomContainer).setVisibility(View.VISIBLE);
  }

  @Override
  public void hideBottomBar() {
    findViewById(R.id.flBottomContainer).setVisibility(View.GONE);
  }

  /**
   * Keeps its own copy of the sheets. getCount follows that copy, and returning POSITION_NONE
   * makes every notifyDataSetChanged destroy and recreate all instantiated pages.
   */
  class EditorPagesAdapter extends PagerAdapter {
    protected final List<CalendarSheet> pages = new LinkedList<CalendarSheet>();
    protected Context context;

    public EditorPagesAdapter(Context context) {
      super();
      this.context = context;
    }

    public void setPages(List<CalendarSheet> pages) {
      this.pages.clear();
      this.pages.addAll(pages);
      notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int pageIndex, Object obj) {
      container.removeView((View) obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pageIndex) {
      View sheetFrame = createPageView(pageIndex);
      container.addView(sheetFrame);
      return sheetFrame;
    }

    @Override
    public int getCount() {
      return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page container itself as the key, so comparing by identity is
      // enough.
      return view == object;
    }
  }

}
