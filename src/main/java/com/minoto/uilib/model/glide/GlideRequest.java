package com.minoto.uilib.model.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.c_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.a_2;

// Request builder whose chained methods return GlideRequest.
public class GlideRequest<TranscodeType> extends com.bumptech.glide.g<TranscodeType> implements Cloneable {
    /**
     * Package-private: instances are created by GlideRequests.as.
     */
    GlideRequest(c_2 glide, com.bumptech.glide.h requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * As in GlideOptions, every cast here relies on the inherited method returning a GlideRequest;
     * any other type throws ClassCastException.
     */
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.b(sizeMultiplier);
    }

    public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequest<TranscodeType>) super.f(skipMemoryCache);
    }

    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequest<TranscodeType>) super.e(onlyRetrieveFromCache);
    }

    public GlideRequest<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.h diskCacheStrategy) {
        return (GlideRequest<TranscodeType>) super.b(diskCacheStrategy);
    }

    public GlideRequest<TranscodeType> priority(Priority priority) {
        return (GlideRequest<TranscodeType>) super.b(priority);
    }

    public GlideRequest<TranscodeType> overrideSize(int size) {
        return (GlideRequest<TranscodeType>) super.b(size);
    }

    public GlideRequest<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        return (GlideRequest<TranscodeType>) super.d(useAnimationPool);
    }

    public GlideRequest<TranscodeType> overrideDimensions(int width, int height) {
        return (GlideRequest<TranscodeType>) super.b(width, height);
    }

    public GlideRequest<TranscodeType> encodeFormat(com.bumptech.glide.load.c encodeFormat) {
        return (GlideRequest<TranscodeType>) super.b(encodeFormat);
    }

    public GlideRequest<TranscodeType> cloneRequest() {
        return (GlideRequest<TranscodeType>) super.o();
    }

    public <Y> GlideRequest<TranscodeType> set(com.bumptech.glide.load.e<Y> option, Y value) {
        return (GlideRequest<TranscodeType>) super.b(option, value);
    }

    public GlideRequest<TranscodeType> resourceClass(Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.b(resourceClass);
    }

    public GlideRequest<TranscodeType> decodeFormat(DecodeFormat decodeFormat) {
        return (GlideRequest<TranscodeType>) super.b(decodeFormat);
    }

    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.m();
    }

    public GlideRequest<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequest<TranscodeType>) super.b(downsampleStrategy);
    }

    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.l();
    }

    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest<TranscodeType>) super.k();
    }

    public GlideRequest<TranscodeType> optionalCenterCrop() {
        return (GlideRequest<TranscodeType>) super.j();
    }

    public GlideRequest<TranscodeType> transform(com.bumptech.glide.load.i<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.b(transformation);
    }

    @Deprecated
    public GlideRequest<TranscodeType> transform(com.bumptech.glide.load.i<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.b(transformations);
    }

    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.i();
    }

    public GlideRequest<TranscodeType> dontTransform() {
        return (GlideRequest<TranscodeType>) super.h();
    }

    public GlideRequest<TranscodeType> apply(a_2<?> options) {
        return (GlideRequest<TranscodeType>) super.c(options);
    }

    public GlideRequest<TranscodeType> transition(com.bumptech.glide.i<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.b(transitionOptions);
    }

    public GlideRequest<TranscodeType> listener(com.bumptech.glide.request.f<TranscodeType> targetListener) {
        return (GlideRequest<TranscodeType>) super.d(targetListener);
    }

    public GlideRequest<TranscodeType> addListener(com.bumptech.glide.request.f<TranscodeType> targetListener) {
        return (GlideRequest<TranscodeType>) super.c(targetListener);
    }

    /**
     * Every load variant calls an inherited overload chosen by the argument's static type.
     * loadObject passes Object, so a String given here reaches the Object overload, not the String
     * one.
     */
    public GlideRequest<TranscodeType> loadObject(Object model) {
        return (GlideRequest<TranscodeType>) super.b(model);
    }

    public GlideRequest<TranscodeType> load(String string) {
        return (GlideRequest<TranscodeType>) super.b(string);
    }

    public GlideRequest<TranscodeType> loadUri(Uri uri) {
        return (GlideRequest<TranscodeType>) super.b(uri);
    }

    public GlideRequest<TranscodeType> loadResourceId(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.b(resourceId);
    }

    public GlideRequest<TranscodeType> loadBytes(byte[] model) {
        return (GlideRequest<TranscodeType>) super.b(model);
    }
}
