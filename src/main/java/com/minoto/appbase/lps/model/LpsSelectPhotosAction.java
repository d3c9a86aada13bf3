/*
 * After the photo picker returns, creates and stores a new project from the chosen photos and
 * opens the editor on it. The steps run in a fixed order: base values, spec with picker options,
 * images, then pages. Pages come last because their sizes are resolved from the spec filled in
 * just before.
 */
package com.minoto.appbase.lps.model;

import com.minoto.common.ProductType;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.project.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.uilib.model.common.ProductLaunchParams;

import java.util.ArrayList;
import java.util.HashMap;

public class LpsSelectPhotosAction extends BaseProductSelectPhotosAction {
    private static final long serialVersionUID = 1179915484482885800L;
    /**
     * Activity class the editor is launched with once the project is built.
     */
    private Class calendarMainActivity;

    public LpsSelectPhotosAction(ProductType productType, Class mainActivity) {
        super(productType);
        this.calendarMainActivity = mainActivity;
    }

    @Override
    public void onSelectPhotos(ArrayList<String> photoList, HashMap<String, String> options) {
        super.onSelectPhotos(photoList, options);

        AsSpec spec = SpecCache.getSpec(productType());
        LpsProjectHolder holder = (LpsProjectHolder)ProjectHolderFactory.createProjectHolder(productType());
        holder.project().initBaseValue(UserSession.current(), spec.getVersion());

        holder.initSpec(spec, options);
        holder.project().addImages(photoList);
        holder.initPages(spec);
        // The refresh tasks run only when update() returns true; the editor is opened with
        // holder.uidpk in either case.
        if (holder.update()) {
            HolderTaskRunner.execute(new HolderTaskRunner.OrderItemFactory(holder), new HolderTaskRunner.HolderRefreshTask(holder, null));
        }

        ProductLaunchParams launchParams = new ProductLaunchParams(productType(), holder.uidpk);
        AppContext.getActivity().startActivity(launchParams.createIntent(AppContext.getActivity(), calendarMainActivity));
    }
}
