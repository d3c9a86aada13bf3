/*
 * Records the app's first download once per installation. Both a preference flag and a
 * "record-download.bat" marker file in the config directory count as proof that it has been
 * recorded, and either one alone is enough to skip. Otherwise it loads the fingerprint page, sends
 * a "download" statistics event, sets the flag, logs an analytics event, and writes the marker
 * file last.
 */
package com.minoto.appbase.common.ui.stats;

import android.app.Application;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.common.FingerprintWebLoader;
import com.minoto.common.AppConfig;
import com.minoto.common.AppContext;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.AppDirectories;
import com.minoto.common.utils.FileIo;
import com.minoto.network.service.AppStatistics;

import java.io.File;

public class RecordDownloadTracker {

    public void report() {
        final Application app = AppContext.getApplication();
        final String version = AppConfig.getVersionName();
        final String guid = AppConfig.getGuid();

        final File recordDownloadFile = new File(AppDirectories.getConfigDirectory(), "record-download.bat");
        // This runs before the existence check, so it happens on every report, whether or not a
        // download gets recorded.
        AppDirectories.copyToExternalStorage(recordDownloadFile.getAbsolutePath());

        final boolean downloadRecorded = Prefs.CommonPrefs.isDownloadRecorded(app);
        final boolean downloadRecordedForGuid = recordDownloadFile.exists();

        // Skip if the download was already recorded in the preferences or in the marker file.
        if(!downloadRecorded && !downloadRecordedForGuid)
        {
            // Reached only when neither the preference nor the marker file exists.
            new FingerprintWebLoader(app).loadFingerprintPage();

            // Record an explicit download for this app for this installation
            new AppStatistics("download", AppConfig.getClientKey(), version, guid).sync();
            Prefs.CommonPrefs.setDownloadRecorded(AppContext.getApplication(), true);
            Analytics.logEvent("RecordDownApp");
            // The marker is written after the preference, so both markers are in place once this
            // block completes.
            FileIo.writeText("true", recordDownloadFile);
        }
    }

}
