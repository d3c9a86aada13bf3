package com.minoto.appbase.common;

import android.app.Application;
import android.text.TextUtils;

import com.minoto.analytics.AnalyticsTracker;
import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.AppConfig;
import com.minoto.common.AppContext;
import com.minoto.common.Environment;
import com.minoto.common.model.Prefs;
import com.minoto.network.NetworkContext;
import com.minoto.productbase.CrashReporter;
import com.minoto.uilib.model.common.AppLifecycleHelper;

/**
 * Base application of the app. onCreate makes the application known to the modules, restores the
 * server environment chosen in the developer dialog and starts networking, analytics and the
 * activity tracking; the subclass then calls initConfig with its business line and client id.
 */
public class AsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.setApplication(this);

        AppConfig.setEnvironment(Prefs.CommonPrefs.getEnvironment(this));
        String hostSuffix = Prefs.CommonPrefs.getTestHostSuffix(this);
        if (!TextUtils.isEmpty(hostSuffix)) {
            AppConfig.setTempSuffix(hostSuffix);
        }

        NetworkContext.init(this);
        Analytics.init(!AppConfig.isRelease());
        AnalyticsTracker.init(this);
        AppLifecycleHelper.init(this);
    }

    /**
     * Sets the business line and client id sent with every request, then installs crash
     * reporting, which needs the device id read here.
     */
    protected void initConfig(String appId, String clientKey) {
        AppConfig.init(appId, clientKey);
        CrashReporter.install();
    }

    /**
     * Stores the suffix of the TEST hosts and uses it from now on.
     */
    public static void setHostSuffix(Application application, String hostSuffix) {
        Prefs.CommonPrefs.setTestHostSuffix(application, hostSuffix);
        if (!TextUtils.isEmpty(hostSuffix)) {
            AppConfig.setTempSuffix(hostSuffix);
        } else {
            AppConfig.setTempSuffix(".t");
        }
    }

    /**
     * Stores the server environment and uses it from now on.
     */
    public static void setEnvironment(Application application, Environment environment) {
        Prefs.CommonPrefs.setEnvironment(application, environment);
        AppConfig.setEnvironment(environment);
    }
}
