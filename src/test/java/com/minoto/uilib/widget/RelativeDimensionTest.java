/*
 * Checks RelativeDimensionHelper, which reads the x1* attributes and turns design units into
 * pixels. Widths are scaled by the screen width over 750 and heights by the screen height over
 * 1334. With keepRatio set, both sides are scaled by the width. byWidth and byHeight recompute the
 * expected pixels from the activity's display metrics, and attributes builds the AttributeSet the
 * helper reads. The qualifiers fix a 400 x 600 dp screen at mdpi.
 */
package com.minoto.uilib.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minoto.uilib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Relative dimensions (the x1* attributes): sizes are given in units of a 750 x 1334 design screen
 * and follow the device's screen, across by its width and down by its height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h600dp-mdpi")
public class RelativeDimensionTest {

    private Activity activity;
    private DisplayMetrics metrics;

    @Before
    public void setUp() {
        // A fully set-up activity supplies the display metrics and the context every view is built
        // in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        metrics = activity.getResources().getDisplayMetrics();
    }

    private int byWidth(float units) {
        // For example, on a screen 400 px wide, 300 units give round(300 * 400 / 750) = 160.
        return Math.round(units * metrics.widthPixels / 750f);
    }

    private int byHeight(float units) {
        return Math.round(units * metrics.heightPixels / 1334f);
    }

    /**
     * Takes pairs of attribute id and value; values are strings, as they would appear in a layout
     * file.
     */
    private AttributeSet attributes(Object... idsAndValues) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            builder.addAttribute((Integer) idsAndValues[i], (String) idsAndValues[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void widthFollowsTheScreenWidthAndHeightTheScreenHeight() {
        RelativeDimensionHelper helper = new RelativeDimensionHelper(new View(activity), activity,
                attributes(R.attr.x1Width, "750", R.attr.x1Height, "667"));
        // 750 units are the whole design width, so the width equals the screen width.
        assertEquals(metrics.widthPixels, helper.getWidth());
        // 667 is half of 1334, so the height is half the screen height, rounded.
        assertEquals(byHeight(667), helper.getHeight());
    }

    @Test
    public void keepRatioScalesBothSidesByTheScreenWidth() {
        RelativeDimensionHelper helper = new RelativeDimensionHelper(new View(activity), activity,
                attributes(R.attr.x1Width, "300", R.attr.x1Height, "150", R.attr.x1KeepRatio, "true"));
        assertEquals(byWidth(300), helper.getWidth());
        assertEquals(byWidth(150), helper.getHeight());
    }

    @Test
    public void sidePaddingOverridesTheShorthand() {
        View view = new View(activity);
        new RelativeDimensionHelper(view, activity,
                attributes(R.attr.x1Padding, "75", R.attr.x1PaddingTop, "133.4"));
        assertEquals(byWidth(75), view.getPaddingLeft());
        assertEquals(byWidth(75), view.getPaddingRight());
        assertEquals(byWidth(75), view.getPaddingBottom());
        // The top padding is a vertical size, so 133.4 units, a tenth of 1334, are scaled by the
        // height.
        assertEquals(byHeight(133.4f), view.getPaddingTop());
    }

    @Test
    public void sizeAndMarginsAreWrittenWhenTheViewIsAttached() {
        View view = new View(activity);
        new RelativeDimensionHelper(view, activity,
                attributes(R.attr.x1Width, "375", R.attr.x1Height, "100", R.attr.x1MarginLeft, "30", R.attr.x1MarginTop, "40"));
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The 10 x 10 layout params given here are replaced once the view is attached.
        root.addView(view, new FrameLayout.LayoutParams(10, 10));

        // FrameLayout.LayoutParams extends MarginLayoutParams, so the cast holds.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(byWidth(375), params.width);
        assertEquals(byHeight(100), params.height);
        // Left and right margins scale by the width, top and bottom margins by the height.
        assertEquals(byWidth(30), params.leftMargin);
        assertEquals(byHeight(40), params.topMargin);
    }

    @Test
    public void withoutAttributesTheMeasuredSizeIsKept() {
        Context context = activity;
        View view = new View(context);
        // With no attributes there is no relative size, so getWidth and getHeight report the
        // measured size.
        RelativeDimensionHelper helper = new RelativeDimensionHelper(view, context, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(123, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(45, View.MeasureSpec.EXACTLY));
        assertEquals(123, helper.getWidth());
        assertEquals(45, helper.getHeight());
    }
}
