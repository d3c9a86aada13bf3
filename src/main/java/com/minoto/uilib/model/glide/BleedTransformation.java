/*
 * Glide bitmap transformation that trims a page's bleed margins off a decoded image. The page's
 * bleed, given in page units, is converted to bitmap pixels by the ratio of bitmap size to page
 * size. Equality, hash and disk cache key all come from the page, so Glide can reuse cached
 * results for the same page and bleed.
 */
package com.minoto.uilib.model.glide;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.minoto.common.project.BasePage;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class BleedTransformation extends BaseBitmapTransformation {

    private static final byte[] CACHE_KEY = "com.minoto.uilib.model.glide.ClipTransformation"
            .getBytes(CHARSET);

    private BasePage page;

    public BleedTransformation(BasePage page) {
        this.page = page;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Pixels per page unit on each axis; e.g. a 2000-pixel-wide bitmap of a 1000-unit-wide
        // page gives 2.
        double bmpXScale = toTransform.getWidth() / page.width;
        double bmpYScale = toTransform.getHeight() / page.height;

        // Each bleed is rounded to whole page units before scaling and truncated after it, so with
        // scale 2 a left bleed of 10.4 becomes 20 pixels.
        int bmpLeftBleed = (int) (Math.round(page.bleed.left) * bmpXScale);
        int bmpTopBleed = (int) (Math.round(page.bleed.top) * bmpYScale);
        int bmpRightBleed = (int) (Math.round(page.bleed.right) * bmpXScale);
        int bmpBottomBleed = (int) (Math.round(page.bleed.bottom) * bmpYScale);

        // Keeps the interior region; e.g. width 2000 with 20-pixel left and right bleeds leaves
        // 1960. Bleeds that together reach the bitmap size give a non-positive size, which
        // createBitmap rejects with an exception.
        return Bitmap.createBitmap(toTransform,
                bmpLeftBleed, bmpTopBleed,
                toTransform.getWidth() - bmpLeftBleed - bmpRightBleed,
                toTransform.getHeight() - bmpTopBleed - bmpBottomBleed);
    }

    @Override
    public boolean equals(Object o) {
        // Two instances match when their pages share an id (TextUtils treats two null ids as
        // equal) and their bleeds compare equal.
        return o instanceof BleedTransformation &&
                TextUtils.equals(((BleedTransformation) o).page.id, page.id) &&
                ((BleedTransformation) o).page.bleed.compare(page.bleed);
    }

    @Override
    public int hashCode() {
        // Only the top and left bleed, narrowed to float, feed the hash.
        int result = com.bumptech.glide.util.Util.hashCode((float) page.bleed.top, 1135178766);
        result = com.bumptech.glide.util.Util.hashCode((float) page.bleed.left, result);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CACHE_KEY);
        // Each value is written into a 32-byte buffer, and the whole buffer, trailing zeros
        // included, is fed to the digest.
        messageDigest.update(ByteBuffer.allocate(32).putInt(page.hashCode()).array());
        messageDigest.update(ByteBuffer.allocate(32).putDouble(page.bleed.left).array());
        messageDigest.update(ByteBuffer.allocate(32).putDouble(page.bleed.top).array());
    }
}
