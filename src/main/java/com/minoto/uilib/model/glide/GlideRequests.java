package com.minoto.uilib.model.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c_2;
import com.bumptech.glide.manager.p;

// Request manager that hands out GlideRequest builders.
public class GlideRequests extends com.bumptech.glide.h {
    public GlideRequests(c_2 glide, com.bumptech.glide.manager.l lifecycle, p treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Default options are always stored as GlideOptions.
    @Override
    protected void a(com.bumptech.glide.request.g requestOptions) {
        // Options already of this type are passed through. Any other options are applied onto a
        // new GlideOptions, so later casts to GlideOptions hold.
        if (requestOptions instanceof GlideOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideOptions().apply(requestOptions));
        }
    }

    /**
     * Builds the request directly rather than through the superclass, so the result is always a
     * GlideRequest.
     */
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    /**
     * The cast requires the inherited call to return a GlideRequest; any other builder type throws
     * ClassCastException here.
     */
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.d();
    }

    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.c();
    }

    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.b(string);
    }

    public GlideRequest<Drawable> loadUri(Uri uri) {
        return (GlideRequest<Drawable>) super.b(uri);
    }

    public GlideRequest<Drawable> loadResourceId(Integer resourceId) {
        return (GlideRequest<Drawable>) super.b(resourceId);
    }

    public GlideRequest<Drawable> loadBytes(byte[] model) {
        return (GlideRequest<Drawable>) super.b(model);
    }
}
