/*
 * Holds one process-wide ArchiveHost that setInstance stores and getInstance returns, which is
 * null until setInstance has been called. Subclasses supply a LoadingHost for the UI and an
 * IntentFactory that builds the cart, crop and size-selection intents and reads a crop result back
 * from an activity result.
 */
package com.minoto.archive;

import android.content.Context;
import android.content.Intent;

import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.uilib.LoadingHost;

import java.util.ArrayList;

public abstract class ArchiveHost {

    private static ArchiveHost instance;

    public static void setInstance(ArchiveHost host) {

        instance = host;
    }

    public static ArchiveHost getInstance() {

        return instance;
    }

    public interface IntentFactory {

        public Intent createCartIntent(Context context, boolean isCreation);
        public CropImageValue parseCropResult(int requestCode, int resultCode, Intent data);
        public Intent createCropIntent(Context context, CropImageValue imageValue);
        public Intent createSizeIntent(Context context, String baseUrl, ArrayList<ASProductSizeVo> sizes, ProjectOnSelectSizeAction sizeAction);
    }

    public abstract LoadingHost getUiHost();

    public abstract IntentFactory getIntentFactory();
}
