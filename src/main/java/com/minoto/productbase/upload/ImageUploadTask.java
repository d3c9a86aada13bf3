/*
 * Uploads one image for a queued upload task on a worker thread and records the outcome. run
 * checks the network, attemptUpload confirms that the local file or content URI exists, and
 * uploadImage sends the image synchronously. Every response or exception from the upload then goes
 * to handleResult, which asks the server whether the image is already stored before choosing
 * success, a delayed retry or failure. Both terminal paths, finishUpload and reportFailure, write
 * the stored status and result code under a class-wide lock and then call the listener's
 * onFinished.
 */
package com.minoto.productbase.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.AppConfig;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.data.model.UserModel;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.spec.media.UrlEncryption;
import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.common.utils.CharSequenceUtils;
import com.minoto.common.utils.FileIo;
import com.minoto.common.utils.PathUtils;
import com.minoto.common.utils.StreamUtils;
import com.minoto.network.exception.ResponseNotSuccessfulException;
import com.minoto.network.service.CheckUpload;
import com.minoto.network.service.UploadImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import retrofit2.Call;

/**
 * <p>
 * 图片上传Task。
 * </p>
 */
class ImageUploadTask implements Runnable {
    /**
     * Static, so it is shared by every task instance. The tag, status and result-code writes in
     * markUploaded and setFinishedStatus cannot interleave between concurrent tasks.
     */
    private static final Object statusLock = new Object();

    private final Context context;
    private final AsUploadInfo uploadInfo;
    /**
     * Holds the network call currently in flight. It is set through setCall during an upload and
     * cleared by cancelCall.
     */
    private Call call;
    private final String imageId;
    private UploadReporter reporter;

    /**
     * Checked at the start of run and of each attempt. When it is true the task returns without
     * calling onFinished, so this task does not release the listener's count.
     */
    protected boolean cancelled = false;
    private int retryCount = 0;
    /**
     * This is the pause before the next retry. It grows by 1000 ms after each sleep, so the waits
     * are 1000 ms and then 2000 ms. sendUploadBroadcast sets it back to 1000 after a success.
     */
    private long retryDelayMillis = 1000;

    private UploadListener callback;

    /**
     * Status codes, as strings, that are passed to UploadImage.forbiddenRetryUpload and
     * retryUpload to decide whether a failure may be retried.
     */
    private List<String> forbidRetryList;

    /**
     * The image id is read once here. It is used for logging, the request and the server check,
     * even after resizeImage changes the image path.
     */
    ImageUploadTask(Context context, AsUploadInfo uploadInfo, List<String> forbidRetryList, UploadListener callback) {
        this.context = context;
        this.callback = callback;
        this.uploadInfo = uploadInfo;
        this.forbidRetryList = forbidRetryList;
        imageId = uploadInfo.getImageInfo().getImageId();
        reporter = new UploadReporter(uploadInfo);
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }

        // Without WIFI or MOBILE, the task reports onFinished at once so the session latch is still
        // released.
        if (!UploadServiceController.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onFinished(uploadInfo);
            }
            return;
        }

        startUpload();
    }

    /**
     * handleResult calls startUpload after sleeping, so each retry runs as a nested call on the
     * same thread rather than as a new task.
     */
    private void startUpload() {
        if (cancelled) {
            return;
        }

        attemptUpload();
    }

    private void attemptUpload() {
        // retryCount is incremented here and again in handleResult, so each retry adds 2. With
        // the "< 5" limit, the counter reaches 1, then 3, then 5, which allows three attempts with
        // 1 s and 2 s pauses between them.
        retryCount += 1;
        try {
            checkImageExists();
        } catch (Throwable ex) {
            ErrorLogger.logError("Upload", ex);
            handleResult(408, CharSequenceUtils.throwableToString(ex));
        }
    }

    /**
     * Content URIs are probed by opening a read descriptor through the ContentResolver, and plain
     * paths use File.exists. A missing image is reported as 609 at once, with no server check and
     * no retry.
     */
    private void checkImageExists() {
        AsUploadImage image = uploadInfo.getImageInfo();
        String path = image.getImage();
        boolean isFileValid = false;
        if (URLUtil.isContentUrl(path)) {
            ParcelFileDescriptor pfd = null;
            ContentResolver resolver = context.getContentResolver();
            try {
                pfd = resolver.openFileDescriptor(Uri.parse(path), "r");
                isFileValid = true;
            } catch (FileNotFoundException e) {
                // Only FileNotFoundException is caught here, and it just leaves isFileValid false.
                // Other exceptions from openFileDescriptor propagate to the catch in
                // attemptUpload.
                e.printStackTrace();
            } finally {
                if (pfd != null) {
                    StreamUtils.closeQuietly(pfd);
                }
            }
        } else {
            File file = new File(path);
            isFileValid = file.exists();
        }
        if (!isFileValid) {
            reportFailure(609, "Image file does not exist.\n[image name:" + image.getImageName()
                    + "]\n[image path:" + path + "]\n[image id:" + image.getImageId() + "]");
            return;
        }
        uploadImage(path);
    }

    /**
     * filePath is read when the attempt starts. After a 608 has triggered resizeImage, later
     * attempts therefore send the re-encoded copy.
     */
    private void uploadImage(String filePath) {
        ErrorLogger.logInfo("Upload", "uploading image to photovault:" + uploadInfo.getImageInfo().getImage() + ",image id:" + imageId);
        reporter.reportUploadBody();
        File file = new File(filePath);
        // Any previous attempt's call is cancelled before a new one is built, so at most one call
        // is tracked per task.
        cancelCall();
        UploadImage.Upload body = new UploadImage.Upload();
        UserModel user = uploadInfo.getUser();
        AsUploadAlbum albumInfo = uploadInfo.getAlbumInfo();
        body.setUid(user.getName());
        body.setTimestamp(user.getNote());
        body.setToken(user.getPaper());
        body.setAlbumId(albumInfo.getId());
        body.setTitle(albumInfo.getName());
        body.setFileName(UrlEncryption.fileNameFromUrl(filePath));
        body.setUploadModule(uploadInfo.getUploadModule());
        body.setClientId(AppConfig.getClientKey());
        if (URLUtil.isContentUrl(filePath)) {
            body.setImageUri(Uri.parse(filePath));
        } else {
            body.setImageFile(file);
        }
        try {
            // setCall stores the live call so cancelCall can abort it. Every result, success
            // included, goes to handleResult, which asks the server first.
            UploadImage.Result uploadResult = new UploadImage(imageId, body, this::setCall).sync();
            handleResult(uploadResult.httpStatusCode, uploadResult.errorInfo);
        } catch (ResponseNotSuccessfulException e) {
            // ResponseNotSuccessfulException carries the server's status code. Any other exception
            // is mapped to 408.
            handleResult(e.getCode(), e.getMessage());
        } catch (Exception e) {
            handleResult(408, e.getMessage());
        }
    }

    private void setCall(Call value) {
        this.call = value;
    }

    /**
     * The server check comes first, so an attempt that looks failed still counts as success if the
     * server lists the image as uploaded. Otherwise the codes are checked in this order: a
     * forbidden code fails at once, a retryable code under the count limit sleeps and tries again,
     * and anything else fails.
     */
    private void handleResult(int httpStatusCode, String errorInfo) {
        cancelCall();
        if (isAlreadyUploaded()) {
            finishUpload();
        } else {
            // The resize runs before the retry decision. If 608 is also retryable, the next
            // attempt uploads the new copy.
            if (httpStatusCode == 608) {
                resizeImage();
            }
            if (UploadImage.forbiddenRetryUpload(httpStatusCode, forbidRetryList)) {
                reportFailure(httpStatusCode, errorInfo);
                return;
            }
            if ((retryCount < 5) && UploadImage.retryUpload(httpStatusCode, forbidRetryList)) {
                try {
                    // Not on main thread.
                    Thread.sleep(retryDelayMillis);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the interruption stays visible. The task
                    // then fails with the last status, so onFinished still runs.
                    Thread.currentThread().interrupt();
                    reportFailure(httpStatusCode, errorInfo);
                    return;
                }
                retryDelayMillis += 1000;
                retryCount += 1;
                startUpload();
            } else {
                reportFailure(httpStatusCode, errorInfo);
            }
        }
    }

    /**
     * Decodes the image and saves it as a JPEG copy, keeping any EXIF orientation. The in-memory
     * image and the stored task are then pointed at the copy. Any error is only logged, and the
     * original path stays in place.
     */
    private void resizeImage() {
        ParcelFileDescriptor pfd = null;
        try {
            String path = uploadInfo.getImageInfo().getImage();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // No sample size is set, so the bitmap is decoded at its full dimensions.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = null;
            if (URLUtil.isContentUrl(path)) {
                ContentResolver resolver = context.getContentResolver();
                pfd = resolver.openFileDescriptor(Uri.parse(path), "r");
                bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
            } else {
                bitmap = BitmapFactory.decodeFile(path, options);
            }
            if (bitmap != null) {
                String outPut;
                if (URLUtil.isContentUrl(path)) {
                    // For a content URI, the whole URI string plus the suffix is joined under the
                    // upload cache root. For a file, the suffix goes before the original
                    // extension, so "a/b.png" becomes "a/b_iuyrbof5go86.png" even though
                    // saveAsJpeg writes it.
                    outPut = PathUtils.join(new String[]{UploadImageCache.getUploadRootPath(), path + "_iuyrbof5go86.jpeg"});
                } else {
                    outPut = FileIo.getPathWithoutExtension(path) + "_iuyrbof5go86." + FileIo.getExtension(path);
                }
                File file = new File("" + outPut);
                AsBitmapUtils.saveAsJpeg(bitmap, file);

                ExifInterface exif;
                // ExifInterface's FileDescriptor constructor needs API 24. Older versions use the
                // path constructor instead.
                if (URLUtil.isContentUrl(path) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    exif = new ExifInterface(pfd.getFileDescriptor());
                } else {
                    exif = new ExifInterface(path);
                }
                // The copy is written from a decoded bitmap, so an orientation found in the source
                // (any value other than the default 0) is written onto the copy here.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                if (orientation != 0) {
                    ExifInterface outExif = new ExifInterface(outPut);
                    outExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation + "");
                    outExif.saveAttributes();
                }
                // The new path is set once the copy is saved, so later attempts and finishUpload
                // see the copy.
                uploadInfo.getImageInfo().setImage(outPut);
                updateTaskImage(uploadInfo.getTaskUidpk(), outPut);
            }
        } catch (Throwable e) {
            ErrorLogger.logError("Upload", e);
        } finally {
            if (pfd != null) {
                StreamUtils.closeQuietly(pfd);
            }
        }
    }

    /**
     * The generated copy is recognised by the suffix in its path and deleted before success is
     * recorded. The method then stores the status, broadcasts, refreshes the order's notification
     * and signals completion.
     */
    private void finishUpload() {
        String path = uploadInfo.getImageInfo().getImage();
        if (path != null && path.contains("iuyrbof5go86")) {
            File file = new File(path);
            file.delete();
        }
        markUploaded();
        sendUploadBroadcast();
        refreshNotification(uploadInfo.getOrderId());
        if (callback != null) {
            // onFinished is what releases the session latch, so it is also called here on success.
            callback.onFinished(uploadInfo);
        }
    }

    /**
     * The failure is logged twice: once as upload_failure with the order and project ids, and once
     * through the reporter as JSON. The status and code are stored before the listener is told.
     */
    private void reportFailure(int httpStatusCode, String errorInfo) {
        Analytics.logEvent("upload_failure", uploadInfo.getOrderId(), uploadInfo.getProjectId(),
                imageId, httpStatusCode + "", errorInfo);

        setFinishedStatus(httpStatusCode);
        reporter.reportFailure(httpStatusCode, errorInfo);
        if (callback != null) {
            callback.onFinished(uploadInfo);
        }

        // 606 calls onSignInRequired in addition to onFinished. onFinished has already released the latch.
        if (606 == httpStatusCode && callback != null) {
            callback.onSignInRequired(uploadInfo);
        }

    }

    /**
     * Asks the server for this image id's status. A thrown exception, an unsuccessful response or
     * a status other than "success" all count as not uploaded. The first returned entry whose id
     * matches decides the result, and no match gives false.
     */
    private boolean isAlreadyUploaded() {
        CheckUpload.Result result = null;
        try {
            result = new CheckUpload(imageId).sync();
        } catch (Exception ex) {
        }

        if (result != null && result.isSuccessful() && TextUtils.equals(result.status, "success")) {
            for (int i = 0; i < result.data.size(); i++) {
                CheckUpload.Data data = result.data.get(i);
                if (TextUtils.equals(data.imageId, imageId)) {
                    return data.status;
                }
            }
        }
        return false;
    }

    private void sendUploadBroadcast() {
        retryDelayMillis = 1000;
        Intent intent = new Intent("com.minoto.photobooks.base.common.upload.intent.action");
        // Receivers of this action get the order id under the extra upload_order_id.
        intent.putExtra("upload_order_id", uploadInfo.getOrderId());
        context.sendBroadcast(intent);
    }

    private void cancelCall() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    /**
     * Tag 1, status 2 and result code 200 are written together under statusLock.
     */
    private void markUploaded() {
        synchronized (statusLock) {
            uploadInfo.getImageInfo().setTag(1);
            updateTaskStatus(uploadInfo.getTaskUidpk(), 2);
            updateTaskResultCode(uploadInfo.getTaskUidpk(), 200);
        }
    }

    /**
     * Tag 2 and status 3 are stored with the real failure code. loadPendingUploads later compares
     * that code with the forbidden list and skips the task if it is on it.
     */
    private void setFinishedStatus(int httpStatusCode) {
        synchronized (statusLock) {
            uploadInfo.getImageInfo().setTag(2);
            updateTaskStatus(uploadInfo.getTaskUidpk(), 3);
            updateTaskResultCode(uploadInfo.getTaskUidpk(), httpStatusCode);
        }
    }

    /**
     * 根据上传的订单号（相册上传ID）刷新通知的上传进度。
     *
     * @param uploadKey 相册的上传ID。
     */
    private void refreshNotification(String uploadKey) {
        // Gets or creates the notifier for this order. updateNotification recounts every record
        // for the key, so calling it after each image keeps the progress current.
        UploadNotifier notifier = UploadNotifier.getInstance(context, uploadKey);
        notifier.updateNotification();
    }

    /**
     * 修改该图片的上传状态。
     *
     * @param taskUidpk 该图片上传任务的ID。
     * @param status  修改后的图片的上传状态
     */
    private void updateTaskStatus(long taskUidpk, int status) {
        MediaManager model = new MediaManager();
        // The status is written through setRotation. UploadSession reads it back through
        // getRotation.
        model.setRotation(taskUidpk, status);
    }

    /**
     * 保存图片上传的结果码。
     *
     * @param taskUidpk  该图片上传任务的ID。
     * @param resultCode 图片上传的结果码。
     */
    private void updateTaskResultCode(long taskUidpk, int resultCode) {
        MediaManager model = new MediaManager();
        // loadPendingUploads reads this back through getSortIndex.
        model.setSortIndex(taskUidpk, resultCode);
    }

    /**
     * 更新数据库的图片上传存储地址
     *
     * @param taskUidpk 该图片上传任务的ID。
     * @param path    图片上传的地址
     */
    private void updateTaskImage(long taskUidpk, String path) {
        MediaManager model = new MediaManager();
        // buildUploadInfo uses this stored path when the file exists, so the task in a later batch
        // uploads the resized copy.
        model.setSourcePath(taskUidpk, path);
    }

    /**
     * onFinished is the completion signal. On a 606, onSignInRequired is sent as an extra notice
     * after it.
     */
    public interface UploadListener {
        void onSignInRequired(AsUploadInfo uploadInfo);

        void onFinished(AsUploadInfo uploadInfo);
    }

}
