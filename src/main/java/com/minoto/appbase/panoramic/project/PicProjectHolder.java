/*
 * Pairs a product type with a new, empty print Project; PicProjectCreator casts the factory's
 * holder to this type and fills that project.
 */
package com.minoto.appbase.panoramic.project;

import com.minoto.appbase.print.model.Project;
import com.minoto.common.ProductType;
import com.minoto.common.project.BaseProjectHolder;

public class PicProjectHolder extends BaseProjectHolder<Project> {
    private static final long serialVersionUID = -5957976069605779038L;

    public PicProjectHolder(ProductType productType) {
        super(productType, new Project());
    }

}
