/*
 * Reads a file bundled in the app's assets through the Context's AssetManager, which serves both
 * open and exists.
 */
package com.minoto.resources;

import android.content.Context;
import android.content.res.AssetManager;

import com.minoto.common.utils.StreamUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetStreamSource implements StreamSource {
    private final String path;
    AssetManager assets;

    public AssetStreamSource(Context context, String path) {
        this.assets = context.getAssets();
        // Passing the path through File normalises it, for example dropping a trailing separator,
        // before AssetManager sees it.
        this.path = new File(path).getPath();
    }

    @Override
    public InputStream open() throws IOException {
        return assets.open(path);
    }

    @Override
    public boolean exists() {
        // Existence is tested by trying to open the asset; any IOException counts as missing.
        try {
            assets.open(path);
        } catch (IOException ex) {
            return false;
        } finally {
            StreamUtils.closeAll(new Closeable[]{});
        }
        return true;
    }

}
