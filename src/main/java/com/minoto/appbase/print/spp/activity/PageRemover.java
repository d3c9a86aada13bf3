/*
 * Removes the host's selected page from its current project, discards images left unused, updates
 * the holder, then passes the resulting page list back to the host.
 */
package com.minoto.appbase.print.spp.activity;

import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;

import java.util.List;

class PageRemover {

    private PageRemoveHost mHost;

    PageRemover(PageRemoveHost host) {
        mHost = host;
    }

    void removeSelectedPage() {
        BasePrintProjectHolder holder = mHost.getCurrentHolder();
        int i = mHost.getSelectedIndex();
        holder.project().removePage(i);
        // 删除页面后清理不再使用的图片
        holder.project().trimImages();
        // Called only after both edits, so it sees the final page and image lists.
        holder.update();
        mHost.showPages(holder.project().pages);
    }

    public interface PageRemoveHost {

        BasePrintProjectHolder getCurrentHolder();

        void showPages(List<Page> pages);

        int getSelectedIndex();
    }
}
