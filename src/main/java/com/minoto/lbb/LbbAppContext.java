/*
 * Holds one process-wide implementation that the book code uses to reach UI helpers and to build
 * or read activity intents. getInstance returns the stored field as it is, so setInstance must be
 * called before any caller uses getInstance; until then it returns null.
 */
package com.minoto.lbb;

import android.content.Context;
import android.content.Intent;

import com.minoto.common.ProductType;
import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.uilib.UiHelper;

public abstract class LbbAppContext {
    private static LbbAppContext instance;

    public static void setInstance(LbbAppContext instance) {
        LbbAppContext.instance = instance;
    }

    public static LbbAppContext getInstance() {
        return instance;
    }

    public abstract UiHelper getUiHelper();

    public abstract ActivityNavigator getNavigator();

    /**
     * Each create method builds the intent that opens a screen, and the matching parse method
     * reads the result back from the request code, result code and data delivered to the calling
     * activity.
     */
    public interface ActivityNavigator {
        Intent createProductIntroIntent(Context context, ProductType productType, boolean showNavigation);
        Intent createTextEditIntent(Context context, TextElement textElement, String productSize, int gravity);
        Intent createCropIntent(Context context, CropImageValue cropImageValue);

        CropImageValue parseCropResult(int requestCode, int resultCode, Intent data);
        TextElement parseTextResult(int requestCode, int resultCode, Intent data);
    }
}
