/*
 * Routes the LSC product entry points to the right screen: resuming a saved project opens the
 * single-page or multi-page editor depending on its image count, while starting fresh opens style
 * selection. Both paths log a selection event first, with the boolean telling whether an existing
 * project was resumed.
 */
package com.minoto.appbase.lsc;

import android.content.Context;
import android.content.Intent;

import com.minoto.analytics.tracking.events.LscEvents;
import com.minoto.appbase.lsc.ui.activity.LaunchParams;
import com.minoto.appbase.lsc.ui.activity.LscMultiplePagesMainActivity;
import com.minoto.appbase.lsc.ui.activity.LscSelectStyleActivity;
import com.minoto.appbase.lsc.ui.activity.LscSinglePageMainActivity;
import com.minoto.appbase.print.PrintProjectLoader;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.AppContext;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

public class LscMakeMediator extends ZnoProductMakeMediator {
    @Override
    public void recoverOldProject(UIProduct product, long projectUid) {
        LscEvents.selectLsc(product.productType.getId(), true);
        // Exactly one image in the saved project opens the single-page editor; zero or several
        // images go to the multi-page editor instead.
        if (((Project)PrintProjectLoader.loadHolderById(projectUid).project()).images.size() == 1) {
            Intent intent = LaunchParams.forUid(projectUid).
                                toIntent(AppContext.getActivity(),
                                        LscSinglePageMainActivity.class);
            AppContext.getActivity().startActivity(intent);
        } else {
            PrintLaunchParams.of(product.productType, projectUid).
                    start(AppContext.getActivity(),
                            LscMultiplePagesMainActivity.class);
        }
    }

    @Override
    public void createNewProject(UIProduct product) {
        Context ctx = AppContext.getActivity();
        LscEvents.selectLsc(product.productType.getId(),  false);
        // No project is created here; the style selection screen is opened first.
        ctx.startActivity(new Intent(ctx, LscSelectStyleActivity.class));
    }
}
