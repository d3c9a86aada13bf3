/*
 * Builds the option screen's preview: one page is rendered and wrapped in a square-cornered card
 * with a 4 dp shadow, centred horizontally and vertically in its parent frame.
 */
package com.minoto.appbase.print.spp.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.minoto.appbase.print.PrintPageContext;
import com.minoto.appbase.print.activity.PrintOptionActivity;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.widget.PageLayout;
import com.minoto.appbase.print.widget.PageRenderer;
import com.minoto.common.project.BasePage;
import com.minoto.common.utils.DensityUtils;

public class SppOptionActivity extends PrintOptionActivity {

    @Override
    protected View createPreview(BasePrintProjectHolder holder) {
        // An empty project still gets a preview, using a new image page built from the current
        // spec.
        BasePage page = holder.project().pages.isEmpty() ?
                holder.createImagePage(getSpec(), null)
                : holder.project().pages.get(0);

        PageLayout v = new PageLayout(this);

        PrintPageContext item = new OptionPageItem(page, holder);
        PageRenderer mainRenderer = new PageRenderer(item, v);
        mainRenderer.render();

        CardView c = new CardView(this);
        // Zero radius and no corner-overlap padding keep the card edge flush with the page's
        // rectangle.
        c.setRadius(0);
        c.setPreventCornerOverlap(false);
        c.setCardElevation(DensityUtils.dpToPx(this, 4));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        c.setLayoutParams(params);
        // build() is called after render(), which created the content layer it attaches.
        c.addView(v.build());

        return c;
    }

}
