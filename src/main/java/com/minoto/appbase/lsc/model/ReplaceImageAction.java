/*
 * Opens the photo picker to replace the image on the selected page of an LSC project. The source
 * supplies the holder and page index when the picker opens. The picker allows exactly one photo,
 * preselects the page's current image if it has one, and hands the choice to a
 * PrintReplaceImageAction for that project uid and page index.
 */
package com.minoto.appbase.lsc.model;

import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintReplaceImageAction;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.analytics.tracking.events.editor.ReplaceImageEvents;
import com.minoto.productbase.ui.model.PhotoSelector;

import java.util.ArrayList;

public class ReplaceImageAction {
    /**
     * Read on each showReplaceImage call, so the holder and page index reflect the caller's state
     * at that moment.
     */
    public interface ReplaceImageSource {
        BasePrintProjectHolder getCurrentHolder();
        int getSelectedPageIndex();
    }

    private ReplaceImageSource source;
    public ReplaceImageAction(ReplaceImageAction.ReplaceImageSource source) {
        this.source = source;
    }

    public void showReplaceImage() {
        ReplaceImageEvents.tapReplaceImage(ProductType.LSC.getId());
        // getSelectedPageIndex must be a valid index into the project's pages.
        BasePage currentPage = ((Project)source.getCurrentHolder().project()).pages.get(source.getSelectedPageIndex());
        ArrayList<String> selectedPhotos = new ArrayList<>();
        PhotoElement pe = source.getCurrentHolder().findPhotoElement(currentPage);
        // A page without a photo element, or whose photo has no image, opens the picker with
        // nothing preselected.
        if (pe != null && pe.isExistImage()) {
            selectedPhotos.add(pe.image().imageUrl);
        }
        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setMaxSelectSize(1)
                .setDoneTitleText(R.string.replace)
                .setShowSelectedDesc(false)
                .setNextAction(new PrintReplaceImageAction(source.getCurrentHolder().uidpk, source.getSelectedPageIndex()))
                .setSelectedImages(selectedPhotos);
        AppContext.getActivity().startActivity(builder.build());
    }
}
