/*
 * Desk calendar holder. It builds one cover page followed by monthly pages, one image each.
 * initPages walks months from the calendar setting's start, rolling over into the next year.
 * updatePage fills each page from a template, setting the year text on the cover and adding a
 * calendar grid element to monthly pages. renderAssertsKey picks which foreground-asset variables
 * to use.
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

public class DeskCalendarProjectHolder extends BaseCalendarProjectHolder {

    private static final long serialVersionUID = 659404354126522923L;

    public DeskCalendarProjectHolder(ProductType type) {
        super(type);
    }

    @Override
    public void initPages(AsSpec spec) {
        int year = project.calendarSetting.getStartYear();
        int month = project.calendarSetting.getStartMonth();

        // add cover
        addPage(spec, year, 0, "coverPage", project().images.toArray(new Image[project().images.size()]));

        // calendar page
        int calendarPageSize = SafeParser.parseIntOrDefault(projectSpec().get("numberOfMonth"), 12);
        // The page count is the smaller of the month count and the image count. For example, 12
        // months with 10 images gives 10 monthly pages.
        for (int i = 1, j = 0; i <= calendarPageSize && j < project().images.size(); i++, j++) {
            final Image image = project().images.get(j);
            addPage(spec, year, month, "bottomPage", image);

            month++;
            // Months roll over into the next year: starting at month 11 gives 11, 12, then 1 of
            // the following year.
            if (month > 12) {
                year++;
                month = 1;
            }
        }
    }

    @Override
    public BasePage updatePage(final Page page, AsSpec spec, int year, int month, String type, Image... images) {
        // Pages that are neither a cover nor "bottomPage" get no elements.
        if (page.isCoverPage()) {
            addElementsFromTemplate(page, images);
            TextElement textElement = page.findTextElement();
            if (textElement != null) {
                textElement.setText("" + year);
            }
        } else if (TextUtils.equals(type, "bottomPage")) {
            addElementsFromTemplate(page, images);
            CalendarElement calendarElement = createCalendarElement(spec, page);
            page.elements.add(calendarElement);
        }
        return page;
    }

    @Override
    public String renderAssertsKey(Page page, boolean isPreview) {
        String key = "";
        // The preview key applies to every page type. Outside preview, the cover gets its own key.
        if (isPreview) {
            key = "calendarPreviewForegroundAssets";
        } else {
            key = page.isCoverPage() ? "calendarCoverForegroundAssets" : "calendarForegroundAssets";
        }

        return key;
    }
}
