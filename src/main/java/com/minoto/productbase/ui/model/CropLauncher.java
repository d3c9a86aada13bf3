/*
 * Builds a CropImageValue from the photo element and shape, gets the crop intent from the cart
 * navigator, and starts it for a result from the activity AppContext currently returns.
 */
package com.minoto.productbase.ui.model;

import android.content.Intent;

import com.minoto.common.AppContext;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.ProductBase;
import com.minoto.uilib.widget.crop.CropShapeType;

public class CropLauncher {

    public static void launch(final PhotoElement photoElement, final CropShapeType shapeType){
        final CropImageValue cropValue = new CropImageValue(photoElement, shapeType);
        final Intent intent = ProductBase.getInstance().getCartNavigator().createCropIntent(AppContext.getActivity(), cropValue);
        // 64 is the request code of the crop screen result
        AppContext.getActivity().startActivityForResult(intent, 64);
    }

}
