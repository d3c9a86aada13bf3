/*
 * Edits a photo book one spread at a time, with a pager of spreads on top, a tabbed pager of
 * design tools below, and a popup menu of cover, sheet and page actions. The book being edited is
 * held statically in ActiveBookHolder, set from the launch intent in onCreate and read by nearly
 * every method. Some edits change the holder directly and then call update and redraw the pager.
 * Others go through helper classes that report back through a ProjectUpdateObserver, which redraws
 * pages and tools once the change is saved. Results from child screens are stored in
 * onActivityResult and applied on the next onResume, after the page-filling engine has been
 * rebuilt from the current spec.
 */
package com.minoto.book.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.minoto.analytics.tracking.events.BookEvents;
import com.minoto.book.ActiveBookHolder;
import com.minoto.book.BookModuleProvider;
import com.minoto.book.R;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.book.model.CameoManager;
import com.minoto.book.model.ElementImageAssigner;
import com.minoto.book.model.PageTrimmer;
import com.minoto.book.model.PhotoElementRemover;
import com.minoto.book.model.PhotoFiller;
import com.minoto.book.model.TemplateApplier;
import com.minoto.book.model.TemplateItemHolder;
import com.minoto.book.widget.AddPageErrorDialog;
import com.minoto.book.widget.BookDesignToolsAdapter;
import com.minoto.book.widget.BookDragDeleteImageView;
import com.minoto.book.widget.BookEditPageAdapter;
import com.minoto.book.widget.DeletePageErrorDialog;
import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.DrawableUtils;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.PageEmptyState;
import com.minoto.productbase.book.model.SpineTextHelper;
import com.minoto.productbase.book.model.layout.PhotoPageFiller;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.project.ProjectImageCleaner;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.PhotoSelector.SelectPhotosArgs;
import com.minoto.productbase.ui.model.PhotoSelector.SelectPhotosIntentBuilder;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.ASTabLayout;
import com.minoto.uilib.widget.ASViewPager;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for editing the pages of a photo book.
 * <br><br>
 * Shows a {@code ViewPager} with a {@code BookEditPageAdapter} for the book's pages and
 * a second {@code ViewPager} with a {@code BookDesignToolsAdapter} for the design tools.
 */
public class BookEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pager of spreads; each position maps to a PageEmptyState from pageAdapter, and position 0 is
     * the cover when that state's isCover is set.
     */
    private ASViewPager pageViewPager;
    private ViewPager designToolsViewPager;
    private ASTabLayout designToolsTabLayout;
    protected View smartLayoutButton;

    /**
     * Created lazily by the first refreshPages call, which runs from onResume, so it is null
     * between onCreate and the first resume.
     */
    private BookEditPageAdapter pageAdapter;
    private BookDesignToolsAdapter designToolsAdapter;

    private View moreMenuView;
    private PopupWindow moreMenuPopup;
    private ZnoLinearLayout removeCameoItem;
    protected ZnoLinearLayout removePageItem;
    private ZnoLinearLayout clearCoverItem;
    private ZnoLinearLayout clearSheetItem;
    private ZnoLinearLayout coverColorItem;
    private ZnoLinearLayout addPageItem;

    /**
     * Result from a child screen, kept until onResume so it is applied after layoutEngine is
     * rebuilt; null when nothing is pending, and only the latest result is kept.
     */
    private ActivityResultHandler pendingActivityResult;

    /**
     * Set while addPage inserts a sheet and scrolls to it, and cleared by the delayed scroll
     * runnable, so add-page taps in that window are ignored.
     */
    private boolean pageActionBusy = false;

    /**
     * Rebuilt in every onResume from the project spec and the active spec; applySmartLayout uses
     * it to fill the current front page.
     */
    private PhotoPageFiller layoutEngine;
    /**
     * Design tool tab that updateDesignTools reselects; -1 means none saved and falls back to the
     * first tab, onPause saves the current tab, and onPageSelected resets it to 0.
     */
    private int selectedTabPosition = -1;


    /**
     * The page index goes in under the same key that refreshPages reads, with default 0, when it
     * first builds the page adapter and picks the starting spread.
     */
    public static Intent createIntent(Context context, ProductLaunchParams productLaunchParams, int pageIndex) {
        Intent intent = productLaunchParams.createIntent(context, BookEditActivity.class);
        intent.putExtra("INTENT_EXTRA_PAGE_INDEX", pageIndex);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_edit);

        // The active book must be set before anything else, because the menus, pagers and the
        // refresh run from onResume all read it from ActiveBookHolder.
        ActiveBookHolder.setActiveBundle(new ProjectRef<BookProjectHolder>(getIntent()));
        setupToolbar();
        setupMoreMenu();

        pageViewPager = findViewById(R.id.viewPager);

        BookDragDeleteImageView dragDeleteImageView = findViewById(R.id.dragDeleteImageView);
        dragDeleteImageView.setListener(new DragDeleteListener());

        designToolsViewPager = findViewById(R.id.designToolsViewPager);
        designToolsTabLayout = findViewById(R.id.designToolsTabLayout);

        // Needs pageViewPager already looked up, since it rewrites that view's layout params.
        adjustViewPagerHeight();

        pageViewPager.addOnPageChangeListener(new PageChangeListener());

        designToolsAdapter = new BookDesignToolsAdapter(getSupportFragmentManager(), new DesignToolsListener());
        designToolsViewPager.setAdapter(designToolsAdapter);
        // Keeps one tool page on each side of the visible tab alive.
        designToolsViewPager.setOffscreenPageLimit(1);
        designToolsTabLayout.setupWithViewPager(designToolsViewPager);

        smartLayoutButton = findViewById(R.id.btn_smart_layout);
        smartLayoutButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                applySmartLayout();
            }
        });
    }

    /**
     * Fills the front page of the current spread through layoutEngine, saves with update, then
     * redraws pages and tools; updateSmartLayoutButton hides the trigger on the cover spread.
     */
    private void applySmartLayout() {
        PageEmptyState state = pageAdapter.getItem(pageViewPager.getCurrentItem());
        layoutEngine.fillPage(state.frontPage);
        ActiveBookHolder.getActiveHolder().update();
        refreshPages();
        updateDesignTools();
    }


    private void addPage() {
        // The max-page check comes before the busy check, so the error dialog appears even while
        // an earlier add is still settling.
        if(ActiveBookHolder.getActiveHolder().isMaxPage(ActiveBookHolder.getActiveSpec()))
        {
            AddPageErrorDialog.show(this);
            return;
        }
        if(pageActionBusy) return;
        pageActionBusy = true;
        PageEmptyState state = pageAdapter.getItem(pageViewPager.getCurrentItem());
        // Target pager position after the insert. From the cover, the sheet goes in at index 0 and
        // the pager moves to item 1, the first spread after the cover. Otherwise the sheet goes
        // after the front page's index and the pager moves to the current item plus 1, so spread 3
        // leads to spread 4.
        int curPage = 1;
        if(state.isCover)
        {
            //add to front
            ActiveBookHolder.getActiveHolder().insertSheet(ActiveBookHolder.getActiveSpec(), 0);
        }
        else
        {
            //add after current pair
            int pageIdx = ActiveBookHolder.getActiveHolder().project().pages.indexOf(state.frontPage);
            ActiveBookHolder.getActiveHolder().insertSheetAfter(ActiveBookHolder.getActiveSpec(), pageIdx);
            curPage += pageViewPager.getCurrentItem();
        }
        ActiveBookHolder.getActiveHolder().update();
        // Runs the resume steps directly to rebuild layoutEngine, apply any pending result and
        // rebind the adapter, so the pager knows the new sheet count before it scrolls.
        onResume();

        final int page = curPage;

        // The scroll is posted 100 ms later so it happens after the adapter refresh, and
        // pageActionBusy is only cleared once the scroll has been issued.
        pageViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {

                pageViewPager.setCurrentItem(page, true);
                pageActionBusy = false;
            }
        }, 100);


    }

    /**
     * Styles the toolbar and adds an end-aligned button that toggles the more menu.
     */
    private void setupToolbar() {
        ZnoToolbar znoToolbar = findViewById(R.id.toolbar);
        znoToolbar.applyStyle();
        znoToolbar.addButton(Gravity.END).setIconResource(R.drawable.bg_btn_book_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu(view);
            }
        });
    }

    /**
     * Inflates the menu once with no parent. All six items route to this activity's onClick, which
     * tells them apart by view id, and updateMenuVisibility decides which ones show for the
     * current spread.
     */
    private void setupMoreMenu() {
        LayoutInflater inflater = LayoutInflater.from(this);
        moreMenuView = inflater.inflate(R.layout.comp_book_editor_more_menu, null);

        removeCameoItem = moreMenuView.findViewById(R.id.menu_item_remove_cameo);
        removeCameoItem.setOnClickListener(this);

        removePageItem = moreMenuView.findViewById(R.id.menu_item_remove_page);
        removePageItem.setOnClickListener(this);

        clearCoverItem = moreMenuView.findViewById(R.id.menu_item_clear_cover);
        clearCoverItem.setOnClickListener(this);

        clearSheetItem = moreMenuView.findViewById(R.id.menu_item_clear_sheet);
        clearSheetItem.setOnClickListener(this);

        coverColorItem = moreMenuView.findViewById(R.id.menu_item_cover_color);
        coverColorItem.setOnClickListener(this);

        addPageItem = moreMenuView.findViewById(R.id.menu_item_add_page);
        addPageItem.setOnClickListener(this);
    }

    /**
     * Sets a <code>View</code> to visible/gone.
     * @param view The <code>View</code> to modify
     * @param isVisible True for visible. False for gone.
     */
    protected void setViewVisible(View view, boolean isVisible) {
        if (isVisible)
            view.setVisibility(View.VISIBLE);
        else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The cover spread shows the cover items, plus remove-cameo only when the summary
     * enables cameos and findElement returns one. Other spreads show the sheet items. Gift packs
     * hide add and remove page on every spread.
     */
    public void updateMenuVisibility() {
        BookProjectHolder project = ActiveBookHolder.getActiveHolder();



        // The current spread decides between the cover item set and the sheet item set.
        int curPage = pageViewPager.getCurrentItem();
        PageEmptyState pages = pageAdapter.getItem(curPage);
        if(pages.isCover)
        {
            //first page clear cover
            setViewVisible(clearCoverItem, true);
            setViewVisible(coverColorItem, true);
            setViewVisible(removePageItem, false);
            setViewVisible(clearSheetItem, false);

            if(project.project().summary.useCameo && project.findElement() != null)
                setViewVisible(removeCameoItem, true);
            else
                setViewVisible(removeCameoItem, false);

        }
        else
        {
            setViewVisible(removePageItem, true);
            setViewVisible(clearSheetItem, true);
            setViewVisible(removeCameoItem, false);
            setViewVisible(coverColorItem, false);
            setViewVisible(clearCoverItem, false);
        }
        //special case to hide remove for gift pack
        if(ProductType.PB_LF_GIFT_PACK == ActiveBookHolder.getActiveHolder().productType)
        {
            setViewVisible(removePageItem, false);
        }
        if(ProductType.PB_LF_GIFT_PACK == ActiveBookHolder.getActiveHolder().productType)
            setViewVisible(addPageItem, false);
        else
            setViewVisible(addPageItem, true);
    }

    /**
     * The popup is built on the first tap: 190 dp wide with its height wrapping the menu. Being
     * focusable and outside-touchable lets a tap elsewhere dismiss it, and the transparent
     * background drawable is set along with those flags.
     */
    private void showMoreMenu(View anchor) {
        if (moreMenuPopup == null) {
            int width = (int) DensityUtils.dpToPx(this, 190.0f);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            moreMenuPopup = new PopupWindow(moreMenuView, width, height);
            moreMenuPopup.setFocusable(true);
            moreMenuPopup.setOutsideTouchable(true);
            Drawable background = DrawableUtils.getDrawable(this, R.drawable.drawable_transparent);
            moreMenuPopup.setBackgroundDrawable(background);
        }

        // A second tap on the anchor while the popup is open closes it instead of showing it
        // again.
        if (moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        } else {
            // Shifts the popup 146 dp left and 27 units up from the anchor's lower-left corner so
            // it lines up under the end-aligned button.
            int xoff = -(int) DensityUtils.dpToPx(this, 146.0f);
            int yoff = -DimensionUtils.toPixels(this, 27.0f);
            moreMenuPopup.showAsDropDown(anchor, xoff, yoff);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BookProjectHolder bookProjectHolder = ActiveBookHolder.getActiveHolder();
        // Rebuilt on every resume so smart layout uses the spec as it stands after edits made in
        // other screens.
        layoutEngine = new PhotoPageFiller(bookProjectHolder.project().spec, ActiveBookHolder.getActiveSpec());

        // The pending result is applied before refreshProject so the refresh shows its changes,
        // then cleared so it runs only once.
        if (pendingActivityResult != null) {
            pendingActivityResult.handleResult();
            pendingActivityResult = null;
        }

        refreshProject();
    }

    /**
     * Drops images the holder can no longer find, then rebinds the pages before rebuilding the
     * tools. updateDesignTools reads pageAdapter, which refreshPages creates on the first call.
     */
    private void refreshProject() {
        ProjectImageCleaner.removeLostImages(ActiveBookHolder.getActiveHolder());
        refreshPages();
        updateDesignTools();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here so updateDesignTools can restore the same tab after resume.
        selectedTabPosition = designToolsTabLayout.getSelectedTabPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cover color results refresh at once. Any other result, including a cancelled one, is
        // stored whole and decoded in onResume by ActivityResultHandler.
        if (BookCoverColorActivity.isExpectedResult(requestCode, resultCode)) {
            refreshProject();
        } else {
            pendingActivityResult = new ActivityResultHandler(requestCode, resultCode, data);
        }
    }

    /**
     * Holds one child-screen result and dispatches on the request codes PageEditListener used: 64
     * for crop, 75 for replacing one photo and 76 for choosing page photos. Any other code is
     * tried as a spine text result.
     */
    private class ActivityResultHandler {
        private int requestCode;
        private int resultCode;
        private Intent resultData;

        ActivityResultHandler(int requestCode, int resultCode, Intent resultData) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void handleResult() {
            // A crop result is applied to its element, and the holder is then saved with update.
            if (requestCode == 64 && resultData != null) {
                CropImageValue returnValue = BookModuleProvider.getInstance().getIntentFactory().parseCropResult(
                        requestCode, resultCode, resultData);
                if (returnValue == null)
                    return;

                applyCropResult(returnValue);
                ActiveBookHolder.getActiveHolder().update();
            }
            else if (requestCode == 75 && resultData != null) {
                SelectPhotosArgs input = new SelectPhotosArgs(resultData);
                String uri = input.getFirstSelectedImage();
                // An empty URI means no photo was chosen, so the element keeps its current image.
                if (TextUtils.isEmpty(uri)) return;
                ElementImageAssigner replacer = new ElementImageAssigner(ActiveBookHolder.getActiveHolder());
                replacer.assignImageToElement(input.getReplaceImageKeyId(), uri);
                // assignImageToElement takes no observer, so the refresh is run directly with true
                // to force the saved path.
                new ProjectUpdateObserver().refreshAfterUpdate(true);
            }
            else if (requestCode == 76 && resultData != null) {
                SelectPhotosArgs args = new SelectPhotosArgs(resultData);
                ArrayList<String> result = args.getSelectedImages();

                BookProjectHolder holder = ActiveBookHolder.getActiveHolder();
                Project project = holder.project();

                // Each selected URL is matched to an existing project image or added as a new one,
                // keeping the order in which the photos were selected.
                List<Image> images = new ArrayList<>();
                for (String url : result) {
                    Image image = project.findImageByUrl(url);
                    if (image == null) {
                        image = project.addImage(url);
                    }
                    images.add(image);
                }

                PageEmptyState state = pageAdapter.getItem(pageViewPager.getCurrentItem());
                // On the cover the photos go into the design container; otherwise they go to the
                // page at the index of the spread's currentPage.
                if(state.isCover)
                    new PhotoFiller(holder).fillDesignContainer(images, new ProjectUpdateObserver());
                else
                {
                    int pageIdx = ActiveBookHolder.getActiveHolder().project().pages.indexOf(state.currentPage);
                    new PhotoFiller(holder).applyPagePhotos(images, pageIdx, new ProjectUpdateObserver());
                }
            }
            else if(BookSpineTextActivity.parseResult(requestCode, resultCode, resultData) != null)
            {
                TextElement text = BookSpineTextActivity.parseResult(requestCode, resultCode, resultData);
                if(text != null)
                    SpineTextHelper.setSpineText(ActiveBookHolder.getActiveSpec(), ActiveBookHolder.getActiveHolder(), text.getText());
                ActiveBookHolder.getActiveHolder().update();
            }
        }
    }

    /**
     * Callbacks from the page adapter. The request codes here must match the branches in
     * ActivityResultHandler.handleResult, or the result is treated as spine text.
     */
    private class PageEditListener implements BookEditPageAdapter.EditCallback {
        @Override
        public void onCropImage(CropImageValue cropValue) {
            Intent intent = BookModuleProvider.getInstance().getIntentFactory().createCropIntent(
                    BookEditActivity.this, cropValue);
            startActivityForResult(intent, 64);
        }

        @Override
        public void onReplacePhoto(SelectPhotosIntentBuilder builder) {
            startActivityForResult(builder.build(), 75);
        }

        @Override
        public void onSelectPagePhotos(SelectPhotosIntentBuilder builder) {
            startActivityForResult(builder.build(), 76);
        }

        @Override
        public void onTextElementClick(TextElement textElement) {
            // Only spine text elements open an editor; taps on other text elements do nothing
            // here.
            if(textElement.isSpineTextElement() )
            {
                BookSpineTextActivity.startForResult(BookEditActivity.this, textElement, getResources().getString(R.string.book_spine_edit_error_message), 30);
            }
        }

        @Override
        public void onPhotoSelected(String uri) {
            addImageToPage(uri);
        }
    }

    /**
     * A photo dropped on the delete target is removed from the active book, and the observer
     * redraws once the change is saved.
     */
    private class DragDeleteListener implements BookDragDeleteImageView.PhotoDropListener {
        @Override
        public void onPhotoDropped(PhotoElement photo) {
            BookProjectHolder activeHolder = ActiveBookHolder.getActiveHolder();
            PhotoElementRemover remover = new PhotoElementRemover();
            remover.removePhotoElement(activeHolder, photo, new ProjectUpdateObserver());
        }
    }

    /**
     * Looks up the element by the crop key and returns if it is gone. The cropped image is reused
     * by URL or added to the project.
     */
    private void applyCropResult(CropImageValue cropImageValue) {
        BookProjectHolder holder = ActiveBookHolder.getActiveHolder();

        BaseElement baseElement = holder.project().findElementById(cropImageValue.cropImageKey);
        if (baseElement == null)
            return;

        Image image = holder.project().findImageByUrl(cropImageValue.image.imageUrl);
        if (image == null)
            image = holder.project().addImage(cropImageValue.image.imageUrl);

        String old_value = null;
        // For a photo element, the old URL is recorded before its image is released. The new
        // image, the four crop corners, the rotation and the flip are then copied from the result,
        // and trimImages runs afterwards.
        if (baseElement instanceof PhotoElement) {
            PhotoElement ele = (PhotoElement) baseElement;
            if (ele.isExistImage()) {
                old_value = ele.image().imageUrl;
                ele.releaseImage();
            }
            ele.setImage(image);
            ele.cropLUX = cropImageValue.cropLUX;
            ele.cropLUY = cropImageValue.cropLUY;
            ele.cropRLX = cropImageValue.cropRLX;
            ele.cropRLY = cropImageValue.cropRLY;

            ele.imgRot = cropImageValue.imageRot;
            ele.imgFlip = cropImageValue.imgFlip;

            holder.project().trimImages();
        }

        // The layout is refilled only when the URL changed. Re-cropping the same photo leaves the
        // layout alone, while a new photo, or a non-photo element where old_value stays null, is
        // refilled with the false flag.
        if (!TextUtils.equals(cropImageValue.image.imageUrl, old_value)) {
            PageEmptyState state = pageAdapter.getItem(pageViewPager.getCurrentItem());
            if(state.isCover)
                new PhotoFiller(holder).fillCover(image, false, new ProjectUpdateObserver());
            else
            {
                int pageIdx = ActiveBookHolder.getActiveHolder().project().pages.indexOf(state.currentPage);
                new PhotoFiller(holder).fillPage(image, pageIdx, false, new ProjectUpdateObserver());
            }

        }
    }

    /**
     * Sets the page pager height to a third of the second value from getScreenSize plus 14
     * converted to pixels. For example, 1920 with 14 converting to 42 gives 640 + 42 = 682.
     */
    private void adjustViewPagerHeight() {
        int[] screenSize = DeviceUtils.getScreenSize(BookEditActivity.this);
        final int PAGER_MARGIN_TOP = DimensionUtils.toPixels(BookEditActivity.this, 14.0f);
        ViewGroup.LayoutParams params = pageViewPager.getLayoutParams();
        params.height = (screenSize[1] / 3) + PAGER_MARGIN_TOP;
        pageViewPager.setLayoutParams(params);
    }

    /**
     * Rebuilds the tool tabs for the current spread and then restores the saved tab.
     */
    private void updateDesignTools() {
        int curPage = pageViewPager.getCurrentItem();
        AsBookCoverType coverType = AsBookCoverType.transformType(ActiveBookHolder.getActiveHolder().project().spec.get("cover"));
        List<BookDesignToolsAdapter.DesignToolType> toolsList = new ArrayList<>();

        // Item 0 whose cover type does not support image print gets only the cameo tab. If the
        // cover type is null, item 0 falls through to the layouts branch instead.
        if(curPage == 0 && coverType != null && !coverType.supportImagePrint)
        {
            toolsList.add(BookDesignToolsAdapter.DesignToolType.CAMEO);
        }
        else
        {
            toolsList.add(BookDesignToolsAdapter.DesignToolType.LAYOUTS);

            // Spine text is offered only on item 0 and only when SpineTextHelper finds it
            // applicable, placed between layouts and photos.
            if(curPage ==0 && SpineTextHelper.isSpineTextApplicable(ActiveBookHolder.getActiveHolder()))
                toolsList.add(BookDesignToolsAdapter.DesignToolType.SPINE_TEXT);

            toolsList.add(BookDesignToolsAdapter.DesignToolType.PHOTOS);

        }

        // The tools get -1 for the cover spread and otherwise the index of currentPage in the
        // project's page list.
        designToolsAdapter.setTools(pageAdapter.getItem(curPage).isCover ? -1 :
                ActiveBookHolder.getActiveHolder().project().pages.indexOf(pageAdapter.getItem(curPage).currentPage), toolsList);


        // Always passes true, so the button shows on every non-cover spread.
        updateSmartLayoutButton(true);

        designToolsTabLayout.selectTab(selectedTabPosition == -1 ? 0 : selectedTabPosition);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, and the cover spread
     * hides it whatever canShow says.
     */
    protected void updateSmartLayoutButton(boolean canShow)
    {
        int curPage = pageViewPager.getCurrentItem();
        PageEmptyState pages = pageAdapter.getItem(curPage);
        if(pages.isCover)
            smartLayoutButton.setVisibility(View.INVISIBLE);
        else
            smartLayoutButton.setVisibility(canShow ? View.VISIBLE : View.INVISIBLE);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Runs on every scroll frame, so the title tracks the left-most visible item while
            // swiping.
            updatePageTitle(position);


        }

        @Override
        public void onPageSelected(int position) {
            // A newly selected spread always starts on the first tool tab, so the reset must come
            // before the tools are rebuilt.
            selectedTabPosition = 0;
            updateDesignTools();
            updateMenuVisibility();

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * Shows a 1-based position over the adapter count, so item 2 of 11 spreads reads "3 / 11".
         */
        private void updatePageTitle(int pagePosition) {
            ((ZnoToolbar) findViewById(R.id.toolbar)).
                    setTitle("" + (pagePosition + 1) + " / " + pageAdapter.getCount());
        }
    }

    private void refreshPages() {
        // Observer callbacks can call this after the activity has gone, so it returns early in
        // that case.
        if (isDestroyed()) return;

        ActiveBookHolder.reset();
        // The first call builds the adapter and jumps to the spread from the launch intent. Later
        // calls rebind the same adapter to the holder, so the pager keeps its position.
        if (pageAdapter == null) {
            pageAdapter = new BookEditPageAdapter(this, new PageEditListener());
            pageAdapter.setProject(ActiveBookHolder.getActiveHolder(), ActiveBookHolder.getActiveSpec());
            pageViewPager.setAdapter(pageAdapter);
            int initialPage = getIntent().getIntExtra("INTENT_EXTRA_PAGE_INDEX", 0);
            pageViewPager.setCurrentItem(initialPage, true);
        } else {
            pageAdapter.setProject(ActiveBookHolder.getActiveHolder(), ActiveBookHolder.getActiveSpec());
        }
        updateMenuVisibility();
    }

    /**
     * Shared handler for every popup item. The cameo manager and current spread are prepared up
     * front for all branches, and after any branch the project is saved with update and the popup
     * is dismissed.
     */
    @Override
    public void onClick(View view) {
        BookProjectHolder project = ActiveBookHolder.getActiveHolder();
        AsSpec spec = ActiveBookHolder.getActiveSpec();
        CameoManager manager = new CameoManager(spec, project);
        int curPage = pageViewPager.getCurrentItem();
        PageEmptyState pageEmptyState = pageAdapter.getItem(curPage);
        if (view.getId() == R.id.menu_item_remove_cameo) {
            // The removal is logged with the project's guid, title and its cameo and cameoShape
            // spec values, read before removeCameo changes them.
            BookEvents.removeCameo(
                    project.project().guid, project.project().title,
                    project.project().spec.get("cameo"),
                    project.project().spec.get("cameoShape"));
            manager.removeCameo();
            designToolsAdapter.refreshCameo();
            designToolsAdapter.refreshPhotos();
            pageAdapter.setProject(project, spec);

            updateMenuVisibility();
        } else if (view.getId() == R.id.menu_item_remove_page) {
            confirmRemovePage(project, spec, pageEmptyState, curPage);

        }else if (view.getId() == R.id.menu_item_clear_cover) {

            // Clearing the cover also logs and removes the cameo first, then clears the cover and
            // sets the layout selection to -1 so no layout shows as chosen.
            BookEvents.removeCameo(
                    project.project().guid, project.project().title,
                    project.project().spec.get("cameo"),
                    project.project().spec.get("cameoShape"));
            manager.removeCameo();

            project.clearCover();
            designToolsAdapter.refreshCameo();
            designToolsAdapter.refreshSpineText();
            designToolsAdapter.setLayoutsPosition(-1);//no layout selected
            designToolsAdapter.refreshPhotos();
            pageAdapter.setProject(project, spec);

            updateMenuVisibility();
        } else if (view.getId() == R.id.menu_item_clear_sheet) {

            clearSheetAndRefresh(project, spec, pageEmptyState, curPage);
        }
        else if (view.getId() == R.id.menu_item_cover_color)
        {
            // Opens the cover color screen; onActivityResult refreshes at once when that screen
            // returns its expected result.
            BookCoverColorActivity.start(this, project.productType, project.uidpk);
        }
        else if (view.getId() == R.id.menu_item_add_page)
        {
            addPage();
        }

        project.update();
        moreMenuPopup.dismiss();
    }

    /**
     * Clears both pages of the spread, rebinds the pages and points the tools at the same pager
     * position so their photo list matches.
     */
    private void clearSheetAndRefresh(BookProjectHolder project, AsSpec spec, PageEmptyState pageEmptyState, int curPage) {
        project.clearSheet(pageEmptyState);
        pageAdapter.setProject(project, spec);
        if (designToolsAdapter != null) {
            designToolsAdapter.setCurrentPosition(curPage);
            designToolsAdapter.refreshPhotos();
        }
    }

    /**
     * Removes the page, asking for confirmation first if the page has photos.
     */
    private void confirmRemovePage(BookProjectHolder project, AsSpec spec, PageEmptyState pageEmptyState, int curPage) {

        // A book already at its minimum page count shows an error and removes nothing.
        if (project.isMinPage(spec)) {
            DeletePageErrorDialog.show(this);
            return;
        }
        List<PhotoElement> frontElements = pageEmptyState.frontPage.findPhotoElements();
        List<PhotoElement> backElements = pageEmptyState.backPage.findPhotoElements();
        // When either page of the spread holds photo elements, a warning dialog is built whose
        // continue button removes the spread; an empty spread is removed without asking.
        if (frontElements.size() > 0 || backElements.size() > 0) {
            new AlertDialogs.AlertDialogBuilder(this)
                    .setTitle(R.string.warning)
                    .setFormattedMessage(R.string.remove_page_message)
                    .setPositiveButton(R.string.str_continue, (v) -> removePageConfirmed(project, spec, pageEmptyState, v))
                    .setNegativeButton(R.string.cancel, null)
                    .create();


        } else
            removePage(project, spec, pageEmptyState);
    }

    /**
     * The clicked view is ignored; this only adapts the dialog callback to removePage.
     */
    private void removePageConfirmed(BookProjectHolder project, AsSpec spec, PageEmptyState pageEmptyState, View view) {
        removePage(project, spec, pageEmptyState);
    }

    /**
     * Shared by the page callbacks and the design tools photo tab. The photo is reused by URL or
     * added, then placed on the cover or on the page at currentPage's index with the true flag,
     * and the observer redraws once it is saved.
     */
    private void addImageToPage(String uri) {
        Image image = ActiveBookHolder.getActiveHolder().project().findImageByUrl(uri);
        if (image == null)
            image = ActiveBookHolder.getActiveHolder().project().addImage(uri);
        PageEmptyState state = pageAdapter.getItem(pageViewPager.getCurrentItem());
        if(state.isCover)
            new PhotoFiller(ActiveBookHolder.getActiveHolder()).fillCover(image, true, new ProjectUpdateObserver());
        else
        {
            int pageIdx = ActiveBookHolder.getActiveHolder().project().pages.indexOf(state.currentPage);
            new PhotoFiller(ActiveBookHolder.getActiveHolder()).fillPage(image, pageIdx, true, new ProjectUpdateObserver());
        }
    }

    /**
     * Logs the removal, trims the spread's front and back pages together, refreshes the photo
     * tool, saves, then rebinds the pager to the shorter page list.
     */
    private void removePage(BookProjectHolder project, AsSpec spec, PageEmptyState pageEmptyState) {
        BookEvents.removeSheet(project.project().guid, project.project().title);
        PageTrimmer pageTrimmer = new PageTrimmer(spec, project);
        pageTrimmer.removePages(pageEmptyState.frontPage, pageEmptyState.backPage);
        if (designToolsAdapter != null) {
            designToolsAdapter.refreshPhotos();
        }
        project.update();
        pageAdapter.setProject(project, spec);
    }

    /**
     * Receives the saved flag from helper classes; refreshAfterUpdate is also called directly when
     * an assigner takes no observer.
     */
    private class ProjectUpdateObserver extends LoggingObserver<Boolean> {

        @Override
        public void onNext(Boolean saved) {
            refreshAfterUpdate(saved);
        }

        public void refreshAfterUpdate(Boolean saved) {
            // The value is first passed to LoggingObserver's own onNext, and the redraw follows
            // only when it is true.
            super.onNext(saved);
            if (saved) {
                ActiveBookHolder.getActiveHolder().update();
                refreshPages();
                designToolsAdapter.refreshSpineText();
                designToolsAdapter.refreshPhotos();
                // The layout tab is pointed at -1 on the cover, or at the current page's index, so
                // the highlighted layout follows the redrawn spread.
                designToolsAdapter.setLayoutsPosition(pageAdapter.getItem(pageViewPager.getCurrentItem()).isCover ? -1 :
                        ActiveBookHolder.getActiveHolder().project().pages.indexOf(pageAdapter.getItem(pageViewPager.getCurrentItem()).currentPage));

            }

        }
    }

    /**
     * Callbacks from the design tools pager, each tied to the spread currently shown in the page
     * pager.
     */
    private class DesignToolsListener implements BookDesignToolsAdapter.Listener {

        @Override
        public void onLayoutSelected(TemplateItemHolder layout) {
            PageEmptyState state = pageAdapter.getItem(pageViewPager.getCurrentItem());
            if(state.isCover)
            {
                // On the cover, a layout without a template item is ignored.
                if(layout.templateItem != null)
                    new TemplateApplier(ActiveBookHolder.getActiveHolder()).applyTemplateToCover(ActiveBookHolder.getActiveHolder().designContainer(), layout.templateItem, new ProjectUpdateObserver());
            }
            else
            {
                int pageIdx = ActiveBookHolder.getActiveHolder().project().pages.indexOf(state.currentPage);
                // On an inner page, a layout with no template item means removing the template:
                // tplGuid is cleared, and any photos already on the page are placed again in their
                // current order.
                if (layout.templateItem != null) {
                    new TemplateApplier(ActiveBookHolder.getActiveHolder()).applyTemplateToPage(pageIdx, layout.templateItem, new ProjectUpdateObserver());
                }
                else {
                        BookProjectHolder holder = ActiveBookHolder.getActiveHolder();
                        Page page = state.currentPage;
                    // Remove the template
                        List<Image> photos = ActiveBookHolder.getActiveHolder().project().findImages(page);
                        page.template.tplGuid = "";
                        if (photos != null && !photos.isEmpty()) {
                            // Place the images in order again
                            new PhotoFiller(holder).applyPagePhotos(photos, holder.project().pages.indexOf(page), new ProjectUpdateObserver());
                        }
                    }
            }

        }

        @Override
        public void onPhotoSelected(String uri) {
            addImageToPage(uri);
        }

        @Override
        public void onCameoChanged() {
            // Cameo edits change what the cover shows, so the pager is rebound.
            refreshPages();
        }

        @Override
        public void onSpineTextChanged() {
            // The pages are redrawn first and then the spine text tab, so the tab reads the
            // rebound project.
            refreshPages();
            designToolsAdapter.refreshSpineText();
        }
    }

}
