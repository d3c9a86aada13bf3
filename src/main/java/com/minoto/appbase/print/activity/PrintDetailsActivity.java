/*
 * A pager screen that shows a print project's pages and acts as the view for PrintPagePresenter.
 * The two buttons call the presenter's replacePhoto and cropSelectedPhoto. Page selection,
 * restart, resume and activity results are also passed to the presenter, which calls back through
 * showPages, the two message dialogs and the visibility setters. Subclasses supply the pager
 * adapter, the page ratio and the binding of the handle-image button. Each page gets a
 * PageContextImpl built from the presenter's holder.
 */
package com.minoto.appbase.print.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintPageContext;
import com.minoto.appbase.print.PrintPagesAdapter;
import com.minoto.appbase.print.PrintPagerAdapter;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.common.project.BasePage;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.ui.model.PageDisplayOptions;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.minoto.uilib.widget.element.PhotoElementListener;

import java.util.List;

public abstract class PrintDetailsActivity extends PrintBaseActivity implements ViewPager.OnPageChangeListener, PrintPagesAdapter.PageViewFactory, PrintPagePresenter.PrintPageView {

    protected PrintPagePresenter presenter;

    private PrintPagerAdapter pagesAdapter;

    /**
     * The start page goes into the "page_index" extra, which getPageIndex reads back; the other
     * extras come from launchParams.
     */
    public static void launch(Context context, Class<? extends Activity> activityClass, PrintLaunchParams launchParams, int pageIndex) {
        Intent intent = launchParams.createIntent(context, activityClass);
        intent.putExtra("page_index", pageIndex);
        context.startActivity(intent);
    } // end method launch

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupWindow();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_editor);

        // A project in the cart starts with the bottom container hidden; setReplaceEnabled can change
        // this later.
        if (isProjectInCart())
            findViewById(R.id.flBottomContainer).setVisibility(View.GONE);
        else
            findViewById(R.id.flBottomContainer).setVisibility(View.VISIBLE);

        findViewById(R.id.btnHandleImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.replacePhoto();
            }
        });
        bindHandleImageButton((TextView)findViewById(R.id.btnHandleImage));

        findViewById(R.id.btnEditImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cropSelectedPhoto();
            }
        });

        // The presenter is created after the button listeners are attached and before
        // setupViewPager and refresh. This works because the listeners read the field only when
        // clicked.
        presenter = new PrintPagePresenter(this);
        // setupViewPager sets pagesAdapter, which showPages writes to, before the first refresh.
        setupViewPager();
        presenter.refresh();
    } // end method onCreate

    @Override
    protected void onRestart() {
        super.onRestart();
        // The pages are refreshed each time the activity restarts, not only when it is created.
        presenter.refresh();
    } // end method onRestart

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, the first one after onCreate included.
        presenter.onRemoveLostImages();
    } // end method onResume

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded with its request code, unfiltered.
        presenter.onCropResult(requestCode, resultCode, data);
    }

    protected abstract void bindHandleImageButton(TextView btnHandleImage);

    private void setupViewPager() {
        final ViewPager pager = (ViewPager)findViewById(R.id.vpPages);
        pager.addOnPageChangeListener(this);
        pagesAdapter = createAdapter();
        pager.setAdapter(pagesAdapter);
        // The jump to the start page is posted, so it runs on the UI thread after the adapter has
        // been set. Passing false moves the pager without animation.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(getPageIndex(), false);
            }
        });
    } // end method setupViewPager

    protected abstract PrintPagerAdapter createAdapter();

    @Override
    public void showPhotosNotFound(int photosNotFoundCount) {
        AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(PrintDetailsActivity.this);
        builder.setTitle(R.string.photos_not_found_title)
                .setFormattedMessage(R.string.photos_not_found_message, photosNotFoundCount)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    } // end method showPhotosNotFound

    @Override
    public void showNoPhotosMessage() {
        AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(PrintDetailsActivity.this);
        builder.setMessage(StringResources.getString2(R.string.select_photo_before_editing))
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    } // end method showNoPhotosMessage

    @Override
    public void showPages(List<Page> pages) {
        // An empty page list closes the screen instead of showing an empty pager.
        if (pages.isEmpty()) {
            finish();
            return;
        }
        // Here the list has at least one page, so the presenter's index is clamped before the
        // adapter receives the pages.
        presenter.clampPageIndex();
        pagesAdapter.setPages(pages);
    } // end method showPages

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int index, float offset, int offsetPixels) {}

    @Override
    public int getPageIndex() {
        // Always the start index from the launching intent, 0 by default. It does not follow later
        // swipes, which go to presenter.setPageIndex.
        return getIntent().getIntExtra("page_index", 0);
    } // end method getPageIndex

    @Override
    public void onPageSelected(int index) {
        presenter.setPageIndex(index);
    } // end method onPageSelected

    @Override
    public void setCartTipVisible(boolean visible) {
        // findViewById gives null when the layout has no such view, and then nothing changes.
        View cart_tip = findViewById(R.id.cart_tip);
        if (cart_tip != null) {
            cart_tip.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    } // end method setCartTipVisible

    @Override
    public void setReplaceEnabled(boolean enabled) {
        View flBottomContainer = findViewById(R.id.flBottomContainer);
        if (flBottomContainer != null) flBottomContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public PrintPageContext createPageContext(BasePage page) {
        // Each context keeps the holder the presenter has at the moment of creation, so a later
        // holder change does not reach contexts already made.
        return new PageContextImpl(page, presenter.getHolder());
    } // end method createPageContext

    /**
     * An inner class, so it can call the activity's isProjectInCart and calcPageRatio.
     */
    private class PageContextImpl implements PrintPageContext {
        private BasePage page;
        private BasePrintProjectHolder holder;

        private PageContextImpl(BasePage page, BasePrintProjectHolder holder) {
            this.page = page;
            this.holder = holder;
        }

        @Override
        public BasePrintProjectHolder getHolder() {
            return holder;
        }

        @Override
        public BasePage getPage() {
            return page;
        }

        @Override
        public PageDisplayOptions getPageOptions() {
            PageDisplayOptions pageOptions = new PageDisplayOptions();
            pageOptions.showImage = true;
            pageOptions.showFrame = false;
            // Saved projects are shown read-only. This is checked again on every call, since
            // isProjectInCart queries the repository.
            pageOptions.editable = !isProjectInCart();
            pageOptions.showLowResWarning = true;
            pageOptions.showText = false;
            pageOptions.showGrid = false;
            return pageOptions;
        } // end method getPageOptions

        @Override
        public double getPageRatio() {
            // The ratio comes from the subclass's calcPageRatio for this context's page.
            return calcPageRatio(getPage());
        }

        @Override
        public PhotoElementListener getPhotoElementListener() {
            return null;
        }
    } // end class PageContextImpl

    protected abstract double calcPageRatio(BasePage page);
}
