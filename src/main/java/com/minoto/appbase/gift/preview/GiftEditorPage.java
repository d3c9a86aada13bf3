/*
 * Shows one gift page in the editor by stacking two layers into a GiftPageHost. The first is a
 * clipped surface filled with the page's photo elements by PhotoElementRenderer. The second is an
 * overlay that AssetRenderer builds from the page's foreground asset metrics. show must run before
 * getScaledWidth, because the renderer field is only set in show.
 */
package com.minoto.appbase.gift.preview;

import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.productbase.ui.AssetRenderer;

public class GiftEditorPage implements PreviewRenderer {

    private PreviewRenderer renderer;
    private GiftPageHost container;
    private GiftPageModel pageContext;

    public GiftEditorPage(GiftPageHost container, GiftPageModel pageContext) {
        this.container = container;
        this.pageContext = pageContext;
    }

    @Override
    public void show() {
        PreviewSurface surface = new ClippedSurface(AppContext.getActivity());
        renderer = new PhotoElementRenderer(surface, pageContext);
        renderer.show();
        View view = surface.getView();
        container.addView(view);

        // The anonymous metrics override getView, which the base class leaves null, to hand
        // AssetRenderer the surface view; the overlay is added after it, so it draws on top.
        AssetRenderer assetRenderer = new AssetRenderer(new PageLayoutMetrics(pageContext) {

            @Override
            public View getView() {
                return view;
            }
        });

        container.addView(assetRenderer.createView(AppContext.getActivity()));
    }

    @Override
    public double getScaledWidth() {
        return renderer.getScaledWidth();
    }
}
