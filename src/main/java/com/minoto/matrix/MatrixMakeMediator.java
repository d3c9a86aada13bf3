/*
 * Starts matrix projects. A new project gets a spec map seeded with the product's service id and
 * filled with defaults from the cached spec, then goes through the photo-select action with no
 * photos. An existing project is reopened by launching the main activity with its id.
 */
package com.minoto.matrix;

import android.app.Activity;

import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.matrix.activity.MatrixMainActivity;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.model.spec.SpecDefaultsFiller;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

import java.util.ArrayList;
import java.util.HashMap;

public class MatrixMakeMediator extends ZnoProductMakeMediator {

    @Override
    public void createNewProject(UIProduct product) {
        HashMap<String, String> spec = new HashMap<>();
        spec.put("product", product.productType.getServiceId());

        AsSpec defaultSpec = SpecCache.getSpec(product.productType);
        new SpecDefaultsFiller().fillDefaults(defaultSpec, spec);

        // An empty image list means the new project starts with no images and no page blocks.
        new MatrixOnSelectPhotosAction(product.productType, spec).onSelectPhotos(new ArrayList<String>(), spec);
    }

    @Override
    public void recoverOldProject(UIProduct product, long projectId) {
        Activity activity = AppContext.getActivity();
        activity.startActivity(MatrixMainActivity.createIntent(activity, product.productType, projectId));
    }
}
