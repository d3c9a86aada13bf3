/*
 * Starts the editor for this product line, either reopening a saved project by its id or beginning
 * a new one. A new project skips the size choice: the first size the spec lists goes straight to
 * LpsSelectSizeAction, which records it and opens the photo picker.
 */
package com.minoto.appbase.lps.model;

import com.minoto.appbase.lps.activity.LpsMainActivity;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.SizeListBuilder;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

import java.util.ArrayList;
import java.util.HashMap;

public class LpsMakeMediator extends ZnoProductMakeMediator {

    @Override
    public void recoverOldProject(UIProduct uiProduct, long uidpk) {
        ProductLaunchParams launchParams = new ProductLaunchParams(uiProduct.productType, uidpk);
        // The uidpk travels in the launch intent so the editor can load the stored project.
        AppContext.getActivity().startActivity(launchParams.createIntent(AppContext.getActivity(), LpsMainActivity.class));
    }

    @Override
    public void createNewProject(UIProduct uiProduct) {
        HashMap<String,String> map = new HashMap<>();
        map.put("product", uiProduct.productType.getId());
        AsSpec spec = SpecCache.getSpec(uiProduct.productType);
        ArrayList<ASProductSizeVo> sizes = new SizeListBuilder().getSizes(spec, map);
        // Assumes the spec yields at least one size; the first entry becomes the project's size.
        ASProductSizeVo sizeVo = sizes.get(0);
        new LpsSelectSizeAction(map, uiProduct.productType, LpsMainActivity.class).onSelectSize(sizeVo);
    }
}
