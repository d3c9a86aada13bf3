/*
 * A home-list product that holds a list of member products. The category constructor first
 * registers the group through the list constructor, then records the category and fills the list
 * with one product for each ProductType of that category, each built by ProductManager.
 */
package com.minoto.appbase.common.ui.model;

import com.minoto.appbase.common.model.ZnoCategoryType;
import com.minoto.appbase.common.model.product.ProductManager;
import com.minoto.common.ProductType;
import com.minoto.uilib.model.common.UIProduct;

import java.util.ArrayList;
import java.util.List;

public class UIProductGroup extends UIProduct implements UIHomeItem {

	private static final long serialVersionUID = -7981801779853651909L;
	public final ArrayList<UIProduct> products;
    public ZnoCategoryType categoryType;

    public UIProductGroup(CharSequence title, int
            resId, ZnoCategoryType categoryType) {
        // categoryType must be assigned before createProductList runs, since the list is built
        // from it.
        this(title, resId, new ArrayList<UIProduct>());
        this.categoryType = categoryType;
        this.products.addAll(createProductList());
    }

    public UIProductGroup(CharSequence title, int resId,
                          ArrayList<UIProduct> products) {
        this.title = title;
        this.imageResId = resId;
        this.products = products;
        // Runs in both constructors, so in the category constructor the group is registered while
        // its list is still empty.
        ProductManager.getInstance().setMakerPlanProduct(this);
    }


    private List<UIProduct> createProductList() {
        List<UIProduct> list = new ArrayList<UIProduct>();
        for (ProductType productType : categoryType.getProductList()) {
            list.add(ProductManager.getInstance().createProductByType(
                    productType
            ));
        }
        return list;
    }


}
