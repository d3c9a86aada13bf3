/*
 * Provides render assets for print pages, looked up by page size. One cache per product type is
 * built on first use from the bundled products/<dir>/render.json asset, kept in a static map and
 * dropped by evictCache. LSC pages skip the file and look their asset up in the spec's
 * "lscFaceAsset" variables, with a key built from the page spec.
 */
package com.minoto.appbase.print;

import android.content.res.AssetManager;

import com.minoto.appbase.print.model.Page;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.spec.AsVariables;
import com.minoto.common.spec.KeyPatterns;
import com.minoto.common.spec.variable.RenderAssetEntry;
import com.minoto.common.utils.StreamUtils;
import com.minoto.productbase.model.spec.SpecCache;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenderAssetCache {
    // product size: RenderAssetEntry
    private Map<String, RenderAssetEntry> assets;

    private RenderAssetCache(ProductType productType) {
        assets = new HashMap<String, RenderAssetEntry>();

        // For a product that supports remote spec, the related product's assets directory is used
        // when one exists; otherwise the product's own directory is used.
        String productId = productType.getAssetsDir();
        if (ProductType.isSupportRemoteSpec(productType)) {
            ProductType relateType = productType.getRelatedProduct();
            if (relateType != null) productId = relateType.getAssetsDir();
        }
        String path = "products/" + productId + "/render.json";
        try {
            AssetManager am = AppContext.getApplication().getAssets();
            InputStream in = am.open(path);
            String data = StreamUtils.readString(in);
            loadAssets(data);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    } // end method RenderAssetCache

    public static RenderAssetEntry getAsset(ProductType productType, Page page) {
        if (productType == ProductType.LSC) {
            AsVariables variables = SpecCache.getSpec(productType).getVariables("lscFaceAsset");
            String key = KeyPatterns.resolveKeys(page.spec, variables.getKeyPattern());
            return (RenderAssetEntry) variables.getVariablesEntry(key);
        }
        return getCache(productType).findAsset(page);
    }

    /**
     * Static and shared by all callers. It is created on first use and set back to null once the
     * last product type is evicted.
     */
    private static Map<ProductType, RenderAssetCache> instances;

    private static RenderAssetCache getCache(ProductType productType) {
        if (instances == null) instances = new HashMap<ProductType, RenderAssetCache>();

        RenderAssetCache instance = instances.get(productType);
        if (instance == null) {
            instance = new RenderAssetCache(productType);
            instances.put(productType, instance);
        }

        return instance;
    }

    public static void evictCache(ProductType productType) {   // see PrintBaseActivity.onDestroy
        if (instances == null)  return;
        if (!instances.containsKey(productType)) return;

        instances.remove(productType);

        if (instances.isEmpty())
            instances = null;
    } // end method evictCache

    private void loadAssets(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        Iterator<String> it = object.keys();

        while(it.hasNext()) {
            String key = it.next();
            JSONObject obj = object.optJSONObject(key);

            // JSON keys become map keys unchanged, while findAsset lowercases the page size, so
            // only lowercase keys can match.
            RenderAssetEntry entry = RenderAssetEntry.fromJson(obj);
            assets.put(key, entry);
        }
    } // end method loadAssets

    private RenderAssetEntry findAsset(Page page) {
        String size = page.spec.get("size").toLowerCase();
        // landscape pages look the entry up with width and height swapped
        if (!page.isPortrait()) {
            // Example: size "8X10" becomes "8x10", and for a landscape page it becomes "10x8".
            String wh[] = size.split("x");
            size = wh[1] + "x" + wh[0];
        }

        RenderAssetEntry entry = assets.get(size);
        return entry;
    }
}
