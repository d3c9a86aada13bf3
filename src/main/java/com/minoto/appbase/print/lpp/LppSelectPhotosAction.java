/*
 * Runs after the user picks photos for this product. It builds a project holder from the cached
 * spec and the chosen image ids, then applies defaults and the options carried over from the
 * quantity screen. It then saves any changes and opens LppMainActivity on the resulting project.
 */
package com.minoto.appbase.print.lpp;

import com.minoto.appbase.print.PrintProjectHolderFactory;
import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.lpp.activity.LppMainActivity;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.task.HolderTaskRunner;

import java.util.ArrayList;
import java.util.HashMap;

public class LppSelectPhotosAction extends BaseProductSelectPhotosAction {

    /**
     * Fixes the serialized form of this action.
     */
    private static final long serialVersionUID = -8265400969452745447L;

    public LppSelectPhotosAction(ProductType productType) {super(productType);}

    @Override public void onSelectPhotos(ArrayList<String> imageIds, HashMap<String, String> options) {
        super.onSelectPhotos(imageIds, options);

        AsSpec spec = SpecCache.getSpec(productType());
        PrintProjectHolderFactory factory = new PrintProjectHolderFactory(spec, productType());
        BasePrintProjectHolder holder = factory.createHolder(imageIds);

        holder.setDefaultSummary(spec);
        // The options, such as lppQuantity, are applied to the holder's default spec after the
        // summary is set and before the default pages are built.
        holder.copySpecOptions(options, holder.defaultSpec());
        holder.setDefaultPages(spec);

        // The order-item and refresh tasks run only when update reports a change; the main screen
        // is opened either way.
        boolean updated = holder.update();
        if (updated) {
            HolderTaskRunner.run(
                    new HolderTaskRunner.OrderItemFactory(holder),
                    new HolderTaskRunner.HolderRefreshTask(holder, null)
            );
        }

        PrintLaunchParams.of(productType(), holder.uidpk)
                .start(AppContext.getActivity(), LppMainActivity.class);
    }
}
