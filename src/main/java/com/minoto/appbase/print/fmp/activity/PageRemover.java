/*
 * Removes the host's selected page from its current project and asks the host to show the
 * remaining pages.
 */
package com.minoto.appbase.print.fmp.activity;

import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;

import java.util.List;

class PageRemover {

    public interface PageHost {
        BasePrintProjectHolder getCurrentHolder();

        void showPages(List<Page> pages);

        int getSelectedPageIndex();
    }

    private PageHost host;

    PageRemover(PageHost host) {
        this.host = host;
    }

    void removeCurrentPage() {
        BasePrintProjectHolder holder = host.getCurrentHolder();
        int index = host.getSelectedPageIndex();

        // The order matters: remove the page, trim the images, update the holder, and only then
        // pass the page list to the host for display.
        holder.project().removePage(index);
        holder.project().trimImages();
        holder.update();

        host.showPages(holder.project().pages);
    }
}
