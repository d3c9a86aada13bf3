/*
 * Picks up to a target number of images from a set of albums on a background thread and reports
 * progress, success or failure through a callback. Images are scanned in album order; a run of
 * consecutive camera images whose EXIF camera model matches and whose dates lie within a
 * per-instance time window forms one group, and any other image forms a group of one. From each
 * group only the image with the largest pixel area and file size that passes the size, ratio and
 * screen-size filters is kept. The result counts as success only when it reaches the target count.
 */
package com.minoto.appbase.common;

import android.content.ContentResolver;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.minoto.common.AppContext;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.SizeUtils;
import com.minoto.common.utils.StreamUtils;
import com.minoto.productbase.album.AlbumVO;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.project.AlbumImageVO;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Selects the best images from album lists by detecting bursts/consecutive shots.
 * Rules: among consecutive shots, pick the largest.
 */
public class SimilarImageSelector {

    /**
     * Drawn once per instance: a factor from 1 to 10 times one from 8 to 18 seconds, so the window
     * lies between 8,000 and 180,000 ms; e.g. 3 and 10 give 30,000 ms.
     */
    private final long maxTimeDiffMillis = randomInt(1, 10) * randomInt(8, 18) * 1000;

    /**
     * Returns a uniform value in [min, max] inclusive; for (8, 18) n is 11, so nextInt yields
     * 0..10 and the result 8..18.
     */
    private static int randomInt(int min, int max) {
        Random random = new Random();
        int n = max - min + 1;
        return min + random.nextInt(n);
    }




    /**
     * onProgress is called on the io thread during selection, while onSuccess and onError are
     * called on the main thread.
     */
    public interface SelectionCallback {
        void onSuccess(List<AlbumImageVO> images);
        void onError(String twLog);

        void onProgress(int selected, int target);
    }

    /**
     * Async entry point: extract, select up to targetCount best images, and return.
     */
    public void findBestImages(List<AlbumVO> albums, final int targetCount, final SelectionCallback callback) {
        // All images are gathered into one list before going async, in album order and, within
        // each album, in its stored order.
        final List<AlbumImageVO> allImages = new LinkedList<>();

        for (AlbumVO album : albums) {
            allImages.addAll(album.images);
        }

        Observable.defer(() -> {
                    return pickBestPerGroup(allImages, targetCount, callback);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver() {
                    @Override
                    public void onNext(Object selected) {
                        onImages((List<AlbumImageVO>) selected);
                    }

                    public void onImages(List<AlbumImageVO> selected) {
                        super.onNext(selected);
                        // Fewer images than targetCount, including none, is reported as an error
                        // carrying the count, e.g. "images size :3" for a target of 5.
                        if (selected.isEmpty() || selected.size()<targetCount) {
                            if (callback != null) {
                                callback.onError("images size :"+selected.size());
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(selected);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            // Exceptions from the grouping or size checks are turned into a
                            // message string for the callback.
                            callback.onError(ErrorLogger.getErrorMessage("", e));
                        }
                    }
                });
    }

    /**
     * Select one image per consecutive group: pick the largest in each group.
     */
    private ObservableSource pickBestPerGroup(List<AlbumImageVO> allImages, final int targetCount, SelectionCallback callback) throws Exception {

        final List<AlbumImageVO> usedList = new LinkedList<>();
        // The loop stops at the end of the list or once targetCount images are chosen; i is
        // advanced inside the inner loop for each grouped image and once more at the end, so the
        // next pass starts after the group.
        for (int i = 0; i < allImages.size() && usedList.size() < targetCount; ) {

            // form consecutive group
            final List<AlbumImageVO> group = new LinkedList<>();
            group.add(allImages.get(i));
            // Only a camera image that is not the last one can start a multi-image group.
            if (i != allImages.size() - 1 && LocalAlbumLoader.isFromCamera(allImages.get(i))) {
                for (int k = i + 1; k < allImages.size(); k++) {
                    final AlbumImageVO next = allImages.get(k);
                    // Each candidate is compared with the latest group member, so a burst can span
                    // longer than the window as long as each neighbouring pair is within it; the
                    // first non-matching image ends the group and starts the next pass.
                    if (LocalAlbumLoader.isFromCamera(next) && isSameShot(next, group.get(group.size() - 1))) {
                        group.add(next);
                        i++;
                    } else {
                        break;
                    }
                }
            }

            // A group where no image passes the filters adds nothing, and the loop moves on.
            final AlbumImageVO vo = pickLargestImage(group);
            if (vo != null) {
                if(callback!=null){
                    // Progress is reported with the count before this image is added, so it runs
                    // 0, 1, and so on, up to at most targetCount - 1.
                    callback.onProgress(usedList.size(),targetCount);
                }
                usedList.add(vo);
            }
            i++;
        }

        return Observable.just(usedList);
    }

    /**
     * Two images belong to the same shot when they come from the same camera model
     * and were taken within the time window.
     */
    private boolean isSameShot(AlbumImageVO image, AlbumImageVO previousImage) {

        ExifInterface exif1;
        ExifInterface exif2;
        ParcelFileDescriptor pfd1 = null;
        ParcelFileDescriptor pfd2 = null;
        try {
            ContentResolver resolver = AppContext.getApplication().getContentResolver();
            // Content URIs are read through a file descriptor from Android N on, where
            // ExifInterface accepts one; other paths are opened as files.
            if (URLUtil.isContentUrl(image.path) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pfd1 = resolver.openFileDescriptor(Uri.parse(image.path), "");
                exif1 = new ExifInterface(pfd1.getFileDescriptor());
                pfd2 = resolver.openFileDescriptor(Uri.parse(previousImage.path), "");
                exif2 = new ExifInterface(pfd2.getFileDescriptor());
            } else {
                exif1 = new ExifInterface(image.path);
                exif2 = new ExifInterface(previousImage.path);
            }
            // Missing model tags on both images count as equal, since TextUtils.equals treats two
            // nulls as equal.
            if (!TextUtils.equals(exif1.getAttribute(ExifInterface.TAG_MODEL), exif2.getAttribute(ExifInterface.TAG_MODEL))) {
                return false;
            }
            // Uses the MediaStore dates, not EXIF times; e.g. with a 30,000 ms window, shots 12 s
            // apart group and shots 31 s apart do not.
            return Math.abs(image.date.getTime() - previousImage.date.getTime()) < maxTimeDiffMillis;
        } catch (IOException e) {
            // An unreadable image is logged and treated as a different shot, which ends the group.
            ErrorLogger.logException(e);
            return false;
        } finally {
            // The descriptors are closed whether the comparison returns or throws.
            if (pfd1 != null) {
                StreamUtils.closeDescriptor(pfd1);
            }
            if (pfd2 != null) {
                StreamUtils.closeDescriptor(pfd2);
            }
        }
    }

    private boolean hasUsableSizeAndRatio(AlbumImageVO image, int[] geometry) {
        // geometry holds two dimensions in the same order as the screen size. A long-to-short
        // ratio above 3 fails, e.g. 800x2500 gives 3.125; both sides must also exceed 700 pixels,
        // so 701x701 passes but 700x1500 fails. A zero side makes the ratio infinite or NaN and
        // still fails.
        double ratio = ((double) Math.max(geometry[0], geometry[1])) * 1.0d / ((double) Math.min(geometry[0], geometry[1]));
        if (ratio > 3.0d) {
            return false;
        }
        if (geometry[0] <= 700 || geometry[1] <= 700) {
            return false;
        }
        return true;
    }

    private boolean isBelowScreenSize(AlbumImageVO image, int[] geometry, int[] realScreenSize) {
        // An image no larger than the screen in both dimensions, or whose parent directory path
        // contains screenshot in any letter case, makes this true, and pickLargestImage then skips
        // it.
        return (geometry[0] <= realScreenSize[0] && geometry[1] <= realScreenSize[1]) || new File(image.path).getParentFile().getAbsolutePath().toLowerCase().contains("screenshot");
    }

    /**
     * Pick the usable image with both the largest pixel area and the largest file size.
     */
    private AlbumImageVO pickLargestImage(List<AlbumImageVO> group) {
        // The real screen size is read once per group and used for every image in it.
        final int[] realScreenSize = DeviceUtils.getRealScreenSize(AppContext.getApplication());
        AlbumImageVO bestImage = null;
        for (AlbumImageVO albumImageVO : group) {
            int[] size = SizeUtils.getImageSize(albumImageVO.path);
            if (!hasUsableSizeAndRatio(albumImageVO, size) || isBelowScreenSize(albumImageVO, size, realScreenSize)) {
                continue;
            }
            if (bestImage != null) {
                int[] bestSize = SizeUtils.getImageSize(bestImage.path);
                // A later image replaces the best only if it is strictly larger in both pixel area
                // and file length; e.g. a best of 2000x1500 at 2 MB is kept against 3000x2000 at
                // 1.5 MB.
                if (size[0] * size[1] <= bestSize[0] * bestSize[1] || new File(albumImageVO.path).length() <= new File(bestImage.path).length()) {
                    continue;
                }
            }
            bestImage = albumImageVO;
        }
        // Null when no image in the group passes the filters.
        return bestImage;
    }

}
