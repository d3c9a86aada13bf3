/*
 * Layout for the DC product: twelve months, 20 dp top padding, 348 dp height and uncropped output.
 * Its geometry computes the content box the same way as the crystal layout, from the foreground
 * asset's corner and the bleed-scaled area entry.
 */
package com.minoto.calendar.model;

import android.view.View;

import com.minoto.calendar.widget.ElementGeometry;
import com.minoto.calendar.widget.PageRenderContext;

public class DeskCalendarLayout implements CalendarLayout {
    @Override
    public ElementGeometry createItem(PageRenderContext pageRenderContext, View detail) {
        return new DeskCalendarItem(pageRenderContext, detail);
    }

    @Override
    public int getTopPadding() {
        return 20;
    }

    @Override
    public int getHeight() {
        // In dp; mode 2 scaling in CalendarScaleUtils converts it to pixels and uses it as the
        // target width.
        return 348;
    }

    @Override
    public int getMonthCount() {
        return 12;
    }

    @Override
    public boolean isCropped() {
        // Uncropped, unlike the crystal and poster layouts.
        return false;
    }

    private class DeskCalendarItem extends ElementGeometry {

        DeskCalendarItem(PageRenderContext renderContext, View detail) {
            super(renderContext, detail);
        }

        @Override
        public double getContentX() {
            return renderContext.getLayoutScale() * foregroundAssets.x1;
        }

        @Override
        public double getContentY() {
            return renderContext.getLayoutScale() * foregroundAssets.y1;
        }

        @Override
        public double getContentWidth() {
            // Image x offset plus the bleed-scaled area entry x; the height follows the same
            // pattern on y.
            return getImageX() + renderContext.getBleedScale() * areaEntry.x();
        }

        @Override
        public double getContentHeight() {
            return getImageY() + renderContext.getBleedScale() * areaEntry.y();
        }
    }
}
