/*
 * Builds each ViewPager page of a print project. A ShadowPageLayout is drawn by AssetPageRenderer
 * from the factory's page context and the asset that RenderAssetCache returns for this product
 * type and page. The built view is centred at its own size inside a FrameLayout that fills the
 * pager.
 */
package com.minoto.appbase.print;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.widget.AssetPageRenderer;
import com.minoto.appbase.print.widget.ShadowPageLayout;
import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;

public class AssetPrintPagerAdapter extends PrintPagerAdapter {
    private ProductType productType;

    public AssetPrintPagerAdapter(Context context, PrintPagesAdapter.PageViewFactory listener, ProductType productType) {
        super(context, listener);
        this.productType = productType;
    }


    @Override
    protected View createPageView(int i) {
        BasePage page = pages.get(i);
        ShadowPageLayout pageView = new ShadowPageLayout(context);
        // The cast to Page holds because setPages only accepts print Pages.
        new AssetPageRenderer(listener.createPageContext(page), RenderAssetCache.getAsset(productType, (Page) page), pageView).render();
        FrameLayout wrapper = new FrameLayout(context);
        // The wrapper fills the pager slot while the page keeps its wrapped size, so CENTER
        // gravity places it in the middle.
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View pageElement = pageView.build();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        pageElement.setLayoutParams(params);
        wrapper.addView(pageElement);
        return wrapper;
    }
}
