/*
 * Removes images whose files are lost from a project, saves the holder and builds an alert stating
 * how many photos were not found. It returns true only when at least one image was removed, so a
 * caller can tell whether the project changed.
 */
package com.minoto.productbase.model.project;

import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.productbase.R;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import java.util.List;

public class ProjectImageCleaner {

    public static boolean removeLostImages(BaseProjectHolder projectHolder) {
        if (projectHolder == null) {
            return false;
        }

        final List<Image> lostImages = projectHolder.project().findLoseImages();

        if (lostImages == null || lostImages.isEmpty()) {
            return false;
        }

        for (Image image : lostImages) {
            projectHolder.project().removeImage(image);
        }

        // Saves the project once after all removals rather than once per image.
        projectHolder.update();

        showPhotosNotFoundDialog(lostImages.size());

        return true;
    }

    private static void showPhotosNotFoundDialog(int lostImageCount) {
        // Built on the current activity taken from AppContext; the lost count fills the formatted
        // message, and the OK button has no click handler.
        new AlertDialogs.AlertDialogBuilder(AppContext.getActivity())
                .setTitle(R.string.photos_not_found_title)
                .setFormattedMessage(R.string.photos_not_found_message, lostImageCount)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    }

}
