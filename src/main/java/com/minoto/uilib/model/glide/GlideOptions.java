/*
 * Subclass of Glide's RequestOptions that re-declares the chainable setters with a GlideOptions
 * return type, so a chain keeps the subclass type. Each method forwards to the superclass and
 * casts the result. The cast holds because the superclass returns either this instance or a clone
 * of it, and a clone keeps the runtime class. Some setters are renamed, such as overrideSize,
 * resourceClass and decodeFormat, and map onto superclass methods with other names.
 */
package com.minoto.uilib.model.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

// Request options whose chained setters return GlideOptions.
public final class GlideOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    public GlideOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public GlideOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    /**
     * Forwards to override(size), which sets the same value for width and height.
     */
    public GlideOptions overrideSize(int size) {
        return (GlideOptions) super.override(size);
    }

    public GlideOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideOptions) super.useAnimationPool(useAnimationPool);
    }

    /**
     * Fixed target width and height that Glide decodes and transforms toward.
     */
    public GlideOptions overrideDimensions(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    public GlideOptions encodeFormat(android.graphics.Bitmap.CompressFormat encodeFormat) {
        return (GlideOptions) super.encodeFormat(encodeFormat);
    }

    /**
     * Returns a copy, so later changes to it leave this instance unchanged.
     */
    public GlideOptions cloneOptions() {
        return (GlideOptions) super.clone();
    }

    public <Y> GlideOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (GlideOptions) super.set(option, value);
    }

    /**
     * Maps to decode, which sets the resource class Glide decodes into.
     */
    public GlideOptions resourceClass(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    /**
     * Maps to format, the bitmap decode format such as ARGB_8888 or RGB_565.
     */
    public GlideOptions decodeFormat(DecodeFormat decodeFormat) {
        return (GlideOptions) super.format(decodeFormat);
    }

    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    public GlideOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.downsample(downsampleStrategy);
    }

    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    public GlideOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    /**
     * Marked final because Java allows SafeVarargs only on methods that cannot be overridden.
     */
    @SafeVarargs
    @Deprecated
    public final GlideOptions transform(com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transform(transformations);
    }

    /**
     * Merges another options object into this one; GlideRequests uses it to turn plain
     * RequestOptions into GlideOptions.
     */
    public GlideOptions apply(BaseRequestOptions<?> options) {
        return (GlideOptions) super.apply(options);
    }

    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    /**
     * Clears any transformations set earlier in the chain.
     */
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }
}
