/*
 * Glide app module that sets the app's default request options and a disk cache under the app
 * cache directory. It also swaps Glide's network loader for OkHttpGlideUrlLoader, built on the
 * client from ApiServiceBuilder.
 */
package com.minoto.uilib.model.glide;

import android.content.Context;

import com.minoto.common.utils.AppDirectories;
import com.minoto.network.ApiServiceBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;
import java.io.InputStream;

public class ZnoAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(GlideOptionPresets.defaultOptions());

        // The disk cache lives in a subfolder named small, and its size cap is given in bytes.
        String cachePath = new File(AppDirectories.getCacheDirectory(), "small").getAbsolutePath();
        // 1 GiB disk cache
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory(cachePath, 1073741824));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);

        // replace drops Glide's default loaders from GlideUrl to InputStream, so every URL fetch
        // goes through this client.
        registry.replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class,
                new OkHttpGlideUrlLoader.Factory(ApiServiceBuilder.create().buildClient().build()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false means modules declared in the manifest are not loaded.
        return false;
    }
}
