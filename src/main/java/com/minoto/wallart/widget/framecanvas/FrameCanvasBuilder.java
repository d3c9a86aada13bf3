package com.minoto.wallart.widget.framecanvas;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.common.AppContext;
import com.minoto.wallart.model.LURBSize;
import com.minoto.wallart.model.Page;
import com.minoto.wallart.widget.ClipContainer;
import com.minoto.wallart.widget.ElementContainer;
import com.minoto.wallart.widget.PageLayoutRenderer;
import com.minoto.wallart.widget.ViewContainer;
import com.minoto.wallart.widget.WidgetContext;
import com.minoto.wallart.widget.WidgetRenderer;

/**
 * Renders a framed canvas: the canvas front, which is the page without its bleed and wrapped
 * border, inside a frame whose sides are the page's frameBorder, all at the context's scale. The
 * page is laid out by PageLayoutRenderer and shifted so only the front shows; the wrapped edges
 * stay hidden behind the frame. There is no foreground asset, so PageFitCalculator fits the frame
 * canvas by its base size alone.
 */
public class FrameCanvasBuilder implements WidgetRenderer {

    /** The frame's colour; the frameBorder sides set its width. */
    static final int FRAME_COLOR = Color.rgb(0x2b, 0x2b, 0x2b);

    private final ViewContainer host;
    private final WidgetContext context;

    public FrameCanvasBuilder(ViewContainer host, WidgetContext context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public void render() {
        Activity activity = AppContext.getActivity();
        Page page = context.getPage();
        double scale = context.getScale();

        ElementContainer container = new ClipContainer(activity);
        new PageLayoutRenderer(container, context).render();

        // The front starts inside bleed plus wrapped border on each side, e.g. scale 0.1 with
        // bleed 38 and border 225 takes 26 px off each side.
        double left = (page.bleed.left + page.canvasBorder.left) * scale;
        double top = (page.bleed.top + page.canvasBorder.top) * scale;
        double right = (page.bleed.right + page.canvasBorder.right) * scale;
        double bottom = (page.bleed.bottom + page.canvasBorder.bottom) * scale;
        int frontWidth = (int) Math.round(page.width * scale - left - right);
        int frontHeight = (int) Math.round(page.height * scale - top - bottom);

        // The front clips the page, which is moved up and left by the hidden margins.
        FrameLayout front = new FrameLayout(activity);
        View pageView = container.getView();
        pageView.setX((float) -left);
        pageView.setY((float) -top);
        front.addView(pageView);

        LURBSize frameBorder = page.frameBorder;
        int frameLeft = (int) Math.round(frameBorder.left * scale);
        int frameTop = (int) Math.round(frameBorder.top * scale);
        int frameRight = (int) Math.round(frameBorder.right * scale);
        int frameBottom = (int) Math.round(frameBorder.bottom * scale);

        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundColor(FRAME_COLOR);
        frame.setPadding(frameLeft, frameTop, frameRight, frameBottom);
        frame.addView(front, new FrameLayout.LayoutParams(frontWidth, frontHeight));

        host.addView(frame);
        host.setSize(frontWidth + frameLeft + frameRight, frontHeight + frameTop + frameBottom);
    }
}
