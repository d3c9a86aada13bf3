/*
 * Adapts OptionsLoader to ProductBase.ProductFactory: each create call builds a new loader for the
 * given context and type and returns its load() result as the StreamSource.
 */
package com.minoto.photobooks.bridge;

import android.content.Context;

import com.minoto.common.ProductType;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.model.options.OptionsLoader;
import com.minoto.resources.StreamSource;

/**
 * ProductFactory->StreamSource
 *
 */
public class ProductFactoryBridge implements ProductBase.ProductFactory {
    @Override
    public StreamSource create(Context context, ProductType type) {
        return new OptionsLoader(context, type).load();
    }
}
