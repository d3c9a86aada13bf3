/*
 * Starts wall-art projects. Reopening a saved project opens ArtsMainActivity with its product type
 * and id. A new project collects product, category and client options, adds spec defaults, then
 * opens photo selection for exactly one photo.
 */
package com.minoto.wallart;

import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.model.spec.SpecDefaultsFiller;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;
import com.minoto.wallart.activity.ArtsMainActivity;

import java.util.HashMap;

public class ArtsMakeMediator extends ZnoProductMakeMediator {
    @Override
    public void recoverOldProject(UIProduct product, long id) {
        ProductLaunchParams params = new ProductLaunchParams(product.productType, id);
        AppContext.getActivity().startActivity(params.createIntent(AppContext.getActivity(), ArtsMainActivity.class));
    }

    @Override
    public void createNewProject(UIProduct product) {
        AsSpec spec = SpecCache.getSpec(product.productType);
        HashMap<String, String> params = new HashMap<>();
        params.put("product", product.productType.getId());
        params.put("category", product.productType.getCategory());
        params.put("client", "android");

        // The frameStyle default is looked up against the base options before the other defaults
        // are filled. It is added only when it is non-empty.
        String defaultSelect = spec.getDefaultConfigurableOptionValue("frameStyle", params);
        if (!TextUtils.isEmpty(defaultSelect)) {
            params.put("frameStyle", defaultSelect);
        }
        (new SpecDefaultsFiller()).fillDefaults(SpecCache.getSpec(product.productType), params);

        // Passing 1 sets both the minimum and the maximum selection to one photo.
        ProjectSelectLauncher.launchSelectPhotos(AppContext.getActivity(), product.productType,
            params,
            1);
    }

}
