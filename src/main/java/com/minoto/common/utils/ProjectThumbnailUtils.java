/*
 * Builds project thumbnails. It captures the view's drawing cache at half size, shrinks or
 * enlarges it so the longer side is 200 pixels, then hands it to ImageRepository under the project
 * uid and recycles the bitmap.
 */
package com.minoto.common.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.minoto.common.project.ImageRepository;

public final class ProjectThumbnailUtils {
  public static Bitmap captureThumbnail(View view) {
    Bitmap bmp = AsBitmapUtils.captureDrawingCache(view, true);
    return scaleToFit(bmp, 200);
  }

  /**
   * The input bitmap is recycled whenever a scaled copy is made, so callers must use only the
   * returned bitmap. For example, 540x960 gives factor min(200/540, 200/960) ≈ 0.208, which yields
   * about 113x200.
   */
  private static Bitmap scaleToFit(Bitmap bmp, int targetSize) {
    if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
      return null;
    }

    int w = bmp.getWidth();
    int h = bmp.getHeight();
//    Calculate the scale
    float factor = Math.min(targetSize * 1f / w, targetSize * 1f / h);
    if (Math.max(w, h) != targetSize) {
      Matrix matrix = new Matrix();
      matrix.setScale(factor, factor);
      Bitmap scaled = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
      bmp.recycle();
      bmp = scaled;
    }
    return bmp;
  }

  /**
   * Returns false for a null view or a failed capture. Otherwise it returns the repository's
   * result, and the bitmap is recycled after saving either way.
   */
  public static boolean saveThumbnail(long uid, View view) {
    if (view != null) {
      Bitmap bmp = captureThumbnail(view);
      if (bmp != null) {
        boolean rv = ImageRepository.saveBitmap(uid, bmp);
        bmp.recycle();
        return rv;
      }
    }
    return false;
  }
}
