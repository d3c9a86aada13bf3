/*
 * Sends an "activityDaily" statistics event, stores the current time and logs an analytics event.
 * It does this only when at least a day separates now from the stored last-activity time.
 */
package com.minoto.appbase.common.ui.stats;

import android.text.format.DateUtils;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.AppConfig;
import com.minoto.common.AppContext;
import com.minoto.common.model.Prefs;
import com.minoto.network.service.AppStatistics;

public class DailyActivityTracker {

 public void report() {
  // If once-a-day activity has elapsed, record another.
  final long lastActivity = Prefs.CommonPrefs.getLastActivityTime(AppContext.getApplication());
  // The absolute value means a clock moved back by more than a day also counts as a day having
  // passed.
  final boolean isDailyActivityRecorded = (Math.abs(System.currentTimeMillis() - lastActivity) >= DateUtils.DAY_IN_MILLIS);
  if(isDailyActivityRecorded) {
   final String version = AppConfig.getVersionName();
   final String guid = AppConfig.getGuid();
   new AppStatistics("activityDaily", AppConfig.getClientKey(), version, guid).sync();
   // The new time is stored after sync returns, and it is the time the next report compares
   // against.
   Prefs.CommonPrefs.setLastActivityTime(AppContext.getApplication(), System.currentTimeMillis());
   Analytics.logEvent("ActivityDaily");
  }
 }

}
