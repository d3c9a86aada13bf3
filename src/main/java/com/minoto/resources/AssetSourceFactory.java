/*
 * Builds an AssetStreamSource for a path, using the given Context.
 */
package com.minoto.resources;

import android.content.Context;

public interface AssetSourceFactory {
    AssetStreamSource create(Context context, String path);
}
