/*
 * Runs the upload path end to end against the backend stub. ASMainActivity opens on page 3, a
 * second screen is entered and left, and one named event is tracked. A click on the app version
 * row must then book an alarm that is already due, whose intent targets AnalyticsUploadService.
 * Running that service must post the queued events, including both screens' page events, to the
 * stub's LogApi and then drop the named event from the local queue. The backend is started once
 * for the class, and ShellTestSupport.reset runs before and after each test.
 */
package com.minoto.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.minoto.common.data.model.ASAnalyticsEventEntity;
import com.minoto.photobooks.R;
import com.minoto.photobooks.ShellTestSupport;
import com.minoto.photobooks.ZnoApplication;
import com.minoto.photobooks.ui.ASMainActivity;
import com.minoto.photobooks.ui.ASSignInActivity;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.stubs.backend.Store;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * Events the app tracks wait in the local queue (the screens report their pages); tapping the app version in My Stuff books
 * an upload at once, and the upload service sends the queued events to the log server and drops
 * them from the queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnoApplication.class)
public class AnalyticsUploadTest {

    /**
     * Shared by the class's tests; set in startBackend and read by sent() and by the log check in
     * the test.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ShellTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        ShellTestSupport.stopBackend(backend);
    }

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.reset();
    }

    @Test
    public void theAppVersionRowSendsTheQueuedEventsToTheLogServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ASMainActivity> controller = Robolectric.buildActivity(ASMainActivity.class,
                ASMainActivity.createIntentForPage(app, 3));
        // The theme is set on the activity before setup, so its layout inflates under that theme.
        controller.get().setTheme(R.style.UilibNoActionBarTheme);
        ASMainActivity activity = controller.setup().get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The session's first page books the upload.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // A second screen reports its page on entering and leaving.
        controller.pause();
        // Main is paused first and resumed after, as on a real hand-off between two screens, so it
        // is in front again for the click.
        Robolectric.buildActivity(ASSignInActivity.class, ASSignInActivity.createIntent(app, false)).setup().pause();
        controller.resume();
        AnalyticsTracker.track(new EventBuilder().setEventName("Queued_For_Upload"));
        String fullName = new EventBuilder().setEventName("Queued_For_Upload").getFullName();
        // The event must be in the queue before the upload, or the final check that it left the
        // queue would prove nothing.
        assertTrue(queued(fullName));

        activity.findViewById(R.id.ll_app_version).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // A trigger time at or before now means the upload is due at once.
        assertTrue(alarm.triggerAtTime <= SystemClock.elapsedRealtime());
        // The alarm's PendingIntent holds the intent the service will get; the test builds the
        // service with that intent and handles it directly, as the alarm would.
        Intent upload = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AnalyticsUploadService.class.getName(), upload.getComponent().getClassName());

        Robolectric.buildIntentService(AnalyticsUploadService.class, upload).create().handleIntent();

        // await polls until the stub has logged a body containing the quoted event name.
        assertTrue(ShellTestSupport.await(() -> sent(fullName)));
        StringBuilder batch = new StringBuilder();
        for (Store.LoggedRequest log : backend.getStore().logs("LogApi")) {
            batch.append(log.body);
        }
        // Each part must appear somewhere in the joined LogApi bodies: the activation, the page
        // enter and leave events, and names from both screens.
        for (String part : new String[]{"_ActivateApp", "_EnterPage", "US_APP_Home", "ASSignInActivity", "_LeavePage"}) {
            assertTrue(part, batch.indexOf(part) >= 0);
        }
        // Removal from the queue is polled too, since it follows the send.
        assertTrue(ShellTestSupport.await(() -> !queued(fullName)));
    }

    /**
     * query(0) reads the whole queue, as AnalyticsQueueTest shows.
     */
    private static boolean queued(String eventName) {
        for (ASAnalyticsEventEntity event : AnalyticsDao.getInstance().query(0).entityList) {
            if (eventName.equals(event.getName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean sent(String eventName) {
        List<Store.LoggedRequest> logs = backend.getStore().logs("LogApi");
        for (Store.LoggedRequest log : logs) {
            // Matching the name with its quotes keeps a longer name that contains it from
            // counting.
            if (log.body.contains("\"" + eventName + "\"")) {
                return true;
            }
        }
        return false;
    }
}
