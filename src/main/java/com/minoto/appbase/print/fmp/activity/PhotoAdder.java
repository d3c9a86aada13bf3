/*
 * Opens the photo picker to add photos to the provider's project. Selection is capped at the
 * number of pages left under 300, and images the project already holds are disabled.
 * isPageLimitReached applies the same 300 cap, and the grid screen uses it to hide the add button.
 */
package com.minoto.appbase.print.fmp.activity;

import android.content.Context;

import com.minoto.appbase.print.PrintAddPhotosAction;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.project.Image;
import com.minoto.productbase.ui.model.PhotoSelector;

import java.util.ArrayList;

class PhotoAdder {

    public interface HolderProvider {
        BasePrintProjectHolder getProjectHolder();
    }

    private HolderProvider provider;

    PhotoAdder(HolderProvider provider) {
        this.provider = provider;
    }

    void addPhotos(Context context) {
        BasePrintProjectHolder holder = provider.getProjectHolder();
        // The holder is updated before the page count and image list are read.
        holder.update();

        Project project = holder.project();
        int limit = 300;
        // With 280 pages the picker allows at most 20 photos. The add button is hidden at 300 or
        // more pages, so this value is at least 1 whenever the button can be tapped.
        int size = limit - project.pages.size();
        ArrayList<String> disableImages = new ArrayList<String>();
        // Images are matched by URL, which stops a photo already in the project from being picked
        // again.
        for (Image image : holder.project().images) {
            disableImages.add(image.imageUrl);
        }
        PhotoSelector.SelectPhotosIntentBuilder selectBuilder = new PhotoSelector.SelectPhotosIntentBuilder(context)
                .setMinSelectSize(1)
                .setDisabledImages(disableImages)
                .setShowSelectNeededDesc(false)
                .setNextAction(new PrintAddPhotosAction(
                        holder.productType,
                        holder.uidpk))
                .setMaxSelectSize(size);
        context.startActivity(selectBuilder.build());
    }

    boolean isPageLimitReached() {
        return provider.getProjectHolder().project().pages.size() >= 300;
    }
}
