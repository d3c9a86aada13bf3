/*
 * Stateless bitmap helpers: scaling, rotating and flipping through a Matrix, capturing a View into
 * a bitmap, and compressing to a file or byte array. They also read EXIF orientation from a file
 * path or content URI and turn it into degrees, which correctRotation and getFlipDirection use.
 * Each transform returns a new Bitmap from createBitmap and does not recycle its input.
 */
package com.minoto.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.View;
import android.webkit.URLUtil;

import com.minoto.common.AppContext;
import com.minoto.common.logging.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AsBitmapUtils {
  public static Bitmap scaleToWidth(Bitmap bitmap, int targetWidth) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
//    Calculate the scale
    float factor = targetWidth * 1.0f / w;
    // The factor is applied to both axes, which keeps the aspect ratio. For example, 400x300 with
    // target 200 gives factor 0.5 and a 200x150 result. When the width already matches, the same
    // instance comes back.
    if (w != targetWidth) {
      Matrix matrix = new Matrix();
      matrix.setScale(factor, factor);
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
    return bitmap;
  }

  public static Bitmap scaleBitmap(Bitmap bitmap, float factor) {
    Matrix matrix = new Matrix();
    matrix.setScale(factor, factor);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  public static Bitmap scaleToSize(Bitmap bitmap, int targetWidth, int targetHeight) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
//    Calculate the scale
    Matrix matrix = new Matrix();
    // The axes are scaled independently, so the result is exactly the target size even if the
    // aspect ratio changes.
    matrix.setScale((targetWidth * 1.0f / w), (targetHeight * 1.0f / h));
    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    return bitmap;
  }

  public static Bitmap captureView(View view) {
    return captureViewWithConfig(view, Bitmap.Config.ARGB_8888);
  }

  public static Bitmap captureViewWithConfig(View view, Bitmap.Config config) {
    // Returns null for a null view, or for one that has not been laid out yet and still has zero
    // width or height.
    if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
      Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
      Canvas canvas = new Canvas(image);
      view.draw(canvas);
      return image;
    }
    return null;
  }

  public static Bitmap captureDrawingCache(View view, boolean scaleDown) {
    try {
      view.setDrawingCacheEnabled(scaleDown);
      view.buildDrawingCache();
      Bitmap bitmap = view.getDrawingCache();
      // With scaleDown set, a usable cache is returned at half its width and height. Otherwise the
      // view is drawn afresh at full size.
      if (scaleDown && bitmap != null && !bitmap.isRecycled()) {
        bitmap = scaleToSize(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return bitmap;
      } else {
        return captureView(view);
      }
    } finally {
      view.setDrawingCacheEnabled(false);
    }
  }

  public static void saveAsJpeg(Bitmap bitmap, File destination) {
    saveBitmap(bitmap, destination, Bitmap.CompressFormat.JPEG, 100);
  }

  public static String encodeBase64(byte[] data) {
    // Flag 0 is Base64.DEFAULT, which wraps the output into lines.
    return Base64.encodeToString(data, 0);
  }

  public static byte[] toJpegBytes(Bitmap bitmap) {
    return compressToBytes(bitmap, Bitmap.CompressFormat.JPEG);
  }

  public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
    ByteArrayOutputStream outPut = null;
    try {
      outPut = new ByteArrayOutputStream();
      // Always compresses at quality 100. On any exception the error is logged and the method
      // falls through to return null.
      bitmap.compress(format, 100, outPut);
      outPut.flush();
      outPut.close();
      byte[] b = outPut.toByteArray();
      return b;
    } catch (Exception e) {
      AppLog.log(e);
    } finally {
      StreamUtils.closeQuietly(outPut);
    }
    return null;
  }

  /**
   * 保存图片
   */
  public static boolean saveBitmap(Bitmap bitmap, File target, Bitmap.CompressFormat format,
                                   int quality) {
    if (bitmap == null) {
      throw new NullPointerException("source bitmap is null...");
    }
    if (target == null) {
      throw new NullPointerException("targe file is null...");
    }
    // Any existing file is deleted first, so a failed compress leaves no old image behind.
    if (target.exists()) {
      target.delete();
    }
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(target);
      // Returns whatever compress reports. A target that cannot be opened is logged and gives
      // false, and the stream is flushed and closed in finally either way.
      return bitmap.compress(format, quality, out);
    } catch (FileNotFoundException e) {
      AppLog.log(e);
    } finally {
      if (out != null) {
        try {
          out.flush();
          out.close();
        } catch (IOException e) {
          AppLog.log(e);
        }
      }
    }
    return false;
  }

  public static final Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
    // Returns null rather than throwing for a null or recycled input. For 90 or 270 degrees the
    // result's width and height are swapped.
    if (bitmap == null || bitmap.isRecycled()) {
      return null;
    }
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
        bitmap.getHeight(), matrix, true);
  }

  public static int getExifRotation(String path) {
    // Network URLs are not read at all and count as no rotation.
    if (URLUtil.isNetworkUrl(path)) {
      return 0;
    }
    ParcelFileDescriptor pfd = null;
    try {
      ExifInterface exif;
      // ExifInterface(FileDescriptor) needs API 24, so content URIs go through a descriptor only
      // from N upward. Every other path is opened as a file path.
      if (URLUtil.isContentUrl(path) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        Context ctx = AppContext.getApplication();
        Uri phUri = Uri.parse(path);
        pfd = ctx.getContentResolver().openFileDescriptor(phUri, "r");
        FileDescriptor fd = pfd.getFileDescriptor();
        exif = new ExifInterface(fd);
      } else {
        exif = new ExifInterface(path);
      }
      // A missing tag reads as 0 and maps to 0 degrees. Any failure is logged and also yields 0.
      int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
      return orientationToDegrees(rotation);
    } catch (Exception ex) {
      AppLog.log("Unable to get orientation for image with path=" + path);
      AppLog.log(ex);
    } finally {
      if (pfd != null) StreamUtils.closeQuietly(pfd);
    }
    return 0;
  }

  /**
   * Mirrored orientations are reduced to their rotation part: TRANSPOSE gives 90, FLIP_VERTICAL
   * gives 180 and TRANSVERSE gives 270. NORMAL, FLIP_HORIZONTAL and unknown values give 0.
   */
  private static int orientationToDegrees(int orientation) {
    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
      case ExifInterface.ORIENTATION_TRANSPOSE: {
        return 90;
      }
      case ExifInterface.ORIENTATION_ROTATE_180:
      case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
        return 180;
      }
      case ExifInterface.ORIENTATION_ROTATE_270:
      case ExifInterface.ORIENTATION_TRANSVERSE: {
        return 270;
      }
      default: {
        return 0;
      }
    }
  }

  public static int correctRotation(String source, int rotation) {
    // Subtracts the EXIF rotation, wrapping into the 0 to 359 range. For example, rotation 90 with
    // EXIF 270 gives (90 + 360 - 270) % 360 = 180.
    return (rotation + 360 - getExifRotation(source)) % 360;
  }

  public static FlipDirection getFlipDirection(int rot) {
    FlipDirection fd = FlipDirection.HORIZONTAL;
    // Only exactly 90 or 270 selects VERTICAL; every other value, including 180 or -90, stays
    // HORIZONTAL.
    if (rot == 90 || rot == 270) {
      fd = FlipDirection.VERTICAL;
    }
    return fd;
  }

  public static Bitmap flipBitmap(Bitmap src, FlipDirection direction) {
    int w = src.getWidth();
    int h = src.getHeight();

    Matrix matrix = new Matrix();
    // A -1 scale on one axis mirrors the image across that axis; createBitmap moves the result
    // back into positive coordinates.
    if (FlipDirection.HORIZONTAL == direction) {
      matrix.postScale(-1, 1);
    } else {
      matrix.postScale(1, -1);
    }

    return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
  }

  public enum FlipDirection {VERTICAL, HORIZONTAL}
}
