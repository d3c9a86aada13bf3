/*
 * Feeds a RecyclerView with a book project laid out as a vertical list: a header row with the
 * product summary, a cover row, and one row per pair of inner pages. bindBook fills the items list
 * and sets the spec and bookHolder fields, so it must run before any row is bound. Each page row
 * builds its sheet through a context object, CoverItem or SpreadItem, which supplies zoom, render
 * flags and click handling. Clicks report a page index to the listener. Photo edits made on a
 * spread go through PhotoElementHandler, which changes the project and refreshes the affected
 * rows.
 */
package com.minoto.archive;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.archive.ArchiveLayoutCalculator;
import com.minoto.productbase.archive.CropImageApplier;
import com.minoto.productbase.archive.InnerPageSize;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.PageEmptyState;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.InnerSheetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.model.ViewClickListener;
import com.minoto.uilib.widget.ItemTouchCallback;
import com.minoto.uilib.widget.SwipeStateListener;
import com.minoto.uilib.widget.element.PhotoElementListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as the ItemTouchCallback for the list, but moves and swipes leave the items list
 * unchanged.
 */
public class ArchivePageListAdapter extends RecyclerView.Adapter<ArchivePageListAdapter.BaseItemViewHolder>
        implements ItemTouchCallback {

    /**
     * One entry per list position. Index 0 is a placeholder for the header and index 1 a
     * placeholder for the cover. Each later entry holds two consecutive project pages, so
     * positions stay aligned with the view types from getItemViewType.
     */
    private List<PageEmptyState> items = new ArrayList<>();

    /**
     * Receives page indices where 0 is the cover and 1 is the first inner spread; see the click
     * listeners in CoverItem and SpreadItem.
     */
    private ArchivePageListAdapter.OnPageSelectedListener itemListener;
    private Context context;
    /**
     * Null until bindBook runs; every holder and render context reads the project through it.
     */
    private BaseBookHolder bookHolder;

    public interface OnPageSelectedListener {
        void onPageSelected(int page);
    }

    /**
     * Header row; it shows the product summary and no page content.
     */
    private class ProjectInfoHolder extends BaseItemViewHolder {

        ProjectInfoRender projectInfoRender;


        private ProjectInfoHolder(View itemView) {
            super(itemView);
            projectInfoRender = (ProjectInfoRender)itemView.findViewById(R.id.projectInfoRender);
        }

        @Override
        void bindItem(final int position) {
            projectInfoRender.setInfo(new ProjectInfoRender.JsonProjectInfoSource() {
                @Override
                public String getTitle() {
                    // Builds the title as product title, size name and cover name, joined by ", ".
                    // The size and cover option ids stored in the project's spec are looked up in
                    // the global option groups to get their display names, so both options must be
                    // set in the project.
                    String productName = bookHolder.productType.getTitle() + ", ";
                    String sizeName = spec.getGlobal().getOptionGroup("size")
                            .getOptionGroupEntry(bookHolder.project().spec.get("size")).getName() + ", ";

                    String coverName = spec.getGlobal().getOptionGroup("cover")
                            .getOptionGroupEntry(bookHolder.project().spec.get("cover")).getName();
                    return productName + sizeName + coverName;
                }

                @Override
                public String getSubtitle() {
                    return null;
                }

                @Override
                public boolean hasPriceEntries() {
                    return false;
                }

                @Override
                public String getJson() {
                    // Supplies the project's SKU JSON; this source reports no subtitle and no
                    // price entries.
                    return bookHolder.skuJson();
                }
            });
        }
    }

    /**
     * Shared base for the cover and inner rows. Both inflate the same page layout, which has a
     * sheet container and a band with two page-number labels.
     */
    public class BookItemViewHolder extends BaseItemViewHolder implements SwipeStateListener {

        final FrameLayout sheetLayout;
        final FrameLayout pageNumberLayout;
        final TextView pageNumberView1;
        final TextView pageNumberView2;

        BookItemViewHolder(View itemView) {
            super(itemView);
            sheetLayout = (FrameLayout) itemView.findViewById(R.id.layout_sheet);
            pageNumberLayout = (FrameLayout) itemView.findViewById(R.id.layoutPageNumber);
            pageNumberView1 = (TextView) itemView.findViewById(R.id.tvPage1);
            pageNumberView2 = (TextView) itemView.findViewById(R.id.tvPage2);

        }

        @Override
        void bindItem(final int position) {
            // Holders are recycled, so the sheet from the previous binding is cleared first.
            // Subclasses call this before adding their own sheet view; otherwise the new view
            // would be removed again.
            sheetLayout.removeAllViews();

            // Dispatches to the subclass override, which sets the label texts and then calls back
            // into the base version for sizing.
            bindPageNumbers(position);

            // Consumes clicks on the item itself without any action
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }

        void bindPageNumbers(final int position) {
            InnerPageSize pageSize = new InnerPageSize(spec, bookHolder.project().spec);
            // The label band is made as wide as the drawn spread: the spread width doubled, times
            // the fit scale that SpreadItem also uses. For example, a spread width of 150 and a
            // fit scale of 2.0 give 150 × 2 × 2.0 = 600 px.
            double spreadWidth = pageSize.getSpreadSize().getWidth() * 2.0;

            ArchiveLayoutCalculator calculator = new ArchiveLayoutCalculator(spec, bookHolder.project().spec);
            double scale = calculator.getFitScale();
            int width = (int) (scale * spreadWidth);

            ViewGroup.LayoutParams params = pageNumberLayout.getLayoutParams();
            params.width = width;
            pageNumberLayout.setLayoutParams(params);

            // Runs after the next layout pass so both heights are measured. The band is then
            // centred on the sheet's bottom edge: a 400 px sheet and a 30 px band give a Y of 400
            // - 15 = 385.
            pageNumberLayout.post(new Runnable() {
                @Override
                public void run() {
                    pageNumberLayout.setY(sheetLayout.getHeight() - pageNumberLayout.getHeight() / 2);
                }
            });
        }

        @Override
        public void onSwipeOpen() {

        }

        /**
         * Only closing the swipe resets the background; opening it leaves the background as it is.
         */
        @Override
        public void onSwipeClose() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    public class InnerItemViewHolder extends BookItemViewHolder {

        InnerItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bindItem(int position) {
            super.bindItem(position);
            // Each bind wraps the row's PageEmptyState in a fresh SpreadItem and builds a new
            // sheet view from it.
            PageEmptyState state = items.get(position);
            InnerSheetBuilder builder = new InnerSheetBuilder(new SpreadItem(state));
            View sheetView = builder.createView();
            sheetLayout.addView(sheetView);

        }

        @Override
        void bindPageNumbers(int position) {
            pageNumberView1.setVisibility(View.VISIBLE);
            pageNumberView2.setVisibility(View.VISIBLE);
            // Position 2 is the first inner row, so it shows pages 1 and 2, and position 3 shows 3
            // and 4. In general, position p shows 2p-3 and 2p-2.
            pageNumberView1.setText(String.format(Locale.getDefault(),"%d", (position - 1) * 2 - 1));
            pageNumberView2.setText(String.format(Locale.getDefault(),"%d", (position - 1) * 2));

            // The texts are set before the base call, which only sizes and places the band.
            super.bindPageNumbers(position);
        }
    }

    public class CoverItemViewHolder extends BookItemViewHolder {

        CoverItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bindItem(int position) {
            super.bindItem(position);

            // The cover sheet is built from the whole project through CoverItem rather than from
            // items.get(position), which at index 1 is only a placeholder.
            CoverWidgetBuilder coverBuilder = new CoverWidgetBuilder(new CoverItem(spec, bookHolder));
            View coverView = coverBuilder.createView();

            sheetLayout.addView(coverView);

        }

        @Override
        void bindPageNumbers(final int position) {
            pageNumberView1.setVisibility(View.VISIBLE);
            pageNumberView2.setVisibility(View.VISIBLE);
            pageNumberView1.setText(R.string.back_cover);
            pageNumberView2.setText(R.string.front_cover);
            super.bindPageNumbers(position);
        }
    }

    /**
     * Render context for the cover row; it takes the spec and holder at construction.
     */
    private class CoverItem extends BaseBookElementContext {
        private CoverItem(AsSpec spec, BaseBookHolder holder) {
            super(spec, holder);
        }

        @Override
        public double getZoom() {
            // The cover uses the fill scale, while inner spreads and the page-number band use the
            // fit scale. The cover can therefore be drawn at a different size than the band below
            // it.
            ArchiveLayoutCalculator calculator = new ArchiveLayoutCalculator(getSpec(), getHolder().project().spec);
            return calculator.getFillScale();
        }

        @Override
        public RenderFlags getState() {
            RenderFlags flags = new RenderFlags();
            flags.showPageNumbers = false;
            flags.showBackground = false;
            flags.showFrame = true;
            flags.showPageContent = true;
            flags.showOutline = true;
            flags.showSpine = false;
            return flags;
        }

        @Override
        public ViewClickListener getViewClickListener() {
            return new ViewClickListener(){
                @Override
                public void onViewClick(View sender) {
                    // Selecting the cover always reports page index 0.
                    itemListener.onPageSelected(0);
                }
            };
        }

    }

    /**
     * Applies photo changes made on a spread to the project, then re-applies the page template,
     * updates the holder and refreshes the affected rows.
     */
    private class PhotoElementHandler implements PhotoElementListener {

        private PhotoElementHandler(BaseBookHolder holder) {
            this.holder = holder;
        }

        private BaseBookHolder holder;

        @Override
        public void onPhotoSelected(String code) {
        }

        @Override
        public void onPhotoUpdated(String code, String url) {
            // An Image already in the project with this URL is reused; a new one is added only
            // when the lookup finds none.
            Image image = holder.project().findImageByUrl(url);
            if (image == null) {
                image = holder.project().addImage(url);
            }

            BaseElement imgElement = holder.project().findElementById(code);
            // Elements that are not photo elements are left unchanged, and no row is refreshed.
            if (imgElement.isPhotoElement()) {
                PhotoElement photoElement = (PhotoElement)imgElement;
                photoElement.setImage(image);
                // The rotation and crop belonging to the previous image are cleared before the
                // template is re-applied.
                photoElement.resetExifImgRot();
                photoElement.resetCropValue();

                // The row index is looked up before the template is re-applied. It is -1 when no
                // item holds the page.
                int pageIndex = indexOfPage(holder.project().findPage(imgElement));
                new CropImageApplier(holder).reapplyPageTemplate(imgElement);
                holder.update();
                notifyItemChanged(pageIndex);
            }
        }

        @Override
        public void onPhotosSwapped(String code1, String code2) {
            BaseElement imgElement1 = holder.project().findElementById(code1);
            BaseElement imgElement2 = holder.project().findElementById(code2);

            // Swaps only when both codes resolve to photo elements; otherwise nothing changes.
            if (imgElement1.isPhotoElement() && imgElement2.isPhotoElement()) {
                PhotoElement photoElement1 = (PhotoElement)imgElement1;

                // A temporary element keeps the first image while the first element takes the
                // second's image. The second then takes the saved one, and the temporary element
                // is released afterwards.
                PhotoElement temp = new PhotoElement();
                temp.copyImageFrom(photoElement1);

                PhotoElement photoElement2 = (PhotoElement)imgElement2;
                photoElement1.copyImageFrom(photoElement2);
                photoElement1.matchOldCropValue();

                photoElement2.copyImageFrom(temp);
                photoElement2.matchOldCropValue();

                temp.releaseImage();

                int pageIndex1 = indexOfPage(holder.project().findPage(imgElement1));

                int pageIndex2 = indexOfPage(holder.project().findPage(imgElement2));

                new CropImageApplier(holder).reapplyPageTemplate(imgElement1);
                new CropImageApplier(holder).reapplyPageTemplate(imgElement2);
                holder.update();
                // Both rows are refreshed; when both photos sit on the same spread, the same row
                // is notified twice.
                notifyItemChanged(pageIndex1);
                notifyItemChanged(pageIndex2);
            }
        }
    }

    /**
     * Render context for one inner row; it ties a PageEmptyState to the adapter's holder and spec.
     */
    private class SpreadItem extends EmptyElementContext {
        private PageEmptyState spread;

        private SpreadItem(PageEmptyState spread) {
            this.spread = spread;
        }

        @Override
        public Page getFrontPage() {
            return spread.frontPage;
        }

        @Override
        public BaseBookHolder getHolder() {
            return ArchivePageListAdapter.this.bookHolder;
        }

        @Override
        public Page getBackPage() {
            return spread.backPage;
        }

        @Override
        public double getZoom() {
            ArchiveLayoutCalculator calculator = new ArchiveLayoutCalculator(getSpec(), getHolder().project().spec);
            return calculator.getFitScale();
        }


        @Override
        public AsSpec getSpec() {
            return ArchivePageListAdapter.this.spec;
        }

        @Override
        public RenderFlags getSheetState() {
            // Sheet and element rendering share the same flag set.
            return getState();
        }

        @Override
        public RenderFlags getState() {
            RenderFlags flags = new RenderFlags();
            flags.showPageNumbers = true;
            flags.showBackground = false;
            flags.showFrame = true;
            flags.showPageContent = true;
            flags.showOutline = true;
            flags.showSpine = false;
            return flags;
        }

        @Override
        public ViewClickListener getViewClickListener() {
            return new ViewClickListener(){
                @Override
                public void onViewClick(View sender) {
                    // Reports the row's position minus one, so the first inner row at position 2
                    // reports 1. The spread is looked up at click time, so the result follows the
                    // items list as it stands then.
                    itemListener.onPageSelected(items.indexOf(spread) - 1);
                }
            };
        }

        @Override
        public PhotoElementListener getPhotoElementListener() {
            // A new handler is created on each call.
            return new PhotoElementHandler(getHolder());
        }

    }

    /**
     * Scans the items in order for the row whose front or back page is this exact page object,
     * comparing by reference. Returns -1 if no row holds it.
     */
    private int indexOfPage(BasePage page) {
        int i = 0;
        for (PageEmptyState item : items) {
            if (item.backPage == page || item.frontPage == page) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Base for all row holders; bindItem does nothing unless a subclass overrides it.
     */
    public class BaseItemViewHolder extends RecyclerView.ViewHolder {
        public BaseItemViewHolder(View itemView) {
            super(itemView);
        }

        void bindItem(int position) {

        }
    }

    /**
     * Only stores the context and listener; the list stays empty until bindBook is called.
     */
    public ArchivePageListAdapter(Context context, ArchivePageListAdapter.OnPageSelectedListener itemListener) {
        super();

        this.context = context;
        this.itemListener = itemListener;
    }

    /**
     * Rebuilds the whole list for a project. Two placeholder entries come first for the header and
     * the cover. Then the project's pages are paired in order, so the page list must have an even
     * size. For example, 10 pages give 5 inner rows and 7 items in all.
     */
    public void bindBook(BaseBookHolder holder, AsSpec spec) {
        bookHolder = holder;
        this.spec = spec;

        items.clear();

        PageEmptyState firstSpread = new PageEmptyState(true);
        items.add(firstSpread);
        PageEmptyState secondSpread = new PageEmptyState();
        items.add(secondSpread);

        List<Page> pages = holder.project().pages;
        // Pages i and i+1 become one row, with the even index as the front page and the odd index
        // as the back page.
        for (int i = 0; i < pages.size(); i = i + 2) {
            PageEmptyState pageEmptyState = new PageEmptyState();
            pageEmptyState.frontPage = pages.get(i);
            pageEmptyState.backPage = pages.get(i + 1);
            items.add(pageEmptyState);
        }

        // Every position may have changed, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    private AsSpec spec;
    
    public BaseItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // The cover and inner rows share item_newbook_page; only the header inflates
        // item_list_header. Any view type other than 0 or 1 gets an inner holder.
        if (viewType == 1) {
            return new CoverItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_newbook_page, parent, false));
        } else if (viewType == 0) {
            return new ProjectInfoHolder(LayoutInflater.from(context).inflate(R.layout.item_list_header, parent, false));
        } else {
            return new InnerItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_newbook_page, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemViewHolder holder, int position) {
        // Binding is routed through bindItemViewHolder, which hands the position to the holder's
        // own bindItem.
        bindItemViewHolder(holder, position);
    }

    public void bindItemViewHolder(BaseItemViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @NonNull
    @Override
    public BaseItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        // Accepts every move but does not reorder the items.
        return true;
    }

    @Override
    public void onItemSwiped(int position) {

    }

    @Override public int getItemViewType(int position) {

        // 0: project info header, 1: cover, 2: inner spread
        if ((position == 0)) {
            return 0;
        } else if ((position == 1)) {
            return 1;
        } else {
            return 2;
        }

    }


}
