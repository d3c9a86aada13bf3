/*
 * Wraps the caller's UploadCallback in ErrorAwareCallback, which forwards counts and progress. On
 * a missing image it logs an analytics event, notifies the caller and builds an alert dialog.
 * uploadHolders caches holders one at a time: each finish removes the head of the list and
 * recurses, so the caller's onFinished fires once, after the last holder. A missing image ends
 * cacheImages without onFinished, so the chain stops at that holder and the caller's onFinished is
 * not called.
 */
package com.minoto.productbase.upload;

import android.content.Context;
import android.view.View;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.R;
import com.minoto.productbase.upload.UploadImageCache.UploadCallback;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import java.util.List;

/**
 * Copies the local images of one or more project holders into the upload cache,
 * showing a message when an image can no longer be found.
 */
public class ImageUploadHelper
{
    private final Context context;

    public ImageUploadHelper(Context context)
    {
        this.context = context;
    }

    public void uploadHolder(BaseProjectHolder holder, UploadCallback callback)
    {
        UploadImageCache cache = new UploadImageCache();
        cache.cacheImages(holder, new ErrorAwareCallback(callback)
        {
            @Override
            public void onFinished()
            {
                callback.onFinished();
            }
        });
    }

    public void uploadHolders(final List<BaseProjectHolder> holders, final UploadCallback callback)
    {
        // The empty list ends the recursion. The caller's onFinished runs if a callback was given,
        // and nothing is cached.
        if (holders.isEmpty())
        {
            if (callback != null)
            {
                callback.onFinished();
            }
            return;
        }
        UploadImageCache cache = new UploadImageCache();
        cache.cacheImages(holders.get(0), new ErrorAwareCallback(callback)
        {
            @Override
            public void onFinished()
            {
                // The passed list is changed in place, so the caller's list is empty when the
                // chain completes. Example: three holders give three cacheImages runs, then this
                // method reaches the empty-list branch.
                holders.remove(0);
                uploadHolders(holders, callback);
            }

        });
    }

    class ErrorAwareCallback implements UploadImageCache.UploadCallback
    {
        private UploadCallback delegate;

        ErrorAwareCallback(UploadCallback delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public void onCountKnown(int count)
        {
            if (delegate != null)
            {
                delegate.onCountKnown(count);
            }
        }

        @Override
        public void onProgress(int current, int allCount)
        {
            if (delegate != null)
            {
                delegate.onProgress(current, allCount);
            }
        }

        @Override
        public void onMissingImage(Image image)
        {
            // Runs before the delegate is told, so the event is logged even when no delegate was
            // given.
            Analytics.logEvent("file_not_found", image.imageUrl);
            if (delegate != null)
            {
                delegate.onMissingImage(image);
            }
            new AlertDialogs.AlertDialogBuilder(context)
                    .setMessage(StringResources.getString2(R.string.a_photo_not_found_message))
                    .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                    .create();
        }

        /**
         * Empty so that each anonymous subclass decides what finishing means.
         */
        @Override
        public void onFinished()
        {

        }
    }
}
