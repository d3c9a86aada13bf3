/*
 * Full-screen, read-only preview of the calendar's sheets in a ViewPager, opened at the index from
 * the intent. The toolbar shows the current page label and a close button. A SheetPagerPresenter
 * supplies the sheets and per-page render contexts and reacts to page selections, while this
 * activity implements SheetPageView to fill the pager, jump to a page and set the label. Unlike
 * the editor, it has no photo buttons and does not handle activity results.
 */
package com.minoto.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minoto.calendar.R;
import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.CalendarScaleUtils;
import com.minoto.calendar.model.CalendarSheet;
import com.minoto.calendar.widget.ClickablePageView;
import com.minoto.calendar.widget.PageElementPresenter;
import com.minoto.calendar.widget.PageRenderContext;
import com.minoto.common.spec.ImageSize;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ZnoToolbar;

import java.util.LinkedList;
import java.util.List;

public class CalendarPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
    SheetPagerPresenter.SheetPageView {

  private static final String INTENT_EXTRA_PAGE_INDEX = "INTENT_EXTRA_PAGE_INDEX";

  /**
   * The page index travels as an extra alongside whatever launchParams puts in the intent;
   * onCreate reads it with a default of 0.
   */
  public static Intent createIntent(Context context, ProductLaunchParams launchParams, int pageIndex) {
    Intent intent = launchParams.createIntent(context, CalendarPreviewActivity.class);
    intent.putExtra(INTENT_EXTRA_PAGE_INDEX, pageIndex);
    return intent;
  }

  private ZnoToolbar toolbar;

  private SheetPagerPresenter presenter;

  private ViewPager pager;
  private Handler handler;

  private PreviewPagesAdapter pagerAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ProjectRef<BaseCalendarProjectHolder> projectRef = new ProjectRef<>(getIntent());
    BaseCalendarProjectHolder project = projectRef.getProject();
    // The project decides from its spec whether its preview is landscape; otherwise the default
    // orientation is kept.
    if (project.isLandscapePreview(projectRef.getSpec())) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    setContentView(R.layout.activity_view_pager_preview);

    toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
    // With up navigation off, the close button added next is the toolbar's only way out, and it
    // simply finishes.
    toolbar.setHomeAsUpEnabled(false);
    toolbar.applyStyle();
    toolbar.addButton(Gravity.END).setIconResource(R.drawable.ic_close_black).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // setSheets uses handler and pagerAdapter, and setCurrentIndex uses pager. Both must exist
    // before the presenter is bound.
    setupPager();

    handler = new Handler();

    presenter = new SheetPagerPresenter(this);

    int pageIndex = getIntent().getIntExtra(INTENT_EXTRA_PAGE_INDEX, 0);
    presenter.bindView(this, pageIndex);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Because getItemPosition returns POSITION_NONE, this re-renders every live page whenever the
    // preview resumes.
    if (pagerAdapter != null) {
      pagerAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Builds one page like the editor does, but sizes it with computeSize(…, 1, true) and wraps it
   * in a container sized to its content.
   */
  private View createPageView(int pageIndex) {
    ClickablePageView pageView = new ClickablePageView(this);

    PageRenderContext renderContext = presenter.createSheetFrame(pageIndex);
    PageElementPresenter sheetFrameRender = new PageElementPresenter(pageView, renderContext);
    sheetFrameRender.render(null);

    FrameLayout container = new FrameLayout(this);
    container.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));

    // here view is ready
    View pageView2 = pageView.getView();

    // page sizing
    ImageSize pageAxSize = CalendarScaleUtils.computeSize(renderContext.getHolder(),
        renderContext.getSpec(), renderContext.getPage(), 1, true);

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

    pagerAdapter = new PreviewPagesAdapter(this);

    pager.setAdapter(pagerAdapter);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // N/A
  }

  @Override
  public void onPageSelected(int position) {
    // Also fires when setCurrentIndex moves to a different page, so the presenter can update the
    // label for programmatic jumps.
    presenter.showSheet(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // N/A
  }

  @Override
  public void setSheets(List<CalendarSheet> pages) {
    // An empty sheet list closes the preview immediately.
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
    // Deferred through the pager's queue, so it runs after an update queued earlier by setSheets;
    // false jumps without animation.
    pager.post(new Runnable() {
      @Override
      public void run() {
        pager.setCurrentItem(page, false);
      }
    });
  }

  @Override
  public void setPageLabel(String title) {
    toolbar.setTitle(title);
  }

  /**
   * Keeps its own copy of the sheets, and because it answers POSITION_NONE, every
   * notifyDataSetChanged rebuilds all instantiated pages.
   */
  class PreviewPagesAdapter extends PagerAdapter {
    protected final List<CalendarSheet> pages = new LinkedList<CalendarSheet>();
    protected Context context;

    public PreviewPagesAdapter(Context context) {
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
      // The key returned by instantiateItem is the page container itself, so comparing by identity
      // is enough.
      return view == object;
    }
  }

}
