/*
 * Puts a BookPreviewView into a Robolectric activity with a three-sheet adapter whose views record
 * taps, and measures and lays it out at 800 by 600 by hand. Gestures are built as raw MotionEvents
 * and dispatched to the preview. After each gesture the main looper is idled for two seconds so
 * any turn or fall-back can finish, and the view is laid out again before the page is read. A tap
 * is a drag that starts and ends at the same point.
 */
package com.minoto.productbase.book.widget.preview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The book preview turns its sheets like pages: a drag past the middle or a flick turns to
 * the next sheet, a short slow drag falls back, the first and last sheets stay put when pulled
 * further, and a tap reaches the sheet shown.
 */
@RunWith(RobolectricTestRunner.class)
public class BookPreviewFlipTest {

    /**
     * Used for both the layout params and the exact measure specs, so x 400 is the middle the
     * drags are judged against.
     */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 600;

    private BookPreviewView preview;
    /**
     * Filled by the sheet views' click listeners in the order the taps arrive.
     */
    private final List<String> taps = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        preview = new BookPreviewView.Builder().setContext(activity).build();
        // Three sheets, indexes 0 to 2; getView ignores convertView and makes a new TextView each
        // time.
        preview.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return "sheet " + position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                TextView sheet = new TextView(parent.getContext());
                sheet.setText("sheet " + position);
                sheet.setOnClickListener(v -> taps.add("sheet " + position));
                return sheet;
            }
        });
        FrameLayout content = new FrameLayout(activity);
        content.addView(preview, new FrameLayout.LayoutParams(WIDTH, HEIGHT));
        activity.setContentView(content);
        // Measured and laid out directly so the preview has its size before the first touch event.
        layOut();
    }

    private void layOut() {
        preview.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, WIDTH, HEIGHT);
    }

    /**
     * Drags from one x to another in steps of the given time, lifts, and lets the turn settle. A
     * slow drag (steps of 100 ms or more) holds still for a moment before lifting.
     */
    private void drag(float fromX, float toX, int steps, long stepMillis) {
        long down = SystemClock.uptimeMillis();
        long time = down;
        // Every event of a gesture shares the same down time and runs along the vertical centre of
        // the view.
        send(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, fromX, HEIGHT / 2f, 0));
        for (int i = 1; i <= steps; i++) {
            time += stepMillis;
            // Linear steps: 700 to 200 in 10 steps puts step i at 700 − 50·i, ending on 200 at i =
            // 10.
            float x = fromX + (toX - fromX) * i / steps;
            send(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, HEIGHT / 2f, 0));
        }
        // For slow drags a MOVE at the end point 300 ms later holds the finger still, so the lift
        // carries no fling speed.
        if (stepMillis >= 100) {
            time += 300;
            send(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, toX, HEIGHT / 2f, 0));
        }
        time += stepMillis;
        send(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, toX, HEIGHT / 2f, 0));
        // Idling for two seconds lets the settle run to its end before the current page is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layOut();
    }

    private void send(MotionEvent event) {
        preview.dispatchTouchEvent(event);
        // Each obtained event is recycled once dispatched.
        event.recycle();
    }

    @Test
    public void aDragPastTheMiddleTurnsToTheNextSheet() {
        drag(700, 200, 10, 100);
        assertEquals(1, preview.getCurrentPage());
        // The currentPage field must agree with getCurrentPage after the turn.
        assertEquals("the turn is reported", 1, preview.currentPage);

        drag(100, 700, 10, 100);
        assertEquals(0, preview.getCurrentPage());
        assertEquals(0, preview.currentPage);
    }

    @Test
    public void aShortSlowDragFallsBack() {
        // Stops at 500, short of the middle at 400, and the still finger before the lift gives no
        // fling, so sheet 0 stays.
        drag(700, 500, 10, 100);
        assertEquals(0, preview.getCurrentPage());
    }

    @Test
    public void aFlickTurnsOneSheet() {
        // 140 px in four 10 ms steps, 35 px each, then a lift 10 ms later, turns the sheet though
        // it never reaches the middle.
        drag(700, 560, 4, 10);
        assertEquals(1, preview.getCurrentPage());
    }

    @Test
    public void theFirstAndLastSheetsStayWhenPulledFurther() {
        // Pulling right on sheet 0 has no earlier sheet to turn to.
        drag(100, 700, 10, 100);
        assertEquals(0, preview.getCurrentPage());

        drag(700, 100, 10, 100);
        // Two turns reach sheet 2, the last of three, and a third drag left leaves it there.
        drag(700, 100, 10, 100);
        assertEquals(2, preview.getCurrentPage());
        drag(700, 100, 10, 100);
        assertEquals(2, preview.getCurrentPage());
    }

    @Test
    public void aTapReachesTheSheetShown() {
        // One 50 ms step of zero distance is a tap at the centre; the tap after the turn lands on
        // sheet 1.
        drag(400, 400, 1, 50);
        drag(700, 200, 10, 100);
        drag(400, 400, 1, 50);
        assertEquals(List.of("sheet 0", "sheet 1"), taps);
    }
}
