/*
 * Feeds a ViewPager with a book shown sheet by sheet: item 0 is the cover and each later item is a
 * spread of two consecutive pages. setData rebuilds the list of PageEmptyState entries and must
 * run before any view is requested, because view holders and render contexts read bookHolder and
 * spec. Each item inflates the same layout, wraps it in a centered LinearLayout, renders the sheet
 * through a builder given an element context, and sizes the page-number strip to the sheet width.
 * Tapping an empty photo slot opens a single-photo picker and tapping a filled one may open a crop
 * screen; both start from the current activity with fixed request codes.
 */
package com.minoto.archive;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.archive.ArchiveLayoutCalculator;
import com.minoto.productbase.archive.InnerPageSize;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.PageEmptyState;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.BookSheetLayout;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.InnerSheetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.productbase.ui.model.TextElementClickListener;
import com.minoto.uilib.widget.crop.CropShapeType;
import com.minoto.uilib.widget.element.ElementView;
import com.minoto.uilib.widget.element.OnElementClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArchiveViewPagersAdapter extends PagerAdapter {
    private final Context context;

    /**
     * Position 0 holds the cover entry and position n (n ≥ 1) holds pages 2n-2 and 2n-1.
     */
    private final List<PageEmptyState> pageItems = new ArrayList<>();
    /**
     * Optional; cover text taps are dropped while it is null.
     */
    private TextElementListener listener;
    private BaseBookHolder bookHolder;
    private AsSpec spec;

    public interface TextElementListener {
        void onTextClick(TextElement elementText);
    }

    public ArchiveViewPagersAdapter(Context context) {
        this.context = context;
    }

    public void setTextElementListener(TextElementListener listener) {
        this.listener = listener;
    }

    public void setData(BaseBookHolder bookHolder, AsSpec spec) {
        this.bookHolder = bookHolder;
        this.spec = spec;

        pageItems.clear();
        // The cover entry goes first so that position 0 in instantiateItem maps to it.
        pageItems.add(new PageEmptyState(true));

        List<Page> pages = bookHolder.project().pages;
        // Each step reads index and index+1, so the page list must hold an even number of pages;
        // with an odd count the final get(index+1) throws IndexOutOfBoundsException. An empty list
        // yields only the cover entry.
        for (int index = 0; index < pages.size(); index = index + 2) {
            PageEmptyState pageItem = new PageEmptyState(false);
            pageItem.frontPage = pages.get(index);
            pageItem.backPage  = pages.get(index+1);
            // currentPage starts as the front page, which PageViewHolder.bind compares to decide
            // whether the sheet is shown open.
            pageItem.currentPage = pageItem.frontPage;
            pageItems.add(pageItem);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ItemViewHolder holder;
        // Both branches inflate the same layout; only the holder type, and so the sheet builder
        // and labels, differ.
        if (position == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_newbook_page, container, false);
            holder = new CoverViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_newbook_page, container, false);
            holder = new PageViewHolder(view);
        }

        holder.bind(position);
        // The wrapper root, not the inflated view, is added and returned, so isViewFromObject and
        // destroyItem operate on that same object.
        container.addView(holder.root);
        return holder.root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every item after
        // notifyDataSetChanged, so setData refreshes pages already on screen.
        return POSITION_NONE;
    }

    public PageEmptyState getPageItem(int currentItem) {
        return pageItems.get(currentItem);
    }

    public class PageViewHolder extends ItemViewHolder {
        PageViewHolder(View view) {
            super(view);
        }

        @Override
        void bind(int position) {
            super.bind(position);

            // super.bind has already cleared the sheet and sized the number strip before the new
            // spread is added.
            PageEmptyState pageModel = pageItems.get(position);
            PageSheetSpec pageElementMap = new PageSheetSpec(pageModel);
            InnerSheetBuilder pageContainer = new InnerSheetBuilder(pageElementMap);
            sheetLayout.addView(pageContainer.createView());
            sheetLayout.setOpen(pageModel.frontPage == pageModel.currentPage);
        }

        @Override
        void layoutSheet(int position) {
            pageNumber1.setVisibility(View.VISIBLE);
            pageNumber2.setVisibility(View.VISIBLE);
            // Spread numbering follows the position: position 1 shows 1 and 2, position 3 shows 5
            // and 6.
            pageNumber1.setText(String.format(Locale.getDefault(), "%d", 2 * position - 1));
            pageNumber2.setText(String.format(Locale.getDefault(), "%d", 2 * position));
            super.layoutSheet(position);
        }
    }

    private class CoverViewHolder extends ItemViewHolder {
        private CoverViewHolder(View view) {
            super(view);
        }

        @Override
        void bind(int position) {
            super.bind(position);

            CoverSheetSpec viewMap = new CoverSheetSpec(pageItems.get(position));
            CoverWidgetBuilder view = new CoverWidgetBuilder(viewMap);
            sheetLayout.addView(view.createView());
        }

        @Override
        void layoutSheet(int position) {
            pageNumber1.setVisibility(View.VISIBLE);
            pageNumber2.setVisibility(View.VISIBLE);
            pageNumber1.setText(R.string.back_cover);
            pageNumber2.setText(R.string.front_cover);
            super.layoutSheet(position);
        }
    }

    /**
     * Cover render context: zoom uses the cover branch of computePageWidth, it shares the page
     * flags, photo taps go to PhotoClickListener and text taps go to the adapter's listener.
     */
    private class CoverSheetSpec extends BaseBookElementContext {
        private PageEmptyState pageItem;

        private CoverSheetSpec(PageEmptyState pageItem) {
            super(spec, bookHolder);
            this.pageItem = pageItem;
        }

        @Override
        public double getZoom() {
            return computePageWidth(pageItem);
        }

        @Override
        public RenderFlags getState() {
            return createSheetOptions();
        }

        @Override
        public Cover getCover() {
            return getHolder().project().cover;
        }

        @Override
        public OnElementClickListener getElementClickListener() {
            return new PhotoClickListener();
        }

        @Override
        public TextElementClickListener getTextElementClickListener() {
            return new TextElementClickListener() {
                @Override
                public void onClick(TextElement model) {
                    if (listener != null) {
                        listener.onTextClick(model);
                    }
                }
            };
        }
    }

    private class PhotoClickListener implements OnElementClickListener {
        @Override
        public void onClickElement(ElementView view, String elementKey) {
            // Journal books ignore photo taps. Otherwise an empty slot opens the picker, while a
            // filled slot offers a crop only for baby books (round) and art books (rectangle); any
            // other type with an image does nothing.
            if (bookHolder.productType == ProductType.JOURNAL_BOOK) {
                return;
            }

            if (!view.getPhotoElement().isExistImage()) {
                startPhotoPicker(view.getPhotoElement());
            } else if (bookHolder.productType == ProductType.BABY_BOOK) {
                startCropActivity(view.getPhotoElement(), CropShapeType.ROUND);
            } else if (bookHolder.productType == ProductType.ART_BOOK) {
                startCropActivity(view.getPhotoElement(), CropShapeType.RECT);
            }
        }
    }

    private class ItemViewHolder {
        /**
         * The wrapper is created here rather than inflated; its full-size params and centered
         * gravity keep the sheet centered in the pager page.
         */
        final LinearLayout root = new LinearLayout(context);
        final BookSheetLayout sheetLayout;
        final FrameLayout pageNumberLayout;
        final TextView pageNumber1;
        final TextView pageNumber2;

        ItemViewHolder(View view) {
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.setGravity(Gravity.CENTER);

            sheetLayout = (BookSheetLayout) view.findViewById(R.id.layout_sheet);
            pageNumberLayout = (FrameLayout) view.findViewById(R.id.layoutPageNumber);
            pageNumber1 = (TextView) view.findViewById(R.id.tvPage1);
            pageNumber2 = (TextView) view.findViewById(R.id.tvPage2);

            root.addView(view);
        }

        void bind(int position) {
            // Clears the previous sheet before layoutSheet runs; subclasses call this first and
            // then add their new sheet view.
            sheetLayout.removeAllViews();
            layoutSheet(position);
        }

        void layoutSheet(final int position) {
            // The spread width is two inner pages. Multiplied by the zoom it gives the strip's
            // pixel width; for example, a 200-wide page at zoom 2.5 gives 400 × 2.5 = 1000 px.
            double innerPageSpreadWidth = new InnerPageSize(spec, bookHolder.project().spec).getPageSize().getWidth()*2.0;
            int width = (int) (computePageWidth(pageItems.get(position)) * innerPageSpreadWidth);
            ViewGroup.LayoutParams lp = pageNumberLayout.getLayoutParams();
            lp.width = width;
            pageNumberLayout.setLayoutParams(lp);
            // Posted so both heights are measured first; the strip is then centered on the sheet's
            // bottom edge. For example, a 600 px sheet and a 41 px strip give y = 600 - 20 = 580,
            // using integer division.
            pageNumberLayout.post(new Runnable() {
                @Override
                public void run() {
                    pageNumberLayout.setY(sheetLayout.getHeight() - pageNumberLayout.getHeight() / 2);
                }
            });
        }
    }

    /**
     * Inner-spread render context. Unlike the cover, each photo tap opens the picker or a
     * rectangular crop whatever the product type.
     */
    private class PageSheetSpec extends EmptyElementContext {
        private PageEmptyState pageItem;
        private PageSheetSpec(PageEmptyState pageItem) {
            this.pageItem = pageItem;
        }

        @Override
        public Page getFrontPage() {
            return pageItem.frontPage;
        }

        @Override
        public RenderFlags getSheetState() {
            return createSheetOptions();
        }

        @Override
        public Page getBackPage() {
            return pageItem.backPage;
        }

        @Override
        public BaseBookHolder getHolder() {
            return bookHolder;
        }

        @Override
        public AsSpec getSpec() {
            return spec;
        }

        @Override
        public double getZoom() {
            return computePageWidth(pageItem);
        }

        @Override
        public OnElementClickListener getElementClickListener() {
            return (elementView, elementKey) -> PageSheetSpec.this.onElementClick(elementView, elementKey);
        }

        private void onElementClick(ElementView view, String elementKey) {
            if (!view.getPhotoElement().isExistImage()) {
                startPhotoPicker(view.getPhotoElement());
            } else {
                startCropActivity(view.getPhotoElement(), CropShapeType.RECT);
            }
        }
    }

    /**
     * Computes the box a sheet may fill: screen width minus 18dp, and 38% of screen height minus
     * 20dp. On a 1080×1920 screen at density 3 that is 1080 - 54 = 1026 wide and 729.6 - 60,
     * truncated to 669, high. The cover picks computeWidth instead of computeScale.
     */
    private double computePageWidth(PageEmptyState pageModel) {
        // Screen size and density both come from AppContext.getActivity(), so an activity must be
        // current whenever a sheet is sized.
        int[] midScreen = DeviceUtils.getScreenSize(AppContext.getActivity());
        int midWidth = (int)(midScreen[0] - DensityUtils.dpToPx(AppContext.getActivity(), 18.0F));
        int midHeight = (int)(midScreen[1]* .38 - DensityUtils.dpToPx(AppContext.getActivity(), 20.0F));
        // Both branches build the same calculator and differ only in the method called.
        if (pageModel.isCover) {
            ArchiveLayoutCalculator computeEngine = new ArchiveLayoutCalculator(spec, bookHolder.project().spec);
            return computeEngine.computeWidth(midWidth, midHeight);
        } else {
            ArchiveLayoutCalculator computeEngine = new ArchiveLayoutCalculator(spec, bookHolder.project().spec);
            return computeEngine.computeScale(midWidth, midHeight);
        }
    }

    /**
     * Shared by pages and cover: placeholders and borders are shown so slots can be tapped, while
     * guide lines, page numbers and bleed stay hidden.
     */
    private RenderFlags createSheetOptions() {
        RenderFlags renderOptions = new RenderFlags();

        renderOptions.showGuideLines = false;
        renderOptions.showPlaceholder = true;
        renderOptions.showBorder = true;
        renderOptions.showPageNumbers = false;
        renderOptions.showImages = true;
        renderOptions.showBleed = false;
        renderOptions.showShadow = true;

        return renderOptions;
    }

    private void startCropActivity(PhotoElement photoElement, CropShapeType cropType) {
        CropImageValue value = new CropImageValue(photoElement, cropType);
        Intent intent = ArchiveHost.getInstance().getIntentFactory().createCropIntent(context, value);
        // The crop result is delivered under request code 64 to the current activity's
        // onActivityResult, not to this adapter.
        AppContext.getActivity().startActivityForResult(intent, 64);
    }

    private void startPhotoPicker(PhotoElement photoElement) {
        // The picker allows exactly one photo, and the tapped element's id is passed as the image
        // to replace; its result comes back under request code 274.
        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setMaxSelectSize(1)
                .setDoneTitleText(R.string.next)
                .setShowSelectedDesc(false)
                .setReplaceImageKeyId(photoElement.id);
        AppContext.getActivity().startActivityForResult(builder.build(), 274);
    }
}
