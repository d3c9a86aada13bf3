/*
 * Handles the size choice for a panoramic project. It records the size in the options map, fills
 * spec defaults into a copy of it and opens a photo selector limited to exactly one photo. The
 * copy goes on to PicSelectPhotosAction.
 */
package com.minoto.appbase.panoramic;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.model.spec.SpecDefaultsFiller;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.ui.model.PhotoSelector;

import java.util.HashMap;

class PicOnSelectSizeAction implements ProjectOnSelectSizeAction {

    private static final long serialVersionUID = -3468489740697830736L;

    private HashMap<String, String> options;
    private ProductType productType;

    PicOnSelectSizeAction(HashMap<String, String> options, ProductType productType) {
        this.options = options;
        this.productType = productType;
    }

    @Override
    public void onSelectSize(ASProductSizeVo product) {
        // Writes into the map shared with PicMakeMediator, so choosing a size again overwrites the
        // earlier one.
        options.put("size", product.getId());

        // Defaults are filled into a copy, so the shared options map keeps only product, client
        // and size.
        HashMap<String, String> params = new HashMap<>(options);

        new SpecDefaultsFiller().fillDefaults(SpecCache.getSpec(productType), params);

        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setOptions(params)
                .setShowSelectedDesc(false)
                .setMinSelectSize(1)
                .setNextAction(new PicSelectPhotosAction(productType, params))
                .setMaxSelectSize(1);

        AppContext.getActivity().startActivity(builder.build());
    }
}
