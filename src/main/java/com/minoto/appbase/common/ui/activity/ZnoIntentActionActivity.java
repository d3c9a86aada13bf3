/*
 * Receives an external link, passes its URI to the app router's intent factory, and finishes at
 * once without showing content of its own. Whether the app has been opened yet decides which
 * factory overload builds the intent.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.ui.helper.DeepLinkRouter;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.AppLifecycleHelper;

/**
 * @description： 外链跳转Activity
 */

public class ZnoIntentActionActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (getApplicationInfo().targetSdkVersion < 27) {
      // The orientation is requested before super.onCreate and only for apps targeting an SDK
      // below 27.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    super.onCreate(savedInstanceState);

    Uri data = getIntent().getData();
    if (!AppLifecycleHelper.appOpened) {
      startActivity(AppRouter.getInstance().getIntentFactory().createIntent(this, data, null));
    } else {
      startActivity(AppRouter.getInstance().getIntentFactory().createIntent(this, data));
    }

    if (data != null) {
      // No event is logged for an intent without data. The third value is 0 when DeepLinkRouter
      // can handle the URL and 1 otherwise.
      Analytics.logEvent("outsideopenapp", data.toString(), new DeepLinkRouter().canHandleUrl(data.toString()) ? "0" : "1");
    }
    finish();
  }
}
