/*
 * Renders a page like PageRenderer and, when the page options ask for a shadow, also hands the
 * view a scale that maps the shadow asset onto the rendered page. The scale divides the page's
 * on-screen size by the asset's inner area, meaning the asset minus its padding, so that inner
 * area covers the page exactly.
 */
package com.minoto.appbase.print.widget;

import com.minoto.appbase.print.PrintPageContext;
import com.minoto.common.spec.variable.RenderAssetEntry;

public class AssetPageRenderer extends PageRenderer {

    private PrintPageContext pageContext;
    private RenderAssetEntry asset;
    private ScalablePageView pageView;

    public AssetPageRenderer(PrintPageContext pageContext, RenderAssetEntry asset, ScalablePageView pageView) {
        super(pageContext, pageView);
        this.pageContext = pageContext;
        this.asset = asset;
        this.pageView = pageView;
    }

    @Override
    public void render() {
        super.render();

        if (pageContext.getPageOptions().showShadow) {
            pageView.applyScale(new RenderScaleImpl());
        }
    }

    public interface ScalablePageView extends PageView {

        void applyScale(RenderScale item);
    }

    private class RenderScaleImpl implements RenderScale {

        @Override
        public double getScaleX() {
            RenderAssetEntry asset = getAsset();
            int w = asset.width() - asset.paddingLeft() - asset.paddingRight();
            // For example, a page 250 px wide and an asset 600 wide with 50 padding on each side
            // give 250 / 500 = 0.5.
            return getPageWidth() / w;
        }

        @Override
        public double getScaleY() {
            RenderAssetEntry asset = getAsset();
            int h = asset.height() - asset.paddingTop() - asset.paddingBottom();
            return getPageHeight() / h;
        }

        @Override
        public RenderAssetEntry getAsset() {
            return AssetPageRenderer.this.asset;
        }
    }
}
