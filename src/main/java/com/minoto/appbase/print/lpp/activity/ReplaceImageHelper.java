/*
 * Opens the photo picker to replace the image on the currently selected page. The
 * ReplaceImageSource, implemented by LppDetailsActivity, supplies the project holder and page
 * index. The picker is limited to exactly one photo and disables the page's current image. It
 * hands the choice to PrintReplaceImageAction along with the project uidpk and that page index.
 */
package com.minoto.appbase.print.lpp.activity;

import android.content.Intent;

import com.minoto.analytics.tracking.events.editor.ReplaceImageEvents;
import com.minoto.appbase.R;
import com.minoto.appbase.print.PrintReplaceImageAction;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ui.model.PhotoSelector;

import java.util.ArrayList;

class ReplaceImageHelper {

    private ReplaceImageSource source;

    ReplaceImageHelper(ReplaceImageSource source) {
        this.source = source;
    }

    void openReplaceImage() {
        ReplaceImageEvents.tapReplaceImage(ProductType.LPP.getId());

        // The selected index must be a valid position in the project's pages list.
        BasePage page = source.getProjectHolder().project().pages.get(source.getSelectedPageIndex());
        ArrayList<String> disabled = new ArrayList<>();
        PhotoElement element = source.getProjectHolder().findPhotoElement(page);
        // Only a photo element that already holds an image adds its URL to the disabled list;
        // otherwise the list stays empty.
        if (element != null && element.isExistImage()) {
            disabled.add(element.image().imageUrl);
        }

        PhotoSelector.SelectPhotosIntentBuilder builder =
                new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                    .setMinSelectSize(1)
                    .setMaxSelectSize(1)
                    .setShowSelectedDesc(false)
                    .setDoneTitleText(R.string.replace)
                    .setNextAction(new PrintReplaceImageAction(source.getProjectHolder().uidpk, source.getSelectedPageIndex()))
                    .setDisabledImages(disabled);
        Intent intent = builder.build();
        AppContext.getActivity().startActivity(intent);
    }

    public interface ReplaceImageSource {
        BasePrintProjectHolder getProjectHolder();
        int getSelectedPageIndex();
    }
}
