/*
 * Supplies preview rows for a list widget and page data for BookRender, with one row per page
 * returned by project.innerPagesIsPrint(). setProject must be called before rows are requested. It
 * replaces the page list and stores the spec and scale that every row uses. Each row rebuilds its
 * sheet with InnerSheetBuilder, showing its page as the front page only, and labels it with a pair
 * of page numbers. Each row is also sized to the built sheet's width. As a page provider, it
 * answers FLIP to every flip-type query, an empty Rect for page bounds, and null for page bitmaps.
 */
package com.minoto.lbb.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minoto.common.project.BasePage;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.lbb.R;
import com.minoto.lbb.model.LbbProjectHolder;
import com.minoto.lbb.ui.widget.BookRender;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.InnerSheetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SheetPreviewAdapter extends BaseAdapter implements BookRender.PageProvider {
    private Context context;
    /**
     * Inner print pages in the order innerPagesIsPrint returns them. The list keeps its identity,
     * because setProject only clears it and refills it.
     */
    private List<BasePage> pages;

    private LbbProjectHolder project;
    private AsSpec spec;
    private double scale;

    public SheetPreviewAdapter(Context context) {
        this.context = context;
        pages = new LinkedList<>();
    }

    public void setProject(LbbProjectHolder project, AsSpec spec, double scale) {
        this.project = project;
        this.spec = spec;
        this.scale = scale;
        pages.clear();
        pages.addAll(project.innerPagesIsPrint());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return getPage(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public BasePage getPage(int index) {
        return pages.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PreviewHolder holder;

        View view = convertView;

        if (view == null) {

            // A little bit of optimization here by creating a view holder.
            holder = new PreviewHolder();

            view = View.inflate(context, R.layout.item_lbb_sheet_preview, null);
            holder.sheetLayout = (FrameLayout) view.findViewById(R.id.sheet_layout);
            holder.page1Label = (TextView) view.findViewById(R.id.tv_page1);
            holder.page2Label = (TextView) view.findViewById(R.id.tv_page2);
            holder.pageLayout = view.findViewById(R.id.layout_page);

            view.setTag(holder);

        } else {

            // Get the view holder object from the tag.
            holder = (PreviewHolder) view.getTag();

        }

        // Runs for new and recycled views alike, so every row is rebuilt for its current position.
        bindSheet(position, holder);

        return view;
    }

    private void bindSheet(int position, PreviewHolder holder) {
        // A recycled row still holds its old sheet, which must be removed before the new one is
        // added.
        holder.sheetLayout.removeAllViews();

        BasePage page = getPage(position);

        InnerSheetBuilder sheetBuilder = new InnerSheetBuilder(new PagePreviewDelegate(page));
        View root = sheetBuilder.createView();

        holder.sheetLayout.addView(root);

        // Row n shows pages 2(n+1)-1 and 2(n+1). For example, row 0 shows 1 and 2, and row 4 shows
        // 9 and 10.
        holder.page1Label.setText(String.format(Locale.getDefault(), "%d", ((position + 1) << 1) - 1));
        holder.page2Label.setText(String.format(Locale.getDefault(), "%d", ((position + 1) << 1)));

        // set the size.
        ViewGroup.LayoutParams lLayoutParams = holder.pageLayout.getLayoutParams();
        // The width is read from the builder's sheet bounds after createView, so it follows the
        // zoom the delegate returns.
        lLayoutParams.width = (int) sheetBuilder.getSheetBounds().getWidth();
        holder.pageLayout.setPadding(0, 0, 0, (int) DensityUtils.dipToPx(context, 4.0F));
        holder.pageLayout.setLayoutParams(lLayoutParams);
    }

    @Override
    public BookRender.FlipType getBackwardFlipType(int pageIndex) {
        return BookRender.FlipType.FLIP;
    }

    @Override
    public BookRender.FlipType getForwardFlipType(int pageIndex) {
        return BookRender.FlipType.FLIP;
    }

    @Override
    public BookRender.FlipType getFlipType(int pageIndex) {
        return BookRender.FlipType.FLIP;
    }

    @Override
    public Rect getPageRect(int pageIndex) {
        return new Rect();
    }

    @Override
    public Bitmap getPageBitmap(int pageIndex) {
        return null;
    }

    private class PagePreviewDelegate extends EmptyElementContext {
        private BasePage page;

        private PagePreviewDelegate(BasePage page) {
            this.page = page;
        }

        @Override
        public Page getFrontPage() {
            return (Page) page;
        }

        @Override
        public RenderFlags getSheetState() {
            return getState();
        }

        @Override
        public BaseBookHolder getHolder() {
            return SheetPreviewAdapter.this.project;
        }

        @Override
        public AsSpec getSpec() {
            return spec;
        }

        @Override
        public double getZoom() {
            return scale;
        }

        /**
         * Unlike the page list rows, these previews draw the page background and do not use a
         * fixed scale.
         */
        @Override
        public RenderFlags getState() {
            RenderFlags flags = new RenderFlags();
            flags.editable = false;
            flags.fixedScale = false;
            flags.showPlaceholders = false;
            flags.showBackground = true;
            flags.showBackdrop = false;
            flags.keepItemsOnSheet = false;
            return flags;
        }

        @Override
        public Page getBackPage() {
            return null;
        }
    }

    public static class PreviewHolder {
        FrameLayout sheetLayout;
        TextView page1Label;
        TextView page2Label;
        View pageLayout;
    }
}
