/*
 * Binds each page of a print project into a RecyclerView cell. The cell height is sized from the
 * page, the page is drawn through AssetPageRenderer with the product's render asset, and taps are
 * forwarded to pageListener with the bound position. The product type given at construction
 * selects the asset from RenderAssetCache.
 */
package com.minoto.appbase.print.lpp;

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
import com.minoto.uilib.util.DimensionUtils;

public class LppPagesAdapter extends PrintPagesAdapter {

	/**
	 * Product type used for every RenderAssetCache lookup in onBindViewHolder.
	 */
	private ProductType _productType;

	public LppPagesAdapter(Context context, PrintPagesAdapter.PageViewFactory factory, ProductType productType) {
		super(context, factory);
		_productType = productType;
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = 
			inflater.inflate(R.layout.item_lpp_page, parent, false);

		return new RecyclerView.ViewHolder(v) {};
	}

	@Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		holder.itemView.findViewById(R.id.page_title).setVisibility(View.GONE);

		// Captured once at bind time, so the click listener reports the position this cell was
		// bound at.
		final int p = holder.getAdapterPosition();
		final BasePage page = pages.get(p);

	    int w = (int) Math.round(page.width * holderFactory.createPageContext(page).getPageRatio());
	    int h = (int) Math.round(page.height * holderFactory.createPageContext(page).getPageRatio());

    	// Keeps the longer side so portrait and landscape pages get the same cell size. For
    	// example, a 400×600 page at ratio 0.5 gives w 200 and h 300, so w becomes 300.
    	w = w > h ? w : h;

	    // square item: the longer page side plus room for the title
	    int px = w + DimensionUtils.toPxHeight(context, 80f);
	    ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
	    params.height = px;

		ViewGroup container = (ViewGroup) holder.itemView.findViewById(R.id.pageContainer);
		// Cells are recycled, so the previously rendered page view is removed before the new one
		// is added.
		container.removeAllViews();

		ShadowPageLayout layout = new ShadowPageLayout(context);
        AssetPageRenderer renderer = new AssetPageRenderer(holderFactory.createPageContext(page), RenderAssetCache.getAsset(_productType, (Page) page), layout);
        renderer.render();

		layout.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pageListener == null) {
					return;
				}
				pageListener.onPageUpdated(p, (Page) page);
			}
		});

		View pageView = layout.build();
		container.addView(pageView);
	}

}
