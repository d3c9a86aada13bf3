/*
 * Derives the pixel geometry of a canvas page from the widget context. Each inset adds bleed and
 * canvas border for one side and multiplies by the context scale. The foreground asset's
 * coordinates then scale the inner picture area up to the asset's full pixel size and give the
 * stretch factors for the border strips. The border renderers use these values, and AssetRenderer
 * reads them through the RenderHost methods.
 */
package com.minoto.wallart.widget.canvas;

import android.view.View;

import com.minoto.common.spec.variable.ForegroundAssetEntry;
import com.minoto.productbase.ui.AssetRenderer;
import com.minoto.wallart.widget.ForegroundAssetProvider;
import com.minoto.wallart.widget.WidgetContext;

class CanvasMetrics implements AssetRenderer.RenderHost {
  private WidgetContext context;
  private View view;

  CanvasMetrics(WidgetContext model, View view) {
    this.context = model;
    this.view = view;
  }

  /**
   * Bleed plus border for the side, times scale: bleed 2, border 5 and scale 2 give 14 pixels. The
   * other three insets use the same rule.
   */
  double getRightInset() {
    return context.getScale() * (context.getPage().bleed.right + context.getPage().canvasBorder.right);
  }

  double getLeftInset() {
    return context.getScale() * (context.getPage().bleed.left + context.getPage().canvasBorder.left);
  }

  double getTopInset() {
    return context.getScale() * (context.getPage().bleed.top + context.getPage().canvasBorder.top);
  }

  double getBottomInset() { return context.getScale() * (context.getPage().bleed.bottom + context.getPage().canvasBorder.bottom); }

  double getBorderScaleX() {
    ForegroundAssetEntry asset = getAsset();
    // The asset's x2 to x4 span in pixels, divided by the right inset, gives how far the
    // right-edge strip is stretched horizontally.
    return (asset.x4 - asset.x2) * getParentWidth() / getRightInset();
  }

  double getBorderScaleY() {
    ForegroundAssetEntry asset = getAsset();
    return (asset.y1 - asset.y3) * getParentHeight() / getTopInset();
  }

  @Override
  public double getParentWidth() {
    ForegroundAssetEntry asset = getAsset();
    // Inner picture width divided by the asset's x1 to x2 span. Page 100, borders 5+5, bleed 2+2
    // and scale 2 give 172, and a span of 0.86 gives 200.
    return (context.getPage().width - context.getPage().canvasBorder.left - context.getPage().canvasBorder.right - context.getPage().bleed.left - context.getPage().bleed.right)
        * context.getScale() / (asset.x2 - asset.x1);
  }

  @Override
  public double getParentHeight() {
    ForegroundAssetEntry asset = getAsset();
    return (context.getPage().height - context.getPage().canvasBorder.top - context.getPage().canvasBorder.bottom - context.getPage().bleed.top - context.getPage().bleed.bottom)
        * context.getScale() / (asset.y2 - asset.y1);
  }

  @Override
  public double getOffsetX() {
    return (context.getPage().canvasBorder.left + context.getPage().bleed.left) * context.getScale();
  }

  @Override
  public double getOffsetY() {
    return (context.getPage().canvasBorder.top + context.getPage().bleed.top) * context.getScale();
  }

  @Override
  public View getView() {
    return view;
  }

  @Override
  public ForegroundAssetEntry getAsset() {
    // A new provider is built on every call, so each metric looks the asset up again.
    return new ForegroundAssetProvider(context).getForegroundAsset();
  }

  public int getPixelHeight() {
    return (int) Math.round(getParentHeight() * getAsset().height);
  }

  public int getPixelWidth() {
    return (int) Math.round(getParentWidth() * getAsset().width);
  }
}
