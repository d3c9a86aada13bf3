/*
 * Builds print-ready Page objects for a book from one spec and parameter map held by the factory.
 * createPage sizes each page through BookLayoutCalculator and attaches bleed margins that toBleed
 * copies from an InnerPageBleed built from the same inputs.
 */
package com.minoto.book.model;

import com.minoto.common.project.Backend;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Template;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.model.InnerPageBleed;
import com.minoto.productbase.book.model.PageBleed;
import com.minoto.uilib.model.common.Size;

import java.util.Map;

public final class PageFactory {
    private AsSpec spec;
    private Map<String, String> params;

    public PageFactory(AsSpec spec, Map<String, String> params) {
        this.spec = spec;
        this.params = params;
    }

    /**
     * Static, so callers can get the same bleed edges without a factory; the four edge values are
     * copied one by one into a new Bleed.
     */
    public static Bleed toBleed(AsSpec spec, Map<String, String> params) {
        PageBleed pageBleed = new InnerPageBleed(spec, params);
        Bleed bleed = new Bleed();
        bleed.left = pageBleed.getLeft();
        bleed.top = pageBleed.getTop();
        bleed.right = pageBleed.getRight();
        bleed.bottom = pageBleed.getBottom();
        return bleed;
    }

    /**
     * Each call makes a new page with its own random id, an empty template and a backend marked
     * for print without slicing.
     */
    public Page createPage(String layoutType) {
        Size fullSize = BookLayoutCalculator.getFullSize(spec, params);
        Size pageSize = BookLayoutCalculator.getSingleCoverSize(spec, params);

        Page page = new Page();
        page.id = DeviceUtils.randomUuid();
        page.template = new Template();
        page.backend = new Backend();
        page.backend.isPrint = true;
        page.backend.slice = false;
        page.bleed = toBleed(spec, params);
        // Only the exact string "Page" gets the single cover size; null or any other value falls
        // through to a full-size "Sheet".
        if ("Page".equals(layoutType)) {
            page.type = "Page";
            page.width = pageSize.getWidth();
            page.height = pageSize.getHeight();
        } else {
            page.type = "Sheet";
            page.width = fullSize.getWidth();
            page.height = fullSize.getHeight();
        }
        return page;

    }
}
