/*
 * Feeds a RecyclerView with one preview per page of a matrix project, plus a trailing add-photos
 * item while more pages are allowed. bind must run first, because it stores the holder, spec and
 * page list that item counting and binding read. View type 1 inflates and wires the add-photos
 * button. View type 2 builds a fresh PageView through PageLayoutBuilder with a preview context,
 * and taps are reported through PageActions.
 */
package com.minoto.matrix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.spec.AsSpec;
import com.minoto.matrix.R;
import com.minoto.matrix.model.MatrixPage;
import com.minoto.matrix.model.MatrixProject;
import com.minoto.matrix.model.MatrixProjectHolder;

import java.util.List;

public class MatrixPagesAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final PageActions listener;
    /**
     * Upper page count; once it is reached, the add-photos item is dropped.
     */
    private int maxPages;
    private MatrixProjectHolder holder;
    private AsSpec spec;
    private List<MatrixPage> pages;

    public MatrixPagesAdapter(Context context, int maxPages, PageActions listener) {
        this.context = context;
        this.maxPages = maxPages;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    public void bind(MatrixProjectHolder holder, AsSpec spec) {
        this.holder = holder;
        this.spec = spec;
        // Keeps a reference to the project's own page list rather than a copy.
        this.pages = ((MatrixProject) holder.project()).pages;

        // Both the item count and the view types can change with the new project, so every row is
        // rebound.
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPageViewHolder((PageViewHolder) holder, position);
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        private int viewType;

        PageViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
        }
    }

    public PageViewHolder createPageViewHolder(ViewGroup parent, int viewType) {
        PageViewHolder holder;
        if (viewType == 1) {
            View addView = inflater.inflate(R.layout.item_block_add_photos, parent, false);
            holder = new PageViewHolder(addView, viewType);
        } else {
            View pageView = inflater.inflate(R.layout.item_block_page, parent, false);
            holder = new PageViewHolder(pageView, viewType);
        }
        return holder;
    }

    /**
     * The page view is rebuilt on every bind and the container is emptied first, so a recycled row
     * never shows the previous page underneath.
     */
    public void bindPageViewHolder(PageViewHolder holder, int position) {
        if (holder.viewType == 1) {
            View addView = holder.itemView;
            View addPhotosButton = addView.findViewById(R.id.button_add_photos);
            addPhotosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddPhotosClicked();
                    }
                }
            });
        } else {
            View pageView = holder.itemView;
            ViewGroup pageViewGroup = pageView.findViewById(R.id.linearLayout);
            PageView page = new PageView(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time, so the callback reports the row index
                    // this view was last bound to.
                    listener.onPageClicked(position);
                }
            });
            // The preview context makes elements non-editable and deletable, unlike the default
            // context.
            PageContext pageContext = new PageContext.PreviewPageContext(this.holder, spec, pages.get(position));
            new PageLayoutBuilder(pageContext, page).buildLayout();
            pageViewGroup.removeAllViews();
            pageViewGroup.addView(page);
        }
    }

    @Override
    public int getItemCount() {
        // With 3 pages, maxPages 5 and the project not in the cart, the count is 4 and position 3
        // is the add item; with 5 pages the count is 5 and every row is a page.
        return isPageLimitReached() ? pages.size() : pages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (isPageLimitReached()) {
            viewType = 2;
        } else {
            // Only the last position becomes the add item (type 1); all others are pages (type 2).
            viewType = position == getItemCount() - 1 ? 1 : 2;
        }
        return viewType;
    }

    private boolean isPageLimitReached() {
        // The limit counts as reached when the project is in the cart or already has at least
        // maxPages pages.
        return holder != null && holder.isExistInCart() || ((MatrixProject) holder.project()).pages.size() >= maxPages;
    }


    public interface PageActions {
        void onPageClicked(int position);

        void onAddPhotosClicked();
    }
}
