package com.minoto.appbase.common;

import android.widget.Toast;

import com.minoto.appbase.R;
import com.minoto.common.AppContext;
import com.minoto.uilib.model.common.AppLifecycleHelper;

/**
 * "Press back again to exit" for the root screens: the first back press shows a hint, a second
 * one within two seconds closes every activity of the app.
 */
public class BackPressHandler {

    static final long EXIT_INTERVAL_MILLIS = 2000;

    private long lastPressMillis;

    public void handle() {
        long now = System.currentTimeMillis();
        if (lastPressMillis > 0 && now - lastPressMillis <= EXIT_INTERVAL_MILLIS) {
            lastPressMillis = 0;
            AppLifecycleHelper.shutDown("back pressed twice");
        } else {
            lastPressMillis = now;
            Toast.makeText(AppContext.getApplication(), R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
        }
    }

    public void handleBackPress() {
        handle();
    }
}
