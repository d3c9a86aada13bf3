/*
 * Holds the upload settings read by the upload service (enabled flag, batch size and interval),
 * loaded from a cached JSON file and refreshed from the CDN. init runs once per process. It parses
 * the cached file if one exists, then starts a download that writes the same path and parses the
 * result on the main thread. Each parse that reaches the scheduling step replaces the settings
 * when Gson yields an object and reschedules the upload alarm, so a new interval takes effect at
 * once. Until then the defaults in AnalyticsUploadConfigObject apply.
 */
package com.minoto.analytics;

import android.content.Context;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.model.IJsonObject;
import com.minoto.common.utils.AppDirectories;
import com.minoto.common.utils.PathUtils;
import com.minoto.network.service.DownloadFile;
import com.minoto.network.util.HostConfig;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;

public enum AnalyticsUploadConfig {
    INSTANCE;

    private AnalyticsUploadConfigObject mAnalyticsUploadConfigObject = new AnalyticsUploadConfigObject();
    private boolean mInit;

    public static AnalyticsUploadConfig getInstance() {
        return INSTANCE;
    }


    public void init(Context context) {
        // mInit is set before any work, so later activations skip both the local parse and the
        // download, even if those did not succeed.
        if (!mInit) {
            mInit = true;
            String path = getAnalyticsConfigPath();
            AppDirectories.copyToExternalStorage(path);
            File f = new File(path);
            if (f.exists()) {
                parseConfigData(f, context);
            }
            downloadConfigFile(context);
        }
    }

    public boolean isEnabled() {
        return mAnalyticsUploadConfigObject.appEnabled;
    }

    public int batchSize() {
        return mAnalyticsUploadConfigObject.maxBatchSize;
    }

    public long getInterval() {
        return mAnalyticsUploadConfigObject.expectedInterval;
    }

    public void downloadConfigFile(final Context context) {

        DisposableObserver observer = new DisposableObserver() {
            @Override
            public void onNext(Object o) {
                onResultReceived((DownloadFile.Result) o);
            }

            // Download errors are dropped, which leaves the current settings in place.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void onResultReceived(DownloadFile.Result result) {
                parseConfigData(result.data, context);
            }

        };

        String url = HostConfig.getCdnHost() + "/clientassets/config/t.json";
        String path = getAnalyticsConfigPath();
        new DownloadFile(url, path)
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void parseConfigData(File f, Context context) {
        try {
            if (f.exists()) {
                try (JsonReader reader = new JsonReader(new FileReader(f))) {
                    AnalyticsUploadConfigObject parsed = new Gson().fromJson(reader, AnalyticsUploadConfigObject.class);
                    // A null parse, which Gson gives for an empty document, keeps the current
                    // settings. The alarm is still rescheduled with whichever interval is in
                    // force.
                    if (parsed != null) {
                        INSTANCE.mAnalyticsUploadConfigObject = parsed;
                    }
                }
                AnalyticsUploadService.scheduleNextUpload(context);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    private String getAnalyticsConfigPath() {
        return PathUtils.join(AppDirectories.getCacheDirectory(), "analyticsConfig.json");
    }

    /**
     * Defaults: enabled, 128 events per batch, and 600000 ms (ten minutes) between uploads.
     */
    public static class AnalyticsUploadConfigObject implements IJsonObject {
        public boolean appEnabled = true;
        public int maxBatchSize = 128;
        public long expectedInterval = 600000L;
    }
}
