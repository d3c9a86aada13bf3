/*
 * Glide bitmap transformation that mirrors an image through AsBitmapUtils when enabled and passes
 * it through unchanged otherwise. The enabled flag and the direction together form its identity
 * for equality, hashing and the disk cache key.
 */
package com.minoto.uilib.model.glide;

import android.graphics.Bitmap;

import com.minoto.common.utils.AsBitmapUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class FlipTransformation extends BaseBitmapTransformation {

    private static final byte [] CACHE_KEY = "com.minoto.uilib.model.glide.FlipTransformation"
            .getBytes(CHARSET);

    private boolean enabled;
    private AsBitmapUtils.FlipDirection direction;

    public FlipTransformation(boolean enabled, AsBitmapUtils.FlipDirection direction) {
        this.enabled = enabled;
        this.direction = direction;
    }

    private Bitmap flip(Bitmap toFlip) {
        return AsBitmapUtils.flipBitmap(toFlip, direction);
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // When disabled, the input bitmap itself is returned and no copy is made.
        return enabled ? flip(toTransform) : toTransform;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FlipTransformation &&
                ((FlipTransformation) o).enabled == enabled &&
                ((FlipTransformation) o).direction == direction;
    }

    @Override
    public int hashCode() {
        int result = com.bumptech.glide.util.Util.hashCode(enabled, -1856038293);
        result = com.bumptech.glide.util.Util.hashCode(direction, result);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CACHE_KEY);
        // Writes enabled as 0 and disabled as 1, in four bytes.
        messageDigest.update(ByteBuffer.allocate(4).putInt(enabled ? 0 : 1).array());
        // Writes the enum ordinal, so reordering the FlipDirection constants changes the cache
        // keys of stored results.
        messageDigest.update(ByteBuffer.allocate(4).putInt(direction.ordinal()).array());
    }
}
