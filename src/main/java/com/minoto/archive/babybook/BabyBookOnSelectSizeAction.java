/*
 * Handles the chosen baby-book size by opening the photo picker with limits taken from the spec.
 * onSelectSize writes the size into the shared options, copies them and fills spec defaults into
 * the copy. It reads the photosNumberRange entry for the minimum and maximum photo counts, and
 * passes the copy to BabyBookOnSelectPhotosAction as the next step.
 */
package com.minoto.archive.babybook;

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

public class BabyBookOnSelectSizeAction implements ProjectOnSelectSizeAction {
    private static final long serialVersionUID =-5124945146215408108L;

    private UIProduct product;
    private HashMap<String,String> options;
    public BabyBookOnSelectSizeAction(UIProduct product, HashMap<String,String> options) {
        this.product=product;
        this.options=options;
    }

    @Override
    public void onSelectSize(ASProductSizeVo size) {
        AsSpec spec=SpecCache.getSpec(product.productType);

        // This writes into the map the mediator passed in, so a later selection overwrites the
        // same key.
        options.put("size", size.getId());

        // Defaults go into a copy, so the caller's map does not receive them.
        HashMap<String, String> projectOptions=new HashMap<>(options);
        new SpecDefaultsFiller().fillDefaults(spec,projectOptions);
        int minSelectSize;
        int maxSelectSize;
        ArchiveNumberRangeEntry photosNumberRangeEntry = (ArchiveNumberRangeEntry) spec.getParameterEntry("photosNumberRange", projectOptions);
        minSelectSize = photosNumberRangeEntry.min;
        maxSelectSize = photosNumberRangeEntry.max;
        PhotoSelector.SelectPhotosIntentBuilder selector=new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setNextAction(new BabyBookOnSelectPhotosAction(product,projectOptions))
                .setMinSelectSize(minSelectSize)
                .setMaxSelectSize(maxSelectSize);

        AppContext.getActivity().startActivity(selector.build());
    }
}
