/*
 * Starts FMP editing from a product. Recovering launches FmpMainActivity with the product type and
 * stored uidpk. A new project first opens the size selection screen. Its sizes come from the
 * cached spec for the product type, narrowed by a spec map holding only the product code. It is
 * given a PrintSelectSizeAction that carries the same map and names FmpMainActivity as the screen
 * to open next.
 */
package com.minoto.appbase.print.fmp;

import android.app.Activity;
import android.content.Context;

import com.minoto.appbase.common.ui.activity.ASSelectSizeActivity;
import com.minoto.appbase.print.PrintSelectSizeAction;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.fmp.activity.FmpMainActivity;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.SimpleSelectSizeBinder;
import com.minoto.productbase.model.SizeListBuilder;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

import java.util.ArrayList;
import java.util.TreeMap;

public class FmpMakeMediator extends ZnoProductMakeMediator {

    @Override
    public void recoverOldProject(UIProduct product, long uidpk) {

        Activity activity = AppContext.getActivity();
        PrintLaunchParams.of(product.productType, uidpk).start(activity, FmpMainActivity.class);
    }

    @Override
    public void createNewProject(UIProduct product) {
        Context context = AppContext.getActivity();

        // set selected product code to spec
        TreeMap<String, String> specMap = new TreeMap<>();
        // TreeMap keeps the spec keys sorted; only "product" is set at this point.
        specMap.put("product", product.productCode);

        AsSpec spec = SpecCache.getSpec(product.productType);
        ArrayList<ASProductSizeVo> productSizes = new SizeListBuilder().getSizes(spec, specMap);

        PrintSelectSizeAction action = new PrintSelectSizeAction(product.productType, specMap, FmpMainActivity.class);

        // The binder is labelled with the web product code, while the spec map holds productCode.
        context.startActivity(ASSelectSizeActivity.createIntent(context, new SimpleSelectSizeBinder(product.webProductCode, productSizes, action)));
    }
}
