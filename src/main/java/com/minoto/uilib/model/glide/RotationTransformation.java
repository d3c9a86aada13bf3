/*
 * Glide bitmap transformation that rotates an image by a fixed number of degrees through
 * AsBitmapUtils. The angle is its identity for equality, hashing and the disk cache key.
 */
package com.minoto.uilib.model.glide;

import android.graphics.Bitmap;

import com.minoto.common.utils.AsBitmapUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RotationTransformation extends BaseBitmapTransformation {

    private static final byte [] CACHE_KEY = "com.minoto.uilib.model.glide.RotationTransformation"
            .getBytes(CHARSET);

    private int degrees;

    public RotationTransformation(int degrees) {
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A zero angle returns the input bitmap itself; every other value, including 360, goes
        // through rotateBitmap.
        return degrees != 0 ? AsBitmapUtils.rotateBitmap(toTransform, degrees) : toTransform;
    }

    @Override
    public boolean equals(Object o) {
        // Angles are compared exactly, so 90 and 450 count as different transformations.
        return o instanceof RotationTransformation &&
                ((RotationTransformation) o).degrees == degrees;
    }

    @Override
    public int hashCode() {
        return com.bumptech.glide.util.Util.hashCode(809575740, com.bumptech.glide.util.Util.hashCode(degrees));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CACHE_KEY);
        // The angle is written as a 4-byte int after the class key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(degrees).array());
    }
}
