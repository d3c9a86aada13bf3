/*
 * Starts editing a gift product. It either reopens a saved project in GiftMainActivity, or begins
 * a new one by taking the first size from the product's spec and handing it to
 * GiftOnSelectSizeAction, which continues with photo selection.
 */
package com.minoto.appbase.gift;

import com.minoto.appbase.gift.activity.GiftMainActivity;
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

public class GiftMakeMediator extends ZnoProductMakeMediator {

    @Override
    public void recoverOldProject(UIProduct product, long projectUidpk) {
        ProductLaunchParams launchParams = new ProductLaunchParams(product.productType, projectUidpk);
        AppContext.getActivity().startActivity(launchParams.createIntent(AppContext.getActivity(), GiftMainActivity.class));
    }

    @Override
    public void createNewProject(UIProduct product) {
        // At this point the options hold only the product id; the size is added later by the
        // action.
        HashMap<String, String> options = new HashMap<>();
        options.put("product", product.productType.getId());

        AsSpec spec = SpecCache.getSpec(product.productType);
        ArrayList<ASProductSizeVo> sizes = new SizeListBuilder().getSizes(spec, options);

        // No size picker is shown and the first size is used; an empty size list throws
        // IndexOutOfBoundsException here.
        new GiftOnSelectSizeAction(options, product.productType).onSelectSize(sizes.get(0));
    }
}
