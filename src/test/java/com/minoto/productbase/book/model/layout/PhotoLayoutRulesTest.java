package com.minoto.productbase.book.model.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart layout of a book page's photos: every way to split them into rows and columns is fitted
 * into the page, photos keep their shape, rows keep the gap between photos, and the arrangements
 * come best first, the best one covering the most of the page with the most even scaling.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoLayoutRulesTest {

    private static final float EPSILON = 0.5f;

    private static List<Arrangement> arrange(double pageWidth, double pageHeight, float gapX, float gapY, double[][] photos) {
        ArrangementSolver solver = new ArrangementSolver();
        solver.setGap(new PointF(gapX, gapY));
        List<Dimensions> sizes = new ArrayList<>();
        for (double[] photo : photos) {
            sizes.add(new Dimensions(photo[0], photo[1]));
        }
        return solver.arrange(new Dimensions(pageWidth, pageHeight), sizes);
    }

    @Test
    public void everyArrangementFitsThePageKeepsShapesAndNeverOverlaps() {
        double[][] photos = {{3000, 2000}, {2000, 3000}, {1500, 1500}, {4000, 1000}};
        List<Arrangement> arrangements = arrange(1000, 800, 12, 8, photos);

        assertFalse(arrangements.isEmpty());
        for (Arrangement arrangement : arrangements) {
            assertEquals(photos.length, arrangement.rects.length);
            for (int i = 0; i < photos.length; i++) {
                RectF rect = arrangement.rects[i];
                assertEquals("photo " + i + " keeps its shape",
                        photos[i][0] / photos[i][1], rect.width() / rect.height(), 0.01);
                assertTrue("photo " + i + " lies on the page: " + rect, rect.left >= -EPSILON && rect.top >= -EPSILON
                        && rect.right <= 1000 + EPSILON && rect.bottom <= 800 + EPSILON);
                for (int j = i + 1; j < photos.length; j++) {
                    RectF other = arrangement.rects[j];
                    boolean apart = rect.right <= other.left + EPSILON || other.right <= rect.left + EPSILON
                            || rect.bottom <= other.top + EPSILON || other.bottom <= rect.top + EPSILON;
                    assertTrue("photos " + i + " and " + j + " overlap", apart);
                }
            }
        }
    }

    @Test
    public void arrangementsComeBestFirst() {
        List<Arrangement> arrangements = arrange(1000, 800, 10, 10,
                new double[][]{{3000, 2000}, {2000, 3000}, {1500, 1500}});
        for (int i = 1; i < arrangements.size(); i++) {
            assertTrue(arrangements.get(i - 1).score >= arrangements.get(i).score);
        }
    }

    @Test
    public void aSinglePhotoFillsThePageOnOneSideAndIsCentred() {
        RectF wide = arrange(1000, 800, 10, 10, new double[][]{{4000, 2000}}).get(0).rects[0];
        assertEquals(new RectF(0, 150, 1000, 650), wide);

        RectF tall = arrange(1000, 800, 10, 10, new double[][]{{1000, 2000}}).get(0).rects[0];
        assertEquals(new RectF(300, 0, 700, 800), tall);
    }

    @Test
    public void photosInARowAreSeparatedByTheGap() {
        // Two squares on a page as wide as both plus the gap fill it, side by side.
        Arrangement best = arrange(2010, 1000, 10, 40, new double[][]{{500, 500}, {800, 800}}).get(0);
        assertEquals(new RectF(0, 0, 1000, 1000), best.rects[0]);
        assertEquals(new RectF(1010, 0, 2010, 1000), best.rects[1]);

        // Stacked, the vertical gap applies.
        Arrangement stacked = arrange(1000, 2040, 10, 40, new double[][]{{500, 500}, {800, 800}}).get(0);
        assertEquals(new RectF(0, 0, 1000, 1000), stacked.rects[0]);
        assertEquals(new RectF(0, 1040, 1000, 2040), stacked.rects[1]);
    }

    @Test
    public void unevenScalingLowersTheScore() {
        // The same squares in the same places: full coverage scores 1 only when both photos are
        // scaled alike.
        Arrangement even = arrange(2010, 1000, 10, 10, new double[][]{{500, 500}, {500, 500}}).get(0);
        Arrangement uneven = arrange(2010, 1000, 10, 10, new double[][]{{500, 500}, {2000, 2000}}).get(0);
        assertEquals(1.0, even.score, 1e-6);
        assertEquals(even.rects[1], uneven.rects[1]);
        assertTrue(uneven.score < 0.9);
    }
}
