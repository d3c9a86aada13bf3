/*
 * Layout for the WC product: twelve months, 24 dp top padding, 342 dp height and uncropped output.
 * Its geometry matches the other layouts except in content height, which also adds getHeight() and
 * subtracts both bleeds.
 */
package com.minoto.calendar.model;

import android.view.View;

import com.minoto.calendar.widget.ElementGeometry;
import com.minoto.calendar.widget.PageRenderContext;

public class WallCalendarLayout implements CalendarLayout {

    @Override
    public int getTopPadding() {
        return 24;
    }

    @Override
    public ElementGeometry createItem(PageRenderContext pageRenderContext, View detail) {
        return new WallCalendarItem(pageRenderContext, detail);
    }

    @Override
    public int getHeight() {
        return 342;
    }

    @Override
    public int getMonthCount() {
        return 12;
    }

    @Override
    public boolean isCropped() {
        // Uncropped, like the desk layout.
        return false;
    }

    private class WallCalendarItem extends ElementGeometry {
        WallCalendarItem(PageRenderContext renderContext, View detail) {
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
            // E.g. image y 10, getHeight() 300, bleed scale 2, area y 20, bottom and top bleed 5
            // each: 10 + 300 + 40 - 5 - 5 = 340.
            return getImageY() + getHeight() + renderContext.getBleedScale() * areaEntry.y() - getBottomBleed() - getTopBleed();
        }
    }
}
