/*
 * Glide bitmap transformation that draws a scaled image, then a scaled mask, into a new fixed-size
 * canvas and combines the two with Porter-Duff SRC_IN. The target width and height and the mask
 * reference form the identity used for equality, hashing and the disk cache key.
 */
package com.minoto.uilib.model.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.minoto.common.utils.AsBitmapUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class MaskTransformation extends BaseBitmapTransformation {

    private static final byte[] CACHE_KEY = "com.minoto.uilib.model.glide.MaskTransformation"
            .getBytes(CHARSET);

    private Bitmap mask;
    private int width;
    private int height;

    public MaskTransformation(Bitmap mask, int width, int height) {
        this.mask = mask;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output always has the configured width and height, whatever outWidth and outHeight
        // are; areas the scaled bitmaps do not cover stay transparent.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both bitmaps are scaled to the output width only and drawn at the origin, so any height
        // beyond the canvas is clipped.
        canvas.drawBitmap(AsBitmapUtils.scaleToWidth(toTransform, width), 0, 0, paint);
        // With SRC_IN, the next draw keeps the mask's pixels only where the image already drawn
        // has alpha; output alpha is the product of both alphas, and colour comes from the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(AsBitmapUtils.scaleToWidth(mask, width), 0, 0, paint);
        paint.setXfermode(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // The mask is compared by reference, so two mask bitmaps with the same pixels count as
        // different transformations.
        return o instanceof MaskTransformation &&
                ((MaskTransformation) o).height == height &&
                ((MaskTransformation) o).mask == mask &&
                ((MaskTransformation) o).width == width;
    }

    @Override
    public int hashCode() {
        int result = com.bumptech.glide.util.Util.hashCode(width, height);
        result = com.bumptech.glide.util.Util.hashCode(result, com.bumptech.glide.util.Util.hashCode(mask, -2005313878));
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CACHE_KEY);
        messageDigest.update(ByteBuffer.allocate(4).putInt(width).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(height).array());
        // The mask enters the key only through its int hashCode, not through its pixels.
        messageDigest.update(ByteBuffer.allocate(4).putInt(mask.hashCode()).array());
    }
}
