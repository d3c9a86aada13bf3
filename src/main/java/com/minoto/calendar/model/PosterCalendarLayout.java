/*
 * Layout for the PC product: a single month, cropped, with the same 56 dp top padding and 308 dp
 * height as the crystal layout. Its geometry places content at the foreground asset's corner and
 * sums image offsets with the bleed-scaled area entry.
 */
package com.minoto.calendar.model;

import android.view.View;

import com.minoto.calendar.widget.ElementGeometry;
import com.minoto.calendar.widget.PageRenderContext;

public class PosterCalendarLayout implements CalendarLayout {
    @Override
    public ElementGeometry createItem(PageRenderContext pageRenderContext, View detail) {
        return new PosterCalendarItem(pageRenderContext, detail);
    }

    @Override
    public int getTopPadding() {
        return 56;
    }
    @Override
    public int getHeight() {
        return 308;
    }

    @Override
    public int getMonthCount() {
        // One month, matching the single page the poster holder creates.
        return 1;
    }

    @Override
    public boolean isCropped() {
        return true;
    }

    private class PosterCalendarItem extends ElementGeometry {
        public PosterCalendarItem(PageRenderContext renderContext, View detail) {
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
            return getImageX() + renderContext.getBleedScale() * areaEntry.x();
        }

        @Override
        public double getContentHeight() {
            // The same sum as the width, on the y axis.
            return renderContext.getBleedScale() * areaEntry.y() + getImageY();
        }
    }
}
