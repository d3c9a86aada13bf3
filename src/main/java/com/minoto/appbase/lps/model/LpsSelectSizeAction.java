/*
 * Records the chosen size in the option map and opens the photo picker, which hands the picked
 * photos and the same options to LpsSelectPhotosAction.
 */
package com.minoto.appbase.lps.model;

import android.content.Context;

import com.minoto.common.ProductType;
import com.minoto.common.AppContext;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.productbase.ui.model.SelectPhotosOrderByDateAsc;

import java.util.HashMap;

public class LpsSelectSizeAction implements ProjectOnSelectSizeAction {
    private static final long serialVersionUID = 4919130382859081549L;
    
    /**
     * Option map shared with the caller; onSelectSize writes "size" into it, and the picker later
     * passes it on as the project's spec options.
     */
    private HashMap<String,String> params;
    private ProductType productType;
    private Class calendarMainActivity;

    /**
     * Package-private; LpsMakeMediator builds it with the product id already in params.
     */
    LpsSelectSizeAction(HashMap<String,String> params, ProductType productType, Class calendarMainActivity) {
        this.params = params;
        this.productType = productType;
        this.calendarMainActivity = calendarMainActivity;
    }

    @Override
    public void onSelectSize(ASProductSizeVo sizeVo) {
        // Overwrites any earlier size, so after repeated selections only the last one is kept.
        params.put("size", sizeVo.getId());
        Context context = AppContext.getActivity();
        int photoCount = LpsSettings.getInstance().getPhotoCount();
        // Minimum and maximum are both getPhotoCount() (12), so exactly that many photos are picked
        // and one page is made per photo.
        context.startActivity(new PhotoSelector.SelectPhotosIntentBuilder(context)
                .setMinSelectSize(photoCount)
                .setNextAction(new LpsSelectPhotosAction(productType, calendarMainActivity))
                .setMaxSelectSize(photoCount)
                .setOrderBy(new SelectPhotosOrderByDateAsc())
                .setOptions(params)
                .build()
        );
    }
}
