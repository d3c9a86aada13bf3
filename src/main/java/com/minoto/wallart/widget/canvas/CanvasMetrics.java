package com.minoto.wallart.widget.canvas;

import android.view.View;

import com.minoto.common.spec.variable.ForegroundAssetEntry;
import com.minoto.productbase.ui.AssetRenderer;
import com.minoto.wallart.widget.ForegroundAssetProvider;
import com.minoto.wallart.widget.WidgetContext;

/**
 * Converts page units to preview pixels. The insets are bleed plus border, times scale. The view
 * may be null.
 */
class CanvasMetrics implements AssetRenderer.RenderHost {
  private WidgetContext spec;
  private View view;

  CanvasMetrics(WidgetContext model, View view) {
    this.spec = model;
    this.view = view;
  }

  /**
   * Scale 2 with bleed 3 and border 5 gives 16 px. A zero inset makes the border scales that
   * divide by it come out infinite or NaN rather than throwing.
   */
  double getRightInset() {
    return spec.getScale() * (spec.getPage().bleed.right + spec.getPage().canvasBorder.right);
  }

  double getLeftInset() {
    return spec.getScale() * (spec.getPage().bleed.left + spec.getPage().canvasBorder.left);
  }

  double getTopInset() {
    return spec.getScale() * (spec.getPage().bleed.top + spec.getPage().canvasBorder.top);
  }

  double getBottomInset() { return spec.getScale() * (spec.getPage().bleed.bottom + spec.getPage().canvasBorder.bottom); }

  double getBorderScaleX() {
    ForegroundAssetEntry asset = getAsset();
    // Ratio of the asset's right-face span, in pixels, to the right inset. A span of 0.05 with
    // parent width 400 and inset 16 gives 1.25.
    return (asset.x4 - asset.x2) * getParentWidth() / getRightInset();
  }

  double getBorderScaleY() {
    ForegroundAssetEntry asset = getAsset();
    return (asset.y1 - asset.y3) * getParentHeight() / getTopInset();
  }

  @Override
  public double getParentWidth() {
    ForegroundAssetEntry asset = getAsset();
    // Inner page width in pixels divided by the asset's x2 - x1 span. Inner width 300 over a span
    // of 0.75 gives 400.
    return (spec.getPage().width - spec.getPage().canvasBorder.left - spec.getPage().canvasBorder.right - spec.getPage().bleed.left - spec.getPage().bleed.right)
        * spec.getScale() / (asset.x2 - asset.x1);
  }

  @Override
  public double getParentHeight() {
    ForegroundAssetEntry asset = getAsset();
    return (spec.getPage().height - spec.getPage().canvasBorder.top - spec.getPage().canvasBorder.bottom - spec.getPage().bleed.top - spec.getPage().bleed.bottom)
        * spec.getScale() / (asset.y2 - asset.y1);
  }

  @Override
  public double getOffsetX() {
    return (spec.getPage().canvasBorder.left + spec.getPage().bleed.left) * spec.getScale();
  }

  @Override
  public double getOffsetY() {
    return (spec.getPage().canvasBorder.top + spec.getPage().bleed.top) * spec.getScale();
  }

  @Override
  public View getView() {
    return view;
  }

  @Override
  public ForegroundAssetEntry getAsset() {
    // A new provider is built on every call. Each metric looks the asset up again, nothing is
    // cached.
    return new ForegroundAssetProvider(spec).getForegroundAsset();
  }

  public int getPixelHeight() {
    // Parent height times the asset's height, rounded to whole pixels.
    return (int) Math.round(getParentHeight() * getAsset().height);
  }

  public int getPixelWidth() {
    return (int) Math.round(getParentWidth() * getAsset().width);
  }
}
