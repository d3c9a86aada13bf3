package com.minoto.appbase.gift.preview.mirror;

import android.graphics.Bitmap;

import com.minoto.appbase.gift.preview.PreviewSurface;

/**
 * A surface for displaying elements that will also be mirrored in different directions.
 */
public interface MirrorSurface extends PreviewSurface {

    /**
     * Sets the bitmap that is flipped and shown in the mirrored views.
     */
    void setSourceBitmap(Bitmap bitmap);

    /**
     * Captures a bitmap of the displayed elements, for flipping.
     */
    Bitmap captureBitmap();

    /**
     * Sets the size of the overall container.
     * @param w the container width.
     * @param h the container height.
     */
    void setContainerSize(int w, int h);

    /**
     * Sets the position of the horizontal flipped bitmap.
     * @param x the x value (top-left).
     */
    void setHorizontalFlipPosition(float x, float y);

    /**
     * Sets the position of the vertical flipped bitmap.
     * @param x the x value (top-left).
     */
    void setVerticalFlipPosition(float x, float y);

    /**
     * Sets the position of the horizontal x vertical flipped bitmap.
     * @param x the x value (top-left).
     */
    void setDiagonalFlipPosition(float x, float y);

    /**
     * Sets the position of the original bitmap.
     * @param x the x value (top-left).
     */
    void setOriginalPosition(float x, float y);
}
