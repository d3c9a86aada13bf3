/*
 * Default step after a product is selected. It gathers draft project ids for the product type and
 * for every related type, then opens the project list when any drafts exist, or starts a new
 * project otherwise.
 */
package com.minoto.appbase.common.model.project;

import android.app.Activity;

import com.minoto.appbase.common.ui.activity.ASProjectListActivity;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.ImageRepository;
import com.minoto.uilib.model.common.SelectProductInterceptor;
import com.minoto.uilib.model.common.UIProduct;

import java.util.ArrayList;
import java.util.Set;

public class DefaultSelectProductInterceptor implements SelectProductInterceptor {

    private static final long serialVersionUID = 8875529515212090104L;

    @Override
    public void onSelectProduct(UIProduct product) {
        Activity context = AppContext.getActivity();
        ProductType productType = product.productType;
        ArrayList<Long> ids = ImageRepository.listDraftIdsByProductType(productType.getId());
        Set<ProductType> allRealtedProducts = productType.getRelatedProductList();
        ProductType relatedProduct = productType.getRelatedProduct();
        // The single related product, when set, joins the related set before the loop so its
        // drafts are gathered too.
        if(relatedProduct != null) allRealtedProducts.add(relatedProduct);

        if(allRealtedProducts.size() > 0) {
            for(ProductType type : allRealtedProducts) {
                ArrayList<Long> relatedProductIds = ImageRepository.listDraftIdsByProductType(type.getId());
                ids.addAll(relatedProductIds);
            }
        }

        // The ids list this type's drafts first, then each related type's drafts in set order;
        // with none at all, startProject receives -1.
        if (ids.size() > 0) {
            context.startActivity(ASProjectListActivity.createIntent(context, product, ids));
        } else {
            product.startProject(-1L);
        }
    }
}
