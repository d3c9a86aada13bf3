/*
 * Starts the panoramic product flows. A new project builds a size list from the spec and opens the
 * size screen, whose choice goes to PicOnSelectSizeAction. An existing project opens
 * PicMainActivity directly with its uidpk. The same options map instance is used for the size list
 * and handed to the action, which later adds the chosen size to it.
 */
package com.minoto.appbase.panoramic;

import android.content.Context;

import com.minoto.appbase.common.ui.activity.ASSelectSizeActivity;
import com.minoto.appbase.panoramic.activity.PicMainActivity;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.SimpleSelectSizeBinder;
import com.minoto.productbase.model.SizeListBuilder;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

import java.util.ArrayList;
import java.util.HashMap;

public class PicMakeMediator extends ZnoProductMakeMediator {
    @Override
    public final void onStartProject(UIProduct product, long projectUidpk) {
        super.onStartProject(product, projectUidpk);
    }

    @Override
    public void createNewProject(UIProduct product) {
        final Context context = AppContext.getActivity();

        AsSpec spec = SpecCache.getSpec(product.productType);

        // Holds the product id and the client "android"; these options filter the size list and
        // are later extended with the chosen size.
        HashMap<String, String> options = new HashMap<>();
        options.put("product", product.productType.getId());
        options.put("client", "android");

        ArrayList<ASProductSizeVo> sizeArr = new SizeListBuilder().getSizes(spec, options);

        context.startActivity(ASSelectSizeActivity.createIntent(context,
                new SimpleSelectSizeBinder(
                        product.webProductCode, sizeArr, new PicOnSelectSizeAction(options, product.productType))));
    }

    @Override
    public void recoverOldProject(UIProduct product, long projectUidpk) {
        // Reopens a saved project by uidpk without going through size selection.
        AppContext.getActivity().startActivity(
                new ProductLaunchParams(product.productType, projectUidpk).createIntent(AppContext.getActivity(), PicMainActivity.class));
    }
}
