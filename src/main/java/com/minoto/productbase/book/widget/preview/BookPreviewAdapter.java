/*
 * Adapter that shows a book two pages at a time for a flip preview. The constructor groups the
 * project's pages into front and back pairs once. getView reuses the row layout through a tagged
 * view holder but builds a new sheet view on each call. It does this with an InnerSheetBuilder fed
 * by a PreviewSheetSource holding the pair and the adapter's spec, holder and scale. It then
 * labels both pages with their 1-based numbers and sets the number bar's width to the sheet's
 * content width.
 */
package com.minoto.productbase.book.widget.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.R;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.InnerSheetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;

import java.util.ArrayList;
import java.util.List;

public class BookPreviewAdapter extends BaseAdapter {
    private final BaseBookHolder holder;
    private final AsSpec spec;
    private final double scale;
    private final List<PagePair> pagePairs;
    private final LayoutInflater inflater;

    public BookPreviewAdapter(Context context, AsSpec spec, BaseBookHolder holder, double scale) {
        this.spec = spec;
        this.holder = holder;
        pagePairs = new ArrayList<>();
        List<Page> pages = holder.project().pages;
        // Pairs are consecutive pages 0–1, 2–3 and so on, so the page list is expected to hold an
        // even count; with an odd count, get(i + 1) throws IndexOutOfBoundsException.
        for (int i = 0; i < pages.size(); i += 2) {
            PagePair pp = new PagePair();
            pp.front = pages.get(i);
            pp.back = pages.get(i + 1);
            pagePairs.add(pp);
        }

        this.scale = scale;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return pagePairs.size();
    }

    @Override
    public Object getItem(int position) {
        return pagePairs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // This local holder hides the book holder field inside getView; bindPageNumbers uses the
        // field.
        PageItemViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_book_page, parent, false);
            holder = new PageItemViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PageItemViewHolder) view.getTag();
        }

        PreviewItem item = buildItem((PagePair) getItem(position));
        // A recycled row still holds the previous sheet, so it is removed before the new one is
        // added.
        holder.layoutSheet.removeAllViews();
        holder.layoutSheet.addView(item.view);
        bindPageNumbers(holder.pageOneText, holder.pageTwoText, position);
        ViewGroup.LayoutParams params = holder.pageNumberLayout.getLayoutParams();
        // The number bar takes the width of the built sheet's content rectangle.
        params.width = item.bounds.width();
        holder.pageNumberLayout.setLayoutParams(params);
        return view;
    }

    private void bindPageNumbers(TextView pageOneText, TextView pageTwoText, int position) {
        PagePair pagePair = pagePairs.get(position);

        // Page numbers are list positions plus one, and indexOf finds the first matching page, so
        // pages at 0 and 1 show as 1 and 2.
        pageOneText.setText(
                StringResources.getFormattedString(R.string.page_pagination_info_format, holder.project().pages.indexOf(pagePair.front) + 1));
        pageTwoText.setText(
                StringResources.getFormattedString(R.string.page_pagination_info_format, holder.project().pages.indexOf(pagePair.back) + 1));

    }

    @Override
    public void notifyDataSetChanged() {
        // Only calls through; the page pairs stay as they were built in the constructor.
        super.notifyDataSetChanged();
    }

    private PreviewItem buildItem(PagePair pair) {
        InnerSheetBuilder builder = new InnerSheetBuilder(new PreviewSheetSource(pair));
        PreviewItem item = new PreviewItem();
        PreviewSheetLayout viewGroup = new PreviewSheetLayout(AppContext.getActivity());

        viewGroup.addView(builder.createView());
        item.view = viewGroup;
        // The content rectangle is read after createView and before hideInnerSheet; getView later
        // uses it to size the page-number bar.
        item.bounds = builder.getContentRect();
        builder.hideInnerSheet();

        return item;
    }

    private class PreviewSheetSource extends EmptyElementContext {

        private PagePair pagePair;

        private PreviewSheetSource(PagePair pagePair) {
            this.pagePair = pagePair;
        }

        @Override
        public Page getFrontPage() {
            return pagePair.front;
        }

        @Override
        public RenderFlags getSheetState() {
            return getState();
        }

        @Override
        public Page getBackPage() {
            return pagePair.back;
        }

        @Override
        public BaseBookHolder getHolder() {
            return holder;
        }

        @Override
        public AsSpec getSpec() {
            return spec;
        }

        @Override
        public double getZoom() {
            return scale;
        }

        @Override
        public RenderFlags getState() {
            // A new flags object is made on each call, so getSheetState and getState never share
            // an instance and a caller's changes do not carry over. Placeholder and frame are on,
            // and every other option set here is off.
            RenderFlags state = new RenderFlags();
            state.placeholderVisible = true;
            state.showFrame = true;
            state.outlineMode = false;
            state.showShadow = false;
            state.showPageNumbers = false;
            state.showCover = false;
            state.outlineVisible = false;
            state.showSpine = false;
            return state;
        }
    }

    /**
     * One spread; front and back refer to pages in the project's page list.
     */
    public static class PagePair {
        public Page front;
        public Page back;
    }

    private static class PageItemViewHolder {
        private final FrameLayout layoutSheet;
        private final TextView pageOneText;
        private final TextView pageTwoText;
        private View pageNumberLayout;

        private PageItemViewHolder(View v) {
            layoutSheet = (FrameLayout) v.findViewById(R.id.layout_sheet);
            pageOneText = (TextView) v.findViewById(R.id.tvPage1);
            pageTwoText = (TextView) v.findViewById(R.id.tvPage2);
            pageNumberLayout = v.findViewById(R.id.layoutPageNumber);
        }
    }
}
