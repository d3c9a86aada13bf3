package com.minoto.calendar.widget;

import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.CalendarScaleUtils;
import com.minoto.calendar.model.CalendarSheet;
import com.minoto.calendar.model.Page;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.ui.model.PageDisplayOptions;
import com.minoto.uilib.widget.element.PhotoElementListener;

/**
 * Supplies what a page renderer needs: holder, spec, sheet, the sheet's photo page, display
 * options, the overlay flag, the photo listener and two scales. DefaultRenderContext computes both
 * scales on every call through CalendarScaleUtils, from the holder, spec, page, page index and
 * overlay flag. It yields a non-editable, bordered page with a grid and no photo listener.
 * OverlayRenderContext turns the overlay flag on and the border off, while BorderlessRenderContext
 * only turns the border off.
 */
public interface PageRenderContext {
    PhotoElementListener getPhotoElementListener();

    AsSpec getSpec();

    BaseCalendarProjectHolder getHolder();

    CalendarSheet getSheet();

    Page getPage();

    boolean isOverlay();

    PageDisplayOptions createRenderOptions();

    /**
     * Scale for the page size, bleed and calendarArea size in ElementGeometry.
     */
    double getBleedScale();

    /**
     * Scale for spec coordinates such as the foreground asset's opening and size.
     */
    double getLayoutScale();

    class DefaultRenderContext implements PageRenderContext {
        private CalendarSheet sheet;
        private Page page;
        private int pageIndex;
        private AsSpec spec;
        private BaseCalendarProjectHolder holder;

        public DefaultRenderContext(BaseCalendarProjectHolder holder, AsSpec spec, CalendarSheet sheet, int pageIndex) {
            this.holder = holder;
            this.spec = spec;
            this.sheet = sheet;
            // Only the sheet's photo page is rendered, and it is fixed at construction.
            this.page = sheet.findPhotoPage();
            this.pageIndex = pageIndex;
        }

        @Override
        public BaseCalendarProjectHolder getHolder() {
            return holder;
        }

        @Override
        public AsSpec getSpec() {
            return spec;
        }

        @Override
        public double getLayoutScale() {
            // Recomputed on each call rather than stored.
            return  CalendarScaleUtils.computeScale(holder, spec, page, pageIndex, isOverlay());
        }

        @Override
        public double getBleedScale() {
            return CalendarScaleUtils.computeCropScale(holder, spec, page, pageIndex, isOverlay());
        }

        @Override
        public PageDisplayOptions createRenderOptions() {
            PageDisplayOptions renderOptions = new PageDisplayOptions();
            renderOptions.editable = false;
            renderOptions.showBorder = true;
            renderOptions.showGrid = true;
            renderOptions.overlay = false;
            renderOptions.showLabels = false;
            renderOptions.showTitle = false;
            return renderOptions;
        }

        @Override
        public CalendarSheet getSheet() {
            return sheet;
        }

        @Override
        public Page getPage() {
            return page;
        }

        @Override
        public PhotoElementListener getPhotoElementListener() {
            // No photo listener by default; CalendarPagesAdapter overrides this for non-cover
            // sheets.
            return null;
        }

        @Override
        public boolean isOverlay() {
            return false;
        }
    }

    class OverlayRenderContext extends DefaultRenderContext {

        public OverlayRenderContext(BaseCalendarProjectHolder holder, AsSpec spec, CalendarSheet sheet, int pageIndex) {
            super(holder, spec, sheet, pageIndex);
        }

        @Override
        public PageDisplayOptions createRenderOptions() {
            PageDisplayOptions renderOptions = super.createRenderOptions();
            renderOptions.showBorder = false;
            renderOptions.overlay = true;
            return renderOptions;
        }

        @Override
        public boolean isOverlay() {
            return true;
        }
    }

    class BorderlessRenderContext extends DefaultRenderContext {

        public BorderlessRenderContext(BaseCalendarProjectHolder holder, AsSpec spec, CalendarSheet sheet, int pageIndex) {
            super(holder, spec, sheet, pageIndex);
        }

        @Override
        public PageDisplayOptions createRenderOptions() {
            PageDisplayOptions renderOptions = super.createRenderOptions();
            // isOverlay stays false, so both scales match those of the default context.
            renderOptions.showBorder = false;
            return renderOptions;
        }
    }
}
