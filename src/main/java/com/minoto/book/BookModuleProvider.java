/*
 * Holds one static BookModuleProvider that the host app registers with setInstance. Book code
 * reaches the UI bridge, and an intent factory for intro, crop and cart screens and crop-result
 * parsing, through getInstance.
 */
package com.minoto.book;

import android.content.Context;
import android.content.Intent;

import com.minoto.common.ProductType;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.uilib.UiBridge;

/**
 * @Description drive book module works
 */
public abstract class BookModuleProvider {
    public interface BookIntentFactory {
        public Intent createProductIntroIntent(
                Context context,
                ProductType productType,
                boolean retakePhoto);

        public Intent createCropIntent(Context context, CropImageValue value);

        public CropImageValue parseCropResult(int requestCode, int resultCode, Intent data);

        public Intent createCartIntent(Context context, boolean isBookMode);
    }

    private static BookModuleProvider instance;

    public static void setInstance(BookModuleProvider instance) {
        BookModuleProvider.instance = instance;
    }

    public abstract UiBridge getUiBridge();

    public abstract BookIntentFactory getIntentFactory();

    public static BookModuleProvider getInstance() {
        // Returns null until setInstance has been called, so callers such as the photo-selection
        // action need registration first.
        return instance;
    }
}
