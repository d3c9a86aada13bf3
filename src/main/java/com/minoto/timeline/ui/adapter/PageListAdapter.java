/*
 * Backs a RecyclerView list of a book: a project-info header row, then a cover row, then one row
 * per two-page spread. setBook rebuilds the PageEmptyState list and refreshes the whole list.
 * getItemViewType chooses the holder kind by position, and each book row hands a sheet context to
 * a widget builder that renders its preview. Tapping the cover or a spread reports an index to the
 * OnPageClickListener given at construction, with the cover as 0 and spreads numbered from 1.
 */
package com.minoto.timeline.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.archive.ArchiveLayoutCalculator;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.PageEmptyState;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.InnerSheetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.model.ViewClickListener;
import com.minoto.timeline.R;
import com.minoto.uilib.widget.ItemTouchCallback;
import com.minoto.uilib.widget.SwipeStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PageListAdapter extends RecyclerView.Adapter implements ItemTouchCallback {
    /**
     * Index 0 is a placeholder for the header and index 1 for the cover; neither holder reads
     * them. Spreads start at index 2, where index n holds pages 2n-4 and 2n-3.
     */
    private List<PageEmptyState> items = new ArrayList();
    private OnPageClickListener listener;
    private Context context;
    private BaseBookHolder bookHolder;
    private AsSpec spec;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItemViewHolder((PageListAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    public PageListAdapter(Context context, OnPageClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setBook(BaseBookHolder bookHolder, AsSpec spec) {
        this.bookHolder = bookHolder;
        this.spec = spec;
        this.items.clear();
        this.items.add(new PageEmptyState(true));
        this.items.add(new PageEmptyState());
        List<Page> pages = bookHolder.project().pages;

        // Pages are paired as front and back, so an odd page count makes the last pages.get(i + 1)
        // throw IndexOutOfBoundsException. Unlike DetailPageViewPagerAdapter.setBook, nothing is
        // carried over from the previous items.
        for(int i = 0; i < pages.size(); i += 2) {
            PageEmptyState item = new PageEmptyState();
            item.frontPage = pages.get(i);
            item.backPage = pages.get(i + 1);
            this.items.add(item);
        }

        this.notifyDataSetChanged();
    }

    /**
     * View types come from getItemViewType: 1 is the cover, and 0 is the header, which uses its
     * own layout; any other value, in practice 2, gets a spread holder.
     */
    public PageListAdapter.BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new PageListAdapter.CoverItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_newbook_page, parent, false));
        } else {
            return (PageListAdapter.BaseViewHolder)(viewType == 0 ? new PageListAdapter.InfoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_list_header, parent, false)) : new PageListAdapter.InnerItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_newbook_page, parent, false)));
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Each row kind renders itself through its own bind override.
     */
    public void bindItemViewHolder(PageListAdapter.BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    public void onItemSwiped(int position) {
    }

    public boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return true;
    }

    // 0: project info header, 1: cover, 2: inner pages
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }

        void bind(int position) {
        }
    }

    private class InfoViewHolder extends PageListAdapter.BaseViewHolder {
        ProjectInfoRender infoRender;

        private InfoViewHolder(View view) {
            super(view);
            this.infoRender = (ProjectInfoRender)view.findViewById(R.id.projectInfoRender);
        }

        void bind(int position) {
            this.infoRender.setInfo(new ProjectInfoRender.JsonProjectInfoSource() {
                public String getTitle() {
                    // The title joins the product type title with the display names of the
                    // project's chosen size and cover options. Each name is found in the spec's
                    // global option group of that key, using the value stored in the project's
                    // spec.
                    return PageListAdapter.this.bookHolder.productType.getTitle() + ", " + PageListAdapter.this.spec.getGlobal().getOptionGroup("size").getOptionGroupEntry(PageListAdapter.this.bookHolder.project().spec.get("size")).getName() + ", " + PageListAdapter.this.spec.getGlobal().getOptionGroup("cover").getOptionGroupEntry(PageListAdapter.this.bookHolder.project().spec.get("cover")).getName();
                }

                public String getJson() {
                    return PageListAdapter.this.bookHolder.skuJson();
                }

                public String getSubtitle() {
                    return null;
                }

                public boolean hasPriceEntries() {
                    return false;
                }
            });
        }
    }

    public class CoverItemViewHolder extends PageListAdapter.BookItemViewHolder {
        CoverItemViewHolder(View view) {
            super(view);
        }

        void bind(int position) {
            super.bind(position);
            // The cover context takes spec and holder directly, so the placeholder item at
            // position 1 is never read.
            CoverWidgetBuilder builder = new CoverWidgetBuilder(PageListAdapter.this.new CoverSheetItem(PageListAdapter.this.spec, PageListAdapter.this.bookHolder));
            this.sheet.addView(builder.createView());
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

    public class InnerItemViewHolder extends PageListAdapter.BookItemViewHolder {
        InnerItemViewHolder(View view) {
            super(view);
        }

        void bind(int position) {
            super.bind(position);
            PageEmptyState item = PageListAdapter.this.items.get(position);
            InnerSheetBuilder builder = new InnerSheetBuilder(PageListAdapter.this.new PageSheetItem(item));
            this.sheet.addView(builder.createView());
            this.setPageNumberWidth((int)Math.round(builder.getOuterSize().getWidth()));
            this.setPageNumbers(position);
        }

        void setPageNumbers(int position) {
            this.pageNumber1.setVisibility(View.VISIBLE);
            this.pageNumber2.setVisibility(View.VISIBLE);
            // Header and cover take positions 0 and 1, so the row at position p shows pages 2(p -
            // 1) - 1 and 2(p - 1); position 2 shows 1 and 2, and position 4 shows 5 and 6.
            this.pageNumber1.setText(String.format(Locale.getDefault(), "%d", (position - 1) * 2 - 1));
            this.pageNumber2.setText(String.format(Locale.getDefault(), "%d", (position - 1) * 2));
        }
    }

    /**
     * Common base for cover and spread rows: it looks up the sheet container and label views once,
     * and restores a transparent background when a swipe closes.
     */
    public class BookItemViewHolder extends PageListAdapter.BaseViewHolder implements SwipeStateListener {
        final FrameLayout sheet;
        final FrameLayout pageNumberLayout;
        final TextView pageNumber1;
        final TextView pageNumber2;

        BookItemViewHolder(View view) {
            super(view);
            this.sheet = (FrameLayout)view.findViewById(R.id.layout_sheet);
            this.pageNumberLayout = (FrameLayout)view.findViewById(R.id.layoutPageNumber);
            this.pageNumber1 = (TextView)view.findViewById(R.id.tvPage1);
            this.pageNumber2 = (TextView)view.findViewById(R.id.tvPage2);
        }

        void bind(int position) {
            // Clears the previous sheet so that a recycled row never shows two sheets.
            this.sheet.removeAllViews();
            this.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        }

        void setPageNumberWidth(int width) {
            ViewGroup.LayoutParams layoutParams = this.pageNumberLayout.getLayoutParams();
            layoutParams.width = width;
            this.pageNumberLayout.setLayoutParams(layoutParams);
            // Posted so that it runs after layout, when sheet.getHeight() is measured. The strip's
            // centre lands on the sheet's bottom edge; for example, heights of 500 and 40 give y =
            // 500 - 20 = 480.
            this.pageNumberLayout.post(new Runnable() {
                public void run() {
                    BookItemViewHolder.this.pageNumberLayout.setY((float)(BookItemViewHolder.this.sheet.getHeight() - BookItemViewHolder.this.pageNumberLayout.getHeight() / 2));
                }
            });
        }

        public void onSwipeClose() {
            this.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        public void onSwipeOpen() {
        }
    }

    /**
     * Cover context: zoom comes from the calculator's fill scale, page numbers and spine are
     * hidden, and a tap on the cover reports index 0.
     */
    private class CoverSheetItem extends BaseBookElementContext {
        private CoverSheetItem(AsSpec base, BaseBookHolder source) {
            super(base, source);
        }

        public double getZoom() {
            return (new ArchiveLayoutCalculator(this.getSpec(), this.getHolder().project().spec)).getFillScale();
        }

        public RenderFlags getState() {
            RenderFlags style = new RenderFlags();
            style.showPageNumbers = false;
            style.showSpine = false;
            style.showLabels = false;
            style.showElements = true;
            style.showGuides = true;
            style.showIcons = false;
            return style;
        }

        public ViewClickListener getViewClickListener() {
            return new ViewClickListener() {
                public void onViewClick(View v) {
                    // Calls the listener passed to the constructor with no null check.
                    PageListAdapter.this.listener.onPageClick(0);
                }
            };
        }
    }

    /**
     * Spread context: front and back pages come from the item, the flags show page numbers but no
     * spine, and zoom uses the calculator's fit scale instead of the cover's fill scale.
     */
    private class PageSheetItem extends EmptyElementContext {
        private PageEmptyState item;

        private PageSheetItem(PageEmptyState item) {
            this.item = item;
        }

        public Page getFrontPage() {
            return this.item.frontPage;
        }

        /**
         * Delegates to getState, so both accessors return equal flags, each time as a new object.
         */
        public RenderFlags getSheetState() {
            return this.getState();
        }

        public Page getBackPage() {
            return this.item.backPage;
        }

        public BaseBookHolder getHolder() {
            return PageListAdapter.this.bookHolder;
        }

        public AsSpec getSpec() {
            return PageListAdapter.this.spec;
        }

        public RenderFlags getState() {
            RenderFlags state = new RenderFlags();
            state.showPageNumbers = true;
            state.showSpine = false;
            state.showLabels = false;
            state.showElements = true;
            state.showGuides = true;
            state.showIcons = false;
            return state;
        }

        public ViewClickListener getViewClickListener() {
            return new ViewClickListener() {
                public void onViewClick(View v) {
                    // The index is looked up at tap time and reduced by one to skip the header, so
                    // the spread at list index 2 reports 1. This matches the pager, where position
                    // 0 is the cover and position 1 the first spread.
                    PageListAdapter.this.listener.onPageClick(PageListAdapter.this.items.indexOf(PageSheetItem.this.item) - 1);
                }
            };
        }

        public double getZoom() {
            // A new calculator is built on every call from the adapter's spec and the project's
            // own spec.
            return (new ArchiveLayoutCalculator(this.getSpec(), this.getHolder().project().spec)).getFitScale();
        }
    }
}
