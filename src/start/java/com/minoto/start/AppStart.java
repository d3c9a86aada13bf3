package com.minoto.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.photobooks.bridge.ServerUrlProvider;
import com.minoto.stubs.backend.BackendServer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a user opens it, in its host: the backend replacement on a free loopback
 * port, the app's server setting pointed at it, then Robolectric creates ZnoApplication from the
 * manifest, the launcher activity is started and followed to the screen it opens, and that
 * screen's visible texts are printed. It asserts nothing: it is the app's start, not a test.
 * Run it with `mvn -B -q test-compile exec:exec@start` (README).
 */
public final class AppStart {

    private AppStart() {
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = BackendServer.start(0, new File("stubs/backend/data"));
        System.setProperty(ServerUrlProvider.SERVER_URL_PROPERTY, backend.getBaseUrl());
        System.out.println("Backend replacement at " + backend.getBaseUrl());
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric builds the Android environment from the manifest and runs open() inside it. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        public void open() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = start(launch);
            System.out.println("Launcher: " + screen.getClass().getName());
            Intent next = shadowOf(screen).getNextStartedActivity();
            while (next != null) {
                screen = start(next);
                System.out.println("Opened: " + screen.getClass().getName());
                next = shadowOf(screen).getNextStartedActivity();
            }
            // The screen's requests to the backend answer on background threads.
            settle();
            // What the screen shows, then what scrolling its lists down brings into view: each text
            // once per place it shows in (a list's items by their position in the list).
            Map<String, String> texts = new LinkedHashMap<>();
            View root = screen.getWindow().getDecorView();
            collect(root, "", texts);
            for (RecyclerView list : lists(root, new ArrayList<>())) {
                while (list.canScrollVertically(1)) {
                    list.scrollBy(0, list.getHeight());
                    settle();
                    collect(root, "", texts);
                }
            }
            System.out.println("Visible texts:");
            for (String text : texts.values()) {
                System.out.println("  " + text);
            }
        }

        private static void settle() throws InterruptedException {
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        }

        private static Activity start(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        private static void collect(View view, String place, Map<String, String> texts) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                String text = ((TextView) view).getText().toString().trim();
                if (!text.isEmpty()) {
                    texts.put(place, text.replace('\n', ' '));
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    int index = group instanceof RecyclerView ? ((RecyclerView) group).getChildAdapterPosition(child) : i;
                    collect(child, place + "/" + index, texts);
                }
            }
        }

        private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
            if (view.isShown() && view instanceof RecyclerView && view.getClass() == RecyclerView.class) {
                found.add((RecyclerView) view);
            }
            if (view.isShown() && view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    lists(group.getChildAt(i), found);
                }
            }
            return found;
        }
    }
}
