package com.minoto.wallart.widget.canvas;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.minoto.uilib.widget.element.ElementHost;

/**
 * This is a interface to render the canvas components in the context of a view.
 */

public interface CanvasSurface {
  View getView();
  void setPosition(float x, float y);
  /**
   * Positions the right border view. setPosition positions the top one.
   */
  void setRightPosition(float x, float y);

  void setBackgroundColor(int color);
  void setSize(int width, int height);
  /**
   * Both border setters hand the bitmap over; FrameCanvasSurface's renderers recycle it.
   */
  void setTopBorder(Bitmap bitmap, float yScale);
  void setRightBorder(Bitmap bitmap, float xScale);
  void setClipBounds(Rect rec);
  void addElement(ElementHost element);
  Bitmap captureBitmap();

}
