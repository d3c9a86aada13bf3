/*
 * Glide multi-transformation that caps an image at 2000 pixels per side, then rotates it, then
 * optionally flips it, in that order.
 */
package com.minoto.uilib.model.glide;

import android.graphics.Bitmap;

import com.minoto.common.utils.AsBitmapUtils;

public class TransformationPipeline extends com.bumptech.glide.load.MultiTransformation<Bitmap> {
    public TransformationPipeline(int degress, boolean flipEnabled, AsBitmapUtils.FlipDirection flipDirection) {
        super(
                new ResizeTransformation(),
                new RotationTransformation(degress),
                new FlipTransformation(flipEnabled, flipDirection)
        );
    }
}
