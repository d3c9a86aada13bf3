/*
 * Recycler adapter that draws each project page as a shadowed, asset-rendered card. On each bind
 * it clears the item's container, renders the page into a fresh ShadowPageLayout with
 * AssetPageRenderer, and adds the built view. Taps are passed to pageListener together with the
 * page's position.
 */
package com.minoto.appbase.lsc.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintPagesAdapter;
import com.minoto.appbase.print.RenderAssetCache;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.widget.AssetPageRenderer;
import com.minoto.appbase.print.widget.ShadowPageLayout;
import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;

public class LscMultiplePagesAdapter extends PrintPagesAdapter {
    private ProductType productType;

    public LscMultiplePagesAdapter(Context context, PageViewFactory holderFactory, ProductType productType) {
        super(context, holderFactory);
        this.productType = productType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_lsc_multi_page, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is captured in the click listener, so a tap reports the position the item
        // had when it was bound.
        final int pos = holder.getAdapterPosition();
        final BasePage page = pages.get(pos);
        ViewGroup pageContainer = (ViewGroup) holder.itemView.findViewById(R.id.pageContainer);
        // Removing the old children first keeps a recycled item from stacking the previous page's
        // view alongside the new one.
        pageContainer.removeAllViews();
        final ShadowPageLayout shadowPageLayout = new ShadowPageLayout(context);
        AssetPageRenderer pageRenderer = new AssetPageRenderer(
                holderFactory.createPageContext(page),
                RenderAssetCache.getAsset(productType, (Page) page),
                shadowPageLayout);
        pageRenderer.render();

        shadowPageLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageListener may be unset, in which case taps are ignored.
                if (pageListener == null) {
                    return;
                }
                pageListener.onPageUpdated(pos, (Page) page);
            }
        });
        pageContainer.addView(shadowPageLayout.build());
    }

}
