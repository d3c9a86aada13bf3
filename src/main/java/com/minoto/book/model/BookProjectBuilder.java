/*
 * Assembles a new book project inside a holder. createProject fills in base values, a summary
 * derived from the spec values, a sorted copy of those values and a freshly built cover, then
 * calls fillPages. fillPages can also be called alone to rebuild every page from scratch. Both
 * methods return the one holder created in the constructor, so repeated calls reuse and overwrite
 * the same project.
 */
package com.minoto.book.model;

import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Summary;

import java.util.Map;
import java.util.TreeMap;

public final class BookProjectBuilder {
    private AsSpec spec;
    private Map<String, String> specValues;
    private BookProjectHolder holder;

    public BookProjectBuilder(AsSpec spec, ProductType productType, Map<String, String> specValues) {
        this.spec = spec;
        this.specValues = specValues;
        holder = new BookProjectHolder(productType);
    }

    public BookProjectHolder createProject(int pageCount) {
        holder.project().initBaseValue(UserSession.current(), spec.getVersion());
        holder.project().summary = Summary.defaultSummary();
        // The minimum page count that the spec yields for these spec values becomes the summary's
        // page base.
        holder.project().summary.pageBase = BookLayoutCalculator.getMinPageCountRemote(spec, specValues);
        holder.project().summary.setPageCount(pageCount);
        holder.project().summary.transformFromSpec(specValues);
        // The spec is stored as a TreeMap copy, so later edits to the project spec leave the
        // caller's map alone and keys iterate in sorted order.
        holder.project().spec = new TreeMap<String, String>(specValues);

        CoverBuilder builder = new CoverBuilder(spec, holder);
        holder.project().cover = builder.buildCover();

        fillPages(pageCount);
        return holder;
    }

    public BookProjectHolder fillPages(int total) {
        holder.clearAllElementInPages();
        holder.project().pages.clear();
        for (int i = 0; i < total; i++) {
            Page page;
            // Even indexes get a "Sheet" page and odd ones a "Page" marked not to print; for total
            // 4 that gives Sheet, Page, Sheet, Page.
            if (i % 2 == 0) {
                page = new PageFactory(spec, specValues).createPage("Sheet");
            } else {
                page = new PageFactory(spec, specValues).createPage("Page");
                page.backend.isPrint = false;
            }
            holder.project().pages.add(page);
        }
        holder.project().summary.setPageCount(total);
        return holder;
    }
}
