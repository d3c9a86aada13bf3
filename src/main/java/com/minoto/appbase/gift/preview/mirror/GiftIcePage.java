/*
 * Shows a gift page with mirrored copies around it. A MirrorLayers surface is filled and laid out
 * by MirrorRenderer and added to the host. An AssetRenderer overlay is then added on top, using
 * page metrics bound to that surface view. As with the editor page, getScaledWidth works only
 * after show, because the renderer field is set there.
 */
package com.minoto.appbase.gift.preview.mirror;

import android.view.View;

import com.minoto.appbase.gift.preview.GiftPageHost;
import com.minoto.appbase.gift.preview.GiftPageModel;
import com.minoto.appbase.gift.preview.PageLayoutMetrics;
import com.minoto.appbase.gift.preview.PreviewRenderer;
import com.minoto.common.AppContext;
import com.minoto.productbase.ui.AssetRenderer;

public class GiftIcePage implements PreviewRenderer {

    private PreviewRenderer renderer;
    private GiftPageHost container;
    private GiftPageModel pageContext;

    public GiftIcePage(GiftPageHost container, GiftPageModel pageContext) {
        this.container = container;
        this.pageContext = pageContext;
    }

    @Override
    public void show() {
        MirrorSurface surface = new MirrorLayers(AppContext.getActivity());
        renderer = new MirrorRenderer(surface, pageContext);
        renderer.show();
        View view = surface.getView();
        container.addView(view);

        AssetRenderer assetRenderer = new AssetRenderer(new PageLayoutMetrics(pageContext) {

            @Override
            public View getView() {
                return view;
            }

            // Shifted because MirrorRenderer places the original page at container width minus
            // page width from the left, not at 0. E.g. base offset 10, container 800 and page 500
            // give 310. getScaledWidth here resolves to GiftIcePage's, that is, the renderer's
            // page width.
            @Override
            public double getOffsetX() {
                // Adds the container width (asset width times parent width, as in MirrorRenderer)
                // minus getScaledWidth to the base offset.
                return super.getOffsetX() + getAsset().width * getParentWidth() - getScaledWidth();
            }
        });

        container.addView(assetRenderer.createView(AppContext.getActivity()));
    }

    @Override
    public double getScaledWidth() {
        return renderer.getScaledWidth();
    }
}
