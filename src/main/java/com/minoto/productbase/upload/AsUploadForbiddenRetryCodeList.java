/*
 * Enum singleton that caches a list of upload codes parsed from a comma-separated config
 * preference, and can refresh that preference over the network. updateConfigValue fetches the
 * FORBIDDEN_RETRY_UPLOAD_CODE_LIST value on an io thread and stores the raw string.
 * getForbiddenRetryUploadCodeList parses the stored string lazily into the in-memory list. The
 * list is rebuilt only while it is null or empty, so once it is filled it keeps its values even if
 * the preference changes later.
 */
package com.minoto.productbase.upload;

import android.app.Application;
import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.model.Prefs;
import com.minoto.network.service.GetConfigValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public enum AsUploadForbiddenRetryCodeList
{
    INSTANCE;

    private List<String> mForbiddenRetryUploadCodeList;

    public static AsUploadForbiddenRetryCodeList instance()
    {
        return INSTANCE;
    }

    public List<String> getForbiddenRetryUploadCodeList()
    {
        Application app = AppContext.getApplication();

        // Example: a stored value of "401, 403" yields ["401", "403"] after trimming. A missing or
        // empty preference leaves the list empty, so the next call reads the preference again.
        if (mForbiddenRetryUploadCodeList == null || mForbiddenRetryUploadCodeList.isEmpty())
        {
            if (mForbiddenRetryUploadCodeList == null) mForbiddenRetryUploadCodeList = new ArrayList<>();

            String forbiddenRetryUploadCodeList = Prefs.MinoToConfigPrefs.getRetryUploadCodes(app);

            if (!TextUtils.isEmpty(forbiddenRetryUploadCodeList))
            {
                String[] reasonCodeArray = forbiddenRetryUploadCodeList.split(",");

                for (String reasonCode : reasonCodeArray)
                {
                    mForbiddenRetryUploadCodeList.add(reasonCode.trim());
                }
            }
        }

        return mForbiddenRetryUploadCodeList;
    }

    public void updateConfigValue()
    {
        // The request is skipped once codes are cached in memory.
        if (mForbiddenRetryUploadCodeList != null && !mForbiddenRetryUploadCodeList.isEmpty())
        {
            return;
        }

        DisposableObserver o = new DisposableObserver()
        {
            @Override
            public void onNext(Object value)
            {
                saveResult((GetConfigValue.Result) value);
            }

            @Override
            public void onError(Throwable e)
            {
                ErrorLogger.logError(e.getMessage());
            }

            @Override
            public void onComplete()
            {
            }

            // Only the preference is written here, with the response's data. The in-memory list
            // picks the value up on the next getForbiddenRetryUploadCodeList call that finds it
            // empty.
            public void saveResult(GetConfigValue.Result result)
            {
                Prefs.MinoToConfigPrefs.setRetryUploadCodes(AppContext.getApplication(), result.data);
            }
        };


        /*
         * Execute the request
         */
        new GetConfigValue("FORBIDDEN_RETRY_UPLOAD_CODE_LIST").async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }
}
