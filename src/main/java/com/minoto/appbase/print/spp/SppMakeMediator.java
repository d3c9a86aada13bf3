/*
 * Starts the editing flow for this print product. Reopening a saved project launches
 * SppMainActivity straight away with the product type and project id. A new project first opens
 * the size-selection screen. Its size list is built from the cached spec for the product type,
 * filtered by an options map holding the product code. The chosen size is then handled by a
 * PrintSelectSizeAction that targets SppMainActivity.
 */
package com.minoto.appbase.print.spp;

import android.app.Activity;
import android.content.Context;

import com.minoto.appbase.common.ui.activity.ASSelectSizeActivity;
import com.minoto.appbase.print.PrintSelectSizeAction;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.spp.activity.SppMainActivity;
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

public class SppMakeMediator extends ZnoProductMakeMediator {
    @Override
    public void recoverOldProject(UIProduct product, long projectId) {
        Activity context = AppContext.getActivity();
        PrintLaunchParams.of(product.productType, projectId).start(context, SppMainActivity.class);
    }

    @Override
    public void createNewProject(UIProduct product) {
        Context context = AppContext.getActivity();
        // TreeMap keeps the options sorted by key. The same map goes to both the size list builder
        // and the action.
        TreeMap<String, String> opts = new TreeMap<>();
        opts.put("product", product.productCode);
        AsSpec spec = SpecCache.getSpec(product.productType);
        ArrayList<ASProductSizeVo> sizeList = new SizeListBuilder().getSizes(spec, opts);
        PrintSelectSizeAction action = new PrintSelectSizeAction(product.productType, opts, SppMainActivity.class);
        // The binder carries the web product code, the size list and the action to the selection
        // screen.
        context.startActivity(ASSelectSizeActivity.createIntent(context, new SimpleSelectSizeBinder(product.webProductCode, sizeList, action)));
    }
}
