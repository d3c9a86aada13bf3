/*
 * Routes the two ways into this product. Reopening a saved project launches LppMainActivity with
 * its stored uidpk. Starting a new one opens LppSelectQuantityActivity, and the project is only
 * built later, once photos are chosen. Both paths first log LppEvents.selectLpp, with the flag set
 * to true only on recovery.
 */
package com.minoto.appbase.print.lpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.minoto.analytics.tracking.events.LppEvents;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.lpp.activity.LppMainActivity;
import com.minoto.appbase.print.lpp.activity.LppSelectQuantityActivity;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

public class LppMakeMediator extends ZnoProductMakeMediator {

    @Override public void recoverOldProject(UIProduct product, long uidpk) {
        Activity activity = AppContext.getActivity();

        LppEvents.selectLpp(ProductType.LPP.getId(), true);

        PrintLaunchParams.of(ProductType.LPP, uidpk).start(activity, LppMainActivity.class);
    }

    @Override public void createNewProject(UIProduct product) {
        Context context = AppContext.getActivity();

        LppEvents.selectLpp(ProductType.LPP.getId(), false);

        // No launch parameters are passed, because the quantity screen reads the product spec
        // itself.
        context.startActivity(new Intent(context, LppSelectQuantityActivity.class));
    }

}
