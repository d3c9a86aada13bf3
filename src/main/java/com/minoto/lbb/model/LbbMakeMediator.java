/*
 * Routes the two ways of opening this product. An existing project is reopened by launching the
 * page list activity with its product type and project id, while a new project passes the product
 * to a fresh LbbProductSelector.
 */
package com.minoto.lbb.model;

import com.minoto.common.AppContext;
import com.minoto.lbb.ui.activity.LbbPageListActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

public class LbbMakeMediator extends ZnoProductMakeMediator {

    @Override public void recoverOldProject(UIProduct product, long projectId) {
        ProductLaunchParams params = new ProductLaunchParams(product.productType, Long.valueOf(projectId));
        AppContext.getActivity().startActivity(params.createIntent(AppContext.getActivity(), LbbPageListActivity.class));

    }

    @Override public void createNewProject(UIProduct product) {
        LbbProductSelector productSelector = new LbbProductSelector();
        productSelector.onProductSelected(product);
    }
}
