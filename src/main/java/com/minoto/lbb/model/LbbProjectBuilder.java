/*
 * Assembles a new LbbProjectHolder from a spec, an option map and an image list, which are
 * supplied through the fluent setters before buildProject is called. buildProject fills in the
 * summary, builds the cover with CoverBuilder and adds the images. It then creates alternating
 * printed and non-printed inner pages and places images on them. Finally it adds a spine text
 * element and a full-size cover sticker. Each helper reads m_am and m_ph, so buildProject's step
 * order matters.
 */
package com.minoto.lbb.model;

import com.minoto.common.ProductType;
import com.minoto.common.project.Backend;
import com.minoto.common.project.Template;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.StickerElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.AsVariables;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterSheetNumberRangeEntry;
import com.minoto.productbase.book.model.spec.variable.entries.AsVariableValueEntry;
import com.minoto.productbase.ui.model.PrintUnits;
import com.minoto.uilib.model.common.Size;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

class LbbProjectBuilder {

    /**
     * Spec used for every lookup; must be set with setSpec before buildProject, which dereferences
     * it immediately.
     */
    private AsSpec m_am;
    /**
     * Holder under construction, created by buildProject and read by createCover, createPages and
     * the element helpers.
     */
    private LbbProjectHolder m_ph;
    private HashMap<String, String> m_options;
    private List<String> m_images;

    /**
     * Adds a text element that spans the whole spine container. Its relative size comes to 1 and
     * its offset to 0, and it is rotated 90 degrees so the text runs along the spine. The font
     * colour is the coverForegroundColor variable entry chosen by the holder's key for that
     * variable's key pattern.
     */
    private static void addSpineTextElement(AsSpec am, LbbProjectHolder ph)
    {
        Container spine = ph.findSpineTextContainer();
        TextElement e = TextElement.defaultElement();
        e.width = spine.width;
        e.height = spine.height;
        e.pw = e.width / spine.width;
        e.ph = e.height / spine.height;
        e.x = (spine.width - e.width) / 2.0;
        e.y = (spine.height - e.height) / 2.0;
        e.px = e.x / spine.width;
        e.py = e.y / spine.height;
        e.rot = 90;
        // Font size is stored relative to the cover height. For example, if 20 points came to 80
        // pixels and the cover were 800 high, the value would be 0.1.
        e.fontSize = PrintUnits.pointsToPixels(20) * 1.0 / (1.0 * (ph.findCover().height));
        e.setText("");
        AsVariables variables = am.getVariables("coverForegroundColor");
        // Cast holds because LbbSpecFactory creates AsVariableValueEntry for the
        // coverForegroundColor key.
        AsVariableValueEntry _default = (AsVariableValueEntry) variables.getVariablesEntry(ph.keyByKeyPattern(variables.getKeyPattern()));
        e.setFontColor(_default.getValue());
        spine.elements.add(e);
    }

    /**
     * Places a sticker that covers the cover design container at origin 0,0, with the full crop
     * from 0 to 1 on both axes. Its relative width and height therefore come to 1.
     */
    private void addCoverSticker(LbbProjectHolder ph)
    {
        Container container = ph.findCoverDesignContainer();
        StickerElement stickerElement = (StickerElement) ElementFactory.createElement("StickerElement");
        stickerElement.stickerType = 2;
        stickerElement.decorationId = "";
        stickerElement.cropLUX = 0;
        stickerElement.cropLUY = 0;
        stickerElement.cropRLX = 1.0;
        stickerElement.cropRLY = 1.0;
        stickerElement.width = container.width;
        stickerElement.height = container.height;
        stickerElement.pw = stickerElement.width / container.width;
        stickerElement.ph = stickerElement.height / container.height;
        stickerElement.x = 0;
        stickerElement.y = 0;
        stickerElement.px = stickerElement.x / container.width;
        stickerElement.py = stickerElement.y / container.height;
        container.elements.add(stickerElement);
    }

    /**
     * Each setter only stores its argument and returns this, so they can be chained in any order
     * before buildProject.
     */
    public LbbProjectBuilder setImages(List<String> images) {
        m_images = images;
        return this;
    }

    public LbbProjectBuilder setOptions(HashMap<String, String> options) {
        m_options = options;
        return this;
    }

    public LbbProjectBuilder setSpec(AsSpec am) {
        m_am = am;
        return this;
    }

    /**
     * Runs the build in a fixed order. The holder must exist and have its spec options before the
     * summary and the key lookups. The cover must be set before images are placed and before the
     * spine and sticker helpers, which look up their containers through the holder.
     */
    public LbbProjectHolder buildProject(ProductType pt, int pageCount) {
        m_ph = new LbbProjectHolder(pt);
        m_ph.setBaseValue(m_am.getVersion());
        m_ph.setSpecDefaultOptions(m_am, m_options);

        m_ph.setDefaultSummary();
        AsParameters parameters = m_am.getParameters("sheetNumberRange");
        AsBookParameterSheetNumberRangeEntry parameterSheetRangeEntry = (AsBookParameterSheetNumberRangeEntry) parameters.getParameterEntry(m_ph.keyByKeyPattern(parameters.getKeyPattern()));
        // For example, a sheetNumberRange minimum of 10 gives a pageBase of 20.
        m_ph.project().summary.pageBase = parameterSheetRangeEntry.getMin() * 2; // min sheets
        m_ph.project().summary.setPageCount(pageCount);

        Cover cover = createCover();
        m_ph.setCover(cover);

        // Images go into the project before useImagesToPages, which distributes them over the
        // inner pages just set.
        m_ph.project().addImages(m_images);

        List<Page> pages = createPages(pageCount);
        m_ph.setDefaultInnerPages(pages);
        m_ph.useImagesToPages(m_am);

        addSpineTextElement(m_am, m_ph);
        addCoverSticker(m_ph);
        return m_ph;
    }

    private Cover createCover()
    {
        // CoverBuilder receives m_ph, so this must run after buildProject creates the holder.
        CoverBuilder cb = new CoverBuilder(m_ph, m_am);
        return cb.build();
    }

    /**
     * Creates pageCount pages with fresh random ids and a size and bleed from PageSizeCalculator.
     * Each page starts as a printed Sheet, and odd indices are then turned into non-printed Pages.
     */
    private java.util.List<Page> createPages(int pageCount)
    {
        AsParameters parameters = m_am.getParameters("sheetNumberRange");
        AsBookParameterSheetNumberRangeEntry parameterSheetRangeEntry = (AsBookParameterSheetNumberRangeEntry) parameters.getParameterEntry(m_ph.keyByKeyPattern(parameters.getKeyPattern()));

        java.util.List<Page> pages = new LinkedList<>();
        PageSizeCalculator pageSizeCalculator = new PageSizeCalculator(m_am, m_ph);
        for ( int i = 0; i < pageCount; ++i)
        {
            Page _page = new Page();
            _page.id = DeviceUtils.randomUuid();
            _page.type = "Sheet";
            Size pageSize = pageSizeCalculator.getPageSize();
            _page.width = pageSize.getWidth();
            _page.height = pageSize.getHeight();
            _page.backend = new Backend();
            _page.backend.isPrint = true;
            _page.bleed = pageSizeCalculator.getPageBleed();

            _page.template = new Template();
            pages.add(_page);
            // every odd entry is a non-printed page
            if (i % 2 == 0)
                continue;
            // Works after pages.add because the list holds the same object. With pageCount 4,
            // indices 0 and 2 stay printed Sheets, while 1 and 3 become non-printed Pages.
            _page.type = "Page";
            _page.backend.isPrint = false;
        }
        return pages;
    }
}
