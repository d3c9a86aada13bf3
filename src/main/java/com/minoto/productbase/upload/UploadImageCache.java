/*
 * Images go into an upload_images folder under the app cache. cacheImages narrows dir to a
 * subfolder named by projectLocalId and filters the project's images. It then copies them on an io
 * thread and reports back on the main thread through UploadCallback. getOrderImageFile instead
 * resolves paths under an order-id subfolder, and deleteOrderImages empties and removes that
 * folder. Each cacheImages call nests dir one level deeper, which is why ImageUploadHelper creates
 * a fresh instance per holder.
 */
package com.minoto.productbase.upload;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.common.utils.AppDirectories;
import com.minoto.common.utils.FileIo;
import com.minoto.common.utils.PathUtils;
import com.minoto.productbase.model.LoggingObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Copies the local images of a project holder into the upload cache directory.
 * Stops at the first local image that no longer exists.
 */
public class UploadImageCache
{
    private File dir;
    /**
     * Starts true, and only a failed mkdirs in cacheImages sets it false.
     */
    private boolean dirReady = true;

    public UploadImageCache()
    {
        dir = ensureUploadDir();
    }

    private static File ensureUploadDir()
    {
        File dir = new File(getUploadRootPath());
        if (!dir.exists())
        {
            // The result is not checked here. If this fails, the subfolder mkdirs in cacheImages
            // fails as well, and cacheImages finishes without copying.
            dir.mkdirs();
        }
        return dir;
    }

    @NonNull public static String getUploadRootPath()
    {
        return PathUtils.join(AppDirectories.getCacheDirectory(), "upload_images");
    }

    @NonNull public File getImageFile(Image image)
    {
        // The extension comes from the url, with jpeg used when it is empty. The file name is the
        // guid plus that extension, so two images with the same guid share one file.
        String extension = FileIo.getExtension(image.imageUrl);
        if (TextUtils.isEmpty(extension))
        {
            extension = "jpeg";
        }

        String filename = image.guid + "." + extension;
        return new File(dir, filename);
    }

    @NonNull public File getOrderImageFile(String orderId, Image image)
    {
        String extension = FileIo.getExtension(image.imageUrl);
        if (TextUtils.isEmpty(extension))
        {
            extension = "jpeg";
        }

        String filename = image.guid + "." + extension;
        // Unlike getImageFile, this builds the path from the upload root and the order id rather
        // than from this instance's dir. UploadLauncher uses it to prefer an already cached copy.
        final String path = PathUtils.join(getUploadRootPath(), orderId, filename);
        return new File(path);
    }

    public static void deleteOrderImages(String orderId)
    {
        File orderDir = new File(ensureUploadDir(), orderId);
        // The contents are cleared first because File.delete removes only an empty directory.
        FileIo.clearDirectory(orderDir);
        orderDir.delete();
    }

    public void cacheImages(BaseProjectHolder holder, UploadCallback callback)
    {
        // Nests dir under projectLocalId. A second call on the same instance nests it again.
        dir = new File(dir, holder.projectLocalId);
        if (!dir.exists())
        {
            dirReady = dir.mkdirs();
        }

        if (!dirReady)
        {
            if (callback != null)
            {
                callback.onFinished();
            }
            return;
        }

        List<Image> images = holder.project().images;
        List<Image> remaining = new LinkedList<>();
        for (Image im : images)
        {
            // Network images are skipped entirely, while content URIs and existing files are kept.
            // The first local path that does not exist reports onMissingImage and returns without
            // onFinished, so nothing is copied.
            if (URLUtil.isNetworkUrl(im.imageUrl))
            {
                continue;
            }

            if (URLUtil.isContentUrl(im.imageUrl) || new File(im.imageUrl).exists())
            {
                remaining.add(im);
            }
            else
            {
                if (callback != null)
                {
                    callback.onMissingImage(im);
                }
                return;
            }
        }

        // Example: a project made only of network images leaves remaining empty, so onFinished
        // fires at once with no count or progress calls.
        if (remaining.isEmpty())
        {
            if (callback != null)
            {
                callback.onFinished();
            }
            return;
        }

        if (callback != null)
        {
            callback.onCountKnown(remaining.size());
        }

        buildCacheObservable(remaining, callback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver<Boolean>()
                {

                    @Override
                    public void onNext(Boolean success)
                    {
                        // onFinished runs once on the main thread: here after all copies finish,
                        // or in onError after a copy throws.
                        if (callback != null) callback.onFinished();
                        super.onNext(success);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        if (callback != null) callback.onFinished();
                    }
                });
    }

    private Observable<Boolean> buildCacheObservable(List<Image> images, UploadCallback callback)
    {
        // defer delays the copying until subscription, so it runs on the io scheduler chosen by
        // subscribeOn.
        Callable<ObservableSource<Boolean>> observableCallable = () -> cacheImagesSequentially(images, callback);
        return Observable.defer(observableCallable);
    }

    private ObservableSource<Boolean> cacheImagesSequentially(List<Image> images, UploadCallback callback)
            throws Exception
    {
        int index = 1;
        for (Image im : images)
        {
            if (callback != null)
            {
                // Progress is 1-based and reported before each copy. It is called on the io
                // thread, because this code runs upstream of observeOn.
                callback.onProgress(index, images.size());
            }
            //check disk available
            long freeSpace = FileIo.getFreeSpace(dir);
            // When the value from FileIo.getFreeSpace is not above 50, the image is skipped and
            // only an analytics event is logged. The emitted result is still true.
            if (freeSpace > 50)
            {
                if (URLUtil.isContentUrl(im.imageUrl))
                {
                    FileIo.copy(Uri.parse(im.imageUrl), getImageFile(im));
                }
                else
                {
                    FileIo.copy(new File(im.imageUrl), getImageFile(im));
                }
            }
            else
            {
                Analytics.logEvent("not_enough_space");
            }
            index++;
        }
        // A copy that throws ends the loop and reaches the observer as onError.
        return Observable.just(true);
    }

    public interface UploadCallback
    {
        void onCountKnown(int count);

        void onProgress(int current, int allCount);

        void onMissingImage(Image image);

        void onFinished();
    }
}
