/*
 * Layout the factory uses for LC, LC_GIFT_PACK and PC_LITTLE_MOMENTS: twelve months, cropped
 * output and fixed dp metrics, plus static checks that read a spec map for the 8X6 size and a
 * crystal base material. Its inner geometry places content at the foreground asset's top-left
 * corner times the layout scale, and builds width and height from image offsets plus the
 * bleed-scaled area entry.
 */
package com.minoto.calendar.model;

import android.text.TextUtils;
import android.view.View;

import com.minoto.calendar.widget.ElementGeometry;
import com.minoto.calendar.widget.PageRenderContext;
import com.minoto.common.ProductType;

import java.util.Map;

public class CrystalCalendarLayout implements CalendarLayout {

    public static boolean isCrystal8x6(Map<String, String> spec) {
        return isSize8x6(spec) && isCrystalBaseMaterial(spec);
    }

    public static boolean isSize8x6(Map<String, String> spec) {
        final String size = spec.get("size");
        // TextUtils.equals accepts null, so a spec without a size key simply yields false; the
        // match is case-sensitive, uppercase X only.
        return TextUtils.equals(size, "8X6");
    }

    // remote specs keep the base material under a different key and value
    public static boolean isCrystalBaseMaterial(Map<String, String> spec) {
        String baseMaterialKey = ProductType.isSupportRemoteSpec(spec.get("product")) ? "calendar_type" : "baseMaterial";
        final String baseMaterial = spec.get(baseMaterialKey);
        // Either spelling of the value counts, whichever key was chosen above.
        return TextUtils.equals(baseMaterial, "crystalBase") || TextUtils.equals(baseMaterial, "CRYSTAL_BASE");
    }

    @Override
    public ElementGeometry createItem(PageRenderContext renderContext, View detail) {
        return new CrystalCalendarItem(renderContext, detail);
    }

    @Override
    public int getTopPadding() {
        return 56;
    }

    @Override
    public int getHeight() {
        // In dp; CalendarScaleUtils converts it to pixels and uses it as the box width in mode 2.
        return 308;
    }

    @Override
    public int getMonthCount() {
        return 12;
    }

    @Override
    public boolean isCropped() {
        return true;
    }


    private class CrystalCalendarItem extends ElementGeometry {
        public CrystalCalendarItem(PageRenderContext renderContext, View detail) {
            super(renderContext, detail);
        }

        @Override
        public double getContentX() {
            // The content origin is the asset's x1 scaled by the layout scale; getContentY does
            // the same with y1.
            return renderContext.getLayoutScale() * foregroundAssets.x1;
        }

        @Override
        public double getContentY() {
            return renderContext.getLayoutScale() * foregroundAssets.y1;
        }

        @Override
        public double getContentWidth() {
            // Adds the image x offset to the area entry's x times the bleed scale; the height
            // below repeats this on the y axis.
            return getImageX() + renderContext.getBleedScale() * areaEntry.x();
        }

        @Override
        public double getContentHeight() {
            return getImageY() + renderContext.getBleedScale() * areaEntry.y();
        }
    }
}
