/*
 * Builds the canvas preview. It picks a border renderer by border type, adds the surface's view to
 * the container, then stacks the foreground asset view over it and sizes the container to the
 * asset's pixel size.
 */
package com.minoto.wallart.widget.canvas;

import android.app.Activity;
import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.productbase.ui.AssetRenderer;
import com.minoto.wallart.model.spec.CanvasBorderType;
import com.minoto.wallart.widget.ViewContainer;
import com.minoto.wallart.widget.WidgetContext;
import com.minoto.wallart.widget.WidgetRenderer;

/**
 * This class builds the views needed to display a canvas preview image.
 * When built it adds the views to the layoutSource object.
 */
public class CanvasPreviewBuilder implements WidgetRenderer {

  private View previewView;
  private ViewContainer layoutSource;
  private WidgetContext canvasModel;

  public CanvasPreviewBuilder(ViewContainer layoutSource, WidgetContext model) {
    this.layoutSource = layoutSource;
    this.canvasModel = model;
  }

  @Override
  public void render() {
    Activity context = AppContext.getActivity();
    CanvasSurface surface = new FrameCanvasSurface(context);
    CanvasBorderType type = canvasModel.getHolder().getBorderType(canvasModel.getPage());
    // Mirror types cut edges from just inside the picture and flip them, while image and colour
    // types cut straight edges. Any other type renders nothing, but the surface view is still
    // added.
    if (CanvasBorderType.MIRROR == type || CanvasBorderType.MIRROR_WRAP == type)
      new FlipBorderRenderer(surface, canvasModel).render();
    else if (CanvasBorderType.IMAGE == type ||
        CanvasBorderType.IMAGE_WRAP == type ||
        CanvasBorderType.COLORED_WRAP == type ||
        CanvasBorderType.COLOR == type)
      new BorderRenderer(surface, canvasModel).render();
    previewView = surface.getView();
    layoutSource.addView(previewView);

    // These metrics, unlike the renderers' own, carry the preview view, so AssetRenderer can reach
    // it through getView.
    CanvasMetrics metrics = new CanvasMetrics(canvasModel, previewView);
    AssetRenderer renderer = new AssetRenderer(metrics);
    layoutSource.addView(renderer.createView(context));
    layoutSource.setSize(metrics.getPixelWidth(), metrics.getPixelHeight());
  }

}
