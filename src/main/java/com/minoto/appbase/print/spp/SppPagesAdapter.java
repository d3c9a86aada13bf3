/*
 * Shows each print page in a RecyclerView as a centered card. A fresh PageLayout is rendered from
 * the page context built by the holder factory for that page. Tapping a page reports its adapter
 * position and the page itself to the page listener, if one is set.
 */
package com.minoto.appbase.print.spp;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintPagesAdapter;
import com.minoto.appbase.print.PrintPagesAddPhotosAdapter;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.widget.PageLayout;
import com.minoto.appbase.print.widget.PageRenderer;
import com.minoto.common.project.BasePage;
import com.minoto.common.utils.DensityUtils;

public class SppPagesAdapter extends PrintPagesAddPhotosAdapter {

    public SppPagesAdapter(Context context, PrintPagesAdapter.PageViewFactory factory) {
        super(context, factory);
    }

    @Override
    public RecyclerView.ViewHolder createPageViewHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_spp_page, parent, false);
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    protected void bindPageViewHolder(RecyclerView.ViewHolder holder) {
        // This position is read at bind time and captured by the click listener below.
        final int position = holder.getAdapterPosition();

        ViewGroup pageContainerView = (ViewGroup) holder.itemView.findViewById(R.id.pageContainer);
        BasePage model = pages.get(position);

        // A recycled holder still holds the previous card, so it is removed before the new one is
        // added.
        pageContainerView.removeAllViews();

        PageLayout pageLayout = new PageLayout(context);
        PageRenderer pageRenderer = new PageRenderer(holderFactory.createPageContext(model), pageLayout);
        // Rendering fills the layout before build() turns it into a view.
        pageRenderer.render();

        final BasePage page = model;
        pageLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no page listener is set.
                if (pageListener == null) {
                    return;
                }
                pageListener.onPageUpdated(position, (Page) page);
            }
        });

        View innerPageView = pageLayout.build();

        // The card has square corners and a 4 dp elevation, and is sized to its content and
        // centered in the container.
        CardView cardView = new CardView(context);
        cardView.setRadius(0);
        cardView.setPreventCornerOverlap(false);
        cardView.setCardElevation(DensityUtils.dpToPx(context, 4));
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.CENTER;
        cardView.setLayoutParams(layoutParam);

        cardView.addView(innerPageView);

        pageContainerView.addView(cardView);
    }

}
