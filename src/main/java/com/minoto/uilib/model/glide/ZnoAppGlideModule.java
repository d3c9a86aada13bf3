package com.minoto.uilib.model.glide;

import android.content.Context;

import com.minoto.common.utils.AppDirectories;
import com.minoto.network.ApiServiceBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;

import java.io.File;
import java.io.InputStream;

/**
 * Glide module for the app: default options, a disk cache in a "small" subfolder of the app cache
 * directory, and network loads through the app's HTTP client.
 */
public class ZnoAppGlideModule extends com.bumptech.glide.c.a {

    @Override
    public void a(Context context, d_2 builder) {
        builder.a(GlideOptions2.defaultOptions());

        String cachePath = new File(AppDirectories.getCacheDirectory(), "small").getAbsolutePath();
        // 1 GiB disk cache
        builder.a(new com.bumptech.glide.load.engine.a.d(cachePath, 1073741824));
    }

    @Override
    public void a(Context context, c_2 glide, Registry registry) {
        super.a(context, glide, registry);

        // Loads of this model class as InputStream go through OkHttpGlideUrlLoader, built on the
        // client from ApiServiceBuilder.
        registry.b(com.bumptech.glide.load.a.g.class, InputStream.class,
                new OkHttpGlideUrlLoader.Factory(ApiServiceBuilder.create2().buildClient().build()));
    }

    @Override
    public boolean a() {
        return false;
    }
}
