/*
 * Turns the photos chosen in the selector into a new saved project and opens the editor on it. In
 * order, the holder gets session and spec-version base values, the selector's options as its
 * summary, the photos, and a page reset from the spec, and only then is it saved.
 */
package com.minoto.wallart;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.productbase.model.project.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.wallart.activity.ArtsMainActivity;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.model.Project;

import java.util.ArrayList;
import java.util.HashMap;

public class ArtsSelectPhotosAction extends BaseProductSelectPhotosAction {

    private static final long serialVersionUID = -158628327642457172L;

    /**
     * Package-private; ProjectSelectLauncher creates it as the selector's next action.
     */
    ArtsSelectPhotosAction(ProductType productType) {
        super(productType);
    }

    @Override
    public void onSelectPhotos(ArrayList<String> photos, HashMap<String, String> opts) {
        super.onSelectPhotos(photos, opts);

        AsSpec asset = SpecCache.getSpec(this.productType());
        ArtsProjectHolder holder =
            (ArtsProjectHolder) ProjectHolderFactory.createProjectHolder(this.productType());
        holder.project().initBaseValue(UserSession.current(), asset.getVersion());
        holder.setSummarySetting(opts);
        ((Project) holder.project()).addImages(photos);
        // The reset runs after addImages, so the page is rebuilt with the photos already in the
        // project.
        holder.resetProjectPage(asset);

        // The refresh task is queued only when update() reports success. The editor opens either
        // way, keyed by holder.uidpk.
        if (holder.update()) {
            HolderTaskRunner.OrderItemFactory factory = new HolderTaskRunner.OrderItemFactory(holder);
            HolderTaskRunner.HolderRefreshTask task = new HolderTaskRunner.HolderRefreshTask(holder, null);
            HolderTaskRunner.execute(factory, task);
        }
        ProductLaunchParams params = new ProductLaunchParams(this.productType(), holder.uidpk);
        AppContext.getActivity().startActivity(
            params.createIntent(AppContext.getActivity(), ArtsMainActivity.class));
    }
}
