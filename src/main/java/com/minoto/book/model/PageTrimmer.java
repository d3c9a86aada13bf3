package com.minoto.book.model;

import com.minoto.common.project.BasePage;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BookLayoutCalculator;

/**
 * Trims pages from the end of the book, two at a time, until the page count
 * no longer exceeds the maximum allowed by the spec and options.
 */
public final class PageTrimmer {

	private AsSpec spec;
	private BookProjectHolder projectHolder;
	private CoverApplier coverSynchronizer;

	public PageTrimmer(AsSpec spec, BookProjectHolder projectHolder) {
		this.spec = spec;
		this.projectHolder = projectHolder;
		this.coverSynchronizer = new CoverApplier(spec, projectHolder);
	}

	/**
	 * Trim pages from the end until total pages no longer exceeds the maximum allowed by the spec and options.
	 * Pages are removed in pairs (from highest index down) until capacity is satisfied.
	 */
	public void trimPages() {
		int maxPages = BookLayoutCalculator.getMaxPageCount(this.spec, this.projectHolder.project().spec);
		if (projectHolder.project().pages.size() > maxPages) {
			int lastIndex = projectHolder.project().pages.size() - 1;
			// Each pass removes the last two pages, so the count can end one below the limit. For
			// example, 25 pages with a limit of 20 become 23, then 21, then 19.
			while (projectHolder.project().pages.size() > maxPages) {
				int first = lastIndex;
				int second = (lastIndex - 1);
				removePagesAt(first, second);
				// Both removed pages were at the end, so the new last index is two lower.
				lastIndex -= 2;
			}
		}
	}

	/**
	 * Remove two pages at specified indices.
	 *
	 * @param first First page index to remove
	 * @param second Second page index to remove
	 */
	public void removePagesAt(int first, int second) {
		// If either index is outside the page list, nothing is removed.
		if (!(first < 0 || first > projectHolder.project().pages.size() - 1) &&
				!(second < 0 || second > projectHolder.project().pages.size() - 1)) {
			removePages(projectHolder.project().pages.get(first), projectHolder.project().pages.get(second));
		}
	}

	/**
	 * Remove two pages.
	 *
	 * @param first First page to remove
	 * @param second Second page to remove
	 */
	public void removePages(BasePage first, BasePage second) {
		// The second index is looked up after the first removal, so the pair may be given in any
		// order.
		projectHolder.project().removePage(projectHolder.project().pages.indexOf(first));
		projectHolder.project().removePage(projectHolder.project().pages.indexOf(second));
		// The summary count and the cover are refreshed after every pair, not once at the end.
		projectHolder.project().summary.setPageCount(projectHolder.project().pages.size());
		coverSynchronizer.applyCurrentCover(projectHolder.project().cover);
	}
}
