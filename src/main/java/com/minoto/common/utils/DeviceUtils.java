/*
 * Reads device facts from Android system services: an identifier, screen sizes, OS version and
 * model. It also estimates whether a navigation bar is showing, and its height. Each method
 * queries the given Context or Window afresh and keeps no state.
 */
package com.minoto.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.minoto.common.AppConfig;

import java.util.UUID;

public final class DeviceUtils {
  public static final String randomUuid() {
    return UUID.randomUUID().toString();
  }

  /**
   * Resolution order: a stored GUID from AppConfig always wins. Without READ_PHONE_STATE,
   * ANDROID_ID is used when no GUID exists. With the permission, the code tries the telephony id,
   * then slots 2, 1, 3 and 0, then the phone type as a slot index. ANDROID_ID is the last
   * fallback.
   */
  public static String getDeviceId(Context ctx) {
    TelephonyManager tMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = AppConfig.getGuid();
    // Below M, permissions are granted at install time, so no runtime check is needed.
    boolean permissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    if (!permissionGranted) {
      if (TextUtils.isEmpty(deviceId)) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
      } else {
        return deviceId;
      }
    }
    if (TextUtils.isEmpty(deviceId)) {
      deviceId = (tMgr != null) ? tMgr.getDeviceId() : "";
    }
    if (TextUtils.isEmpty(deviceId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      deviceId = tMgr.getDeviceId(2);
    }
    if (TextUtils.isEmpty(deviceId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      deviceId = tMgr.getDeviceId(1);
    }
    if (TextUtils.isEmpty(deviceId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      deviceId = tMgr.getDeviceId(3);
    }
    if (TextUtils.isEmpty(deviceId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      deviceId = tMgr.getDeviceId(0);
    }
    if (TextUtils.isEmpty(deviceId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      deviceId = tMgr.getDeviceId(tMgr.getPhoneType());
    }
    if (TextUtils.isEmpty(deviceId)) {
      return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    } else {
      return deviceId;
    }
  }

  /**
   * getMetrics reports the area available to apps, which excludes system decorations such as a
   * navigation bar. getRealScreenSize below reports the full physical display.
   */
  public static final int[] getScreenSize(Context ctx) {
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(dm);
    return new int[]{dm.widthPixels, dm.heightPixels};
  }

  public static final int[] getRealScreenSize(Context ctx) {
    WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    Point realSize = new Point();
    wm.getDefaultDisplay().getRealSize(realSize);
    return new int[]{realSize.x, realSize.y};
  }

  public static final String getOsVersion() {
    String release = Build.VERSION.RELEASE;
    // Null is mapped to "" so callers can concatenate or compare without checking.
    if (release == null) return "";
    return release;
  }

  public static final String getDeviceModel() {
    String model = Build.MODEL;
    if (model == null) return "";
    return model;
  }

  public static boolean isNavigationBarShown(Context context, Window window) {
    //获取显示大小
    Display display = window.getWindowManager().getDefaultDisplay();
    Point point = new Point();
    display.getRealSize(point);

    //activity的显示view
    View decorView = window.getDecorView();
    Configuration conf = context.getResources().getConfiguration();
    // In landscape, the bar sits at the side and shrinks the content width. In portrait, it
    // shrinks the visible frame's bottom edge. Any mismatch with the real display size counts as
    // shown.
    if (Configuration.ORIENTATION_LANDSCAPE == conf.orientation) {
      //横屏下
      View contentView = decorView.findViewById(android.R.id.content);
      //比较contentView的宽度和屏幕的宽度
      if (point.x != contentView.getWidth()) return true;
    } else {
      Rect rect = new Rect();
      decorView.getWindowVisibleDisplayFrame(rect);
      //应用区域下边和屏幕的下边  application area < screen size
      if (rect.bottom != point.y) return true;
    }
    return false;
  }

  public static int getNavigationBarHeight(Context context) {
    // Framework resources are looked up by name in the android package. The method returns 0 when
    // config_showNavigationBar is not defined at all.
    int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
    if (id != 0) return context.getResources().getDimensionPixelSize(context.getResources()
        .getIdentifier("navigation_bar_height", "dimen", "android"));
    return 0;
  }

  public static boolean isEmulator() {
    String model = getDeviceModel();
    // An exact, case-sensitive match on the model string; any other model returns false.
    return (TextUtils.equals("Full Android on Emulator", model));
  }
}
