/*
 * Picks a product-specific renderer from the holder's product type, and for float frames from the
 * photo quantity. It renders into a fresh ContainerView and then attaches that view to the given
 * container. Float frames with three photos use the element board builder and other float frames
 * the float frame builder. The three canvas types use the canvas preview, frame canvas has its own
 * builder, and every other product uses the backdrop builder.
 */
package com.minoto.wallart.widget;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.wallart.model.spec.PhotoQuantityType;
import com.minoto.wallart.widget.framecanvas.FrameCanvasBuilder;

public class WidgetSelector implements WidgetRenderer {

    private ViewContainer container;
    private WidgetContext context;
    /**
     * Holds the renderer chosen by the latest render call.
     */
    private WidgetRenderer renderer;

    public WidgetSelector(ViewContainer container, WidgetContext context) {
        this.container = container;
        this.context = context;
    }

    @Override
    public void render() {
        if(ProductType.WALL_ART_FLOAT_FRAME == this.context.getHolder().productType || ProductType.WALL_ART_FLOAT_FRAME_GIFT_PACK == this.context.getHolder().productType) {
            // Only THREE changes the float-frame layout; any other quantity renders the single
            // frame.
            if (PhotoQuantityType.THREE == this.context.getHolder().quantityType()) {
                // Rendering happens before the sized view is attached, and each call to render
                // adds another child to the container.
                ViewContainer sizer  = new ContainerView(AppContext.getActivity());
                renderer =  new com.minoto.wallart.widget.floatframe.ElementBoardBuilder(sizer,context);
                renderer.render();
                container.addView(sizer.getView());
            } else {
                ViewContainer sizer  = new ContainerView(AppContext.getActivity());
                renderer =  new com.minoto.wallart.widget.floatframe.FloatFrameBuilder(sizer,context);
                renderer.render();
                container.addView(sizer.getView());
            }
        } else if (ProductType.WALL_ART_CANVAS == this.context.getHolder().productType || ProductType.WA_CANVASPRINT ==  this.context.getHolder().productType || ProductType.WALL_ART_CANVAS_GIFT_PACK ==  this.context.getHolder().productType){
            ViewContainer sizer  = new ContainerView(AppContext.getActivity());
            renderer =  new com.minoto.wallart.widget.canvas.CanvasPreviewBuilder(sizer,context);
            renderer.render();
            container.addView(sizer.getView());
        } else if (ProductType.WALL_ART_FRAME_CANVAS == this.context.getHolder().productType) {
            ViewContainer sizer  = new ContainerView(AppContext.getActivity());
            renderer =  new FrameCanvasBuilder(sizer,context);
            renderer.render();
            container.addView(sizer.getView());
        } else {
            ViewContainer sizer  = new ContainerView(AppContext.getActivity());
            renderer =  new com.minoto.wallart.widget.backdrop.BackdropBuilder(sizer,context);
            renderer.render();
            container.addView(sizer.getView());
        }

    }


}
