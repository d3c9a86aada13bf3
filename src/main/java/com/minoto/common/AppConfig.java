/*
 * Holds process-wide app settings in static fields: environment, app id, client key, hosts,
 * version name, device GUID and temp-file suffix. init stores the ids and loads the version name
 * and GUID, both of which read AppContext.getApplication(), so the application must be set before
 * init is called. Hosts and environment are set separately, and until then the string fields keep
 * their empty defaults and the environment stays PRO. The GUID comes from the device id or, when
 * that is empty, from a file in the config directory, which is created with a random UUID if it
 * holds nothing.
 */
package com.minoto.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.AppDirectories;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.FileIo;

import java.io.File;

public final class AppConfig {

    private static Environment environment = Environment.PRO;
    private static String tempSuffix = ".t";
    private static String guid = "";
    private static String clientKey = "";
    private static String versionName = "";
    private static String appId = "";
    private static String apiHost = "";
    private static String webHost = "";

    public static void init(String appId, String clientKey) {
        AppConfig.appId = appId;
        AppConfig.clientKey = clientKey;
        versionName = loadVersionName();
        guid = loadGuid();
    }

    public static void setApiHost(String apiHost) {
        AppConfig.apiHost = apiHost;
    }

    public static void setWebHost(String webHost) {
        AppConfig.webHost = webHost;
    }

    /**
     * Only TEST and DEV count as non-release; PRO and STAGE both return true.
     */
    public static boolean isRelease() {
        return !((Environment.TEST == environment) || (Environment.DEV == environment));
    }

    public static String getAppId() {
        return appId;
    }

    public static String getApiHost() {
        return apiHost;
    }

    public static String getWebHost() {
        return webHost;
    }

    public static String getClientKey() {
        return clientKey;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getGuid() {
        return guid;
    }

    public static void setEnvironment(Environment environment) {
        AppConfig.environment = environment;
    }

    public static Environment getEnvironment() {
        return environment;
    }

    /**
     * Overrides the default temp file suffix of ".t".
     */
    public static void setTempSuffix(String suffix) {
        tempSuffix = suffix;
    }

    public static String getTempSuffix() {
        return tempSuffix;
    }

    private static final String loadVersionName() {
        try {
            Context context = AppContext.getApplication();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.log(e);
            // Falls back to "unknown" when the package lookup fails, so the version name is never
            // left at its empty default after init.
            return "unknown";
        }
    }

    private static String loadGuid() {
        String guid = DeviceUtils.getDeviceId(AppContext.getApplication());

        // The config file is only consulted when the device id is empty; a non-empty device id is
        // returned as is and nothing is written.
        if (TextUtils.isEmpty(guid)) {
            File guidFile = new File(AppDirectories.getConfigDirectory(), "app_guid.bat");
            // copyToExternalStorage is called with the file path before the existence check below.
            AppDirectories.copyToExternalStorage(guidFile.getAbsolutePath());

            if (guidFile.exists()) {
                guid = FileIo.read(guidFile);
            }

            // Covers both a missing file and one read as empty; the new UUID is written so later
            // calls read the same value back.
            if (TextUtils.isEmpty(guid)) {
                guid = DeviceUtils.randomUuid();
                FileIo.write(guid, guidFile);
            }
        }
        return guid;
    }

    public static String getPlatform() {
        return "APP";
    }

    public static String getChannel() {
        return "official";
    }
}
