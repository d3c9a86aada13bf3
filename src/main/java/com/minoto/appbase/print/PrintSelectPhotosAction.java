/*
 * Runs after the user picks photos. It builds a new print project from the paths and applies the
 * default summary, the chosen spec values and the default pages. When update() returns true, it
 * runs order-item and refresh tasks through HolderTaskRunner. Last, it opens the given print
 * activity for the project's stored id.
 */
package com.minoto.appbase.print;

import android.app.Activity;

import com.minoto.appbase.print.activity.PrintLaunchParams;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.uilib.model.task.HolderTaskRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

class PrintSelectPhotosAction extends BaseProductSelectPhotosAction {
    private static final long serialVersionUID = 7649837173033601795L;

    /**
     * Spec values chosen in earlier steps, such as the size that PrintSelectSizeAction puts in.
     * They are copied into the holder's default spec.
     */
    private TreeMap<String, String> specMap;
    private Class<? extends Activity> activityClass;

    PrintSelectPhotosAction(ProductType productType, TreeMap<String, String> specMap, Class<? extends Activity> activityClass)
    {
        super(productType);
        this.specMap = specMap;
        this.activityClass = activityClass;
    }

    @Override
    public void onSelectPhotos(ArrayList<String> selectedPhotoPaths,  HashMap<String, String> options) {
        super.onSelectPhotos(selectedPhotoPaths, options);
        AsSpec spec = SpecCache.getSpec(productType());
        PrintProjectHolderFactory factory = new PrintProjectHolderFactory(spec, productType());
        BasePrintProjectHolder holder = factory.createHolder(selectedPhotoPaths);

        holder.setDefaultSummary(spec);
        // The chosen values are copied in after setDefaultSummary and before setDefaultPages, in
        // that order.
        holder.defaultSpec().putAll(specMap);
        holder.setDefaultPages(spec);

        if (holder.update()) {
            HolderTaskRunner.execute(new HolderTaskRunner.OrderItemFactory(holder)
                    , new HolderTaskRunner.HolderRefreshTask(holder, null));
        }

        // With a uidpk of -1 the method stops here and no print activity is started.
        if (holder.uidpk == -1)
            return ;

        ErrorLogger.logMessage("uidpk-->" + holder.uidpk + " productType-->" + productType().getId());
        // The launch parameters carry the product type and uidpk. The activity class given at
        // construction is started from the current activity.
        PrintLaunchParams param = PrintLaunchParams.of(productType(), holder.uidpk);
        param.start(AppContext.getActivity(), activityClass);
    }

}
