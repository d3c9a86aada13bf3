package com.minoto.common.utils;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.URLUtil;

import com.minoto.common.AppContext;
import com.minoto.common.model.AsOrientation;
import com.minoto.common.logging.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;

/** Image sizes and orientations, read from the image files' headers. */
public final class SizeUtils {

    private SizeUtils() {
    }

    /** Width and height as stored in the file, {0, 0} where it can't be read. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (URLUtil.isContentUrl(path)) {
            // A device photo (a media-store row on Android 10 and later) is read through its provider.
            try (InputStream in = AppContext.getApplication().getContentResolver().openInputStream(Uri.parse(path))) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException | RuntimeException e) {
                ErrorLogger.log(e.getMessage());
            }
        } else if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** Width and height as the image shows, turned by its EXIF orientation. */
    public static int[] getActualImageSize(String path) {
        int[] size = getImageSize(path);
        int rotation = AsBitmapUtils.getExifRotation(path);
        return rotation % 180 == 90 ? new int[]{size[1], size[0]} : size;
    }

    /** A size written as "WIDTHxHEIGHT", or else the size of the image at that path. */
    public static int[] parseSize(String widthHeight) {
        if (widthHeight != null && widthHeight.toLowerCase().matches("\\d+x\\d+")) {
            String[] parts = widthHeight.toLowerCase().split("x");
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        }
        return getActualImageSize(widthHeight);
    }

    public static boolean isPortrait(String widthHeight) {
        int[] size = parseSize(widthHeight);
        return size[1] > size[0];
    }

    public static boolean isPortraitImage(String path) {
        int[] size = getActualImageSize(path);
        return size[1] > size[0];
    }

    public static AsOrientation getOrientation(String path) {
        int[] size = getActualImageSize(path);
        return size[1] > size[0] ? AsOrientation.Portrait : size[1] < size[0] ? AsOrientation.Landscape : AsOrientation.Square;
    }

    /** A square image, whose shape fits any square cell as it is. */
    public static boolean isFixedImage(String path) {
        int[] size = getActualImageSize(path);
        return size[0] > 0 && size[0] == size[1];
    }
}
