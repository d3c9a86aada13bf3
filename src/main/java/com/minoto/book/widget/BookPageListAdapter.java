/*
 * Lists a book project in a RecyclerView as read-only thumbnails: position 0 is a header that
 * shows the project title and SKU info, position 1 is the cover and later positions are two-page
 * spreads. setProject builds the item list, with two placeholder entries ahead of the spreads, and
 * getItemViewType maps positions 0, 1 and 2+ to the header, cover and spread holders. Taps on a
 * row or its sheet are reported to ItemClickListener with the position reduced by one, so the
 * cover is 0 and the first spread is 1. Photo swaps inherited from PhotoSwappableAdapter exchange
 * image data between two elements, and onPhotoIndexChanged refills a spread's front page and saves
 * the project.
 */
package com.minoto.book.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.book.R;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.book.model.PageFitCalculator;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.model.PageEmptyState;
import com.minoto.productbase.book.model.layout.PhotoPageFiller;
import com.minoto.productbase.book.model.spec.type.AsBookHardCoverStyle;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.InnerSheetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.ui.PhotoSwappableAdapter;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.model.ViewClickListener;
import com.minoto.uilib.widget.SwipeStateListener;
import com.minoto.uilib.widget.element.ElementIndexProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the page overview list, with photo swapping between elements provided through
 * PhotoSwappableAdapter.
 */
public class BookPageListAdapter extends PhotoSwappableAdapter {
    private Context context;
    private List<PageEmptyState> items = new ArrayList<PageEmptyState>();
    private BookProjectHolder projectHolder;
    private AsSpec spec;
    private ItemClickListener listener;
    /**
     * Created once by createHolder and reused, so setProject can refresh the header directly.
     */
    private HeaderHolder headerHolder;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public BookPageListAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The first two entries are placeholders for the header and cover rows, so spread k (counting
     * from 0) sits at position k + 2. The header is rebound right away because its title depends
     * on the new spec.
     */
    public void setProject(BookProjectHolder projectHolder, AsSpec spec) {
        this.projectHolder = projectHolder;
        this.spec = spec;
        items.clear();
        items.add(new PageEmptyState());
        items.add(new PageEmptyState());
        List<Page> pages = projectHolder.project().pages;
        for (int i = 0; i < pages.size(); i += 2) {
            Page front = pages.get(i);
            Page back = pages.get(i + 1);
            PageEmptyState pageEmptyState = new PageEmptyState();
            pageEmptyState.frontPage = front;
            pageEmptyState.backPage = back;
            items.add(pageEmptyState);
        }
        notifyDataSetChanged();
        if (headerHolder != null) {
            headerHolder.bind(0);
        }
    }

    /**
     * viewType comes from getItemViewType: 0 returns the single cached header, 1 returns a new
     * cover holder and any other value returns a new spread holder.
     */
    public BaseItemViewHolder createHolder(ViewGroup group, int viewType) {
        if (viewType == 1) {
            return new CoverItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_newbook_page, group, false));
        } else if (viewType == 0) {
            if (headerHolder == null) {
                headerHolder = new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_list_header, group, false));
            }
            return headerHolder;
        } else {
            return new InnerItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_newbook_page, group, false));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindHolder(BaseItemViewHolder holder, int position) {
        holder.bind(position);
    }

    public class BaseItemViewHolder extends RecyclerView.ViewHolder {
        public BaseItemViewHolder(View itemView) {
            super(itemView);
        }

        void bind(int position) {
        }
    }

    private class HeaderHolder extends BaseItemViewHolder {
        ProjectInfoRender infoRender;

        private HeaderHolder(View itemView) {
            super(itemView);
            infoRender = itemView.findViewById(R.id.projectInfoRender);
        }

        @Override
        void bind(int position) {
            // Title is "<product>, <cover>, <size>", using names looked up from the spec's cover
            // and size option groups with the project's chosen keys. A hard-cover style is
            // appended in parentheses only when it is non-empty, maps to a known style and is
            // neither None nor NoneHardCoverStyle.
            infoRender.setInfo(new ProjectInfoRender.JsonProjectInfoSource() {
                @Override
                public String getTitle() {
                    String productType = projectHolder.productType.getTitle();
                    String coverType = spec.getGlobal().getOptionGroup("cover").getOptionGroupEntry(projectHolder.project().spec.get("cover")).getName();
                    String hardCoverType=projectHolder.project().spec.get("hardCoverStyle");
                    if(!TextUtils.isEmpty(hardCoverType)){
                        AsBookHardCoverStyle transformType = AsBookHardCoverStyle.transformType(hardCoverType);
                        if(transformType!=null&&transformType!=AsBookHardCoverStyle.None&&transformType!=AsBookHardCoverStyle.NoneHardCoverStyle){
                            coverType=coverType+"("+transformType.title+")";
                        }
                    }
                    String sizeType = spec.getGlobal().getOptionGroup("size").getOptionGroupEntry(projectHolder.project().spec.get("size")).getName();
                    return productType + ", " + coverType + ", " + sizeType;
                }

                @Override
                public String getSubtitle() {
                    return null;
                }

                @Override
                public String getJson() {
                    return projectHolder.skuJson();
                }

                @Override
                public boolean hasPriceEntries() {
                    return false;
                }
            });
        }
    }

    public class InnerItemViewHolder extends BookItemViewHolder {
        InnerItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {
            super.bind(position);
            PageEmptyState item = items.get(position);
            InnerSheetBuilder builder = new InnerSheetBuilder(new PageSlot(item, position));
            sheet.addView(builder.createView());
        }

        @Override
        void fillPages(int position) {
            this.pageNumber1.setVisibility(View.VISIBLE);
            this.pageNumber2.setVisibility(View.VISIBLE);
            // Two positions come before the spreads, so position p shows pages 2(p−1)−1 and
            // 2(p−1): position 2 shows 1 and 2, and position 4 shows 5 and 6.
            this.pageNumber1.setText(String.format(Locale.getDefault(), "%d", (position - 1) * 2 - 1));
            this.pageNumber2.setText(String.format(Locale.getDefault(), "%d", (position - 1) * 2));
            super.fillPages(position);
        }
    }

    public class CoverItemViewHolder extends BookItemViewHolder {
        CoverItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {
            super.bind(position);
            // The adapter position is passed to the slot, which uses it both for the click index
            // and for the photo index provider.
            CoverWidgetBuilder builder = new CoverWidgetBuilder(new IndexedSlot(spec, projectHolder, position));
            sheet.addView(builder.createView());
        }

        @Override
        void fillPages(int position) {
            this.pageNumber1.setVisibility(View.VISIBLE);
            this.pageNumber2.setVisibility(View.VISIBLE);
            this.pageNumber1.setText(R.string.back_cover);
            this.pageNumber2.setText(R.string.front_cover);
            super.fillPages(position);
        }
    }

    public class BookItemViewHolder extends BaseItemViewHolder implements SwipeStateListener {
        final FrameLayout sheet;
        final FrameLayout pageNumberBox;
        final TextView pageNumber1;
        final TextView pageNumber2;
        BookItemViewHolder(View view) {
            super(view);
            this.sheet = view.findViewById(R.id.layout_sheet);
            this.pageNumberBox = view.findViewById(R.id.layoutPageNumber);
            this.pageNumber1 = view.findViewById(R.id.tvPage1);
            this.pageNumber2 = view.findViewById(R.id.tvPage2);
        }

        /**
         * Clears the sheet, sets the page numbers, then makes a tap anywhere on the row report
         * position − 1. A spread at position 2 reports 1, and the cover at position 1 reports 0.
         */
        @Override
        void bind(final int position) {
            sheet.removeAllViews();
            fillPages(position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyPageClicked(position - 1);
                }
            });
        }

        /**
         * Same bar sizing and bottom-edge centring as in the edit pager, but the scale is the
         * calculator's default fit and does not depend on the screen, which matches the zoom used
         * by PageSlot.
         */
        void fillPages(int position) {
            double pageWidth = BookLayoutCalculator.getInnerSize(spec,projectHolder.project().spec).getWidth();
            int width = (int) (pageWidth * 2 * new PageFitCalculator(spec, projectHolder.project().spec).defaultFitScale());
            ViewGroup.LayoutParams layoutParams = pageNumberBox.getLayoutParams();
            layoutParams.width = width;
            pageNumberBox.setLayoutParams(layoutParams);
            pageNumberBox.post(new Runnable() {
                @Override public void run() {
                    pageNumberBox.setY(sheet.getHeight() - pageNumberBox.getHeight() / 2);
                }
            });
        }
        @Override public void onSwipeOpen() {

        }
        @Override public void onSwipeClose() {
            // Clears any background colour left on the row once a swipe closes.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void notifyPageClicked(int innerPosition) {
        if (listener != null) {
            listener.onItemClick(innerPosition);
        }
    }

    /**
     * Renders the cover as a static thumbnail with no shadow. Its zoom depends on how many pages
     * have been added, and its position is used for both click reporting and photo indexing.
     */
    private class IndexedSlot extends BaseBookElementContext {
        private int index;
        private IndexedSlot(AsSpec spec, BookProjectHolder holder, int index) {
            super(spec, holder);
            this.index = index;
        }

        @Override
        public double getZoom() {
            return new PageFitCalculator(getSpec(), getHolder().project().spec).fitScaleForPages(getHolder().project().summary.pageAdded);
        }

        @Override
        public RenderFlags getState() {
            RenderFlags renderFlags = new RenderFlags();
            renderFlags.showShadow = false;
            renderFlags.editable = false;
            renderFlags.thumbnail = true;
            renderFlags.showImages = true;
            renderFlags.staticPreview = true;
            renderFlags.showBorder = false;
            return renderFlags;
        }

        @Override
        public ViewClickListener getViewClickListener() {
            return new ViewClickListener() {
                @Override public void onViewClick(View view) {
                    // index − 1 maps list position 1 to 0, the same value a tap on the row itself
                    // reports.
                    notifyPageClicked(index - 1);
                }
            };
        }

        @Override
        public ElementIndexProvider getElementIndexProvider() {
            return createPhotoHolder(index);
        }
    }

    @Override
    public void swapPhotos(PhotoElement lv1,PhotoElement rv1) {
        if (lv1 != null && rv1 != null) {
            PhotoElement tmpPhoto = new PhotoElement();
            tmpPhoto.copyImageFrom(lv1);
            lv1.copyImageFrom(rv1);
            lv1.matchOldCropValue();
            rv1.copyImageFrom(tmpPhoto);
            rv1.matchOldCropValue();
            tmpPhoto.releaseImage();
            projectHolder.update();
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void onPhotoIndexChanged(int photoIndex) {
        // photoIndex is used directly as a position in items, so 0 and 1 refer to the header and
        // cover placeholders.
        PageEmptyState item = items.get(photoIndex);
        // Only non-empty items other than the cover are refilled, and only the front page is passed to
        // the filler.
        if(!item.isCover&&!item.isEmpty()){
            PhotoPageFiller photoPageFiller=new PhotoPageFiller(projectHolder.project().spec, spec);
            photoPageFiller.fillPage(item.frontPage);
            // Saves the project only when a page was actually refilled.
            projectHolder.update();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Renders one spread as a non-editable, shadowed thumbnail at the default fit scale, with taps
     * and photo indexing keyed by its list position.
     */
    private class PageSlot extends EmptyElementContext {
        private PageEmptyState item;
        private int index;

        private PageSlot(PageEmptyState pageEmptyState, int index) {
            this.item = pageEmptyState;
            this.index = index;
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
        public BaseBookHolder getHolder() {
            return projectHolder;
        }

        @Override
        public AsSpec getSpec() {
            return spec;
        }

        @Override
        public double getZoom() {
            return new PageFitCalculator(getSpec(), getHolder().project().spec).defaultFitScale();
        }

        @Override
        public RenderFlags getState() {
            RenderFlags book = new RenderFlags();
            book.showShadow = true;
            book.editable = false;
            book.thumbnail = true;
            book.showImages = true;
            book.staticPreview = true;
            book.showBorder = false;
            return book;
        }

        @Override
        public ViewClickListener getViewClickListener() {
            return new ViewClickListener() {
                @Override public void onViewClick(View view) {
                    notifyPageClicked(index - 1);
                }
            };
        }

        @Override
        public ElementIndexProvider getElementIndexProvider() {
            return createPhotoHolder(index);
        }

        @Override
        public RenderFlags getSheetState() {
            // The sheet uses the same flags as the elements, so spread thumbnails keep the shadow
            // that the cover thumbnail turns off.
            return getState();
        }
    }



}
