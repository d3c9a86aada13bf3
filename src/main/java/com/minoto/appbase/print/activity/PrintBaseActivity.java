/*
 * Base for print screens. It keeps a static list of live instances and, when the last one is
 * destroyed, clears the spec cache and render-asset cache for its product type. Launch parameters
 * are read from the intent in onCreate and supply the project id and product type to the getters.
 */
package com.minoto.appbase.print.activity;

import android.os.Bundle;

import com.minoto.appbase.print.PrintProjectLoader;
import com.minoto.appbase.print.RenderAssetCache;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.ProductType;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.activity.BaseActivity;

import java.util.LinkedList;
import java.util.List;

public class PrintBaseActivity extends BaseActivity {
    private static List<PrintBaseActivity> activities;
    private PrintLaunchParams launchParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activities == null) {
            activities = new LinkedList<PrintBaseActivity>();
        }
        activities.add(this);

        launchParams = new PrintLaunchParams(getIntent());
    } // end method onCreate

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
        // Cleanup runs only after every print activity is gone, so screens still open keep their
        // cached spec and assets. It uses this instance's product type.
        if (activities.isEmpty()) {
            activities = null;
            SpecCache.clearSpec(launchParams.productType);
            RenderAssetCache.evictCache(launchParams.productType);
        }
    } // end method onDestroy

    public BasePrintProjectHolder getHolder() {
        BasePrintProjectHolder holder = PrintProjectLoader.loadHolderById(getProjectId());
        // Falls back to the stored record for the product type when no record matches the id or
        // restoring it fails.
        if (holder == null) holder = PrintProjectLoader.loadHolderByType(launchParams.productType);
        return holder;
    } // end method getHolder

    public long getProjectId() {
        return launchParams.projectUid;
    } // end method getProjectId

    public ProductType getProductType() {
        return launchParams.productType;
    } // end method getProductType

    public AsSpec getSpec() {
        return SpecCache.getSpec(launchParams.productType);
    } // end method getSpec

    public boolean isProjectInCart() {
        return ImageRepository.isInCart(getProjectId());
    } // end method isProjectInCart
}
