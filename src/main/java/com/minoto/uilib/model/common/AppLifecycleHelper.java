/*
 * Tracks activities, memory trims and foreground changes for the whole process. init must run once
 * with the Application before shutDown, because it creates the single ActivityTracker and
 * registers it for both activity and component callbacks. The tracker keeps AppContext's current
 * activity updated on create, start and resume. It holds weak references to created activities so
 * finishAll can close them, and asks ASLoadingDialogManager to show a pending loading dialog again
 * on every resume. The static firstForeground flag links the memory callbacks to resume: a
 * UI-hidden trim marks the app as backgrounded, and the next resume logs a foreground event.
 */
package com.minoto.uilib.model.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.minoto.analytics.AnalyticsTracker;
import com.minoto.analytics.tracking.Analytics;
import com.minoto.analytics.tracking.events.lifecycle.AppLifecycleEvents;
import com.minoto.analytics.tracking.events.lifecycle.TrimMemoryEvents;
import com.minoto.common.AppContext;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AppLifecycleHelper {
	public static boolean appOpened = false;
	private static ActivityTracker tracker;

	public static void init(Application application) {
		tracker = new ActivityTracker();
		application.registerActivityLifecycleCallbacks(tracker);
		application.registerComponentCallbacks(tracker);

		Analytics.logEvent("AppOpen");
	}

	/**
	 * 结束所有Activity，app随之退出
	 */
	public static void shutDown(String reason) {
		// Needs init to have run first, since tracker is null until then.
		tracker.finishAll(reason);
	}

	/**
	 * Returns firstForeground as it is: true before any activity has resumed and again after a
	 * UI-hidden trim, false after a resume.
	 */
	public static boolean isInForeground() {
		return ActivityTracker.isFirstForeground();
	}

	public static class ActivityTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

		/**
		 * Each WeakReference is a new object compared by identity, so every created activity gets
		 * its own entry; onActivityDestroyed removes the matching entry and finishAll skips
		 * cleared ones.
		 */
		private Set<WeakReference<Activity>> activities = new HashSet<>();

		/**
		 * Static and starting true, so the first resume after launch logs the foreground event.
		 */
		private static boolean firstForeground = true;

		static boolean isFirstForeground() {
			return firstForeground;
		}

		@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			AppContext.setActivity(activity);
			activities.add(new WeakReference<>(activity));
		}

		@Override public void onActivityStarted(Activity activity) {
			AppContext.setActivity(activity);
		}

		@Override public void onActivityResumed(Activity activity) {
			AppContext.setActivity(activity);

			String activityName = activity.getClass().getName();

			// Logs the foreground event, with the current time in milliseconds as a string, only
			// on the first resume after launch or after a background trim.
			if (firstForeground) {
				Analytics.logEvent("AppWillEnterForeground", "" + System.currentTimeMillis());
				firstForeground = false;
			}


			// Shows any pending loading dialog again on the activity that just resumed.
			ASLoadingDialogManager.getInstance().resumeDialog();
		}

		@Override public void onActivityPaused(Activity activity) {

		}

		@Override public void onActivityStopped(Activity activity) {

		}

		@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		/**
		 * Compares each referent to the destroyed activity by identity and removes matches through
		 * the iterator, which is needed to remove while iterating the set.
		 */
		@Override public void onActivityDestroyed(Activity activity) {
			Iterator<WeakReference<Activity>> it = activities.iterator();
			while (it.hasNext()) {
				Activity a = it.next().get();
				if (activity == a) {
					it.remove();
				}
			}

		}

		@Override public void onConfigurationChanged(Configuration newConfig) {

		}

		/**
		 * Logs heap figures in MB before and after releaseMemory so the effect of the trim can be
		 * compared.
		 */
		@Override public void onTrimMemory(int level) {

			final String activityName = getCurrentActivityName();

			float freeSize = getFreeMemoryMb();
			float totalSize = getTotalMemoryMb();
			float maxSize = getMaxMemoryMb();

			TrimMemoryEvents.trimMemoryBefore(level, freeSize, totalSize, maxSize);

			// The running-state levels lie below TRIM_MEMORY_UI_HIDDEN; at this level and above no
			// UI is visible, so the app is treated as backgrounded and firstForeground is reset.
			if (level >= TRIM_MEMORY_UI_HIDDEN) {

				AnalyticsTracker.onAppDeactivated();

				//记录app退到后台的动作
				AppLifecycleEvents.appDidEnterBackground(activityName, System.currentTimeMillis(), level);

				firstForeground = true;
			}

			releaseMemory(level);

			freeSize = getFreeMemoryMb();
			totalSize = getTotalMemoryMb();
			maxSize = getMaxMemoryMb();

			TrimMemoryEvents.trimMemoryAfter(level, freeSize, totalSize, maxSize);
		}

		@Override public void onLowMemory() {
			String activityName = getCurrentActivityName();

			float freeSize = getFreeMemoryMb();
			float totalSize = getTotalMemoryMb();
			float maxSize = getMaxMemoryMb();

			TrimMemoryEvents.trimMemoryLowMemoryBefore(activityName, freeSize, totalSize, maxSize);

			// onLowMemory carries no level, so TRIM_MEMORY_RUNNING_LOW is passed to Glide in its
			// place.
			int level = TRIM_MEMORY_RUNNING_LOW;
			releaseMemory(level);

			freeSize = getFreeMemoryMb();
			totalSize = getTotalMemoryMb();
			maxSize = getMaxMemoryMb();

			TrimMemoryEvents.trimMemoryLowMemoryAfter(activityName, freeSize, totalSize, maxSize);

		}

		private String getCurrentActivityName() {
			Activity activity = AppContext.getActivity();
			return activity == null ? "" : activity.getClass().getName();
		}

		private float getFreeMemoryMb() {

			// The 1.0f forces float division; for example 268435456 bytes / 1024 / 1024 gives
			// 256.0.
			return Runtime.getRuntime().freeMemory() * 1.0f / 1024 / 1024;
		}

		private float getTotalMemoryMb() {

			return Runtime.getRuntime().totalMemory() * 1.0f / 1024 / 1024;
		}

		private float getMaxMemoryMb() {

			return Runtime.getRuntime().maxMemory() * 1.0f / 1024 / 1024;
		}

		/**
		 * Glide trims its caches for the level, then finalization and a garbage collection are
		 * requested, which the runtime may defer.
		 */
		private void releaseMemory(int level) {
			Glide.get(AppContext.getApplication()).trimMemory(level);
			Runtime.getRuntime().runFinalization();
			Runtime.getRuntime().gc();
		}

		public void finishAll(String reason) {
			// Finishes each activity still reachable; entries whose activity was already collected
			// are skipped and left in the set.
			for (WeakReference<Activity> weakReference : activities) {
				final Activity activity = weakReference.get();
				if (activity != null) {
					activity.finish();
				}
			}

			Analytics.logEvent("AppShutDown", "Sample app exit for " + reason);
		}
	}
}
