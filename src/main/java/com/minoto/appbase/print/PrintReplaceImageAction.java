/*
 * Replaces the page at a fixed index with a new page built from the first picked photo. It reloads
 * the holder by id, builds the page through the holder for the product spec, and inserts it where
 * the old page was. It then trims images, saves, closes the activity and records an analytics
 * event.
 */
package com.minoto.appbase.print;

import com.minoto.analytics.tracking.events.editor.ReplaceImageEvents;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.AppContext;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.productbase.model.project.ProjectOnSelectPhotosAction;
import com.minoto.productbase.model.spec.SpecCache;

import java.util.HashMap;
import java.util.List;

public class PrintReplaceImageAction implements ProjectOnSelectPhotosAction {
    private static final long serialVersionUID = 1331038097186685187L;
    private long uidpk;
    private int pageIndex;

    public PrintReplaceImageAction(long uidpk, int pageIndex) {
        this.uidpk = uidpk;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onSelectPhotos(List<AlbumImageVO> photos, HashMap<String, String> extras) {
        BasePrintProjectHolder projectHolder = PrintProjectLoader.loadHolderById(uidpk);
        if (projectHolder == null) {
            // When no project is found, nothing changes and the activity stays open.
            return;
        }
        // The old page is removed first, so the new page can be inserted at the same index and
        // page order is kept.
        projectHolder.project().removePage(pageIndex);
        AsSpec productSpec = SpecCache.getSpec(projectHolder.productType);
        // Only the first picked photo is used; any others are ignored.
        String path = photos.get(0).path;
        Image image = projectHolder.project().findImageByUrl(path);
        if (image == null) {
            image = projectHolder.project().addImage(path);
        }
        BasePage page = projectHolder.createImagePage(productSpec, image);
        ((Project)projectHolder.project()).addPage((Page)page, pageIndex);
        // Trimming runs after the new page references the image.
        projectHolder.project().trimImages();
        projectHolder.update();
        AppContext.getActivity().finish();

        // Logged after the activity is told to finish.
        ReplaceImageEvents.imageReplaceComplete(projectHolder.productType.getId());
    }
}
