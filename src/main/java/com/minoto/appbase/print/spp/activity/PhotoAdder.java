/*
 * Opens the photo picker for adding pictures to the provider's print project and reports when the
 * project is full. Both the picker's upper bound and the full check are measured against the same
 * page cap. Images already in the project are shown disabled so they cannot be picked again.
 */
package com.minoto.appbase.print.spp.activity;

import android.content.Context;
import android.content.Intent;

import com.minoto.appbase.print.PrintAddPhotosAction;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.productbase.ui.model.PhotoSelector;

import java.util.ArrayList;

class PhotoAdder {

    /**
     * 项目最多可以包含的页数
     */
    private static final int MAX_SELECTABLE_IMAGES = 300;

    private ProjectHolderProvider mOwner;

    PhotoAdder(ProjectHolderProvider owner) {
        mOwner = owner;
    }

    void openAddPhotos(Context context) {
        BasePrintProjectHolder holder = mOwner.getProjectHolder();
        // This is the room left under the cap: with 280 pages, 20 more photos may be picked.
        int maxSelectSize = MAX_SELECTABLE_IMAGES - holder.project().pages.size();

        // Holds the URLs of every image already in the project; the picker disables these.
        ArrayList<String> imageUrl = new ArrayList<String>();
        for (Image img : holder.project().images) {
            imageUrl.add(img.imageUrl);
        }

        Intent intent = new PhotoSelector.SelectPhotosIntentBuilder(context)
                // 至少要选择一张
                .setMinSelectSize(1)
                .setDisabledImages(imageUrl)
                .setShowSelectedDesc(false)
                .setNextAction(new PrintAddPhotosAction(holder.productType, holder.uidpk))
                .setMaxSelectSize(maxSelectSize)
                .build();
        context.startActivity(intent);
    }

    boolean isPageLimitReached() {
        return mOwner.getProjectHolder().project().pages.size() >= MAX_SELECTABLE_IMAGES;
    }

    public interface ProjectHolderProvider {

        BasePrintProjectHolder getProjectHolder();
    }
}
