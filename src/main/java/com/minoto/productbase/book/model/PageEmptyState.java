/*
 * Tracks the front and back page of a spread, plus the page in use and two flags. isEmpty reports
 * whether neither page has any element.
 */
package com.minoto.productbase.book.model;

import com.minoto.productbase.book.Page;

public class PageEmptyState {
    public Page frontPage;
    public Page backPage;
    public Page currentPage;
    public boolean isCover = false;
    public boolean ready;

    public PageEmptyState() {
    	// frontPage is still null when this runs, so currentPage also starts as null.
    	currentPage = frontPage;
    }

    /**
     * Leaves all three pages null and ready false.
     */
    public PageEmptyState(boolean isCover) {
		this.isCover = isCover;
	}

	/**
	 * True only when each page is null, has a null element list or has an empty element list; one
	 * element on either page makes it false.
	 */
	public boolean isEmpty() {
        if (frontPage == null || frontPage.elements == null || frontPage.elements.isEmpty()) {
            if (backPage == null || backPage.elements == null || backPage.elements.isEmpty()) {
                return true;
            }
        }

        return false;
    }
}
