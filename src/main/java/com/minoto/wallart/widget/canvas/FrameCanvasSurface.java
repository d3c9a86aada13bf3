/*
 * Realises the canvas surface as a root frame that stacks a clip layout under the top and right
 * border image views. The clip layout holds the content frame with the photo elements and
 * background colour. Renderers set the size, clip bounds and border positions. captureBitmap then
 * snapshots only the content frame, and the renderers cut border strips from it and pass them back
 * to the border views.
 */
package com.minoto.wallart.widget.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.uilib.widget.ClipBoundLayout;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementView;

class FrameCanvasSurface implements CanvasSurface {

  private final Context context;
  private final ClipBoundLayout clipLayout;
  private final FrameLayout contentFrame;
  private final FrameLayout rootFrame;
  private final TopBorderRenderer topRenderer;
  private final RightBorderRenderer rightRenderer;

  FrameCanvasSurface(Context context) {
    this.context = context;
    clipLayout = new ClipBoundLayout(context);
    contentFrame = new FrameLayout(context);
    rootFrame = new FrameLayout(context);
    topRenderer = new TopBorderRenderer(context);
    rightRenderer = new RightBorderRenderer(context);
    // Child order sets drawing order: the clipped content is added first, so both border views
    // draw above it.
    clipLayout.addView(contentFrame);
    rootFrame.addView(clipLayout);
    rootFrame.addView(topRenderer);
    rootFrame.addView(rightRenderer);
  }

  @Override
  public void setSize(int width, int height) {
    // A single centered params object is shared by all three frames, so they always match in size.
    // A page 100 wide at scale 2 gives 200.
    FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(width, height);
    llp.gravity = Gravity.CENTER;
    clipLayout.setLayoutParams(llp);
    rootFrame.setLayoutParams(llp);
    contentFrame.setLayoutParams(llp);
  }

  @Override
  public void addElement(ElementHost element) {
    ElementView viewHost = ElementViewFactory.create(context, element);
    contentFrame.addView(viewHost.getView());
  }

  @Override
  public View getView() {
    return rootFrame;
  }

  @Override
  public void setClipBounds(Rect rec) {
    clipLayout.setClipBounds(rec);
  }

  @Override
  public void setPosition(float x, float y) {
    // WRAP_CONTENT lets the border view take its size from its bitmap, and the position is applied
    // afterwards through setX and setY.
    FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    topRenderer.setLayoutParams(llp);
    topRenderer.setPosition(x, y);
  }

  @Override
  public void setTopBorder(Bitmap bitmap, float yScale) {
    topRenderer.renderBorder(bitmap, yScale);
  }

  @Override
  public void setRightPosition(float x, float y) {
    FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    rightRenderer.setLayoutParams(llp);
    rightRenderer.setPosition(x, y);
  }

  @Override
  public void setRightBorder(Bitmap bitmap, float xScale) {
    rightRenderer.renderBorder(bitmap, xScale);
  }

  @Override
  public Bitmap captureBitmap() {
    // Only the content frame is captured, so the border views never appear in the image the edges
    // are cut from.
    return AsBitmapUtils.captureView(contentFrame);
  }

  @Override
  public void setBackgroundColor(int color) {
    // The colour is set on the content frame, so it shows behind the elements in captured bitmaps.
    contentFrame.setBackgroundColor(color);
  }

}
