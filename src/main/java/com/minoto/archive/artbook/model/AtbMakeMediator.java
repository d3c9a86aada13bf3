/*
 * Starts art book creation. Reopening a saved project goes straight to its page list. A new
 * project first asks for a volume and artist name if none is stored for the product type, then
 * moves on to size selection. selectSize builds the product, client and cover options, asks the
 * sizes provider for sizes, and hands the first one to AtbSelectSizeAction, which opens photo
 * selection.
 */
package com.minoto.archive.artbook.model;

import android.content.Context;
import android.text.TextUtils;

import com.minoto.archive.ArchivePageListActivity;
import com.minoto.archive.ArchiveProjectSizesProvider;
import com.minoto.archive.ArchiveVolumeNameActivity;
import com.minoto.archive.R;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.archive.ArchiveTitleStore;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

import java.util.ArrayList;
import java.util.HashMap;

public class AtbMakeMediator extends ZnoProductMakeMediator {

    @Override
    public void recoverOldProject(UIProduct product, long id) {
        AppContext.getActivity().startActivity(ArchivePageListActivity.createIntent(product, id));
    }

    @Override
    public void createNewProject(UIProduct product) {
        if (TextUtils.isEmpty(ArchiveTitleStore.getArchiveTitle(product.productType))) {
            ArchiveVolumeNameActivity.start(AppContext.getActivity(), product,
                    StringResources.getString2(R.string.name_this_volume),
                    StringResources.getString2(R.string.artists_name),
                    VolumeNameListener.class);
        } else {
            selectSize(product);
        }
    }

    /**
     * The naming screen receives this listener as a class, so onNamed builds a fresh mediator
     * instead of reusing the one that started the flow.
     */
    public static class VolumeNameListener implements ArchiveVolumeNameActivity.NameCallback {
        @Override
        public void onNamed(Context context, UIProduct product) {
            new AtbMakeMediator().selectSize(product);
        }
    }

    public void selectSize(UIProduct product) {
        AsSpec spec = SpecCache.getSpec(product.productType);
        HashMap<String, String> optionValues = new HashMap<>();
        optionValues.put("product", product.productType.getServiceId());
        optionValues.put("client", "android");
        // The default cover is looked up with product and client already in the map, so those two
        // entries have to be put first.
        optionValues.put("cover", spec.getDefaultConfigurableOptionValue("cover", optionValues));

        ArchiveProjectSizesProvider sizesProvider = new ArchiveProjectSizesProvider(spec, optionValues);
        ArrayList<ASProductSizeVo> sizes = sizesProvider.getSizes();
        ProjectOnSelectSizeAction action = new AtbSelectSizeAction(optionValues, product);
        // With an empty size list nothing happens and no further screen opens.
        if (sizes.size() > 0)
            action.onSelectSize(sizes.get(0));
    }
}
