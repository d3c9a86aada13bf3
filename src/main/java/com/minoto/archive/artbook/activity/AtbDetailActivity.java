/*
 * Shows one project's pages in a horizontal pager and swaps the bottom menu: the cover menu on the
 * first page and the inner-page menu on every other page. onCreate gets the holder through
 * ProjectRef from the launching intent, hands it to the adapter, then draws the page counter and
 * the menu. Every edit path, whether a menu action or a result from a crop, title or photo screen,
 * follows the same order. It changes the holder, calls update(), then passes the holder and spec
 * to the adapter again so the pager redraws.
 */
package com.minoto.archive.artbook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.minoto.archive.ArchiveEditTitleActivity;
import com.minoto.archive.ArchiveViewPagersAdapter;
import com.minoto.archive.R;
import com.minoto.archive.artbook.model.AtbProjectHolder;
import com.minoto.archive.artbook.model.CoverBuilder;
import com.minoto.archive.widget.ArchiveCoverMenuWidget;
import com.minoto.archive.widget.ArchiveInnerMenuWidget;
import com.minoto.common.project.Image;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.archive.CropImageApplier;
import com.minoto.productbase.archive.PageTemplateLoader;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.model.EditTitleResult;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.project.ProjectImageCleaner;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.productbase.template.ASTemplateItem;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ASViewPager;
import com.minoto.uilib.widget.ZnoTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AtbDetailActivity extends BaseActivity {
    private ASViewPager viewPager;
    private ArchiveViewPagersAdapter pagesAdapter;
    private FrameLayout bottomContainer;

    private AtbProjectHolder projectHolder;
    private ProjectRef<AtbProjectHolder> holderProvider;

    private PageTemplateLoader templateHelper = new PageTemplateLoader();

    /**
     * Adds the start page to an intent the caller has already built, so that intent must also
     * carry whatever ProjectRef reads in onCreate.
     */
    public static void launch(Context context, Intent intent, int position) {
        intent.putExtra("INTENT_POSITION", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_details);

        holderProvider = new ProjectRef<AtbProjectHolder>(getIntent());

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = findViewById(R.id.vpPages);
        // The pager height is fixed from the screen size before any pages are attached.
        adjustPagerHeight();

        bottomContainer = findViewById(R.id.bottomContainer);

        viewPager.addOnPageChangeListener(new PageChangeListener());
        // The adapter is only attached further down, so this immediate call may have no pages to
        // move to. The posted repeat runs after onCreate returns, when the adapter and its data
        // are in place.
        viewPager.setCurrentItem(getIntent().getIntExtra("INTENT_POSITION", 0), true);
        viewPager.post(new Runnable() {
            public void run() {
                viewPager.setCurrentItem(getIntent().getIntExtra("INTENT_POSITION", 0), true);
            }
        });
        pagesAdapter = new ArchiveViewPagersAdapter(this);
        viewPager.setAdapter(pagesAdapter);

        projectHolder = holderProvider.getProject();
        pagesAdapter.setData(projectHolder, holderProvider.getSpec());
        // The counter reads the adapter's count, so it has to run after setData.
        updatePageIndex();

        updateBottomContainer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is reset only when the cleaner reports that it removed images the holder
        // could no longer find.
        if (ProjectImageCleaner.removeLostImages(projectHolder))
            pagesAdapter.setData(projectHolder, holderProvider.getSpec());
    }

    private void adjustPagerHeight() {
        int[] size = DeviceUtils.getScreenSize(this);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The pager takes 38% of the second value from getScreenSize, so a value of 2000 gives a
        // height of 760 pixels after truncation.
        params.height = (int) (size[1] * 0.38);
        viewPager.setLayoutParams(params);
    }

    private void updatePageIndex() {
        ZnoTextView textView = findViewById(R.id.pageIndexTextView);
        // The position is shown 1-based, so item 0 of a 12-page adapter reads "1 / 12".
        textView.setText(String.format(Locale.getDefault(), "%d / %d",
                (viewPager.getCurrentItem() + 1), pagesAdapter.getCount()));
    }

    private void updateBottomContainer() {
        // The old widget is cleared first so only one menu is ever in the container.
        bottomContainer.removeAllViews();
        if (viewPager.getCurrentItem() == 0) {
            ArchiveCoverMenuWidget widget = new ArchiveCoverMenuWidget(this);
            widget.setListener(new CoverMenuListener());
            bottomContainer.addView(widget);
        } else {
            ArchiveInnerMenuWidget widget = new ArchiveInnerMenuWidget(this);
            widget.setListener(new InnerMenuListener());
            bottomContainer.addView(widget);
        }
    }

    private Page getCurrentPage() {
        int position = viewPager.getCurrentItem();
        // Relies on the adapter's page item at the pager's current index to hold the page being
        // shown.
        return pagesAdapter.getPageItem(position).currentPage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A crop result is checked first and returns early, so the title and photo checks below
        // never see that result.
        CropImageValue cropValue = ProductBase.getInstance().getCartNavigator().parseCropResult(requestCode, resultCode, data);
        if (cropValue != null) {
            CropImageApplier applier = new CropImageApplier(projectHolder);
            applier.applyCropImage(cropValue);
            projectHolder.update();
            pagesAdapter.setData(projectHolder, holderProvider.getSpec());
            return;
        }

        EditTitleResult titleResult = ArchiveEditTitleActivity.parseTitleResult(requestCode, resultCode, data);
        if (titleResult != null) {
            CoverBuilder coverBuilder = new CoverBuilder(projectHolder);
            coverBuilder.setCoverTitle(titleResult.title, titleResult.subtitle);
            projectHolder.update();
            pagesAdapter.setData(projectHolder, holderProvider.getSpec());
        } else if (requestCode == 274 && resultCode == 1 && data != null) {
            // replace one image.
            PhotoSelector.SelectPhotosArgs resultPhotos = new PhotoSelector.SelectPhotosArgs(data);
            // Only the first selected image is used. It goes into the slot whose key id came back
            // with the selection.
            String imageUrl = resultPhotos.getFirstSelectedImage();
            projectHolder.project().setImageByImageUrl(resultPhotos.getReplaceImageKeyId(), imageUrl);
            projectHolder.update();
            pagesAdapter.setData(projectHolder, holderProvider.getSpec());
        }
    }

    /**
     * Only page selection matters: it refreshes the counter and rebuilds the menu for the new
     * position.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updatePageIndex();
            updateBottomContainer();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class CoverMenuListener implements ArchiveCoverMenuWidget.CoverMenuListener {
        @Override
        public void onShuffle() {
            Project project = projectHolder.project();
            List<Image> imageList = project.images;
            List<Image> newList = new ArrayList<>(imageList);
            // The shuffle runs on a copy, so the order of project.images itself stays as it was;
            // only the cover is refilled in the new order.
            Collections.shuffle(newList);
            new CoverBuilder(projectHolder).fillPhotos(newList);
            projectHolder.update();
            pagesAdapter.setData(projectHolder, holderProvider.getSpec());
            updateBottomContainer();
        }

        @Override
        public void onSpineText() {
            Intent intent = ArchiveEditTitleActivity.createIntent(AtbDetailActivity.this,
                    holderProvider.getProductType(),
                    holderProvider.getId(),
                    "Name", "Subtitle");
            // The edited title returns through onActivityResult, where parseTitleResult picks it
            // up and CoverBuilder writes it onto the cover.
            startActivityForResult(intent, 357);
        }

    }

    private class InnerMenuListener implements ArchiveInnerMenuWidget.OnMenuActionListener {
        @Override
        public void onFlipPage() {
            Page currentPage = getCurrentPage();
            currentPage.flip();
            projectHolder.update();
            pagesAdapter.setData(projectHolder, holderProvider.getSpec());
            updateBottomContainer();
        }

        @Override
        public void onItemSelected(ASTemplateItem item) {
            Page page = getCurrentPage();
            TemplateSpreadInfo info = templateHelper.loadTemplate(item);
            if (info != null) {
                // If no template loads, the page stays as it was, but the holder is still updated
                // and the pager and menu are still refreshed.
                page.applyTemplate(info.code, info.spread.elements());
            }
            projectHolder.update();
            pagesAdapter.setData(projectHolder, holderProvider.getSpec());
            updateBottomContainer();
        }
    }
}
