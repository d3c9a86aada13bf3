/*
 * Glide bitmap transformation that crops a decoded image by four stored edge values and hands the
 * pixel work to CropCalculator. The same four values drive equality, the in-memory hash and the
 * disk cache key, so two instances with identical edges share cached output.
 */
package com.minoto.uilib.model.glide;

import android.graphics.Bitmap;

import com.minoto.common.spec.media.CropCalculator;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CropTransformation extends BaseBitmapTransformation {

    private static final byte[] CACHE_KEY = "com.minoto.uilib.model.glide.CropTransformation"
            .getBytes(CHARSET);

    /**
     * Edge values are passed unchanged to CropCalculator.cropBitmap, in whatever unit that method
     * expects.
     */
    private double left;
    private double top;
    private double right;
    private double bottom;

    public CropTransformation(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return CropCalculator.cropBitmap(toTransform, left, top, right, bottom);
    }

    @Override
    public boolean equals(Object o) {
        // Uses exact double comparison, so values that differ only in the last bit count as
        // different crops.
        return o instanceof CropTransformation &&
                ((CropTransformation) o).left == left &&
                ((CropTransformation) o).top == top &&
                ((CropTransformation) o).right == right &&
                ((CropTransformation) o).bottom == bottom;
    }

    @Override
    public int hashCode() {
        // Each edge is narrowed to float before hashing, so doubles that collapse to the same
        // float hash alike; equals still tells them apart.
        int result = com.bumptech.glide.util.Util.hashCode((float) bottom, 1896864590);
        result = com.bumptech.glide.util.Util.hashCode((float) right, result);
        result = com.bumptech.glide.util.Util.hashCode((float) top, result);
        result = com.bumptech.glide.util.Util.hashCode((float) left, result);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CACHE_KEY);
        // Each double fills 8 bytes of a 32-byte buffer, and the full buffer goes into the digest
        // in left, top, right, bottom order.
        messageDigest.update(ByteBuffer.allocate(32).putDouble(left).array());
        messageDigest.update(ByteBuffer.allocate(32).putDouble(top).array());
        messageDigest.update(ByteBuffer.allocate(32).putDouble(right).array());
        messageDigest.update(ByteBuffer.allocate(32).putDouble(bottom).array());
    }
}
