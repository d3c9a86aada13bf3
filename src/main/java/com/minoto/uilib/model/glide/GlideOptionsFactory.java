package com.minoto.uilib.model.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * Builds the app's default Glide options (see GlideOptions2).
 */
public final class GlideOptionsFactory {

    private GlideOptionsFactory() {
    }

    public static RequestOptions defaultOptions() {
        return GlideOptions2.defaultOptions();
    }

    public static RequestOptions baseOptions() {
        return GlideOptions2.baseOptions();
    }
}
