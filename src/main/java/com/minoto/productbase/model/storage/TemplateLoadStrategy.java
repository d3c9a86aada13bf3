package com.minoto.productbase.model.storage;

import android.content.Context;

import com.minoto.resources.AssetSourceFactory;
import com.minoto.resources.AssetStreamSource;

/**
 * Where the template list and template files are read from: the data files shipped with the app
 * (see BundledAssetSource).
 */
public class TemplateLoadStrategy implements AssetSourceFactory {
    @Override
    public AssetStreamSource create(Context context, String path) {
        return new BundledAssetSource(context, path);
    }
}
