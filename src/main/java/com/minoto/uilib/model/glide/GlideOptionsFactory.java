/*
 * Each method only forwards to GlideOptionPresets, so every call still returns a new
 * RequestOptions that callers may chain onto.
 */
package com.minoto.uilib.model.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * Builds the app's default Glide options (see GlideOptionPresets).
 */
public final class GlideOptionsFactory {

    private GlideOptionsFactory() {
    }

    public static RequestOptions defaultOptions() {
        return GlideOptionPresets.defaultOptions();
    }

    /**
     * Gives the same options as defaultOptions, since GlideOptionPresets.baseOptions itself
     * returns defaultOptions().
     */
    public static RequestOptions baseOptions() {
        return GlideOptionPresets.baseOptions();
    }
}
