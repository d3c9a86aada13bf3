/*
 * Checks CropRenderer, the crop view: a drag stops where the photo's edge meets the crop frame,
 * getCropRatio reports the frame as fractions of the photo, and zooming informs the change
 * listener and stops at getMaxScale. setUp gives a 400 x 400 view an 800 x 600 photo shown at
 * scale 1 from the top left, and a 200 x 200 crop frame at 100..300 on both axes. The last test
 * checks that a plain ImageViewTouch bounds the photo by its own edges instead of a crop frame.
 */
package com.minoto.uilib.widget.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.minoto.common.spec.NormalizedRect;
import com.minoto.uilib.widget.zoom.ImageViewTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The crop screen's rules: the photo always covers the crop frame while it is moved, the crop is
 * reported as fractions of the photo, and zoom stops at the maximum.
 */
@RunWith(RobolectricTestRunner.class)
public class CropRendererTest {

    /**
     * Tolerance for the float positions and fractions compared below.
     */
    private static final float DELTA = 0.0001f;

    private Context context;
    private CropRenderer renderer;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        renderer = new CropRenderer(context);
        // With display type NONE the photo is not fitted to the view, so one photo pixel equals
        // one view pixel.
        renderer.setDisplayType(ImageViewTouch.DisplayType.NONE);
        // The view's size comes before the photo, so the 400 x 400 bounds are known when the
        // bitmap is placed.
        layOut(renderer, 400, 400);
        // The 800 x 600 photo is shown at its own size at the top left.
        renderer.setCropBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        renderer.setCropRect(new Rect(100, 100, 300, 300));
    }

    /**
     * Measures and lays out at exactly this size, since the view is never attached to a window.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void draggingThePhotoStopsWhereItsEdgeMeetsTheCropFrame() {
        // Dragging 1000 right and down would move the photo's left edge to 1000; it stops at the
        // crop frame's left edge, 100.
        renderer.scrollBy(1000f, 1000f);
        RectF photo = renderer.getBitmapRect();
        assertEquals(100, photo.left, DELTA);
        assertEquals(100, photo.top, DELTA);

        // Dragging back stops the right and bottom edges at 300, so the photo spans -500..300
        // across and -300..300 down.
        renderer.scrollBy(-5000f, -5000f);
        photo = renderer.getBitmapRect();
        assertEquals(300, photo.right, DELTA);
        assertEquals(300, photo.bottom, DELTA);
    }

    @Test
    public void cropIsReportedAsFractionsOfThePhoto() {
        NormalizedRect crop = renderer.getCropRatio();
        // At scale 1 from the origin the frame's 100..300 maps to 100/800..300/800 across and
        // 100/600..300/600 down.
        assertEquals(100.0 / 800, crop.left, DELTA);
        assertEquals(100.0 / 600, crop.top, DELTA);
        assertEquals(300.0 / 800, crop.right, DELTA);
        assertEquals(300.0 / 600, crop.bottom, DELTA);
    }

    @Test
    public void zoomingChangesTheCropAndTellsTheListener() {
        // An array, so the listener lambda can change the count.
        final int[] changes = {0};
        renderer.setCropChangeListener(() -> changes[0]++);

        // Twice the size about the view centre: the photo spans -200 .. 1400 across.
        renderer.zoomTo(2f);

        assertTrue(changes[0] > 0);
        NormalizedRect crop = renderer.getCropRatio();
        // The frame's left edge, 100, is 100 + 200 = 300 px into the 1600 px wide photo, and its
        // right edge, 300, is 500 px in.
        assertEquals(300.0 / 1600, crop.left, DELTA);
        assertEquals(500.0 / 1600, crop.right, DELTA);
    }

    @Test
    public void zoomStopsAtTheMaximumScale() {
        renderer.zoomTo(1000f);
        // A request for 1000 is clamped to the maximum scale.
        assertEquals(renderer.getMaxScale(), renderer.getScale(), DELTA);
    }

    @Test
    public void aZoomViewKeepsThePhotoOverItsEdges() {
        ImageViewTouch view = new ImageViewTouch(context);
        view.setDisplayType(ImageViewTouch.DisplayType.NONE);
        layOut(view, 400, 400);
        view.setImageBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));

        view.scrollBy(1000f, 1000f);
        // The photo already starts at the view's top left, so a drag right and down cannot move
        // it.
        assertEquals(new RectF(0, 0, 800, 600), view.getBitmapRect());

        view.scrollBy(-1000f, -1000f);
        // The photo's right edge stops at 400 and its bottom at 400, so it spans -400..400 across
        // and -200..400 down.
        assertEquals(new RectF(-400, -200, 400, 400), view.getBitmapRect());
    }
}
