/*
 * Supplies what a page rendering reads: spec, project holder, page, frame-only flag, display
 * options and two scales. The default implementation computes both scales from LpsPreviewSizes
 * with its side count on every call, and builds new display options on every call, so a caller can
 * change the returned object without affecting others. Cover parameters switch to frame-only and
 * make elements deletable but not editable; plain parameters turn editing off and nothing else.
 */
package com.minoto.appbase.lps.widget;

import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.appbase.lps.model.LpsPreviewSizes;
import com.minoto.appbase.lps.model.Page;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.ui.model.PageDisplayOptions;

public interface PageRenderParams
{

    AsSpec getSpec();

    LpsProjectHolder getHolder();

    Page getPage();

    boolean isFrameOnly();

    PageDisplayOptions getRenderSettings();

    /**
     * Scale for page-space values: page size, bleed, element boxes and text positions.
     */
    double getPageScale();

    /**
     * Scale for asset-space values: asset coordinates and background bounds.
     */
    double getViewScale();

    class DefaultPageRenderParams implements PageRenderParams
    {
        private LpsProjectHolder holder;

        private AsSpec spec;

        private Page page;

        private int sideCount;

        public DefaultPageRenderParams(LpsProjectHolder holder, AsSpec spec, Page page, int sideCount)
        {
            this.holder = holder;
            this.spec = spec;
            this.page = page;
            this.sideCount = sideCount;
        }

        @Override
        public LpsProjectHolder getHolder()
        {
            return holder;
        }

        @Override
        public AsSpec getSpec()
        {
            return spec;
        }

        @Override
        public double getViewScale()
        {
            // isFrameOnly is called rather than read from a field, so a subclass override also
            // changes both scales.
            return LpsPreviewSizes.computeScale(holder, spec, page, sideCount, isFrameOnly());
        }

        @Override
        public double getPageScale()
        {
            return LpsPreviewSizes.computeWidthRatio(holder, spec, page, sideCount, isFrameOnly());
        }

        @Override
        public PageDisplayOptions getRenderSettings()
        {
            // The photo hosts in ElementPopulator call this for every flag check, so each check
            // gets a new object with the base values plus any subclass changes.
            PageDisplayOptions settings = new PageDisplayOptions();
            settings.hasChangeListener = false;
            settings.editable = true;
            settings.showBackground = true;
            settings.deletable = false;
            settings.selectable = false;
            settings.readOnly = false;
            return settings;
        }

        @Override
        public Page getPage()
        {
            return page;
        }

        @Override
        public boolean isFrameOnly()
        {
            return false;
        }

    }

    class CoverPageRenderParams extends DefaultPageRenderParams
    {
        public CoverPageRenderParams(LpsProjectHolder holder, AsSpec spec, Page page, int sideCount)
        {
            super(holder, spec, page, sideCount);
        }

        @Override
        public PageDisplayOptions getRenderSettings()
        {
            PageDisplayOptions settings = super.getRenderSettings();
            settings.editable = false;
            settings.deletable = true;
            return settings;
        }

        @Override
        public boolean isFrameOnly()
        {
            // Frame-only also changes which asset entry PageLayoutMetrics gets and the scales
            // computed above.
            return true;
        }
    }

    class PlainPageRenderParams extends DefaultPageRenderParams
    {

        public PlainPageRenderParams(LpsProjectHolder holder, AsSpec spec, Page page, int sideCount)
        {
            super(holder, spec, page, sideCount);
        }

        @Override
        public PageDisplayOptions getRenderSettings()
        {
            PageDisplayOptions renderOptions = super.getRenderSettings();
            // Other flags keep the base values: not selectable, not deletable and no change
            // listener.
            renderOptions.editable = false;
            return renderOptions;
        }
    }
}
