/*
 * Fills the project of a BaseBookHolder from a product spec. buildDefault reads the
 * "numberOfInnerSpreads" entry and builds twice that many pages. buildProject stamps the user and
 * spec version, resets the summary, copies the spec and builds the cover. It then regenerates the
 * page list, alternating printable "Sheet" pages with "Page" pages that are marked not to print.
 */
package com.minoto.archive;

import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.archive.CoverProjectBuilder;
import com.minoto.productbase.archive.InnerPageFactory;
import com.minoto.productbase.archive.spec.ArchiveValueEntry;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.Summary;

import java.util.Map;
import java.util.TreeMap;

public final class ArchiveProjectBuilder {

    private Map<String, String> specMap;
    private AsSpec asSpec;
    private BaseBookHolder holder;

    public ArchiveProjectBuilder(AsSpec asSpec, BaseBookHolder holder, Map<String, String> specMap) {
        this.asSpec = asSpec;
        this.specMap = specMap ;
        this.holder = holder;
    }

    public void buildDefault() {
        ArchiveValueEntry numberValueEntry = (ArchiveValueEntry) asSpec.getParameterEntry("numberOfInnerSpreads", specMap);

        double value = numberValueEntry.value;
        // The cast binds before the multiplication, so the fraction is dropped first: a value of
        // 10.7 becomes 10 spreads and then 20 pages.
        buildProject((int) value*2);
    }

    public void buildProject(int archivePageNumber){
        Layout2 user = UserSession.current();

        // The project is stamped with the signed-in user, as every product's builder does.
        holder.project().initBaseValue(user, asSpec.getVersion());

        holder.project().summary = Summary.defaultSummary();
        holder.project().summary.pageBase = archivePageNumber;
        holder.project().summary.setPageCount(archivePageNumber);
        // The TreeMap constructor copies the entries, so the project keeps its own key-sorted spec
        // and later changes to specMap do not reach it.
        holder.project().spec = new TreeMap<String, String>(specMap);

        CoverProjectBuilder coverBuilder = new CoverProjectBuilder(asSpec, specMap);
        holder.project().cover = coverBuilder.buildCover();

        createPages(archivePageNumber);
    }


    private void createPages(int numberOfPages) {

        // Both the holder's page list and the project's list are emptied, so a repeated build
        // replaces the pages instead of appending to them.
        holder.clearPages();

        holder.project().pages.clear();
        // CREATE INNER SPREAD PAGES
        for (int ii = 0; ii < numberOfPages; ++ii) {
            Page pageVo;
            // CREATE PAGE
            if (ii % 2 != 0)
            {
                pageVo = new InnerPageFactory(asSpec, specMap).createPage("Page");
                pageVo.backend.isPrint = false;
            }
            else
            {

                pageVo = new InnerPageFactory(asSpec, specMap).createPage("Sheet");
            }

            holder.project().pages.add(pageVo);
        }

        // SET SUMMARY
        holder.project().summary.setPageCount(numberOfPages);
    }
}
