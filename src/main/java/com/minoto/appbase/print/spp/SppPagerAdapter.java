/*
 * Builds one pager view per page. Each view holds the page rendered into a PageLayout, wrapped in
 * an elevated CardView with square corners, and centred in a container that fills the pager. The
 * page list and the page-context factory come from PrintPagerAdapter, whose instantiateItem calls
 * createPageView and adds the container it returns.
 */
package com.minoto.appbase.print.spp;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.minoto.appbase.print.PrintPagesAdapter;
import com.minoto.appbase.print.PrintPagerAdapter;
import com.minoto.appbase.print.widget.PageLayout;
import com.minoto.appbase.print.widget.PageRenderer;
import com.minoto.common.project.BasePage;
import com.minoto.common.utils.DensityUtils;

public class SppPagerAdapter extends PrintPagerAdapter {

    public SppPagerAdapter(Context context, PrintPagesAdapter.PageViewFactory factory) {
        super(context, factory);
    }

    @Override
    protected View createPageView(int index) {
        // The index comes from the pager's instantiateItem, so it lies between 0 and getCount() -
        // 1 of the current page list.
        BasePage model = pages.get(index);
        PageLayout pageLayout = new PageLayout(context);
        PageRenderer pageRenderer = new PageRenderer(listener.createPageContext(model), pageLayout);
        // Rendering fills pageLayout first, and only then is build() called on it below.
        pageRenderer.render();

        FrameLayout pageContainerView = new FrameLayout(context);
        // The container fills the parent so the centered card stays in the middle of the slot.
        pageContainerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View pageView = pageLayout.build();
        FrameLayout.LayoutParams pageLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pageLayoutParams.gravity = Gravity.CENTER;
        // The page is centered inside the card, and the card inside the container, both at their
        // wrapped size.
        pageView.setLayoutParams(pageLayoutParams);

        CardView cardView = new CardView(context);
        // With overlap prevention off and a radius of 0, the card adds no corner inset and keeps
        // square corners around the page.
        cardView.setPreventCornerOverlap(false);
        cardView.setRadius(0);
        // The elevation is given as 4 dp and converted to pixels, so the card's shadow has the
        // same apparent depth on every screen density.
        cardView.setCardElevation(DensityUtils.dpToPx(context, 4));
        FrameLayout.LayoutParams cardLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLayoutParams.gravity = Gravity.CENTER;
        cardView.setLayoutParams(cardLayoutParams);

        cardView.addView(pageView);

        pageContainerView.addView(cardView);

        return pageContainerView;
    }

}
