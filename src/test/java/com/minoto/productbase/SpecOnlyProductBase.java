/*
 * A ProductBase for tests whose product factory answers every product type with a readable stream
 * over one fixed spec text, and whose other services are null.
 */
package com.minoto.productbase;

import android.content.Context;

import com.minoto.common.ProductType;
import com.minoto.resources.StreamSource;
import com.minoto.uilib.UiHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** Test support: a product base that serves one spec text for every product; nothing else of it is used. */
public class SpecOnlyProductBase extends ProductBase {

    private final String spec;

    public SpecOnlyProductBase(String spec) {
        this.spec = spec;
    }

    @Override
    public Locale getLocale() {
        return Locale.US;
    }

    @Override
    public ProductFactory getProductFactory() {
        // Each open returns a new stream over the same text's UTF-8 bytes, so the spec can be read
        // any number of times, and exists always reports true.
        return (Context context, ProductType productType) -> new StreamSource() {
            @Override
            public InputStream open() {
                return new ByteArrayInputStream(spec.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public boolean exists() {
                return true;
            }
        };
    }

    @Override
    public CartNavigator getCartNavigator() {
        // This and the getters below return null, so code under test must not ask for navigation,
        // refresh, screens or UI helpers.
        return null;
    }

    @Override
    public Refreshable getRefreshable() {
        return null;
    }

    @Override
    public ScreenProvider getScreenProvider() {
        return null;
    }

    @Override
    public UiHelper getUiHelper() {
        return null;
    }
}
