/*
 * Starts a journal book project or reopens a saved one. createNewProject builds the option map,
 * asks ArchiveProjectSizesProvider for the sizes, and hands a JournalSelectSizeAction either
 * straight to the only size or to a size-picker screen. recoverOldProject opens the page list for
 * an existing project id.
 */
package com.minoto.archive.journalbook;

import android.app.Activity;
import android.content.Intent;

import com.minoto.archive.ArchiveHost;
import com.minoto.archive.ArchivePageListActivity;
import com.minoto.archive.ArchiveProjectSizesProvider;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

import java.util.ArrayList;
import java.util.HashMap;

public class JournalMakeMediator extends ZnoProductMakeMediator {
    @Override
    public void createNewProject(UIProduct product) {
        Activity activity = AppContext.getActivity();

        AsSpec spec = SpecCache.getSpec(product.productType);

        HashMap<String, String> selectedOptions = new HashMap<>();
        selectedOptions.put("product", product.productType.getServiceId());
        selectedOptions.put("client", "android");
        // The default cover is looked up after product and client are already in the map, so the
        // spec sees both when choosing it.
        selectedOptions.put("cover", spec.getDefaultConfigurableOptionValue("cover", selectedOptions));
        ArchiveProjectSizesProvider sizesProvider = new ArchiveProjectSizesProvider(spec, selectedOptions);
        ArrayList<ASProductSizeVo> sizes = sizesProvider.getSizes();

        // The same selectedOptions map is passed on. JournalSelectSizeAction later writes the
        // chosen size into it.
        ProjectOnSelectSizeAction selectSizeAction = new JournalSelectSizeAction(selectedOptions, product);
        // With exactly one size, the picker is skipped. sizes.get(0) needs a non-empty list, so an
        // empty result throws here.
        if (sizes.size() <= 1) {
            selectSizeAction.onSelectSize(sizes.get(0));
        } else {
            // With several sizes, the picker screen receives the action and calls onSelectSize
            // with the user's choice.
            Intent intent = ArchiveHost.getInstance().getIntentFactory().createSizeIntent(activity, product.webProductCode, sizes, selectSizeAction);
            activity.startActivity(intent);
        }
    }

    @Override
    public void recoverOldProject(UIProduct product, long projectId) {
        Activity activity = AppContext.getActivity();
        Intent intent = ArchivePageListActivity.createIntent(product, projectId);
        activity.startActivity(intent);
    }
}
