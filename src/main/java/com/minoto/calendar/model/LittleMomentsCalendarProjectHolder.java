/*
 * Builds a calendar project with one bottom page per project image, starting at the calendar
 * setting's year and month. Each page gets its template elements and then a calendar element, and
 * the render asset key depends only on preview mode.
 */
package com.minoto.calendar.model;

import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.CalendarElement;
import com.minoto.common.spec.AsSpec;

public class LittleMomentsCalendarProjectHolder extends BaseCalendarProjectHolder {
    private static final long serialVersionUID = 3559933031944067760L;

    public LittleMomentsCalendarProjectHolder(ProductType productType) {
        super(productType);
    }

    @Override
    public void initPages(AsSpec pageAssets) {
        // Needs calendarSetting to be set, which Project only does when its JSON holds that key.
        int year = ((Project) project).calendarSetting.getStartYear();
        int month = ((Project) project).calendarSetting.getStartMonth();
        // one calendar page per image, the month wraps around after December
        for (Image image : ((Project) project()).images) {
            // E.g. a start at month 11 of year Y with three images gives months 11 and 12 of Y,
            // then month 1 of Y+1.
            addPage(pageAssets, year, month, "bottomPage", image);
            month++;
            if (month > 12) {
                month = 1;
                year++;
            }
        }
    }

    @Override
    public BasePage updatePage(Page basePage, final AsSpec pageAssets, int year, int month, String secondaryKey, Image... images) {
        addElementsFromTemplate(basePage, images);
        CalendarElement calendarElement = createCalendarElement(pageAssets, basePage);
        // Appended after the template elements, so the calendar element is last in the page's
        // element list.
        basePage.elements.add(calendarElement);
        return basePage;
    }

    @Override
    public String renderAssertsKey(Page basePage, boolean preview) {
        // The page is ignored; only the preview flag picks the key.
        return preview ? "calendarPreviewForegroundAssets" : "calendarForegroundAssets";
    }
}
