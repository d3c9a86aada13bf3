/*
 * Checks the bitmap sizes that ResizeTransformation, RotationTransformation, BleedTransformation
 * and MaskTransformation produce, and the equals, hashCode and updateDiskCacheKey results that
 * decide when Glide treats two transformations as one cached result. Each transform call gets a 0
 * x 0 target size, so every expected size comes from the input bitmap, the page or the element
 * size alone. diskKey hashes a transformation's cache key with SHA-256 so that two keys can be
 * compared as byte arrays.
 */
package com.minoto.uilib.model.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Bleed;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sizes the app's Glide transformations give a photo, and when two of them count as the same
 * cached result.
 */
@RunWith(RobolectricTestRunner.class)
public class TransformationGeometryTest {

    /**
     * A Glide BitmapPoolAdapter keeps no bitmaps, so any bitmap a transformation asks it for is
     * newly created.
     */
    private final BitmapPool pool = new BitmapPoolAdapter();

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void resizeCapsTheLongerSideAt2000AndKeepsTheRatio() {
        // 4000 x 1000 is scaled by 2000 / 4000 = 0.5, giving 2000 x 500.
        Bitmap wide = new ResizeTransformation().transform(pool, bitmap(4000, 1000), 0, 0);
        assertEquals(2000, wide.getWidth());
        assertEquals(500, wide.getHeight());

        // Here the height is the longer side: the scale is 2000 / 3000, giving 400 x 2000.
        Bitmap tall = new ResizeTransformation().transform(pool, bitmap(600, 3000), 0, 0);
        assertEquals(400, tall.getWidth());
        assertEquals(2000, tall.getHeight());

        Bitmap small = bitmap(1500, 800);
        // Neither side is over 2000, so the input bitmap itself comes back.
        assertSame(small, new ResizeTransformation().transform(pool, small, 0, 0));
    }

    @Test
    public void rotationTurnsTheBitmapAndZeroLeavesIt() {
        // A quarter turn swaps the sides: 200 x 300 becomes 300 x 200.
        Bitmap turned = new RotationTransformation(90).transform(pool, bitmap(200, 300), 0, 0);
        assertEquals(300, turned.getWidth());
        assertEquals(200, turned.getHeight());

        Bitmap upright = bitmap(200, 300);
        // A rotation of 0 returns the input bitmap itself.
        assertSame(upright, new RotationTransformation(0).transform(pool, upright, 0, 0));
    }

    @Test
    public void bleedIsCutOffInBitmapPixelsPerAxis() {
        BasePage page = new BasePage();
        page.id = "page1";
        // A 500 x 250 page against a 2000 x 1000 bitmap gives 4 pixels per page unit across and 4
        // down.
        page.width = 500;
        page.height = 250;
        page.bleed = new Bleed();
        // 4 bitmap pixels per page unit on both axes; left 2.6 rounds to 3 units, so 12 px.
        page.bleed.left = 2.6;
        page.bleed.top = 1;
        page.bleed.right = 2;
        page.bleed.bottom = 1;

        Bitmap trimmed = new BleedTransformation(page).transform(pool, bitmap(2000, 1000), 0, 0);
        // 12 px are cut on the left and 2 units x 4 = 8 px on the right.
        assertEquals(2000 - 12 - 8, trimmed.getWidth());
        // 1 unit x 4 = 4 px are cut at the top and at the bottom.
        assertEquals(1000 - 4 - 4, trimmed.getHeight());
    }

    @Test
    public void maskResultHasTheElementSize() {
        // The result takes the 120 x 80 element size, not the 600 x 400 photo or the 50 x 50 mask.
        Bitmap masked = new MaskTransformation(bitmap(50, 50), 120, 80).transform(pool, bitmap(600, 400), 0, 0);
        assertEquals(120, masked.getWidth());
        assertEquals(80, masked.getHeight());
    }

    @Test
    public void transformationsWithTheSameValuesShareACacheEntry() throws Exception {
        // Crop transformations with the same four fractions are equal and have equal hash codes.
        assertEquals(new CropTransformation(0.1, 0.2, 0.9, 0.8), new CropTransformation(0.1, 0.2, 0.9, 0.8));
        assertEquals(new CropTransformation(0.1, 0.2, 0.9, 0.8).hashCode(), new CropTransformation(0.1, 0.2, 0.9, 0.8).hashCode());
        assertNotEquals(new CropTransformation(0.1, 0.2, 0.9, 0.8), new CropTransformation(0.1, 0.2, 0.9, 0.7));
        // A different bottom value also gives a different disk cache key.
        assertFalse(Arrays.equals(diskKey(new CropTransformation(0.1, 0.2, 0.9, 0.8)), diskKey(new CropTransformation(0.1, 0.2, 0.9, 0.7))));

        assertEquals(new RotationTransformation(90), new RotationTransformation(90));
        assertNotEquals(new RotationTransformation(90), new RotationTransformation(180));
        // Two resize transformations have no values to differ by, so their keys are equal.
        assertTrue(Arrays.equals(diskKey(new ResizeTransformation()), diskKey(new ResizeTransformation())));
    }

    /**
     * Feeds the transformation's cache key into a SHA-256 digest, as Glide does, and returns the
     * hash.
     */
    private static byte[] diskKey(BaseBitmapTransformation transformation) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        transformation.updateDiskCacheKey(digest);
        return digest.digest();
    }
}
