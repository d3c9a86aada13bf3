/*
 * Builds a wall calendar as a cover page holding all project images, followed by a top and a
 * bottom page per month. updatePage fills covers and top pages from templates, stamps the year on
 * the cover's text element, and gives only bottom pages a calendar element. Cover pages render
 * with their own asset key, other pages by preview mode.
 */
package com.minoto.calendar.model;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.CalendarElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.SafeParser;

public class WallCalendarProjectHolder extends BaseCalendarProjectHolder {
    private static final long serialVersionUID = -935801156576868990L;

    public WallCalendarProjectHolder(ProductType productType) {
        super(productType);
    }

    @Override
    public void initPages(AsSpec pageAssets) {
        int year = ((Project) project).calendarSetting.getStartYear();
        int month = ((Project) project).calendarSetting.getStartMonth();
        Image[] cover = new Image[((Project)project()).images.size()];
        // The cover takes month 0 and every image.
        addPage(pageAssets, year, 0, "coverPage", ((Project)project()).images.toArray(cover));
        // A missing or unparsable numberOfMonth falls back to 12.
        final int numberOfMonth = SafeParser.parseIntOrDefault(projectSpec().get("numberOfMonth"), 12);
        // each month gets a top (photo) page and a bottom (calendar) page sharing one image
        for (int idx = 0,i = 1; i <= numberOfMonth && idx < ((Project) project()).images.size();i++) {
            // The loop stops at whichever runs out first; e.g. 12 months with 8 images gives 8
            // month pairs, and images past the month count get no pages.
            Image image = ((Project) project()).images.get(idx++);
            addPage(pageAssets, year, month, "topPage", image);
            addPage(pageAssets, year, month, "bottomPage", image);
            month++;
            if (month > 12) {
                year++;
                month = 1;
            }
        }
    }

    @Override
    public BasePage updatePage(Page basePage, final AsSpec pageAssets, int year, int month, String secondaryKey, Image... images) {
        if (basePage.isCoverPage()) {
            addElementsFromTemplate(basePage, images);
            TextElement textElement = basePage.findTextElement();
            if (textElement != null) {
                // The year comes from the year argument as plain text; initPages passes the start
                // year.
                textElement.setText(year + "");
            }
        } else if (basePage.isTopPage()) {
            addElementsFromTemplate(basePage, images);
        } else if (TextUtils.equals(secondaryKey, "bottomPage")) {
            CalendarElement calendarElement = createCalendarElement(pageAssets, basePage);
            basePage.elements.add(calendarElement);
        }
        return basePage;
    }

    @Override
    public String renderAssertsKey(Page basePage, boolean preview) {
        // Cover pages use the cover asset set in both modes; other pages choose by the preview
        // flag.
        return basePage.isCoverPage() ? "calendarCoverForegroundAssets" : preview ? "calendarPreviewForegroundAssets" : "calendarForegroundAssets";
    }
}
