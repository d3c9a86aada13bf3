/*
 * Feeds a ViewPager with one page for the book cover, followed by one page per two-page spread of
 * the held project, and handles photo and text taps on those pages. setBook rebuilds the
 * PageEmptyState list from the project's pages and redraws everything. instantiateItem picks a
 * cover or spread holder by position, and that holder hands a sheet-context object to a widget
 * builder that renders the sheet. The contexts call back into the adapter for the shared spec,
 * book holder, zoom and render flags, and send taps either to the crop screen or to the edit
 * listener. Deleting a photo updates the holder and rebuilds every page.
 */
package com.minoto.timeline.ui.adapter;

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
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.archive.ArchiveLayoutCalculator;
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
import com.minoto.productbase.ui.model.TextElementClickListener;
import com.minoto.timeline.AppNavigator;
import com.minoto.timeline.R;
import com.minoto.timeline.model.TimelineProjectHolder;
import com.minoto.uilib.widget.crop.CropShapeType;
import com.minoto.uilib.widget.element.ElementView;
import com.minoto.uilib.widget.element.OnDeleteElementListener;
import com.minoto.uilib.widget.element.OnElementClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailPageViewPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Index 0 is always the cover entry, and index n >= 1 is the spread made of project pages 2n-2
     * and 2n-1; for example, index 1 holds pages 0 and 1.
     */
    private final List<PageEmptyState> items = new ArrayList();
    private BaseBookHolder bookHolder;
    private AsSpec spec;
    /**
     * Optional: text taps and photo-removal reports are dropped while it is null.
     */
    private DetailPageEditListener listener;

    public DetailPageViewPagerAdapter(Context context) {
        this.context = context;
    }

    public void setListener(DetailPageEditListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the pager asks for any page, because computeScale and the sheet
     * contexts dereference bookHolder and spec.
     */
    public void setBook(BaseBookHolder bookHolder, AsSpec spec, boolean isReady) {
        this.bookHolder = bookHolder;
        this.spec = spec;

        List<Page> pages = bookHolder.project().pages;

        List<PageEmptyState> freshItems = new ArrayList();
        freshItems.add(new PageEmptyState(true));

        PageEmptyState item;
        int i;

        // Walks the pages in pairs, so page i is the front and page i + 1 the back of one spread;
        // an odd page count makes the last pages.get(i + 1) throw IndexOutOfBoundsException.
        for (i = 0; i < pages.size(); i += 2) {
            item = new PageEmptyState(false);
            item.frontPage = pages.get(i);
            item.backPage = pages.get(i + 1);
            // Starting at the front page makes each spread render open in
            // DetailPageViewHolder.bind.
            item.currentPage = item.frontPage;
            freshItems.add(item);
        }

        if (isReady) {
            // carry the ready state of the previous items over to the new ones
            for (i = 0; i < freshItems.size(); ++i) {
                PageEmptyState freshItem = freshItems.get(i);
                // Entries are matched by index only; with 5 old entries and 6 new ones, the sixth
                // keeps the ready value its constructor gave it.
                if (items.size() > i) {
                    freshItem.ready = items.get(i).ready;
                }
            }
        }

        // The new list is built in full before the old one is cleared, so the carry-over above can
        // still read the previous ready flags.
        this.items.clear();
        this.items.addAll(freshItems);

        this.notifyDataSetChanged();
    }

    /**
     * Both kinds inflate the same layout. The object returned to the pager is the wrapping root,
     * which isViewFromObject compares by identity and destroyItem removes.
     */
    public Object instantiateItem(ViewGroup parent, int position) {
        DetailPageViewPagerAdapter.DetailBaseViewHolder holder;
        if (position == 0) {
            holder = new DetailPageViewPagerAdapter.DetailCoverViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_newbook_page, parent, false));
        } else {
            holder = new DetailPageViewPagerAdapter.DetailPageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_newbook_page, parent, false));
        }

        holder.bind(position);
        parent.addView(holder.root);
        return holder.root;
    }

    // POSITION_NONE: every page is recreated on notifyDataSetChanged
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void destroyItem(ViewGroup parent, int position, Object object) {
        parent.removeView((View)object);
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int getCount() {
        return this.items.size();
    }

    public PageEmptyState getItem(int index) {
        return this.items.get(index);
    }

    /**
     * The available box is the screen width less 18dp by 38% of the screen height less 20dp; on a
     * 1080x2340 screen at density 3 that gives w = 1080 - 54 = 1026 and h = (int)(889.2 - 60) =
     * 829. A new calculator is built on every call.
     */
    private double computeScale(PageEmptyState item) {
        int[] screenSize = DeviceUtils.getScreenSize(AppContext.getActivity());
        int w = (int)(screenSize[0] - DensityUtils.dpToPx(AppContext.getActivity(), 18.0F));
        int h = (int)(screenSize[1] * 0.38D - DensityUtils.dpToPx(AppContext.getActivity(), 20.0F));
        // The cover selects computeWidth over computeScale, and both use the same calculator
        // inputs.
        return item.isCover ? (new ArchiveLayoutCalculator(this.spec, this.bookHolder.project().spec)).computeWidth(w, h) : (new ArchiveLayoutCalculator(this.spec, this.bookHolder.project().spec)).computeScale(w, h);
    }

    /**
     * Returns a new flags object on each call, so no two sheets share one instance.
     */
    private RenderFlags createSheetStyle() {
        RenderFlags style = new RenderFlags();
        style.showBorder = false;
        style.showPageNumbers = true;
        style.showSpine = true;
        style.showMask = false;
        style.showElements = true;
        style.showIcons = false;
        style.showGuides = true;
        return style;
    }

    /**
     * Image replacement is switched off for the crop screen, and the result goes to the current
     * activity's onActivityResult under request code 64, not to this adapter.
     */
    private void startCropActivity(PhotoElement imageElement, CropShapeType shapeType) {
        CropImageValue cropImageValue = new CropImageValue(imageElement, shapeType);
        cropImageValue.setEnableReplaceImage(false);
        Intent intent = AppNavigator.getInstance().getIntentFactory().createCropIntent(this.context, cropImageValue);
        AppContext.getActivity().startActivityForResult(intent, 64);
    }

    /**
     * Implemented by the host to react to a tapped text element and to receive the image URL of a
     * photo removed from a spread.
     */
    public interface DetailPageEditListener {
        void onTextClick(TextElement textElement);

        void onImageReplace(String imageUrl);
    }

    /**
     * Cover context: it passes the adapter's spec and holder to the base context, reads the cover
     * from the project, sends photo taps to DetailElementClickHandler and forwards text taps to
     * the listener when one is set.
     */
    private class DetailCoverSheetItem extends BaseBookElementContext {
        private PageEmptyState item;

        private DetailCoverSheetItem(PageEmptyState item) {
            super(DetailPageViewPagerAdapter.this.spec, DetailPageViewPagerAdapter.this.bookHolder);
            this.item = item;
        }

        public double getZoom() {
            return DetailPageViewPagerAdapter.this.computeScale(this.item);
        }

        public RenderFlags getState() {
            return DetailPageViewPagerAdapter.this.createSheetStyle();
        }

        public Cover getCover() {
            return this.getHolder().project().cover;
        }

        public OnElementClickListener getElementClickListener() {
            return new DetailElementClickHandler();
        }

        public TextElementClickListener getTextElementClickListener() {
            return new TextElementClickListener() {
                public void onClick(TextElement textElement) {
                    if (DetailPageViewPagerAdapter.this.listener != null) {
                        DetailPageViewPagerAdapter.this.listener.onTextClick(textElement);
                    }

                }
            };
        }
    }

    private class DetailCoverViewHolder extends DetailPageViewPagerAdapter.DetailBaseViewHolder {
        private DetailCoverViewHolder(View view) {
            super(view);
        }

        /**
         * The base bind clears the sheet first, so rebinding never stacks a second cover view.
         */
        void bind(int position) {
            super.bind(position);
            CoverWidgetBuilder builder = new CoverWidgetBuilder(DetailPageViewPagerAdapter.this.new DetailCoverSheetItem(DetailPageViewPagerAdapter.this.items.get(position)));
            this.sheet.addView(builder.createView());
            // The label strip takes the cover background's width, rounded to whole pixels, so the
            // two labels sit under the cover.
            this.setPageNumberWidth((int)Math.round(builder.getBackgroundSize().getWidth()));
            this.setCoverLabels();
        }

        void setCoverLabels() {
            this.pageNumber1.setVisibility(View.VISIBLE);
            this.pageNumber2.setVisibility(View.VISIBLE);
            this.pageNumber1.setText(R.string.back_cover);
            this.pageNumber2.setText(R.string.front_cover);
        }
    }

    /**
     * Spread context for one PageEmptyState: front and back pages come from the item, while
     * holder, spec, zoom and flags come from the adapter.
     */
    private class DetailPageSheetItem extends EmptyElementContext {
        private PageEmptyState item;

        private DetailPageSheetItem(PageEmptyState item) {
            this.item = item;
        }

        public Page getFrontPage() {
            return this.item.frontPage;
        }

        public RenderFlags getSheetState() {
            return DetailPageViewPagerAdapter.this.createSheetStyle();
        }

        public Page getBackPage() {
            return this.item.backPage;
        }

        public BaseBookHolder getHolder() {
            return DetailPageViewPagerAdapter.this.bookHolder;
        }

        public AsSpec getSpec() {
            return DetailPageViewPagerAdapter.this.spec;
        }

        public double getZoom() {
            return DetailPageViewPagerAdapter.this.computeScale(this.item);
        }

        public OnElementClickListener getElementClickListener() {
            return new OnElementClickListener() {
                public void onClickElement(ElementView elementView, String elementId) {
                    // Only frames that already hold an image open the crop screen; taps on empty
                    // frames do nothing.
                    if (elementView.getPhotoElement().isExistImage()) {
                        DetailPageViewPagerAdapter.this.startCropActivity(elementView.getPhotoElement(), CropShapeType.RECT);
                    }

                }
            };
        }

        public OnDeleteElementListener getDeleteElementListener() {
            // Captured so that the lambda can reach this context's private removeElement.
            DetailPageSheetItem sheetItem = this;
            return (element, elementId) -> {
                sheetItem.removeElement(element, elementId);
            };
        }

        /**
         * Removes the photo's whole group from the spread's current page, reports the removed
         * image's URL, and then redraws. Since getItemPosition returns POSITION_NONE, every page
         * is rebuilt from the updated pages. The cast requires the held book to be a
         * TimelineProjectHolder; any other holder throws ClassCastException.
         */
        private void removeElement(ElementView elementView, String elementId) {
            PhotoElement photoElement = elementView.getPhotoElement();
            String groupId = photoElement.groupId;
            ((TimelineProjectHolder)DetailPageViewPagerAdapter.this.bookHolder).removeGroupItem(this.item.currentPage, groupId);
            if (DetailPageViewPagerAdapter.this.listener != null) {
                DetailPageViewPagerAdapter.this.listener.onImageReplace(photoElement.image().imageUrl);
            }

            DetailPageViewPagerAdapter.this.notifyDataSetChanged();
        }

        /**
         * A spread whose ready flag was set, for example by setBook's carry-over, is reported as
         * locked to the sheet builder.
         */
        public boolean isLocked() {
            return this.item.ready;
        }
    }

    public class DetailPageViewHolder extends DetailPageViewPagerAdapter.DetailBaseViewHolder {
        DetailPageViewHolder(View view) {
            super(view);
        }

        void bind(int position) {
            super.bind(position);
            PageEmptyState item = DetailPageViewPagerAdapter.this.items.get(position);
            InnerSheetBuilder builder = new InnerSheetBuilder(DetailPageViewPagerAdapter.this.new DetailPageSheetItem(item));
            this.sheet.addView(builder.createView());
            // This is a reference comparison: the sheet is open only while the item still points
            // at its front page, which setBook sets for every spread.
            this.sheet.setOpen(item.frontPage == item.currentPage);

            this.setPageNumberWidth((int)Math.round(builder.getOuterSize().getWidth()));
            this.setPageNumbers(position);
        }

        /**
         * The spread at pager position p shows pages 2p - 1 and 2p, so position 1 gives 1 and 2,
         * and position 3 gives 5 and 6.
         */
        void setPageNumbers(int position) {
            this.pageNumber1.setVisibility(View.VISIBLE);
            this.pageNumber2.setVisibility(View.VISIBLE);
            this.pageNumber1.setText(String.format(Locale.getDefault(), "%d", position * 2 - 1));
            this.pageNumber2.setText(String.format(Locale.getDefault(), "%d", position * 2));
        }
    }

    /**
     * Used by the cover: it opens a rectangular crop only when the tapped frame holds an image.
     */
    private class DetailElementClickHandler implements OnElementClickListener {
        private DetailElementClickHandler() {
        }

        public void onClickElement(ElementView element, String elementId) {
            if (element.getPhotoElement().isExistImage()) {
                DetailPageViewPagerAdapter.this.startCropActivity(element.getPhotoElement(), CropShapeType.RECT);
            }

        }
    }

    /**
     * Wraps the inflated item in a LinearLayout that fills the pager and centres its content; root
     * is the object handed to the pager.
     */
    private class DetailBaseViewHolder {
        final LinearLayout root = new LinearLayout(DetailPageViewPagerAdapter.this.context);
        final BookSheetLayout sheet;
        final FrameLayout pageNumberLayout;
        final TextView pageNumber1;
        final TextView pageNumber2;

        DetailBaseViewHolder(View v) {
            this.root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.root.setGravity(Gravity.CENTER);
            this.sheet = (BookSheetLayout)v.findViewById(R.id.layout_sheet);
            this.pageNumberLayout = (FrameLayout)v.findViewById(R.id.layoutPageNumber);
            this.pageNumber1 = (TextView)v.findViewById(R.id.tvPage1);
            this.pageNumber2 = (TextView)v.findViewById(R.id.tvPage2);
            this.root.addView(v);
        }

        void bind(int position) {
            // Clears any sheet view left from an earlier bind before subclasses add theirs.
            this.sheet.removeAllViews();
        }

        /**
         * The y position is set in a posted runnable so it runs after layout, when the sheet's
         * height is known. It centres the label strip on the sheet's bottom edge; for example, a
         * sheet height of 600 and a strip height of 50 give y = 600 - 25 = 575.
         */
        void setPageNumberWidth(int width) {
            ViewGroup.LayoutParams layoutParams = this.pageNumberLayout.getLayoutParams();
            layoutParams.width = width;
            this.pageNumberLayout.setLayoutParams(layoutParams);
            this.pageNumberLayout.post(new Runnable() {
                public void run() {
                    DetailBaseViewHolder.this.pageNumberLayout.setY((float)(DetailBaseViewHolder.this.sheet.getHeight() - DetailBaseViewHolder.this.pageNumberLayout.getHeight() / 2));
                }
            });
        }
    }
}
