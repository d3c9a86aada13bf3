/*
 * Renders each FMP page as a list item: it inflates an FMP layout, sizes the item from the page's
 * pixel size, draws the page with its cached render asset into a shadowed layout, and reports taps
 * to the page listener. Page pixel sizes come from the page context built by the holder factory
 * given to the constructor, and the product type chooses which render asset is used.
 */
package com.minoto.appbase.print.fmp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintPagesAdapter;
import com.minoto.appbase.print.PrintPagesAddPhotosAdapter;
import com.minoto.appbase.print.RenderAssetCache;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.widget.AssetPageRenderer;
import com.minoto.appbase.print.widget.ShadowPageLayout;
import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;
import com.minoto.uilib.util.DimensionUtils;

public class FmpPagesAdapter extends PrintPagesAddPhotosAdapter {

    private ProductType productType;

    public FmpPagesAdapter(Context context, PrintPagesAdapter.PageViewFactory holderFactory, ProductType productType) {
        super(context, holderFactory);
        this.productType = productType;
    }


    @Override
    public RecyclerView.ViewHolder createPageViewHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_fmp_page, parent, false);
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    protected void bindPageViewHolder(RecyclerView.ViewHolder holder) {
        // The position is read at bind time and captured for the click listener below.
        final int position = holder.getAdapterPosition();

        holder.itemView.findViewById(R.id.page_title).setVisibility(View.GONE);

        final BasePage page = pages.get(position);
        // The page ratio converts page units to pixels; a fresh page context is built for each
        // use.
        int pageWidth = (int)Math.round(page.width * holderFactory.createPageContext(page).getPageRatio());
        int pageHeight = (int)Math.round(page.height * holderFactory.createPageContext(page).getPageRatio());

        // item height fits the longer page side plus room below it
        int height = pageWidth > pageHeight ? pageWidth : pageHeight;
        // For a 300x450 px page the height is 450 plus 80 height-scaled units.
        height += DimensionUtils.scaleHeight(context, 80);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();

        params.height = height;

        ViewGroup pageContainer = (ViewGroup) holder.itemView.findViewById(R.id.pageContainer);
        // Recycled holders still contain the previous page's layout, so it is cleared before
        // adding a new one.
        pageContainer.removeAllViews();

        ShadowPageLayout pageLayout = new ShadowPageLayout(context);
        // The renderer draws into pageLayout; build() below produces the view that is added.
        new AssetPageRenderer(holderFactory.createPageContext(page), RenderAssetCache.getAsset(productType, (Page) page), pageLayout).render();
        pageLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps are ignored.
                if (pageListener == null) return;

                pageListener.onPageUpdated(position, (Page) page);
            }
        });
        pageContainer.addView(pageLayout.build());
    }
}
