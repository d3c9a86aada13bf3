/*
 * Reacts to a chosen book size by opening the photo picker with the right number of photos.
 * onSelectSize records the size, fills in spec defaults on a copy of the options, reads the photo
 * count range, and hands a JournalSelectPhotosAction to the picker as the next step.
 */
package com.minoto.archive.journalbook;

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

class JournalSelectSizeAction implements ProjectOnSelectSizeAction {
    private static final long serialVersionUID = -7100424368539406207L;
    private HashMap<String, String> options;
    private UIProduct product;

    JournalSelectSizeAction(HashMap<String, String> options, UIProduct product) {
        this.options = options;
        this.product = product;
    }

    @Override
    public void onSelectSize(ASProductSizeVo productSize) {
        AsSpec spec = SpecCache.getSpec(product.productType);

        // This writes into the map passed in by the caller, so that map also keeps the chosen
        // size.
        options.put("size", productSize.getId());
        // Defaults are filled into a copy, leaving the caller's map holding only the choices made
        // so far.
        HashMap<String, String> selectedOptions = new HashMap<>(options);
        new SpecDefaultsFiller().fillDefaults(spec, selectedOptions);
        // The range is looked up with the filled options, so it reflects the chosen size and the
        // default values. The entry is cast to ArchiveNumberRangeEntry to read min and max.
        ArchiveNumberRangeEntry numberRangeEntry = (ArchiveNumberRangeEntry) spec.getParameterEntry("photosNumberRange", selectedOptions);
        int minNumber = numberRangeEntry.min;
        int maxNumber = numberRangeEntry.max;
        // The picker limits the selection to min through max photos. The copy with defaults
        // travels on to JournalSelectPhotosAction.
        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setNextAction(new JournalSelectPhotosAction(selectedOptions, this.product))
                .setMinSelectSize(minNumber)
                .setMaxSelectSize(maxNumber);

        AppContext.getActivity().startActivity(builder.build());
    }
}
