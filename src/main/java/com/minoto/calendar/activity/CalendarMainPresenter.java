/*
 * Connects one calendar project to a CalendarMainView. The constructor caches the holder from the
 * ProjectRef as a LittleMomentsCalendarProjectHolder. bindView has to run first: with no project
 * it closes the view, and otherwise it fills the preview, the info panel and the option
 * visibility. Each size or material change writes to the holder's spec and then redraws the
 * preview and the info panel. ProjectInfoProvider reads the holder each time the view asks for
 * text, so it always shows the current spec.
 */
package com.minoto.calendar.activity;

import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.CalendarSheet;
import com.minoto.calendar.model.CrystalCalendarLayout;
import com.minoto.calendar.model.LittleMomentsCalendarProjectHolder;
import com.minoto.calendar.model.Project;
import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.OptionGroupLookup;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;

import java.util.List;

class CalendarMainPresenter {


    private CalendarMainView                              view;
    private ProjectRef<BaseCalendarProjectHolder>         holderWrapper;

    private LittleMomentsCalendarProjectHolder             calendarHolder;


    CalendarMainPresenter(CalendarMainView view, ProjectRef<BaseCalendarProjectHolder> holderWrapper) {
        this.view = view;
        this.holderWrapper = holderWrapper;
        // The cast throws ClassCastException for any other holder subclass. A null project passes
        // through the cast, and bindView checks for that.
        calendarHolder = (LittleMomentsCalendarProjectHolder) this.holderWrapper.getProject();
    }

    /**
     * Closes the view through closeView when there is no project. The later setters dereference
     * calendarHolder without a null check.
     */
    void bindView() {
        if (calendarHolder == null) {
            view.closeView();
            return;
        }

        showPreview();
        updateInfo();

        applyProductMode();

        // The gift pack flag is set after applyProductMode, so the view gets it once the option
        // groups are already shown or hidden.
        view.setGiftPackMode(calendarHolder.productType == ProductType.LC_GIFT_PACK);

    }

    private void applyProductMode() {
        // Only LC and PC_LITTLE_MOMENTS show both option groups. Every other type only hides the
        // Little Moments options, and the crystal options keep whatever visibility they had.
        if (calendarHolder.productType == ProductType.LC || calendarHolder.productType == ProductType.PC_LITTLE_MOMENTS) {
            view.showLittleMomentsOptions(true);
            view.showCrystalOptions(true);
        } else {
            view.hideLittleMomentsOptions(true);
        }
    }

    void removeLostImages() {
        if (calendarHolder == null) return;

        List<Image> loseImages = calendarHolder.project().findLoseImages();
        // A null or empty result returns early, so the holder is not saved and the view is not
        // told about a removal.
        if (loseImages == null || loseImages.size() <= 0) return;

        for (Image image : loseImages) {
            calendarHolder.project().removeImage(image);
        }

        // The holder is saved once, after all removals, and the count shown is the size of the
        // list that was found.
        calendarHolder.update();
        view.showRemovedCount(loseImages.size());
    }

    private void updateInfo() {
        view.showProjectInfo(new ProjectInfoProvider());
    }

    private void showPreview() {
        // The preview is always built from the first sheet. With no sheets, no screenshot is shown
        // and the scale is left unchanged. 8x6 layouts get a scale of 0.7 and all others 0.65.
        if (!calendarHolder.project().sheets().isEmpty()) {
            view.showScreenshot(calendarHolder, holderWrapper.getSpec(), calendarHolder.project().sheets().get(0));
            if (CrystalCalendarLayout.isSize8x6(calendarHolder.projectSpec())) {
                view.setPreviewScale(0.7f);
            } else {
                view.setPreviewScale(0.65f);
            }
        }
    }

    public void save() {
        calendarHolder.update();
    }

    void applySize(boolean isSelect8x6) {
        // The flag maps to the size option "8X6" when true and "7X5" when false. changeSize
        // rewrites the spec and resizes every page before the preview is redrawn.
        calendarHolder.changeSize(holderWrapper.getSpec(), isSelect8x6 ? "8X6" : "7X5");

        showPreview();
        updateInfo();
    }

    void applyBaseMaterial(boolean isSelectCrystal) {
        boolean isPC     = ProductType.isSupportRemoteSpec(calendarHolder.productType);
        // There are four cases. Remote-spec types use the upper-case values under the
        // "calendar_type" key, and the others use camel-case values under "baseMaterial". For
        // example, crystal on a remote-spec type stores "CRYSTAL_BASE" under "calendar_type".
        String useOption = isSelectCrystal ? isPC ? "CRYSTAL_BASE" : "crystalBase" : isPC ? "WOOD_BASE" : "woodBase";
        String calendar_type_key = isPC ? "calendar_type" : "baseMaterial";
        calendarHolder.projectSpec().put(calendar_type_key, useOption);

        showPreview();
        updateInfo();
    }

    public void applyGiftPackMaterial(boolean isSelectCrystal) {
        // Any product type other than LC_GIFT_PACK returns without a change.
        if (calendarHolder.productType != ProductType.LC_GIFT_PACK) return;

        calendarHolder.projectSpec().put("baseMaterial", isSelectCrystal ? "crystalBase" : "woodBase");
        // In the gift pack, material and size are tied: crystal always gets 8X6 and wood always
        // gets 7X5.
        calendarHolder.changeSize(holderWrapper.getSpec(), isSelectCrystal ? "8X6" : "7X5");

        showPreview();
        updateInfo();
    }

    private class ProjectInfoProvider extends ProjectInfoRender.JsonProjectInfoSource{

        @Override
        public String getTitle() {
            return holderWrapper.getProductType().getTitle();
        }

        @Override
        public String getSubtitle() {
            String optionOfSize = calendarHolder.getSizeOption();
            // The size entry comes from the spec's "size" option group. The material entry is
            // chosen with the same key rule as applyBaseMaterial.
            AsOptionGroupEntry findOfSizeOption = OptionGroupLookup.findOptionGroup(holderWrapper.getSpec(), "size").getOptionGroupEntry(optionOfSize);
            String baseMaterialKey = ProductType.isSupportRemoteSpec(calendarHolder.productType) ? "calendar_type" : "baseMaterial";
            String useOptionOfMaterial = calendarHolder.projectSpec().get(baseMaterialKey);
            AsOptionGroupEntry findOfBasematerialOption = OptionGroupLookup.findOptionGroup(holderWrapper.getSpec(), baseMaterialKey).getOptionGroupEntry(useOptionOfMaterial);

            // If the size option has no entry, the subtitle is empty. Otherwise it reads as the
            // size name and the material name joined by ", ".
            return findOfSizeOption == null ? "" : findOfSizeOption.getName() + ", " + findOfBasematerialOption.getName();
        }

        @Override
        public String getJson() {
            return calendarHolder.skuJson();
        }
    }

    /**
     * The presenter calls into the view only through this interface.
     */
    interface CalendarMainView {

        void setPreviewScale(float scale);

        void showProjectInfo(ProjectInfoRender.ProjectInfoSource source);

        void showLittleMomentsOptions(boolean is);

        void showRemovedCount(int removedCount);

        void showCrystalOptions(boolean is);

        void hideLittleMomentsOptions(boolean is);

        void setGiftPackMode(boolean isGiftPack);

        void closeView();

        void showScreenshot(BaseCalendarProjectHolder calendarProjectHolder, AsSpec spec, CalendarSheet calendarSheet);
    }
}
