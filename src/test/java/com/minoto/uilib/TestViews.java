package com.minoto.uilib;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.Predicate;

/** Finds views in a laid-out screen, as the tests look for what the user sees. */
public final class TestViews {

    private TestViews() {
    }

    /** The first view of this type in the tree, depth first; null when there is none. */
    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, view -> true);
    }

    /** The first view of this type in the tree that matches, depth first; null when there is none. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> matches) {
        if (type.isInstance(root) && matches.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger tap at the view's centre on this screen; what it started for a result. */
    public static ShadowActivity.IntentForResult tapAtCentre(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = screen.getWindow().getDecorView();
        Shadows.shadowOf(screen).clearNextStartedActivities();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Shadows.shadowOf(screen).getNextStartedActivityForResult();
    }

    /** The clickable view that holds a text view showing exactly this text, or the text view itself. */
    public static View findText(View view, String text) {
        return findText(view, shown -> text.contentEquals(shown));
    }

    /** The clickable view that holds a text view whose text contains this text, or the text view itself. */
    public static View findTextContaining(View view, String text) {
        return findText(view, shown -> shown.toString().contains(text));
    }

    private static View findText(View view, Predicate<CharSequence> matches) {
        if (view instanceof TextView && matches.test(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), matches);
                if (found != null) {
                    return view.isClickable() && !found.isClickable() ? view : found;
                }
            }
        }
        return null;
    }
}
