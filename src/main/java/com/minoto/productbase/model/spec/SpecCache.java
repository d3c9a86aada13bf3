/*
 * Keeps one AsSpec per ProductType in a static map and creates and loads each one on first
 * request. getSpec builds a factory for the type, constructs the spec, fills it through SpecLoader
 * and caches it. clearSpec drops an entry, so the next getSpec loads it again. Both methods lock
 * on the class, so loading happens while the lock is held.
 */
package com.minoto.productbase.model.spec;

import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.AsSpecFactory;

import java.lang.reflect.Constructor;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品规格的缓存器
 */
public class SpecCache {
    private static Map<ProductType, AsSpec> specs;

    public static synchronized AsSpec getSpec(ProductType productType) {
        // The map is created lazily and set back to null when its last entry is cleared.
        if (specs == null) {
            specs = new HashMap<ProductType, AsSpec>();
        }
        AsSpec spec = specs.get(productType);
        if (spec == null) {
            AsSpecFactory factory = createFactory(productType);
            spec = new AsSpec(factory);
            AsSpec defaultsSpec = new AsSpec(factory);
            SpecLoader specLoader = new SpecLoader();
            specLoader.loadSpec(spec, defaultsSpec, productType);
            specs.put(productType, spec);
        }
        return spec;
    }

    public static synchronized void clearSpec(ProductType productType) {
        if (specs == null) {
            return;
        }
        specs.remove(productType);
        if (specs.isEmpty()) {
            specs = null;
        }
    }

    /**
     * First tries a constructor that takes the ProductType, and falls back to the no-argument
     * constructor when that throws for any reason. If the fallback also fails, the error is
     * reported; that case and a type without a factory class both end in
     * InvalidParameterException.
     */
    private static AsSpecFactory createFactory(ProductType productType) {
        AsSpecFactory factory = null;
        if (productType.getSpecFactoryClass() != null) {
            try {
                Class<? extends AsSpecFactory> clazz = productType.getSpecFactoryClass();
                try {
                    Constructor<? extends AsSpecFactory> constructor =
                            clazz.getConstructor(ProductType.class);
                    factory = constructor.newInstance(productType);
                } catch (Throwable ex) {
                    factory = productType.getSpecFactoryClass().newInstance();
                }
            } catch (Throwable e) {
                ErrorLogger.report(e);
                factory = null;
            }
        }
        if (factory == null) {
            throw new InvalidParameterException("product type " + productType + " not supported!");
        }
        return factory;
    }
}
