/*
 * Turns the photos the user picked into a new LSC project and opens it in an editor. The holder is
 * built for the product type from the cached spec and then filled in order: base values from the
 * session and spec version, the default summary, the images and the default pages. If update
 * succeeds it is refreshed in the background, and its uidpk is passed to the single-page editor
 * for one photo or the multi-page editor otherwise.
 */
package com.minoto.appbase.lsc;

import android.content.Intent;

import com.minoto.appbase.lsc.model.LscProjectHolder;
import com.minoto.appbase.lsc.ui.activity.LaunchParams;
import com.minoto.appbase.lsc.ui.activity.LscMultiplePagesMainActivity;
import com.minoto.appbase.lsc.ui.activity.LscSinglePageMainActivity;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.productbase.model.project.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.task.HolderTaskRunner;

import java.util.ArrayList;
import java.util.HashMap;

public class LscSelectPhotosAction extends BaseProductSelectPhotosAction {
    private static final long serialVersionUID = 3885177632100749624L;

    public LscSelectPhotosAction(ProductType type) {
        super(type);
    }

    @Override
    public void onSelectPhotos(ArrayList<String> imagePaths, HashMap<String, String> metadata) {
        super.onSelectPhotos(imagePaths, metadata);

        AsSpec spec = SpecCache.getSpec(productType());
        LscProjectHolder holder = (LscProjectHolder)ProjectHolderFactory.createProjectHolder(productType());

        holder.project().initBaseValue(UserSession.current(), spec.getVersion());
        holder.setDefaultSummary(spec);
        ((Project)holder.project()).addImages(imagePaths);
        // Pages are set after addImages, so the images are already in the project when the default
        // pages are derived.
        holder.setDefaultPages(spec);
        // Background order-item creation and refresh run only when update() returns true, but the
        // editor is opened either way.
        if (holder.update()) {
            HolderTaskRunner.run(new HolderTaskRunner.OrderItemFactory(holder),
                                new HolderTaskRunner.HolderRefreshTask(holder, null));
        }

        if (imagePaths.size() == 1) {
            Intent intent = LaunchParams.forUid(holder.uidpk).
                    toIntent(AppContext.getActivity(),
                            LscSinglePageMainActivity.class);
            AppContext.getActivity().startActivity(intent);
        } else {
            PrintLaunchParams.of(productType(), holder.uidpk).
                    start(AppContext.getActivity(),
                            LscMultiplePagesMainActivity.class);
        }
    }
}
