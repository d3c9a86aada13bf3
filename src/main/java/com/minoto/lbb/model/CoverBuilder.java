/*
 * Builds a new Cover for the project in an LbbProjectHolder, taking every dimension and color from
 * spec entries selected by keys the holder derives from each entry's key pattern. build() adds
 * three containers, and the size, bleed and spine helpers re-read the spec on each call, so every
 * container gets its own Bleed object. ProjectOptionSwitcher sets the new size and cover options
 * on the holder before it calls build(), and build() writes the foreground color back into the
 * holder.
 */
package com.minoto.lbb.model;

import com.minoto.common.ProductType;
import com.minoto.common.project.Backend;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Template;
import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.AsVariables;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterRectEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterSheetNumberRangeEntry;
import com.minoto.productbase.book.model.spec.parameters.entries.AsBookParameterSpineWidthEntry;
import com.minoto.productbase.book.model.spec.variable.entries.AsVariableValueEntry;
import com.minoto.uilib.model.common.Size;

import java.util.LinkedList;

class CoverBuilder {
    private LbbProjectHolder holder;
    private AsSpec spec;

    CoverBuilder(LbbProjectHolder holder, AsSpec spec) {
        this.holder = holder;
        this.spec = spec;
    }

    /**
     * Containers are added in this order: a printed full-size container, a non-printed full-size
     * container, then the spine. Their element lists and template guids start empty and are filled
     * later, for example by ProjectOptionSwitcher.applyOptions.
     */
    Cover build() {
        Cover cover = new Cover();
        cover.bleed = getCoverBleed();

        Size sz = computeCoverSize();
        cover.width = sz.getWidth();
        cover.height = sz.getHeight();
        cover.id = DeviceUtils.randomUuid();
        cover.containers = new LinkedList<Container>();
        cover.containers.add(createFullContainer());
        Container backContainer = createFullContainer();
        backContainer.backend.isPrint = false;
        cover.containers.add(backContainer);
        cover.containers.add(createSpineContainer());

        // A missing variable or an entry of another type throws here. The foreground color is not
        // kept on the cover; it becomes the holder's back logo color.
        AsVariables var = spec.getVariables("coverBackgroundColor");
        AsVariableValueEntry ent = (AsVariableValueEntry) var.getVariablesEntry(holder.keyByKeyPattern(var.getKeyPattern()));
        cover.setBackgroundColor(ent.getValue());
        var = spec.getVariables("coverForegroundColor");
        ent = (AsVariableValueEntry) var.getVariablesEntry(holder.keyByKeyPattern(var.getKeyPattern()));
        holder.setBackLogoColor(ent.getValue());

        return cover;
    }

    /**
     * The unfolded cover size is two faces plus the spine, optional expansion and bleed. For a 6 x
     * 6 face, no expansion, 0.125 bleed on each side and a 0.5 spine, the width is 12 + 0.25 + 0.5
     * = 12.75 and the height is 6 + 0.25 = 6.25.
     */
    private Size computeCoverSize() {
        double expandLeft = 0;
        double expandRight = 0;
        double expandTop = 0;
        double expandBottom = 0;

        // Only this parameter is optional; without it all four expansions stay 0.
        AsParameters expandSizeParam = spec.getParameters("coverExpandingSize");
        if (expandSizeParam != null) {
            AsBookParameterRectEntry entry = (AsBookParameterRectEntry) expandSizeParam.getParameterEntry(holder.keyByKeyPattern(expandSizeParam.getKeyPattern()));
            expandLeft = entry.getLeft();
            expandRight = entry.getRight();
            expandTop = entry.getTop();
            expandBottom = entry.getBottom();
        }

        Bleed bleed = getCoverBleed();
        LbbBaseSizeProvider baseSizeUtils = new LbbBaseSizeProvider(holder, spec);
        Size pageSize = baseSizeUtils.getCoverBaseSize();

        double width = pageSize.getWidth() * 2 + expandLeft + expandRight + bleed.left + bleed.right + computeSpineWidth();
        double height = pageSize.getHeight() + expandTop + expandBottom + bleed.top + bleed.bottom;

        return new Size(width, height);
    }

    /**
     * Each call yields a new id and a new Bleed, so editing one container's bleed leaves the cover
     * and the other containers untouched.
     */
    private Container createFullContainer() {
        Container container = new Container();
        container.backend = new Backend();
        container.backend.isPrint = true;
        container.backend.slice = false;
        container.template = new Template();
        container.template.tplGuid = "";
        container.bgColor = "#FFFFFF";
        container.id = DeviceUtils.randomUuid();
        Size sz = computeCoverSize();
        container.height = sz.getHeight();
        container.width = sz.getWidth();
        container.bleed = getCoverBleed();
        container.elements = new LinkedList<>();
        container.type = "Full";
        return container;
    }

    private Container createSpineContainer() {
        Container container = new Container();
        container.backend = new Backend();
        container.backend.isPrint = true;
        container.backend.slice = false;
        container.template = new Template();
        container.template.tplGuid = "";
        container.bgColor = "#FFFFFF";
        container.id = DeviceUtils.randomUuid();
        container.bleed = getCoverBleed();
        // Zeroing left and right changes only this container's own Bleed, not the cover's.
        container.bleed.left = 0;
        container.bleed.right = 0;
        container.height = computeCoverSize().getHeight();
        container.width = computeSpineWidth();
        container.elements = new LinkedList<>();
        container.type = "Spine";
        return container;
    }

    private Bleed getCoverBleed() {
        AsParameters coverBleedParam = spec.getParameters("coverPageBleed");
        AsBookParameterRectEntry ent = (AsBookParameterRectEntry) coverBleedParam.getParameterEntry(holder.keyByKeyPattern(coverBleedParam.getKeyPattern()));
        Bleed coverBleed = new Bleed();
        coverBleed.bottom = ent.getBottom();
        coverBleed.left = ent.getLeft();
        coverBleed.right = ent.getRight();
        coverBleed.top = ent.getTop();
        return coverBleed;
    }

    /**
     * Sheets are half the page count, taken from the summary when no pages are loaded and
     * otherwise from holder.pageCount(); integer division drops an odd page. Example: base 5,
     * additional 0.2 and 24 pages give 12 sheets; with a minimum of 10, 2 sheets are billed and
     * the width is 5 + 0.2 * 2 = 5.4.
     */
    private double computeSpineWidth() {
        AsParameters sheetNumberRangeParam = spec.getParameters("sheetNumberRange");
        AsBookParameterSheetNumberRangeEntry paramEnt =
                (AsBookParameterSheetNumberRangeEntry) sheetNumberRangeParam.getParameterEntry(holder.keyByKeyPattern(sheetNumberRangeParam.getKeyPattern()));

        int sheets = 0;
        if(holder.project().pages.isEmpty()){
            sheets = holder.project().summary.getPageCount() / 2;
        }else{
            int pageCount = holder.pageCount();
            sheets = pageCount / 2;
        }
        AsParameters spineWidthParam = spec.getParameters("spineWidth");
        AsBookParameterSpineWidthEntry spineWidthEnt =
                (AsBookParameterSpineWidthEntry) spineWidthParam.getParameterEntry(holder.keyByKeyPattern(spineWidthParam.getKeyPattern()));

        double spineBaseWidth = spineWidthEnt.getBaseValue();
        double spineAdditionalWidth = spineWidthEnt.getAddtionalValue();


        int billedSheet = sheets - paramEnt.getMin();
        // At or below the minimum, no additional width is added.
        if (billedSheet <= 0) {
            billedSheet = 0;
        }

        // Products supporting a remote spec bill every sheet regardless of the minimum, so the
        // example above gives 5 + 0.2 * 12 = 7.4.
        if (ProductType.isSupportRemoteSpec(holder.getProductType())) {
            billedSheet = sheets;
        }

        return spineBaseWidth + spineAdditionalWidth * billedSheet;
    }
}
