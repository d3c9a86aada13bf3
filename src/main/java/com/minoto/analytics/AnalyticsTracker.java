/*
 * Records app lifecycle, page, service-call and crash events as rows in the local analytics store.
 * init must run first to keep the application context. The first onPageEnter of a session, while
 * the current page is empty or OsHomeScreen, schedules the upload alarm and starts the session
 * through onAppActivated. Every event goes through track, which only inserts; uploading is left to
 * the scheduled service. currentPage and sessionStartMillis are static state shared by these
 * calls.
 */
package com.minoto.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.minoto.common.data.model.ASAnalyticsEventEntity;

public class AnalyticsTracker {

    /**
     * init must run first, because scheduling and config init use appContext.
     */
    private static Context appContext;
    private static String currentPage;
    private static long sessionStartMillis;

    /**
     * Keeps the application context rather than the one passed in, so a short-lived context given
     * here is not retained.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null, please set context");
        } else {
            appContext = context.getApplicationContext();
        }
    }

    public static void onAppActivated() {
        // Start time for the duration sent with DeactivateApp. Config init runs here so that its
        // parse can schedule uploads.
        sessionStartMillis = System.currentTimeMillis();
        AnalyticsUploadConfig.getInstance().init(appContext);
        track(new EventBuilder().setEventName("ActivateApp"));
    }

    /**
     * Entering OsHomeScreen logs the last page as lastPageId and leaves currentPage at
     * OsHomeScreen, so the next onPageEnter starts a new session.
     */
    public static void onAppDeactivated() {
        //leave last page
        onPageEnter("OsHomeScreen");
        track(new EventBuilder()
                .setEventName("DeactivateApp")
                .putLong("duration", System.currentTimeMillis() - sessionStartMillis));
    }

    public static void onPageEnter(String pageId) {
        // Trace: a first call with pageId "A" finds no current page and treats it as OsHomeScreen.
        // It schedules the upload and activates the session, logs EnterPage A with lastPageId
        // OsHomeScreen, then stores A as the current page.
        if (TextUtils.isEmpty(currentPage)) {
            currentPage = "OsHomeScreen";
        }
        if (TextUtils.equals(currentPage, "OsHomeScreen")) {
            //run this in the first page
            AnalyticsUploadService.scheduleNextUpload(appContext);
            onAppActivated();
        }

        track(new EventBuilder()
                .setEventName("EnterPage")
                .putString("pageId", pageId)
                .putString("lastPageId", currentPage));

        currentPage = pageId;
    }

    public static void onPageLeave(String pageId, long duration) {
        track(new EventBuilder()
                .setEventName("LeavePage")
                .putString("pageId", pageId)
                .putLong("duration", duration));
    }

    public static void onServiceApiStart(String serviceApi) {
        track(new EventBuilder()
                .setEventName("ServiceApiOnStart")
                .putString("serviceApi", serviceApi));
    }

    public static void onServiceApiSuccess(String serviceApi, long duration) {
        track(new EventBuilder()
                .setEventName("ServiceApiOnSuccess")
                .putString("serviceApi", serviceApi)
                .putLong("duration", duration));
    }

    public static void onServiceApiError(String serviceApi, long duration, String errorCode, String errorMessage) {
        track(new EventBuilder()
                .setEventName("ServiceApiOnError")
                .putString("serviceApi", serviceApi)
                .putLong("duration", duration)
                .putString("errorCode", errorCode)
                .putString("errorMessage", errorMessage));
    }

    public static void onCrash(String message, String stack) {
        track(new EventBuilder()
                .setEventName("Crash")
                .putString("message", message)
                .putString("stackTrace", stack));
    }

    public static void track(EventBuilder builder) {

        if (TextUtils.isEmpty(builder.getFullName())) {
            throw new IllegalArgumentException("event name can't be empty");
        }

        ASAnalyticsEventEntity entity = builder.toEntity();
        AnalyticsDao.getInstance().insert(entity);
    }
}
