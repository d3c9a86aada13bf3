/*
 * Glide bitmap transformation that shrinks an image so neither side exceeds 2000 pixels, keeping
 * the aspect ratio and leaving smaller images untouched. It holds no state, so every instance is
 * equal to every other and all of them share one cache key.
 */
package com.minoto.uilib.model.glide;

import android.graphics.Bitmap;

import com.minoto.common.utils.AsBitmapUtils;

import java.security.MessageDigest;

public class ResizeTransformation extends BaseBitmapTransformation {

    private static final byte[] CACHE_KEY = "com.minoto.uilib.model.glide.ResizeTransformation"
            .getBytes(CHARSET);

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A side over 2000 gets scale 2000 divided by its size, e.g. 4000 wide gives 0.5; any
        // other side gets 1.
        float widthScale = toTransform.getWidth() > 2000 ? 2000f / toTransform.getWidth() : 1f;
        float heightScale = toTransform.getHeight() > 2000 ? 2000f / toTransform.getHeight() : 1f;

        if (widthScale == 1f && heightScale == 1f) {
            return toTransform;
        }

        // The smaller scale wins so that both sides fit: 4000x3000 gives 0.5 and yields 2000x1500.
        return AsBitmapUtils.scaleBitmap(toTransform, Math.min(widthScale, heightScale));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CACHE_KEY);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResizeTransformation;
    }

    @Override
    public int hashCode() {
        return -645063374;
    }
}
