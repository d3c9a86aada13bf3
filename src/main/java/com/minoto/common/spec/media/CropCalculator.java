/*
 * Computes crop rectangles, as fractions of image width and height, that give a target aspect
 * ratio, and cuts bitmaps by such fractions. A rotation of 90 or 270 swaps width and height first,
 * so the crop is in the displayed frame. cropFromSpec parses a size string and defers to
 * cropForSize, which centres the largest target-shaped rectangle via fitRect and normalizes it
 * with toRelativeRect. computeCrop instead adapts an existing crop, keeping its area and centre
 * where the image allows.
 */
package com.minoto.common.spec.media;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.minoto.common.spec.ImageSize;
import com.minoto.common.spec.NormalizedRect;
import com.minoto.common.utils.SizeUtils;

public class CropCalculator
{
    /**
     * Gets the crop information from initial image size and required size.
     */
    public static NormalizedRect cropFromSpec(String initialWidthHeight, int rotation, double requiredWidth, double requiredHeight)
    {
        int[] widthHeight = SizeUtils.parseSize(initialWidthHeight);
        return cropForSize(new ImageSize(widthHeight[0], widthHeight[1]), rotation, requiredWidth, requiredHeight);
    }

    public static NormalizedRect cropForSize(ImageSize imageSize, int rotation, double requiredWidth, double requiredHeight)
    {
        int imageWidth = imageSize.getWidth();
        int imageHeight = imageSize.getHeight();
        if (rotation == 90 || rotation == 270)
        {
            imageWidth = imageSize.getHeight();
            imageHeight = imageSize.getWidth();
        }
        return toRelativeRect(fitRect(imageWidth, imageHeight, requiredWidth, requiredHeight), imageWidth, imageHeight);
    }

    /**
     * Divides pixel edges by the image size; right and bottom are edge positions, not margins.
     */
    public static NormalizedRect toRelativeRect(RectF inputRect, int width, int height)
    {
        NormalizedRect rect = new NormalizedRect();
        rect.left = (double) inputRect.left / width;
        rect.top = (double) inputRect.top / height;
        rect.right = (inputRect.width() + inputRect.left) / (double) width;
        rect.bottom = (inputRect.height() + inputRect.top) / (double) height;
        return rect;
    }

    /**
     * leftCrop to bottomCrop are the current crop's fractional edges, so its width fraction is
     * rightCrop minus leftCrop.
     */
    public static NormalizedRect computeCrop(ImageSize size, int imageRotationDegrees, double targetWidth, double targetHeight, double leftCrop, double topCrop, double rightCrop, double bottomCrop)
    {
        NormalizedRect result = new NormalizedRect();
        int width = size.getWidth();
        int height = size.getHeight();
        if (imageRotationDegrees == 90 || imageRotationDegrees == 270)
        {
            width = size.getHeight();
            height = size.getWidth();
        }
        // With a zero dimension no ratio exists, so the given crop is returned as it is.
        if(width == 0 || height == 0)
        {
            result.left = leftCrop;
            result.top = topCrop;
            result.right = rightCrop;
            result.bottom = bottomCrop;
            return result;
        }
        // Ratios here are height over width, the inverse of fitRect's.
        double orientation = (double) height / width;
        double targetOrientation = targetHeight / targetWidth;
        double left;
        double right;
        double top;
        double bottom;

        double width1 = (1-leftCrop - (1-rightCrop)) * width;
        double height1 = (1-topCrop - (1-bottomCrop)) * height;
        // An empty current crop falls back to a centred fit: for a 4000x3000 image and a 1:1
        // target, 1.0 > 0.75, so a 3000x3000 window leaves margins of 0.125 on the left and on the
        // right.
        if(width1 == 0 || height1 == 0)
        {
            double width2;
            double height2;
            if(targetOrientation < orientation)
            {
                width2 = width;
                height2 = targetOrientation * width;
            }
            else if(targetOrientation > orientation)
            {
                width2 = height / targetOrientation;
                height2 = height;
            }
            else
            {
                width2 = width;
                height2 = height;

            }


            // left, right, top and bottom hold margins here; right and bottom become edges at the
            // end.
            left = right = (1 - width2 / width)/2;
            top = bottom = (1 - height2 / height)/2;
        }
        else
        {
            // Keeps the current crop's area at the target ratio, so that width2*height2 equals
            // width1*height1, then shrinks the window to fit the image.
            double width2 = Math.sqrt( (height1 * width1) / targetOrientation );
            double height2 = width2 * targetOrientation;

            if (width2 > width)
            {
                width2 = width;
                height2 = width2 * targetOrientation;
            }

            if (height2 > height)
            {
                height2 = height;
                width2 = height2 / targetOrientation;
            }

            width1 = width2;
            height1 = height2;

            double img_width = width;
            double img_height = height;

            double crop_part_width = width1 / img_width;
            double crop_part_height = height1 / img_height;
            double center_left = (leftCrop + 1.0 - (1-rightCrop)) / 2;
            double center_top = (topCrop + 1.0 - (1-bottomCrop)) / 2;


            // The window keeps the old centre unless it would cross an edge, where it is pinned.
            // Example: a 1000x1000 image, a crop of 0..0.5 both ways and a target ratio of 0.5
            // give a 707x354 window; centre 0.25 is below 0.354, so left is 0 and right 0.707,
            // while vertically top is 0.073 and bottom 0.427.
            if(center_left < crop_part_width / 2)
            {
                left = 0;
                right = 1 - crop_part_width;
            }
            else if(center_left > (1.0 - crop_part_width / 2))
            {
                left = 1 - crop_part_width;
                right = 0;
            }
            else
            {
                left = center_left - (crop_part_width / 2);
                right = 1 - (center_left + (crop_part_width / 2));
            }

            if(center_top < crop_part_height / 2)
            {
                top = 0;
                bottom = 1 - crop_part_height;
            }
            else if(center_top > (1.0 - crop_part_height / 2))
            {
                top = 1 - crop_part_height;
                bottom = 0;
            }
            else
            {
                top = center_top - (crop_part_height / 2);
                bottom = 1 - (center_top + (crop_part_height / 2));
            }

        }

        result.left = left;
        result.top = top;
        result.right = 1-right;
        result.bottom = 1-bottom;

        return result;
    }

    /**
     * Returns the largest rectangle of the target width:height ratio inside the image, centred on
     * the free axis: 4000x3000 with 1:1 gives 500,0 to 3500,3000, which normalizes to 0.125,0 to
     * 0.875,1.
     */
    private static RectF fitRect(double imageWidth, double imageHeight, double width, double height)
    {
        double top, left, newHeight, newWidth;
        double orientation = imageWidth/imageHeight;
        double targetOrientation = width/height;

        if(orientation > targetOrientation)
        {
            // left/right free
            newHeight = imageHeight;
            newWidth = newHeight * targetOrientation;
        }
        else if(orientation != targetOrientation)
        {
            // top/bottom free
            newWidth = imageWidth;
            newHeight = newWidth / targetOrientation;
        }
        else
        {
            newWidth = imageWidth;
            newHeight = imageHeight;
        }

        top = left = 0;

        if(newWidth == imageWidth)
        {
            top = (imageHeight - newHeight)/2;
        }
        else
        {
            left = (imageWidth - newWidth)/2;
        }

        return new RectF((float)left, (float)top, (float)(left + newWidth), (float)(top + newHeight));
    }

    public static Bitmap cropBitmap(Bitmap bitmap, double left, double top, double right, double bottom)
    {
        if (bitmap == null || bitmap.isRecycled()) return null;
        // Fractions become pixels with the origin rounded up and the size truncated: width 1000
        // with left 0.125 and right 0.875 gives x 125 and width 750. Bitmap.createBitmap throws
        // when the region leaves the source, so edges must stay within 0..1.
        int x = (int)Math.ceil( left * bitmap.getWidth() );
        int y = (int)Math.ceil( top * bitmap.getHeight() );
        return Bitmap.createBitmap(bitmap, x, y, (int)(right * bitmap.getWidth() - x),
                (int)(bottom * bitmap.getHeight() - y));
    }
}
