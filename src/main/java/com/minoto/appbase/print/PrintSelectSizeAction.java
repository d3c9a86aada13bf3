/*
 * Handles the size choice: the size id goes into the shared spec map, and the photo picker opens.
 * The picker allows 1 to 300 photos, and its next step is a PrintSelectPhotosAction with the same
 * product type, spec map and target activity.
 */
package com.minoto.appbase.print;

import android.app.Activity;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.ui.model.PhotoSelector;

import java.util.TreeMap;

public class PrintSelectSizeAction implements ProjectOnSelectSizeAction {
    private static final long serialVersionUID = 2259145853877237791L;

    private ProductType productType;
    private TreeMap<String, String> specMap;
    private Class<? extends Activity> activityClass;

    public PrintSelectSizeAction(ProductType productType, TreeMap<String, String> specMap, Class<? extends Activity> activityClass) {
        this.specMap = specMap;
        this.productType = productType;
        this.activityClass = activityClass;
    }

    @Override
    public void onSelectSize(ASProductSizeVo selectedSize) {
        // The map is changed in place and the same object is handed on, so the size reaches the
        // holder's default spec in the next step. Choosing again overwrites the earlier size.
        specMap.put("size", selectedSize.getId());
        PhotoSelector.SelectPhotosIntentBuilder builder =
                (new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity()))
                        .setMinSelectSize(1)
                        .setShowSelectNeededDesc(false)
                        .setNextAction(new PrintSelectPhotosAction(productType, specMap, activityClass))
                        .setMaxSelectSize(300);
        AppContext.getActivity().startActivity(builder.build());
    }
}
