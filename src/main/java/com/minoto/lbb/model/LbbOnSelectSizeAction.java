/*
 * Reacts to a size pick by storing its id under "size" in the shared options map and opening the
 * photo selector. The selector's next step is an LbbOnSelectPhotosAction that carries the same
 * map.
 */
package com.minoto.lbb.model;

import android.content.Context;
import android.content.Intent;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.productbase.ui.model.SelectPhotosOrderByDateAsc;

import java.util.HashMap;

public class LbbOnSelectSizeAction implements ProjectOnSelectSizeAction {

    private static final long serialVersionUID = -4190241930450300193L;

    private ProductType productType;

    private HashMap<String, String> params;

    public LbbOnSelectSizeAction(ProductType productType, HashMap<String, String> params) {
        this.productType = productType;
        this.params = params;
    }

    @Override public void onSelectSize(ASProductSizeVo item) {

        // The map is changed in place, so the photos action created below sees the chosen size.
        params.put("size", item.getId());
        Context context = AppContext.getActivity();
        // Minimum, maximum and auto-select counts are all 24, so the selector asks for one fixed
        // count of photos, ordered by ascending date. The selector closes immediately for every
        // product type except PB_LBB and PB_LBB_N.
        Intent intent = new PhotoSelector.SelectPhotosIntentBuilder(context)
                .setOptions(params)
                .setMinSelectSize(24)
                .setAutoSelectImageCount(24)
                .setSupportAutoSelect(true)
                .setNextAction(new LbbOnSelectPhotosAction(productType, params))
                .setOrderBy(new SelectPhotosOrderByDateAsc())
                .setMaxSelectSize(24)
                .setCloseActivityRightNow(productType != ProductType.PB_LBB && productType != ProductType.PB_LBB_N)
                .build();
        context.startActivity(intent);
    }
}
