/*
 * Shows a book being edited in a ViewPager: item 0 is the cover and every later item is a two-page
 * spread built from consecutive pages of the project. setProject must run before the pager asks
 * for items, because it rebuilds the item list and stores the holder and spec that every later
 * step reads. instantiateItem makes a CoverHolder or SpreadHolder, which clears its sheet, sizes
 * and places the page-number bar, and adds a view built from a CoverSlot or SpreadSlot. Those
 * slots pass element taps back here, where they become crop, photo-picker or text callbacks on the
 * EditCallback given to the constructor.
 */
package com.minoto.book.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.minoto.book.R;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.book.model.PageFitCalculator;
import com.minoto.common.AppContext;
import com.minoto.common.project.element.CameoElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.model.PageEmptyState;
import com.minoto.productbase.book.model.spec.type.AsBookCameoShapeType;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.BookSheetLayout;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.InnerSheetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.productbase.ui.model.TextElementClickListener;
import com.minoto.productbase.ui.model.ViewClickListener;
import com.minoto.uilib.widget.ElementActionHandler;
import com.minoto.uilib.widget.element.ElementView;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.PhotoElementListener;
import com.minoto.uilib.widget.crop.CropShapeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ViewPager adapter whose pages are the cover and the inner spreads of one book project, rendered
 * editable and scaled to fit the screen.
 */
public class BookEditPageAdapter extends PagerAdapter {
    public BookEditPageAdapter(Activity ctx, EditCallback callback) {
        this.activity = ctx;
        this.callback = callback;
    }

    /**
     * Receives the actions that this adapter cannot carry out itself: cropping, editing text, and
     * choosing or replacing photos through a prepared picker intent builder.
     */
    public interface EditCallback {
        void onCropImage(CropImageValue cropImageValue);

        void onTextElementClick(TextElement textElement);

        void onSelectPagePhotos(PhotoSelector.SelectPhotosIntentBuilder intentBuilder);

        void onReplacePhoto(PhotoSelector.SelectPhotosIntentBuilder intentBuilder);

        void onPhotoSelected(String photoKey);
    }

    private BookProjectHolder projectHolder;
    private AsSpec spec;
    /**
     * Item 0 is always the cover entry, and each entry after it holds one front/back page pair.
     */
    private final List<PageEmptyState> items = new ArrayList<>();
    private final Activity activity;
    private final EditCallback callback;
    /**
     * Page whose spread should open on that page when items are rebuilt; when it is null or
     * matches neither page of a spread, that spread opens on its front page.
     */
    private Page selectedPage;
    /**
     * Clears and rebuilds the items, then calls notifyDataSetChanged. Pages are paired two at a
     * time, so a project with 6 pages gives the cover plus 3 spreads: (0,1), (1 is skipped as a
     * start), (2,3), (4,5).
     */
    public void setProject(BookProjectHolder projectHolder, AsSpec spec) {
        this.projectHolder = projectHolder;
        this.spec = spec;
        items.clear();
        items.add(new PageEmptyState(true));
        List<Page> pages = projectHolder.project().pages;
        for (int i = 0; i < pages.size(); i += 2) {
            Page front = pages.get(i);
            Page back = pages.get(i + 1);
            PageEmptyState pageEmptyState = new PageEmptyState(false);
            pageEmptyState.frontPage = front;
            pageEmptyState.backPage = back;
            // The id match decides which side of the spread is current, and SpreadHolder.bind
            // later opens the sheet only when the current page is the front page.
            if(selectedPage!=null&& TextUtils.equals(pageEmptyState.frontPage.id,selectedPage.id)){
                pageEmptyState.currentPage=pageEmptyState.frontPage;
            }else if(selectedPage!=null&& TextUtils.equals(pageEmptyState.backPage.id,selectedPage.id)){
                pageEmptyState.currentPage=pageEmptyState.backPage;
            }else {
                pageEmptyState.currentPage=pageEmptyState.frontPage;
            }
            items.add(pageEmptyState);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageHolder holder;
        if (position == 0) {
            holder = new CoverHolder(LayoutInflater.from(activity).inflate(R.layout.item_newbook_page, container, false));
        } else {
            holder = new SpreadHolder(LayoutInflater.from(activity).inflate(R.layout.item_newbook_page, container, false));
        }
        holder.bind(position);
        container.addView(holder.container);
        return holder.container;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and recreate every item after
        // notifyDataSetChanged, so a rebuilt list from setProject is never shown with views bound
        // to the old pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    public PageEmptyState getItem(int position) {
        return items.get(position);
    }

    /**
     * Wraps the inflated page layout in a centred, full-size LinearLayout, and that wrapper is
     * what gets added to and removed from the pager.
     */
    private class PageHolder {
        final LinearLayout container;
        final BookSheetLayout sheet;
        final FrameLayout pageNumberBox;
        final TextView pageNumber1;
        final TextView pageNumber2;
        PageHolder(View view) {
            this.container = new LinearLayout(activity);
            this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.container.setGravity(Gravity.CENTER);
            this.sheet = view.findViewById(R.id.layout_sheet);
            this.pageNumberBox = view.findViewById(R.id.layoutPageNumber);
            this.pageNumber1 = view.findViewById(R.id.tvPage1);
            this.pageNumber2 = view.findViewById(R.id.tvPage2);
            container.addView(view);
        }
        /**
         * The sheet is emptied before subclasses add the cover or spread view, so binding again
         * never stacks a second rendering.
         */
        void bind(int position) {
            sheet.removeAllViews();
            fillPages(position);
        }
        /**
         * Sets the page-number bar to the rendered width of two pages: an inner page width of 400
         * at a scale of 0.5 gives a 400 px bar.
         */
        void fillPages(int position) {
            double pageWidth = BookLayoutCalculator.getInnerSize(spec,projectHolder.project().spec).getWidth();
            final int width = (int) (pageWidth * 2 * measurePage(items.get(position)));
            ViewGroup.LayoutParams layoutParams = pageNumberBox.getLayoutParams();
            layoutParams.width = width;
            pageNumberBox.setLayoutParams(layoutParams);
            // Posted so it runs after layout, when the sheet and the bar have real heights.
            // Setting Y to sheet height minus half the bar height centres the bar on the sheet's
            // bottom edge: 800 and 60 give y = 770.
            pageNumberBox.post(new Runnable() {
                @Override public void run() {
                    pageNumberBox.setY(sheet.getHeight() - pageNumberBox.getHeight() / 2);
                }
            });
        }
    }

    private class CoverHolder extends PageHolder {
        private CoverHolder(View view) {
            super(view);
        }
        @Override
        void bind(int position) {
            super.bind(position);
            CoverWidgetBuilder builder = new CoverWidgetBuilder(new CoverSlot(items.get(position)));
            sheet.addView(builder.createView());
        }
        @Override
        void fillPages(int position) {
            this.pageNumber1.setVisibility(View.VISIBLE);
            this.pageNumber2.setVisibility(View.VISIBLE);
            // Back cover text goes in the first slot and front cover in the second, matching the
            // left-to-right order of an open cover.
            this.pageNumber1.setText(R.string.back_cover);
            this.pageNumber2.setText(R.string.front_cover);
            super.fillPages(position);
        }
    }

    /**
     * Fits the page into a box as wide as the screen minus 18 dp and about a third of the screen
     * height minus 20 dp. For example, a 1080×1920 screen at 3× density gives a 1026×580 box. The
     * same value serves as the sheet zoom and the page-number bar width, so both stay the same
     * size.
     */
    private double measurePage(PageEmptyState item){
        int[] screenSize = DeviceUtils.getScreenSize(AppContext.getActivity());
        int width=(int) (screenSize[0]-DensityUtils.dpToPx(AppContext.getActivity(),18));
        int height=(int) (screenSize[1]/3-DensityUtils.dpToPx(AppContext.getActivity(),20));
        double scale;
        // For the cover the scale also depends on the project's pageAdded count; other items
        // use the plain fit.
        if(item.isCover){
          PageFitCalculator fitCalculator = new PageFitCalculator(spec, projectHolder.project().spec);
          scale= fitCalculator.fitScaleForPageCount(width, height, projectHolder.project().summary.pageAdded);
        }else {
          PageFitCalculator fitCalculator = new PageFitCalculator(spec, projectHolder.project().spec);
          scale=  fitCalculator.fitScale(width, height);
        }
        return scale;
    }

    public class SpreadHolder extends PageHolder {
        SpreadHolder(View view) {
            super(view);
        }

        @Override
        void bind(int position) {
            super.bind(position);
            PageEmptyState item = items.get(position);
            InnerSheetBuilder builder = new InnerSheetBuilder(new SpreadSlot(item));
            sheet.addView(builder.createView());
            // Open is true only when the current page is the very same front page object chosen in
            // setProject.
            sheet.setOpen(item.frontPage==item.currentPage);
        }

        @Override
        void fillPages(int position) {
            this.pageNumber1.setVisibility(View.VISIBLE);
            this.pageNumber2.setVisibility(View.VISIBLE);
            // Spread at position p shows pages 2p−1 and 2p, so position 1 shows 1 and 2 and
            // position 3 shows 5 and 6.
            this.pageNumber1.setText(String.format(Locale.getDefault(), "%d", position * 2 - 1));
            this.pageNumber2.setText(String.format(Locale.getDefault(), "%d", position * 2));
            super.fillPages(position);
        }
    }

    /**
     * Each call returns a new RenderFlags object, so SpreadSlot can set innerSpread on its copy
     * without changing the flags used for the cover.
     */
    private RenderFlags createSheetStyle() {
        RenderFlags flags = new RenderFlags();
        flags.showGuides = false;
        flags.showShadow = true;
        flags.editable = true;
        flags.showBleed = false;
        flags.showImages = true;
        flags.showBorder = false;
        return flags;
    }

    /**
     * A photo slot that already holds an image opens the crop editor; an empty slot opens a
     * single-photo picker that will replace it.
     */
    private void onElementClicked(ElementView ev) {
        final PhotoElement element = ev.getPhotoElement();
        if (element.isExistImage()) {
            openCropEditor(element);
        } else {
            openPhotoPicker(element);
        }
    }
    /**
     * Non-cameo photos are always cropped as rectangles. A cameo is cropped as a rectangle only
     * when its shape string equals the Rect type's string, and as a round shape otherwise.
     */
    private void openCropEditor(PhotoElement ele) {
        CropShapeType shapeType= CropShapeType.RECT;
        if(ele.isCameoElement()){
            boolean bool=TextUtils.equals(AsBookCameoShapeType.Rect.toString(),((CameoElement)ele).cameoShape);
            shapeType=bool? CropShapeType.RECT : CropShapeType.ROUND;
        }
        CropImageValue cropImageValue =new CropImageValue(ele,shapeType);
        callback.onCropImage(cropImageValue);
    }

    /**
     * Limits selection to exactly one photo, passes the project's current images as already used,
     * and sets the element id as the replace target before handing the builder to the callback.
     */
    public void openPhotoPicker(PhotoElement photoElement) {
        PhotoSelector.SelectPhotosIntentBuilder intentBuilder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setMaxSelectSize(1)
                .setDoneTitleText(R.string.next)
                .setShowSelectedDesc(false)
                .setUsedImages(projectHolder.project().images)
                .setReplaceImageKeyId(photoElement.id);
        callback.onReplacePhoto(intentBuilder);
    }

    /**
     * The upper selection limit comes from the project spec and the replace flag, so the cover
     * (replace true) and empty spreads (replace false) can allow different counts.
     */
    public void openPageChooser(boolean replace) {
        int selectPhotosLimit = BookLayoutCalculator.getMaxPhotoCount(projectHolder.project().spec, replace);
        PhotoSelector.SelectPhotosIntentBuilder intentBuilder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setMaxSelectSize(selectPhotosLimit)
                .setDoneTitleText(R.string.next)
                .setShowSelectedDesc(false)
                .setUsedImages(projectHolder.project().images);
        callback.onSelectPagePhotos(intentBuilder);
    }

    /**
     * A new instance is made for each getPhotoElementListener call. It only forwards photo selection
     * to the edit callback.
     */
    public class PageTextCallback extends ElementActionHandler {
        PageTextCallback() {
            super(projectHolder);
        }
        @Override
        public void onPhotoSelected(String photo) {
            callback.onPhotoSelected(photo);
        }
    }

    /**
     * Supplies the cover builder with the project's cover, the screen-fit zoom, editable render
     * flags and the click handlers of this adapter.
     */
    private class CoverSlot extends BaseBookElementContext {
        private PageEmptyState item;
        private CoverSlot(PageEmptyState item) {
            super(spec, projectHolder);
            this.item = item;
        }

        @Override
        public Cover getCover() {
            return getHolder().project().cover;
        }

        @Override
        public PhotoElementListener getPhotoElementListener() {
            return new PageTextCallback();
        }

        @Override
        public double getZoom() {
            return measurePage(item);
        }

        @Override
        public RenderFlags getState() {
            return createSheetStyle();
        }


        /**
         * The element id is ignored; the photo element is read from the tapped view itself.
         */
        private void onElementClick(ElementView view, String elementId) {
            onElementClicked(view);
        }

        @Override
        public OnElementClickListener getElementClickListener() {
            return this::onElementClick;
        }

        @Override
        public TextElementClickListener getTextElementClickListener() {
            return callback::onTextElementClick;
        }

        @Override
        public ViewClickListener getViewClickListener() {
            // Can be null; see createBackAction for when the background accepts taps.
            return createBackAction(item);
        }
    }

    /**
     * Returns a listener only when the item may start a page fill by tapping its background;
     * otherwise it returns null.
     */
    private ViewClickListener createBackAction(PageEmptyState item) {
        boolean k;
        // For the cover, the background is tappable only when the design container has no
        // elements and the spec supports image printing. Other items are tappable when empty.
        if(item.isCover){
            Container container = projectHolder.designContainer();
            k= (container == null || container.elements == null || container.elements.isEmpty())&&BookLayoutCalculator.supportsImagePrint(projectHolder.project().spec);
        }else {
            k=item.isEmpty();
        }
        ViewClickListener backAction =k? new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // isCover is passed as the replace flag to the page chooser.
                openPageChooser(item.isCover);
            }
        } : null;
        return backAction;
    }

    /**
     * Supplies the inner-sheet builder with one spread's front and back pages, its zoom and its
     * render flags, and connects its taps to the handlers of this adapter.
     */
    private class SpreadSlot extends EmptyElementContext {
        private PageEmptyState item;
        private SpreadSlot(PageEmptyState item) {
            this.item = item;
        }
        @Override
        public RenderFlags getSheetState() {
            RenderFlags sheetStyle = createSheetStyle();
            // innerSpread is set only for items that are not the cover.
            if(!item.isCover){
                sheetStyle.innerSpread = true;
            }
            return sheetStyle;
        }
        @Override
        public double getZoom() {
            return measurePage(item);
        }
        @Override
        public Page getFrontPage() {
            return item.frontPage;
        }
        @Override
        public Page getBackPage() {
            return item.backPage;
        }
        @Override
        public PhotoElementListener getPhotoElementListener() {
            // Same forwarding callback as the cover, so photo selections from a spread also reach
            // EditCallback.onPhotoSelected.
            return new PageTextCallback();
        }

        @Override
        public BaseBookHolder getHolder() {
            return projectHolder;
        }

        @Override
        public AsSpec getSpec() {
            return spec;
        }

        @Override
        public TextElementClickListener getTextElementClickListener() {
            return new TextElementClickListener() {
                @Override
                public void onClick(TextElement ele) {
                    callback.onTextElementClick(ele);
                }
            };
        }

        @Override
        public OnElementClickListener getElementClickListener() {
            return new OnElementClickListener() {
                @Override
                public void onClickElement(ElementView element, String elementId) {
                    onElementClicked(element);
                }
            };
        }

        @Override
        public ViewClickListener getViewClickListener() {
            return createBackAction(item);
        }
    }



}
