package com.minoto.uilib.model.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.a_2;

// Request options whose chained setters return GlideOptions.
public final class GlideOptions extends com.bumptech.glide.request.g implements Cloneable {
    /**
     * Each setter casts the inherited result. The cast holds only while the inherited method
     * returns this instance or a copy of the same runtime class.
     */
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.b(sizeMultiplier);
    }

    public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.f(skipMemoryCache);
    }

    public GlideOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideOptions) super.e(onlyRetrieveFromCache);
    }

    public GlideOptions diskCacheStrategy(com.bumptech.glide.load.engine.h diskCacheStrategy) {
        return (GlideOptions) super.b(diskCacheStrategy);
    }

    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.b(priority);
    }

    public GlideOptions overrideSize(int size) {
        return (GlideOptions) super.b(size);
    }

    public GlideOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideOptions) super.d(useAnimationPool);
    }

    public GlideOptions overrideDimensions(int width, int height) {
        return (GlideOptions) super.b(width, height);
    }

    public GlideOptions encodeFormat(com.bumptech.glide.load.c encodeFormat) {
        return (GlideOptions) super.b(encodeFormat);
    }

    public GlideOptions clone2() {
        return (GlideOptions) super.n();
    }

    public <Y> GlideOptions set(com.bumptech.glide.load.e<Y> option, Y value) {
        return (GlideOptions) super.b(option, value);
    }

    public GlideOptions resourceClass(Class<?> resourceClass) {
        return (GlideOptions) super.b(resourceClass);
    }

    public GlideOptions decodeFormat(DecodeFormat decodeFormat) {
        return (GlideOptions) super.b(decodeFormat);
    }

    public GlideOptions centerCrop() {
        return (GlideOptions) super.m();
    }

    public GlideOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.b(downsampleStrategy);
    }

    public GlideOptions fitCenter() {
        return (GlideOptions) super.l();
    }

    public GlideOptions circleCrop() {
        return (GlideOptions) super.k();
    }

    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.j();
    }

    public GlideOptions transform(com.bumptech.glide.load.i<Bitmap> transformation) {
        return (GlideOptions) super.b(transformation);
    }

    @SafeVarargs
    @Deprecated
    public final GlideOptions transform(com.bumptech.glide.load.i<Bitmap>... transformations) {
        return (GlideOptions) super.b(transformations);
    }

    /**
     * Accepts options of any request options subtype, but the result is still cast back to
     * GlideOptions.
     */
    public GlideOptions apply(a_2<?> options) {
        return (GlideOptions) super.b(options);
    }

    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.i();
    }

    public GlideOptions dontTransform() {
        return (GlideOptions) super.h();
    }
}
