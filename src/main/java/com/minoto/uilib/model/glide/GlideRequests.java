/*
 * Glide RequestManager subclass that hands out GlideRequest builders, so every request started
 * from it carries the typed chaining methods. It also keeps its default options as GlideOptions.
 * The asBitmap, asDrawable and load methods all reach as, which constructs the GlideRequest.
 */
package com.minoto.uilib.model.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerTreeNode;

// Request manager that hands out GlideRequest builders.
public class GlideRequests extends com.bumptech.glide.RequestManager {
    public GlideRequests(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Default options are always stored as GlideOptions.
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // A plain RequestOptions is copied into a fresh GlideOptions through apply, so later
            // casts of the defaults to GlideOptions do not fail.
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * The cast holds because the superclass builds this request through the overridden as.
     */
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * Loads as a Drawable; the superclass starts from asDrawable and then sets the model.
     */
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    public GlideRequest<Drawable> loadUri(Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    public GlideRequest<Drawable> loadResourceId(Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    public GlideRequest<Drawable> loadBytes(byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }
}
