package com.minoto.wallart.widget.canvas;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.utils.ColorUtils;
import com.minoto.uilib.widget.element.ElementActionListener;
import com.minoto.uilib.widget.element.ElementHostAdapter;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.OnElementValueChangedListener;
import com.minoto.wallart.widget.WidgetContext;

import java.util.List;

/**
 * Draws the wrap border: a clipped photo area plus top and right edge views built from captures of
 * the content. Edges are only rebuilt when an element action fires.
 */
class BorderRenderer {

  protected CanvasSurface surface;
  protected WidgetContext model;

  CanvasMetrics metrics;

  BorderRenderer(CanvasSurface surface, WidgetContext model) {
    this.surface = surface;
    this.model = model;
    metrics = new CanvasMetrics(model, null);
  }

  public void render() {
    // Surface size is the full page including bleed and border, in scaled pixels.
    surface.setSize((int) Math.round(model.getPage().width * model.getScale()), (int) Math.round(model.getPage().height * model.getScale()));

    /*
     * Set the clipping region for the canvas surface.
     */
    int left = (int) Math.round(metrics.getLeftInset());
    int right = (int) Math.round(model.getPage().width * model.getScale() - metrics.getRightInset());
    int top = (int) Math.round(metrics.getTopInset());
    int bottom = (int) Math.round(model.getPage().height * model.getScale() - metrics.getBottomInset());
    surface.setClipBounds(new Rect(left, top, right, bottom));

    float x = (float) (model.getPage().width * model.getScale() - metrics.getRightInset());
    float y = (float) metrics.getTopInset();
    // The right border view starts at the right inset line, nudged 0.5 px left so it overlaps the
    // photo edge instead of leaving a gap.
    surface.setRightPosition(x - 0.5f, y); // snap to edge

    x = (float) metrics.getLeftInset();
    // The top border view is positioned at the left inset and y 0. Its own render then shifts it
    // vertically.
    surface.setPosition(x, 0);

    /*
     * Set the color
     */
    surface.setBackgroundColor(ColorUtils.parseColorString(model.getPage().canvasBorder.color));

    // Only photo elements are hosted. Other element kinds are skipped.
    addPhotoElements(model.getPage().elements);

  }

  double getInnerHeight() {
    return model.getPage().height * model.getScale() - metrics.getTopInset() - metrics.getBottomInset();
  }

  double getInnerWidth() {
    return model.getPage().width * model.getScale() - metrics.getLeftInset() - metrics.getRightInset();
  }

  /*
   * A non-flipped bitmap is passed in for extracting the edges
   * We're doing hard-coded image processing here by assuming the border is symmetrical and
   * based on the border shape pulled from the canvas model.
   */
  protected void renderEdges(Bitmap bitmap) {
    if (bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) return;
    /*
     * First draw the right border.  Clip an edge from the right of the bitmap
     * and skew it in place to simulate being on the right edge of the image.
     * pass in the right edge of the picture and the view will be positioned appropriately
     */
    int x, y, w, h;

    // The right strip is the outermost rightInset columns below the top inset. For a 200 x 100
    // capture with all insets 10, that is x 190, y 10, 10 x 80.
    x = (int) Math.round(bitmap.getWidth() - metrics.getRightInset());
    y = (int) Math.round(metrics.getTopInset());
    w = (int) Math.round(metrics.getRightInset());
    h = (int) Math.round(getInnerHeight());
    // Rounding can push the strip past the bitmap, so it is trimmed to fit.
    if (x + w > bitmap.getWidth()) w = bitmap.getWidth() - x;
    if (y + h > bitmap.getHeight()) h = bitmap.getHeight() - y;
    // An empty or out-of-range right strip returns early, so the top border is not redrawn either.
    if (x < 0 ||
        y < 0 ||
        w <= 0 ||
        h <= 0) {
      return;
    }
    Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
    surface.setRightBorder(newBitmap, (float) metrics.getBorderScaleX());

    /*
     * Next draw the top border.  Clip an edge from the top of the bitmap
     * and skew it in place to simulate being on the top edge of the image.
     * pass in the top edge of the picture and the view will be positioned appropriately
     */
    x = (int) Math.round(metrics.getLeftInset());
    // The top strip is taken from the very top rows, above the top inset.
    y = 0;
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
    surface.setTopBorder(newBitmap, (float) metrics.getBorderScaleY());

  }

  private void addPhotoElements(List<BaseElement> elements) {
    for (BaseElement element : elements) {
      if (element.isPhotoElement())
        surface.addElement(new PhotoElementItem((PhotoElement) element));
    }
  }

  /**
   * Rebuilds both edges from a fresh capture of the content after an element action.
   */
  private class BitmapCallback implements ElementActionListener {

    @Override
    public void onElementAction() {
      Bitmap bitmap = surface.captureBitmap();
      try {
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return;
        renderEdges(bitmap);
      } finally {
        // The capture is recycled in every case. The cropped strips passed to the surface are
        // separate bitmaps.
        bitmap.recycle();
      }
    }
  }

  private class PhotoElementItem extends ElementHostAdapter {

    PhotoElement photo;

    PhotoElementItem(PhotoElement photo) {
      this.photo = photo;
    }

    @Override
    public PhotoElement getElement() {
      return photo;
    }

    @Override
    public double getRatio() {
      return model.getScale();
    }

    @Override
    public boolean isEditable() {
      return model.getOptions().editable;
    }

    @Override
    public boolean isSelectable() {
      return model.getOptions().selectable;
    }

    @Override
    public boolean isDeletable() {
      return model.getOptions().deletable;
    }

    @Override
    public OnElementValueChangedListener getValueListener() {
      // With updateOnValueChange, every value change makes the holder refresh. Otherwise the
      // adapter default applies.
      if (model.getOptions().updateOnValueChange) {
        return this::onElementUpdated;
      } else
        return super.getValueListener();
    }

    private void onElementUpdated(BaseElement element) {
      model.getHolder().update();
    }

    @Override
    public ElementActionListener getActionListener() {
      // Each call returns a new callback bound to this renderer's surface.
      return new BitmapCallback();
    }

    @Override
    public ElementIndexProvider getDragSource() {
      return null;
    }

    @Override
    public boolean isReadOnly() {
      return model.getOptions().readOnly;
    }

    @Override
    public OnElementClickListener getClickListener() {
      return model.getElementClickListener();
    }

  }

}
