package com.minoto.uilib.model.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * Preset Glide request options. Every call returns a new RequestOptions, so callers may chain
 * placeholders, cache strategies and transformations onto it without touching other loads.
 */
public final class GlideOptionPresets {

    private GlideOptionPresets() {
    }

    /**
     * The app's default options; ZnoAppGlideModule also installs them as Glide's defaults.
     */
    public static RequestOptions defaultOptions() {
        return new RequestOptions();
    }

    public static RequestOptions baseOptions() {
        return defaultOptions();
    }

    public static RequestOptions defaults() {
        return defaultOptions();
    }

    public static RequestOptions create() {
        return defaultOptions();
    }

    public static RequestOptions newOptions() {
        return defaultOptions();
    }

    public static RequestOptions createRequestOptions() {
        return defaultOptions();
    }

    public static RequestOptions requestOptions() {
        return defaultOptions();
    }

    public static RequestOptions previewOptions() {
        return defaultOptions();
    }

    public static RequestOptions thumbnailOptions() {
        return defaultOptions();
    }

    public static RequestOptions assetOptions() {
        return defaultOptions();
    }

    public static RequestOptions mask() {
        return defaultOptions();
    }

    public static RequestOptions centerCropOptions() {
        return defaultOptions().centerCrop();
    }

    public static RequestOptions circleOptions() {
        return defaultOptions().circleCrop();
    }

    /**
     * A configurer for callers that choose the animation pool when they build the options.
     */
    public static GlideOptionPresets get() {
        return new GlideOptionPresets();
    }

    /**
     * The default options, drawing on Glide's animation executor when useAnimationPool is true.
     */
    public RequestOptions configure(boolean useAnimationPool) {
        return defaultOptions().useAnimationPool(useAnimationPool);
    }
}
