/*
 * Reads JPEG and PNG images from the device's external MediaStore on a background thread and
 * groups them into albums keyed by bucket id. loadAlbums shows a loading dialog, runs buildAlbums
 * on the io scheduler and hands the result to the caller's observer on the main thread.
 * buildAlbums runs three steps in a fixed order: the query fills albumsById and picks the camera
 * album, the sort copies non-empty albums into sortedAlbums with the camera album first, and the
 * last step sets each album's cover path and count. The map, list and camera album are instance
 * fields shared by these steps.
 */
package com.minoto.appbase.common;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.AppContext;
import com.minoto.common.utils.StreamUtils;
import com.minoto.productbase.album.AlbumVO;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.project.AlbumImageVO;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads albums from MediaStore and provides image data.
 */
public class LocalAlbumLoader {
    /**
     * Bucket id, as a decimal string, to its album; filled by queryMediaStore as rows arrive.
     */
    private Map<String, AlbumVO> albumsById = new HashMap<>();
    /**
     * Output of sortAlbumsByCount, holding only albums with at least one image; this same list is
     * emitted to the observer.
     */
    private ArrayList<AlbumVO> sortedAlbums = new ArrayList<>();
    /**
     * Album whose directory ends in DCIM/Camera; when it has images it is placed at index 0 of
     * sortedAlbums.
     */
    private AlbumVO cameraAlbum;
    private Application application;

    public LocalAlbumLoader() {
        this.application = AppContext.getApplication();
    }

    /**
     * Load all albums asynchronously, showing loading dialog.
     */

    public void loadAlbums(final DisposableObserver<ArrayList<AlbumVO>> observer) {
        // The dialog is shown on the calling thread before work is scheduled; either onAlbums or
        // onError dismisses it when the load ends.
        LoadingDialogs.showLoading();
        // defer runs buildAlbums only on subscription, so the MediaStore query happens on the io
        // thread chosen by subscribeOn rather than on the caller's thread.
        Observable.defer(() -> {
                    return buildAlbums();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver() {
                    @Override
                    public void onNext(Object selected) {
                        // The base observer is untyped, so the emitted value is cast back to the
                        // album list.
                        onAlbums((ArrayList<AlbumVO>) selected);
                    }

                    public void onAlbums(ArrayList<AlbumVO> albums) {
                        super.onNext(albums);
                        LoadingDialogs.dismissLoading();
                        observer.onNext(albums);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        LoadingDialogs.dismissLoading();

                        // Errors thrown by the query or the later steps arrive here on the main
                        // thread and are forwarded after the dialog is dismissed.
                        observer.onError(e);
                    }


                });
    }

    private ObservableSource buildAlbums() throws Exception {

        // Query image files
        visitedPaths = new HashSet<>();
        // Order matters: sorting reads the albums and camera album the query fills, and cover and
        // count are set only on albums that made it into sortedAlbums.
        queryMediaStore();
        sortAlbumsByCount();
        fillCoverAndCount();
        return Observable.just(sortedAlbums);
    }

    private void sortAlbumsByCount() {
        // Cleared first so a repeated build does not append to the previous result.
        sortedAlbums.clear();
        for (AlbumVO album : albumsById.values()) {
            // Empty albums are dropped and the camera album is held back so it can be inserted at
            // the front after sorting.
            if (hasImages(album) && album != cameraAlbum) {
                sortedAlbums.add(album);
            }
        }
        // Sort by image count descending (camera folder first)
        for (int i = 0; i < sortedAlbums.size(); i++) {
            for (int k = i + 1; k < sortedAlbums.size(); k++) {
                if (sortedAlbums.get(i).images.size() < sortedAlbums.get(k).images.size()) {
                    AlbumVO temp = sortedAlbums.get(i);
                    sortedAlbums.set(i, sortedAlbums.get(k));
                    sortedAlbums.set(k, temp);
                }
            }
        }
        // hasImages also covers a null cameraAlbum, when no camera directory was seen.
        if (hasImages(cameraAlbum)) {
            sortedAlbums.add(0, cameraAlbum);
        }
    }

    /**
     * Null-safe check used both for albums from the map and for the possibly unset camera album.
     */
    private boolean hasImages(AlbumVO album) {
        return album != null && album.images != null && !album.images.isEmpty();
    }

    private void fillCoverAndCount() {
        for (AlbumVO album : sortedAlbums) {
            if (hasImages(album)) {
                // Rows arrive newest first (DATE_TAKEN DESC), so images.get(0), whose path is
                // stored in notes as the cover, is the most recent image.
                album.notes = album.images.get(0).path;
                album.imageCount = album.images.size();
            }
        }
    }

    private Set<String> visitedPaths;

    /**
     * Reads the flag set by queryMediaStore; it is static and used by SimilarImageSelector to
     * decide which images may form burst groups.
     */
    public static boolean isFromCamera(AlbumImageVO img) {
        return img.isFromCamera;
    }

    private boolean isCameraPath(String path) {
        // Both forms are checked because the pre-Android 10 parent directory has no trailing slash
        // while a relative path can end with one; e.g. /storage/emulated/0/DCIM/Camera and
        // DCIM/Camera/ both match.
        return path.endsWith("DCIM/Camera") || path.endsWith("DCIM/Camera/");
    }

    /**
     * Queries MediaStore for image rows and appends one AlbumImageVO per row to the album of its
     * bucket, creating the album on first sight of the bucket.
     */
    private void queryMediaStore() {
        String[] cols = {"",
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_TAKEN};
        // From Android 10 (Q) the relative path column takes the place of DATA, so directory and
        // file paths are derived differently below.
        String[] colsAndroid10 = {"",
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.RELATIVE_PATH,
                MediaStore.Files.FileColumns.DATE_TAKEN};
        // Only image media with one of three MIME types and a non-zero size are returned; the four
        // ? slots are bound, in order, to the entries of args.
        String select = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                + " AND (" + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?)"
                + " AND " + MediaStore.Images.Media.SIZE + ">0";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                "image/jpeg", "image/jpg", "image/png"};
        // Newest first, which fillCoverAndCount relies on for the cover.
        String order = MediaStore.Files.FileColumns.DATE_TAKEN + " DESC";

        boolean android10 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        Uri queryUri = MediaStore.Files.getContentUri("external");

        // A null cursor or an empty result skips the loop, leaving albumsById unchanged.
        Cursor c = application.getContentResolver().query(queryUri, android10 ? colsAndroid10 : cols, select, args, order);
        try {
            if (c != null && c.moveToFirst()) {
                int uriCol = c.getColumnIndex("");
                int dataCol = c.getColumnIndex(android10 ? MediaStore.Files.FileColumns.RELATIVE_PATH : MediaStore.Files.FileColumns.DATA);
                int dateCol = c.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN);
                int bucketIdCol = c.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
                int bucketNameCol = c.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);

                do {
                    int id = c.getInt(uriCol);
                    String filename = c.getString(dataCol);
                    // Bucket ids are read as int and turned into their decimal string to key the
                    // map.
                    String bucketId = String.valueOf(c.getInt(bucketIdCol));
                    String bucketName = c.getString(bucketNameCol);

                    // On Android 10 the column value already is the directory and filePath stays
                    // null; before it, DATA holds the full file path and its parent is the
                    // directory, e.g. /storage/emulated/0/DCIM/Camera/a.jpg gives
                    // /storage/emulated/0/DCIM/Camera.
                    String dirPath = filename;
                    String filePath = null;
                    if (!android10) {
                        dirPath = new File(filename).getParent();
                        filePath = filename;
                    }

                    AlbumVO album = albumsById.get(bucketId);
                    // The directory and bucket name of the first row seen for a bucket become the
                    // album's; later rows in that bucket only add images.
                    if (album == null) {
                        album = new AlbumVO(dirPath, bucketName);
                        album.id = bucketId;
                        albumsById.put(bucketId, album);
                        if (isCameraPath(dirPath)) {
                            // If several buckets match the camera path, the last one created is
                            // kept.
                            cameraAlbum = album;
                        }
                    }

                    // DATE_TAKEN is read as epoch milliseconds.
                    Date takenDate = new Date(c.getLong(dateCol));
                    Uri uri = ContentUris.withAppendedId(queryUri, id);
                    // The image path is the file path before Android 10 and the content URI string
                    // from Android 10 on; the URI string is always passed as well.
                    AlbumImageVO imgVO = new AlbumImageVO("local", filePath == null ? uri.toString() : filePath, uri.toString(), takenDate);
                    imgVO.isFromCamera = isCameraPath(dirPath);
                    album.images.add(imgVO);
                } while (c.moveToNext());
            }
        } finally {
            // Runs even if reading a row throws, so the cursor is released on every path.
            StreamUtils.closeCursors(new Cursor[]{c});
        }
    }
}
