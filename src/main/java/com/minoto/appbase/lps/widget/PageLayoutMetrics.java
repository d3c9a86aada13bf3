/*
 * Turns a page's model measurements into pixel values for a preview. Page size and bleed are
 * multiplied by the page scale, while asset coordinates and background bounds use the view scale.
 * The asset entry comes from the project holder for the spec, the page and the frame-only flag,
 * and the optional view is the rendered page that the background builder hides and aligns to.
 */
package com.minoto.appbase.lps.widget;

import android.view.View;

import com.minoto.appbase.lps.model.Page;
import com.minoto.appbase.lps.model.spec.StandAssetsEntry;
import com.minoto.common.spec.ImageSize;

public class PageLayoutMetrics
{

    protected PageRenderParams params;
    
    protected StandAssetsEntry assets;
    
    private View view;

    public PageLayoutMetrics(PageRenderParams params, View view)
    {
        this.params = params;
        // The entry is cached for the offset getters, while getAssetsEntry and getAssetBounds look
        // it up again on each call.
        this.assets = getAssetsEntry();
        this.view = view;
    }
    
    public double getBleedLeft()
    {
        return params.getPageScale() * params.getPage().bleed.left;
    }

    public double getBleedTop()
    {
        return params.getPageScale() * params.getPage().bleed.top;
    }
    
    public double getPageWidthPx()
    {
        return params.getPage().width * params.getPageScale();
    }
    
    public double getPageHeightPx()
    {
        return params.getPage().height * params.getPageScale();
    }
    
    public double getAssetLeft()
    {
        return params.getViewScale() * assets.x1 - getBleedLeft();
    }
    
    public double getAssetTop()
    {
        return params.getViewScale() * assets.y1 - getBleedTop();
    }
    
    public double getViewScale()
    {
        return params.getViewScale();
    }
    
    public View getView() {
        return view;
    }
    
    public StandAssetsEntry getAssetsEntry()
    {
        return params.getHolder().assetsEntry(params.getSpec(), params.getPage(), params.isFrameOnly());
    }

    /**
     * Width is the asset width times the view scale. Height: trimmed page aspect times the asset's
     * x span, times asset height over y span. Example: a 1000 by 1500 page with no bleed gives
     * 1.5; x1 0.1 and x2 0.9 give 1.2; asset height 800 with y1 0.1 and y2 0.9 gives 1.2 * 800 /
     * 0.8 = 1200; at view scale 0.5 an asset width of 1000 yields 500 by 600 px.
     */
    public ImageSize getAssetBounds()
    {
        StandAssetsEntry s = getAssetsEntry();
        double pageWidth = s.width;
        double imageWidthRatio = s.x2 - s.x1;
        Page page = params.getPage();
        double overflowRatio = (page.height - page.bleed.top - page.bleed.bottom) / (page.width - page.bleed.left - page.bleed.right);
        double ratio = overflowRatio * imageWidthRatio;
        double pageHeight = ratio * s.height / (s.y2 - s.y1);
        double scale = getViewScale();
        int imageWidth =  (int) Math.round((pageWidth * scale));
        int imageHeight =  (int) Math.round((scale * pageHeight));

        return new ImageSize(imageWidth, imageHeight);
    }
    
}
