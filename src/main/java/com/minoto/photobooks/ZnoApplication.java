/*
 * Application entry point that sets up configuration, locale, products, Facebook and Firebase
 * messaging at start, then fetches the campaign list in the background and caches it in
 * preferences. attachBaseContext runs before onCreate; it keeps the incoming configuration and
 * wraps the base context in the default locale. onConfigurationChanged applies the locale again
 * whenever the system configuration changes.
 */
package com.minoto.photobooks;

import android.content.Context;
import android.content.res.Configuration;

import com.minoto.appbase.common.AsApplication;
import com.minoto.common.AppContext;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.LocaleHelper;
import com.minoto.network.service.GetCampaigns;
import com.minoto.photobooks.bridge.StartupTask;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.uilib.AppContextHolder;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class ZnoApplication extends AsApplication {
    /**
     * Configuration of the incoming context, captured in attachBaseContext before the locale is
     * replaced.
     */
    private Configuration originalConfiguration;

    private static final Locale DEFAULT_LOCALE = Locale.US;

    @Override
    public void onCreate() {
        super.onCreate();

        super.initConfig("US", "mobile-android");
        // Fonts, text sizes and strings of the ui library are read through this context.
        AppContextHolder.appContext = this;
        LocaleHelper.applyLocale(this);
        ProductRegistry.registerProducts();

        FacebookSdk.sdkInitialize(this); //  facebook
        AppEventsLogger.activateApp(this); // Facebook - Starts measuring user engagement after opening the app.

        // Lets Firebase Messaging generate its registration token automatically.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // run is called directly on the main thread during onCreate.
        new StartupTask().run();

        // 请求拉取活动列表
        loadCampaigns();
    }

    private void loadCampaigns() {

        // Only onNext is overridden; onError and onComplete keep LoggingObserver's behaviour.
        LoggingObserver observer = new LoggingObserver() {
            @Override
            public void onNext(Object result) {
                // The cast expects a GetCampaigns.Result; a null result is skipped, leaving any
                // cached campaigns untouched.
                saveCampaigns((GetCampaigns.Result)result);
            }

            public void saveCampaigns(GetCampaigns.Result result){
                if (result!=null){
                    Prefs.CommonPrefs.setCampaignsData(AppContext.getApplication(),result.toJson());
                }
            }
        };
        // The request runs on the io scheduler and the result comes back on the main thread, where
        // the preferences write takes place.
        new GetCampaigns().async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Read from newBase before the locale update, so it holds the configuration the system
        // supplied.
        originalConfiguration = newBase.getResources().getConfiguration();
        super.attachBaseContext(LocaleHelper.updateContextLocaleDefault(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applies the default locale to this context again after the framework has handled the new
        // configuration.
        LocaleHelper.updateContextLocaleDefault(this);
    }
}
