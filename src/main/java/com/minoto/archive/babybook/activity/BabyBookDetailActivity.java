/*
 * Shows a baby book project page by page in a pager and lets the user edit it. The project and
 * spec are read from the launching Intent. Page 0 shows a cover menu for editing the title and
 * swapping the two cover photos; any other page shows a list of templates that fit its images.
 * Every edit, made here or returned from the crop, title or photo screens through
 * onActivityResult, changes the shared project holder, calls update on it and then resets the
 * adapter with it.
 */
package com.minoto.archive.babybook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.minoto.archive.ArchiveEditTitleActivity;
import com.minoto.archive.ArchiveHost;
import com.minoto.archive.ArchiveViewPagersAdapter;
import com.minoto.archive.R;
import com.minoto.archive.babybook.BabyBookProjectHolder;
import com.minoto.archive.babybook.ProjectTitleUpdater;
import com.minoto.archive.babybook.widget.BabyBookInnerMenuWidget;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.archive.CropImageApplier;
import com.minoto.productbase.archive.PageTemplateLoader;
import com.minoto.productbase.book.Page;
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

import java.util.List;
import java.util.Locale;

public class BabyBookDetailActivity extends BaseActivity {

    /**
     * Wraps the launching Intent; the project, spec, product type and id are all read through it.
     */
    private ProjectRef<BabyBookProjectHolder> intentHolder;
    private BabyBookProjectHolder projectHolder;

    private ArchiveViewPagersAdapter adapter;
    private ASViewPager viewPager;
    private FrameLayout bottomContainer;

    /**
     * One loader serves both the template list and loading the picked template.
     */
    private PageTemplateLoader templateSelector = new PageTemplateLoader();

    //region UI lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_details);

        intentHolder = new ProjectRef<>(getIntent());
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = findViewById(R.id.vpPages);
        setupViewPagerHeight();

        bottomContainer = findViewById(R.id.bottomContainer);

        viewPager.addOnPageChangeListener(new PageChangeHandler());
        // The posted call runs after onCreate returns, when the adapter set below is attached, so
        // the page from INTENT_POSITION (default 0) is selected then.
        viewPager.setCurrentItem(getIntent().getIntExtra("INTENT_POSITION", 0), true);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(getIntent().getIntExtra("INTENT_POSITION", 0), true);
            }
        });

        adapter = new ArchiveViewPagersAdapter(this);
        viewPager.setAdapter(adapter);

        // The adapter must be filled before updatePageIndex and refreshInnerMenu, which read its
        // count and current page.
        projectHolder = intentHolder.getProject();
        adapter.setData(projectHolder, intentHolder.getSpec());

        updatePageIndex();
        refreshInnerMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is reset only when the cleaner reports that images were removed.
        if (ProjectImageCleaner.removeLostImages(projectHolder)) {
            adapter.setData(projectHolder, intentHolder.getSpec());
        }
    }

    private void setupViewPagerHeight() {
        int[] screenSize = DeviceUtils.getScreenSize(this);

        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The pager takes 38% of the second screen-size value, used as the height; a value of 2000
        // gives 760 pixels.
        layoutParams.height = (int) ((double)screenSize[1] * (0.38));
        viewPager.setLayoutParams(layoutParams);
    }

    private void updatePageIndex() {
        ZnoTextView pageIndexTextView = findViewById(R.id.pageIndexTextView);
        // Shows the position counting from 1, so item 2 of 12 reads "3 / 12".
        pageIndexTextView.setText(String.format(Locale.getDefault(), "%d / %d",
                viewPager.getCurrentItem() + 1, adapter.getCount()));
    }

    private void refreshInnerMenu() {
        // Menus are rebuilt rather than updated, so the old one is removed first.
        bottomContainer.removeAllViews();

        // Item 0 is the cover. Other items are inner pages, whose template list marks the page's
        // current template guid.
        if (viewPager.getCurrentItem() == 0) {
            BabyBookInnerMenuWidget coverMenu = new BabyBookInnerMenuWidget(this);
            coverMenu.setSpineTextVisible(true);
            coverMenu.setOnMenuClickListener(new CoverMenuListener());
            bottomContainer.addView(coverMenu);
        } else {
            BabyBookInnerMenuWidget templateList = new BabyBookInnerMenuWidget(this);
            templateList.setSpineTextVisible(false);
            templateList.setSelectedGuid(currentPage().template.tplGuid);
            templateList.setItems(currentTemplateItems());
            templateList.setOnMenuClickListener(new TemplateMenuListener());
            bottomContainer.addView(templateList);
        }
    }

    private Page currentPage() {
        return adapter.getPageItem(viewPager.getCurrentItem()).currentPage;
    }

    private List<ASTemplateItem> currentTemplateItems() {
        List<Image> images = projectHolder.project().findImages(currentPage());
        // The templates offered depend on the book size from the spec and the images on the
        // current page.
        return templateSelector.getTemplateItems(projectHolder.project().spec.get("size"), images);
    }

    //endregion

    //region onActivityResult

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are checked in turn (crop, then title, then photo replacement), and the first
        // one that matches is applied and returns.
        CropImageValue cropImageValue = ArchiveHost.getInstance().getIntentFactory().parseCropResult(requestCode, resultCode, data);
        if (cropImageValue != null) {
            new CropImageApplier(projectHolder).applyCropImage(cropImageValue);
            projectHolder.update();
            refreshInnerMenu();
            adapter.setData(projectHolder, intentHolder.getSpec());
            return;
        }

        if (ArchiveEditTitleActivity.parseTitleResult(requestCode, resultCode, data) != null) {
            EditTitleResult titleResult = ArchiveEditTitleActivity.parseTitleResult(requestCode, resultCode, data);
            if (titleResult != null) {
                new ProjectTitleUpdater(projectHolder).applyTitle(titleResult.title, titleResult.subtitle);
                projectHolder.update();
                adapter.setData(projectHolder, intentHolder.getSpec());
                return;
            }
        }

        // A picked photo replaces the image with the key id carried in the result, using the URL
        // of the first selected image.
        if (requestCode == 274 && resultCode == 1 && data != null) {
            PhotoSelector.SelectPhotosArgs args = new PhotoSelector.SelectPhotosArgs(data);

            String url = args.getFirstSelectedImage();
            projectHolder.project().setImageByImageUrl(args.getReplaceImageKeyId(), url);
            projectHolder.update();
            adapter.setData(projectHolder, intentHolder.getSpec());
        }
    }

    //endregion

    private class PageChangeHandler implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updatePageIndex();
            refreshInnerMenu();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class CoverMenuListener implements BabyBookInnerMenuWidget.OnMenuClickListener {

        @Override
        public void onItemSelected(ASTemplateItem item) { }

        @Override
        public void onSpineTextClicked() {
            // Started for a result so the edited title comes back through onActivityResult, where
            // ProjectTitleUpdater applies it.
            Intent intent = ArchiveEditTitleActivity.createIntent(BabyBookDetailActivity.this,
                    intentHolder.getProductType(), intentHolder.getId(), "Baby Name", "Date");
            startActivityForResult(intent, 357);
        }

        @Override
        public void onFlipPageClicked() {
            swapCoverPhotos();
            projectHolder.update();
            adapter.setData(projectHolder, intentHolder.getSpec());
        }

        private void swapCoverPhotos() {
            List<PhotoElement> elements = projectHolder.project().cover.fullContainer().getPhotoElements();
            // Swaps only when the cover holds exactly two photo elements, as fillCoverPhotos
            // leaves it.
            if (elements == null || elements.size() != 2) { return; }

            PhotoElement photoElement1 = elements.get(0);
            PhotoElement photoElement2 = elements.get(1);

            // A scratch element keeps the first image while the first element takes the second
            // one's; without it the first image would be overwritten before it could be copied
            // across. The scratch element releases its image at the end.
            PhotoElement temp = new PhotoElement();
            temp.copyImageFrom(photoElement1);

            photoElement1.copyImageFrom(photoElement2);
            photoElement1.matchOldCropValue();

            photoElement2.copyImageFrom(temp);
            photoElement2.matchOldCropValue();

            temp.releaseImage();
        }
    }

    private class TemplateMenuListener implements BabyBookInnerMenuWidget.OnMenuClickListener {

        @Override
        public void onItemSelected(ASTemplateItem item) {
            // If the template cannot be loaded the page keeps its layout, but the holder is still
            // updated and the views rebuilt.
            Page page = currentPage();

            TemplateSpreadInfo ti = templateSelector.loadTemplate(item);
            if (ti != null) {
                page.applyTemplate(ti.code, ti.spread.elements());
            }

            projectHolder.update();
            adapter.setData(projectHolder, intentHolder.getSpec());
            refreshInnerMenu();
        }

        @Override
        public void onSpineTextClicked() { }

        @Override
        public void onFlipPageClicked() {
            // Flips the current page, then rebuilds the menu so it matches the changed page.
            currentPage().flip();
            projectHolder.update();
            adapter.setData(projectHolder, intentHolder.getSpec());
            refreshInnerMenu();
        }
    }
}
