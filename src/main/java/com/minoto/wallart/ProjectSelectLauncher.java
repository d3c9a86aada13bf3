/*
 * Opens the photo selector with the given options as its summary and requires exactly max photos.
 * It shows selection descriptions only when max is above 1 and passes the result to
 * ArtsSelectPhotosAction.
 */
package com.minoto.wallart;

import android.content.Context;

import com.minoto.common.ProductType;
import com.minoto.productbase.ui.model.PhotoSelector;

import java.util.HashMap;

public class ProjectSelectLauncher {

    public static void launchSelectPhotos(Context context, ProductType productType,
                                          HashMap<String, String> summary, int max) {
        context.startActivity(new PhotoSelector.SelectPhotosIntentBuilder(context).setOptions(summary).setMinSelectSize(max).setShowSelectedDesc(max > 1).setNextAction(new ArtsSelectPhotosAction(productType))
                .setMaxSelectSize(max).build());
    }

}
