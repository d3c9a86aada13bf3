package com.minoto.wallart.widget.canvas;

import android.graphics.Bitmap;

import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.wallart.widget.WidgetContext;

/**
 * Mirror border: the strips come from just inside the border and are flipped, so the edges reflect
 * the photo's outer band.
 */
class FlipBorderRenderer extends BorderRenderer {

  FlipBorderRenderer(CanvasSurface surface, WidgetContext model) {
    super(surface, model);
  }

  @Override
  protected void renderEdges(Bitmap bitmap) {
    if (bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) return;

    /*
     * First draw the right border.  Clip an edge from the right of the bitmap,
     * mirror it and skew it in place to simulate being on the right edge of the image.
     * pass in the right edge of the picture and the view will be positioned appropriately
     */
    int x = (int) Math.round(model.getPage().width * model.getScale() - metrics.getRightInset() * 2);
    // The right strip starts two insets from the page's right edge. With scaled width 200 and
    // inset 10 it covers columns 180 to 190, just left of the border.
    int y = (int) Math.round(metrics.getTopInset());
    int w = (int) Math.round(metrics.getRightInset());
    int h = (int) Math.round(getInnerHeight());
    if (x + w > bitmap.getWidth()) w = bitmap.getWidth() - x;
    if (y + h > bitmap.getHeight()) h = bitmap.getHeight() - y;
    if (x < 0 ||
        y < 0 ||
        w <= 0 ||
        h <= 0) {
      return;
    }
    Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
    // The horizontal flip puts the column next to the border at the strip's outer side, giving the
    // mirror effect.
    Bitmap flippedBitmap = AsBitmapUtils.flipBitmap(newBitmap, AsBitmapUtils.FlipDirection.HORIZONTAL);
    newBitmap.recycle();
    surface.setRightBorder(flippedBitmap, (float) metrics.getBorderScaleX());

    /*
     * Next draw the top border.  Clip an edge from the top of the bitmap,
     * mirror it and skew it in place to simulate being on the top edge of the image.
     * pass in the top edge of the picture and the view will be positioned appropriately
     */
    x = (int) Math.round(metrics.getLeftInset());
    // The top strip starts at the top inset. This is the band just below the border, not the
    // border rows themselves.
    y = (int) Math.round(metrics.getTopInset());
    w = (int) Math.round(getInnerWidth());
    h = (int) Math.round(metrics.getTopInset());

    /*
     * Sometimes the width ends up being greater than the bitmap source because of rounding errors
     * so trap these and scale them back accordingly.  This will help prevent index out of bounds
     * errors.
     */
    if (x + w > bitmap.getWidth()) w = bitmap.getWidth() - x;
    if (y + h > bitmap.getHeight()) h = bitmap.getHeight() - y;
    if (x < 0 ||
        y < 0 ||
        w <= 0 ||
        h <= 0) {
      return;
    }

    newBitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
    // The vertical flip makes the row nearest the border become the strip's outer row.
    flippedBitmap = AsBitmapUtils.flipBitmap(newBitmap, AsBitmapUtils.FlipDirection.VERTICAL);
    newBitmap.recycle();
    surface.setTopBorder(flippedBitmap, (float) metrics.getBorderScaleY());

  }

}
