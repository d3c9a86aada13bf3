/*
 * Creates a new print project holder for one product type and fills its project with base values
 * and the chosen image paths.
 */
package com.minoto.appbase.print;

import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.project.ProjectHolderFactory;

import java.util.List;

public class PrintProjectHolderFactory {
    private AsSpec spec;
    private ProductType productType;

    public PrintProjectHolderFactory(AsSpec spec, ProductType productType) {
        this.spec = spec;
        this.productType = productType;
    }

    public BasePrintProjectHolder createHolder(List<String> paths) {
        BasePrintProjectHolder holder = (BasePrintProjectHolder) ProjectHolderFactory.createProjectHolder(productType);
        // When ProjectHolderFactory gives no holder for this product type, null is returned and
        // nothing is set up. Otherwise the base values, including the spec version, are set before
        // the images are added.
        if (holder != null) {
            holder.project().initBaseValue(UserSession.current(), spec.getVersion());
            ((Project) holder.project()).addImages(paths);
        }

        return holder;
    } // end method createHolder
}
