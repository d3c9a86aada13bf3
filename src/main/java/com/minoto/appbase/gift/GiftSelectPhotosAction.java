/*
 * Builds a new gift project from the picked photos and opens it in GiftMainActivity. After the
 * base handling, it creates a holder for the product type and initializes the project with the
 * current user and the spec version. It then stores the options and images and lays out the pages
 * from the spec.
 */
package com.minoto.appbase.gift;

import com.minoto.appbase.gift.activity.GiftMainActivity;
import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.model.Project;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.productbase.model.project.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.task.HolderTaskRunner;

import java.util.ArrayList;
import java.util.HashMap;

class GiftSelectPhotosAction extends BaseProductSelectPhotosAction {
    private static final long serialVersionUID = -8522223869639252939L;

    GiftSelectPhotosAction(ProductType productType) {
        super(productType);
    }

    @Override
    public void onSelectPhotos(ArrayList<String> paths, HashMap<String, String> options) {
        super.onSelectPhotos(paths, options);
        AsSpec spec = SpecCache.getSpec(productType());
        // The cast assumes that ProjectHolderFactory returns a GiftProjectHolder for this product
        // type.
        GiftProjectHolder holder = (GiftProjectHolder) ProjectHolderFactory.createProjectHolder(productType());
        holder.project().initBaseValue(UserSession.current(), spec.getVersion());
        holder.setSummarySetting(options);
        ((Project) holder.project()).addImages(paths);
        holder.initPages(spec);
        // The order items and the holder refresh run only when update() returns true.
        if (holder.update()) {
            HolderTaskRunner.run(new HolderTaskRunner.OrderItemFactory(holder),
                    new HolderTaskRunner.HolderRefreshTask(holder, null)
            );
        }

        // The editor opens whether or not update() returned true, keyed by the holder's uidpk.
        ProductLaunchParams launchParams = new ProductLaunchParams(productType(), holder.uidpk);
        AppContext.getActivity().startActivity(launchParams.createIntent(AppContext.getActivity(), GiftMainActivity.class));
    }

}
