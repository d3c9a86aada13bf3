/*
 * Finishes project creation once the photo selector returns. It builds a panoramic project from
 * the options and the first selected image, then saves it. Order and refresh tasks run only if the
 * save reports success. PicMainActivity then opens for the new uidpk either way.
 */
package com.minoto.appbase.panoramic;

import com.minoto.appbase.panoramic.activity.PicMainActivity;
import com.minoto.appbase.panoramic.project.PicProjectCreator;
import com.minoto.appbase.panoramic.project.PicProjectHolder;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.uilib.model.common.ProductLaunchParams;

import java.util.ArrayList;
import java.util.HashMap;

class PicSelectPhotosAction extends BaseProductSelectPhotosAction {

    private static final long serialVersionUID = 6013747618128647568L;

    private HashMap<String, String> options;

    PicSelectPhotosAction(ProductType productType, HashMap<String, String> options) {
        super(productType);

        this.options = options;
    }

    @Override
    public void onSelectPhotos(ArrayList<String> images, HashMap<String, String> sourceParams) {
        // The base handling runs before the project is created.
        super.onSelectPhotos(images, sourceParams);

        // Only the first image is used, so the list must hold at least one; the selector in
        // PicOnSelectSizeAction requires exactly one.
        PicProjectHolder holder = new PicProjectCreator(productType()).createProject(options, images.get(0));

        // The order-item and refresh tasks run only when update returns true; otherwise they are
        // skipped.
        if (holder.update()) {
            HolderTaskRunner.run(new HolderTaskRunner.OrderItemFactory(holder), new HolderTaskRunner.HolderRefreshTask(holder, null));
        }

        // The editor opens even when update returned false, using the holder's uidpk.
        ProductLaunchParams launchParams = new ProductLaunchParams(productType(), holder.uidpk);
        AppContext.getActivity().startActivity(launchParams.createIntent(AppContext.getActivity(), PicMainActivity.class));
    }
}
