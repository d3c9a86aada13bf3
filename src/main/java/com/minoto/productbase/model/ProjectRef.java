/*
 * Points to a project by product type and uid, built either from a launch intent or from the
 * values directly. getProject loads the holder for that uid and falls back to the product type's
 * default project. Its unchecked cast assumes the type parameter matches the holder made for that
 * product type.
 */
package com.minoto.productbase.model;

import android.content.Intent;

import com.minoto.common.ProductType;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.SpecRegistry;
import com.minoto.uilib.model.common.ProductLaunchParams;

public class ProjectRef<T extends BaseProjectHolder> {
    private ProductLaunchParams source;

    public ProjectRef(Intent launchParams) {
        source = new ProductLaunchParams(launchParams);
    }

    public ProjectRef(ProductType productType, Long projectUid) {
        source = new ProductLaunchParams(productType, projectUid);
    }

    public T getProject() {
        BaseProjectHolder v = ProjectHolderFactory.getProjectHolder(getId(), source.productType);
        if (v == null) {
            v = ProjectHolderFactory.getDefaultProject(source.productType);
        }
        // Null when neither the uid's record nor the default record loads.
        return (T) v;
    }

    public long getId() {
        return source.projectUid;
    }

    public AsSpec getSpec() {
        return SpecRegistry.getSpec(getProductType());
    }

    public boolean isInCart() {
        return ImageRepository.isInCart(getId());
    }

    public ProductType getProductType() {
        return source.productType;
    }
}
