/*
 * Holds the pages of one calendar sheet and finds the first page, or first photo element, of a
 * given kind in list order; each lookup returns null when nothing matches.
 */
package com.minoto.calendar.model;

import com.minoto.common.project.element.PhotoElement;

import java.util.LinkedList;
import java.util.List;

public class CalendarSheet {
    /**
     * Filled by Project.buildSheets, which appends the pages of one month in the project's page
     * order.
     */
    public final List<Page> pages = new LinkedList<Page>();

    public Page findPhotoPage() {
        for(Page page : pages){
            if (page.findPhotoElement() != null) {
                return page;
            }
        }
        return null;
    }

    public Page findCalendarPage() {
        for(Page page : pages){
            if (page.findCalendarElement() != null) {
                return page;
            }
        }
        return null;
    }

    public boolean hasCoverPage() {
        for (Page page : pages) {
            if (page.isCoverPage()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the element itself rather than its page.
     */
    public PhotoElement findPhotoElement() {
        for (Page page : pages) {
            PhotoElement photoElement = page.findPhotoElement();
            if (photoElement != null) {
                return photoElement;
            }
        }
        return null;
    }
}
