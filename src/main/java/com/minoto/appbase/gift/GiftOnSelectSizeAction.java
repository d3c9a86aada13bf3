/*
 * Continues a new gift project once a size is known. It records the size in the options, fills in
 * the spec defaults, and opens the photo selector with GiftSelectPhotosAction as the next step.
 */
package com.minoto.appbase.gift;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.model.spec.SpecDefaultsFiller;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.ui.model.PhotoSelector;

import java.util.HashMap;

class GiftOnSelectSizeAction implements ProjectOnSelectSizeAction {
    private HashMap<String, String> options;
    private ProductType productType;
    private static final long serialVersionUID = 4254315670266277648L;

    GiftOnSelectSizeAction(HashMap<String, String> options, ProductType productType) {
        this.options = options;
        this.productType = productType;
    }

    @Override
    public void onSelectSize(ASProductSizeVo sizeVo) {
        // Writes into the map given to the constructor, so the caller's map changes too.
        options.put("size", sizeVo.getId());

        // Defaults are filled into a copy, so the stored options do not receive the filled
        // defaults.
        HashMap<String, String> opts = new HashMap<>(options);
        new SpecDefaultsFiller().fillDefaults(SpecCache.getSpec(productType), opts);
        // The minimum and maximum selection are both 1, so exactly one photo must be picked.
        PhotoSelector.SelectPhotosIntentBuilder intentBuilder =
                new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                        .setOptions(opts)
                        .setShowSelectedDesc(false)
                        .setMinSelectSize(1)
                        .setNextAction(new GiftSelectPhotosAction(productType))
                        .setMaxSelectSize(1);
        AppContext.getActivity().startActivity(intentBuilder.build());
    }
}
