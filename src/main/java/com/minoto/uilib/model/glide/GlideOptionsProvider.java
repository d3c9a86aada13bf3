package com.minoto.uilib.model.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * Hands out the app's default Glide options (see GlideOptionPresets).
 */
public final class GlideOptionsProvider {

    private GlideOptionsProvider() {
    }

    public static RequestOptions getDefault() {
        return GlideOptionPresets.defaultOptions();
    }
}
