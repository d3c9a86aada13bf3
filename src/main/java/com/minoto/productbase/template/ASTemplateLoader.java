/*
 * Builds resource loaders that fetch template assets for a product type, each wrapping one
 * AssetTask with a TemplateLoadStrategy. The private constructor leaves the two factories as the
 * only way to create one.
 */
package com.minoto.productbase.template;

import android.content.Context;

import com.minoto.common.ProductType;
import com.minoto.productbase.resource.AbstractResourceLoader;
import com.minoto.productbase.model.storage.TemplateLoadStrategy;
import com.minoto.resources.loader.AssetTask;
import com.minoto.resources.loader.ResourceTask;

public class ASTemplateLoader extends AbstractResourceLoader {
    private ASTemplateLoader(ResourceTask... tasks) {
        super(tasks);
    }

    /**
     * For a new item the task points at the template's image path.
     */
    public static ASTemplateLoader createForNewItem(Context context, ProductType productType, ASTemplateItem item) {
        TemplateUrls urls = new TemplateUrls();
        String filePath = urls.getImagePath(productType, item);
        final AssetTask task = new AssetTask(context, new TemplateLoadStrategy(), filePath);
        return new ASTemplateLoader(task);
    }


    /**
     * For an already loaded item the task points at the template's XML path instead.
     */
    public static ASTemplateLoader createForLoadedItem(Context context, ProductType productType, ASTemplateItem item) {
        final TemplateUrls urls = new TemplateUrls();
        final String filePath = urls.getXmlPath(productType, item);
        final AssetTask task = new AssetTask(context, new TemplateLoadStrategy(), filePath);
        return new ASTemplateLoader(task);
    }
}
