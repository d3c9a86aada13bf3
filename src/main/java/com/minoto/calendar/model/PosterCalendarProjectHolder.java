/*
 * Builds a one-page poster calendar from the first project image, then fills that page with
 * template elements and a calendar element.
 */
package com.minoto.calendar.model;

import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.CalendarElement;
import com.minoto.common.spec.AsSpec;

public class PosterCalendarProjectHolder extends BaseCalendarProjectHolder {
    private static final long serialVersionUID = -2107229594006643577L;

    public PosterCalendarProjectHolder(ProductType productType) {
        super(productType);
    }

    @Override
    public void initPages(AsSpec pageAssets) {
        // Month is fixed at 1 and the start month is not read; images.get(0) throws on an empty
        // image list, so at least one image is required.
        addPage(pageAssets, ((Project) project).calendarSetting.getStartYear(), 1, "coverPage", ((Project) project()).images.get(0));
    }



    @Override
    public BasePage updatePage(Page basePage, final AsSpec pageAssets, int year, int month, String secondaryKey, Image... images) {
        addElementsFromTemplate(basePage, images);
        CalendarElement calendarElement = createCalendarElement(pageAssets, basePage);
        // The calendar element goes after the template elements.
        basePage.elements.add(calendarElement);
        return basePage;
    }

    @Override
    public String renderAssertsKey(Page basePage, boolean preview) {
        // Every page, preview or not, renders with the cover asset set.
        return "calendarCoverForegroundAssets";
    }
}
