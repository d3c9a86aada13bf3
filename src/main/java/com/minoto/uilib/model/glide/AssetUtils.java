/*
 * Builds a file URI that points into the app's bundled assets folder.
 */
package com.minoto.uilib.model.glide;

import android.net.Uri;

public final class AssetUtils {
    public static Uri fromAssetPath(String assetPath) {
        return Uri.parse("file:///android_asset/" + assetPath);
    }
}
