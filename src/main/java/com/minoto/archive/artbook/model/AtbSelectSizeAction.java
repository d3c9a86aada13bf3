/*
 * Handles the chosen size. It stores the size in the options, fills the spec's defaults into a
 * copy of them, and reads the allowed photo count range from the spec. It then opens the photo
 * picker limited to that range, with AtbSelectPhotosAction as the step that runs after selection.
 */
package com.minoto.archive.artbook.model;

import com.minoto.archive.spec.ArchiveNumberRangeEntry;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.model.spec.SpecDefaultsFiller;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.model.common.UIProduct;

import java.util.HashMap;

class AtbSelectSizeAction implements ProjectOnSelectSizeAction {
    private static final long serialVersionUID = 150556541406331062L;

    private HashMap<String, String> options;
    private UIProduct product;

    AtbSelectSizeAction(HashMap<String, String> options, UIProduct product) {
        this.options = options;
        this.product = product;
    }

    @Override
    public void onSelectSize(ASProductSizeVo size) {
        AsSpec spec = SpecCache.getSpec(product.productType);
        // The size is written into the map shared with AtbMakeMediator, but the defaults go only
        // into the copy, so the shared map gains nothing beyond the size.
        options.put("size", size.getId());
        HashMap<String, String> optionValues = new HashMap<>(options);

        SpecDefaultsFiller filler = new SpecDefaultsFiller();
        filler.fillDefaults(spec, optionValues);

        ArchiveNumberRangeEntry photoNumRange = (ArchiveNumberRangeEntry)
                spec.getParameterEntry("photosNumberRange", optionValues);
        // The photo range is read from the filled copy, so defaults apply to any option the
        // earlier steps left unset.
        int min = photoNumRange.min;
        int max = photoNumRange.max;
        PhotoSelector.SelectPhotosIntentBuilder builder =
                new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                        .setNextAction(new AtbSelectPhotosAction(optionValues, product))
                        .setMinSelectSize(min)
                        .setMaxSelectSize(max);
        AppContext.getActivity().startActivity(builder.build());
    }
}
