/*
 * Creates a project holder for a product type by reflection, invoking the holder class's
 * constructor that takes a single ProductType.
 */
package com.minoto.productbase.model.project;

import com.minoto.common.ProductType;
import com.minoto.common.project.BaseProjectHolder;

public final class ProjectHolderFactory {

    public static BaseProjectHolder createProjectHolder(ProductType productType) {

        // A product type without a holder class cannot be built, so this fails fast with a
        // RuntimeException.
        if (productType.getProjectHolderClass() == null) {
            throw new RuntimeException("ProductType " + productType + " ProjectHolderClass不能为空!");
        }

        try {
            return (BaseProjectHolder) productType.getProjectHolderClass().getDeclaredConstructor(ProductType.class).newInstance(productType);
        } catch (Throwable t) {
            throw new RuntimeException(productType.getProjectHolderClass().getSimpleName() + ""
                    + productType.getProjectHolderClass().getSimpleName() + "(ZnoProductType productType)");
        }
    }
}
