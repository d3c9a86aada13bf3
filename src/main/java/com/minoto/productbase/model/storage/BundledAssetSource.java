package com.minoto.productbase.model.storage;

import android.content.Context;

import com.minoto.resources.AssetStreamSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A data file shipped with the app (spec, template list, template data), looked up by its asset
 * path, e.g. "products/book/spec.xml": first among the APK assets, then among the app's bundled
 * Java resources, where the build packs src/main/resources.
 */
public class BundledAssetSource extends AssetStreamSource {
    private final String path;

    public BundledAssetSource(Context context, String path) {
        super(context, path);
        this.path = path;
    }

    @Override
    public InputStream open() throws IOException {
        try {
            return super.open();
        } catch (IOException notAnAsset) {
            InputStream in = BundledAssetSource.class.getClassLoader().getResourceAsStream(path);
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            return in;
        }
    }

    @Override
    public boolean exists() {
        return super.exists() || BundledAssetSource.class.getClassLoader().getResource(path) != null;
    }
}
