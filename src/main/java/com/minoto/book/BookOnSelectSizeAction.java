/*
 * Continues book creation once a size is chosen. It records the size, fills spec defaults, and
 * opens the photo picker, whose next step is BookOnSelectPhotosAction.
 */
package com.minoto.book;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.model.spec.SpecDefaultsFiller;
import com.minoto.productbase.ui.model.PhotoSelector;

import java.util.HashMap;

public class BookOnSelectSizeAction implements ProjectOnSelectSizeAction {
    private static final long serialVersionUID = 2223131504351113634L;

    private HashMap<String, String> params;

    private ProductType productType;

    public BookOnSelectSizeAction(
            HashMap<String, String> params,
            ProductType productType) {
        this.params = params;
        this.productType = productType;
    }

    @Override
    public void onSelectSize(ASProductSizeVo size) {
        // Writes into the map passed to the constructor, so the caller's map also gains the size
        // entry.
        params.put("size", size.getId());
        AsSpec spec = SpecCache.getSpec(productType);

        // Defaults are filled into a copy, which leaves params holding only the caller's keys plus
        // size.
        HashMap<String, String> options = new HashMap<>(params);
        new SpecDefaultsFiller().fillDefaults(spec, options);

        // The spec's page limit caps how many photos may be picked. The minimum is zero, so the
        // book can start with no photos.
        int maxSelect = BookLayoutCalculator.getPageLimit(spec, options);

        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setNextAction(new BookOnSelectPhotosAction(productType))
                .setOptions(options)
                .setMinSelectSize(0)
                .setMaxSelectSize(maxSelect);
        AppContext.getActivity().startActivity(builder.build());
    }
}
