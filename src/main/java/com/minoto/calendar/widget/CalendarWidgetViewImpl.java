/*
 * Builds the calendar page view tree and places its layers from the values the binder passes in.
 * setVisible creates every layout and must run before any other setter, and each call to it
 * replaces the previous tree. The root holds an optional white background, an optional date-image
 * area renderer and a clipped content layer; photo and text element views go into the content
 * layer. Text views are sized and placed in a posted task that uses the surface height stored by
 * setPositionPx. getView returns the root to attach.
 */
package com.minoto.calendar.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minoto.common.project.element.TextElement;
import com.minoto.common.utils.ColorUtils;
import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.uilib.widget.ClipBoundLayout;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementView;

class CalendarWidgetViewImpl implements CalendarElementSurface {

    private FrameLayout rootLayout;
    private ClipBoundLayout clipLayout;
    private FrameLayout contentLayout;
    private FrameLayout backgroundLayout;

    private CalendarAreaRenderer areaRenderer;
    /**
     * Pixel height of the clip and content layers, set by setPositionPx; text font sizes are
     * fractions of it.
     */
    private int height;
    /**
     * Created on the constructing thread, so posted work runs on that thread's looper.
     */
    private Handler handler = new Handler();
    private final Context context;

    CalendarWidgetViewImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setVisible(boolean visible) {
        // Every layout is rebuilt here, so views added by earlier calls are dropped with the old
        // tree.
        clipLayout = new ClipBoundLayout(context);
        contentLayout = new FrameLayout(context);

        rootLayout = new FrameLayout(context);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        backgroundLayout = new FrameLayout(context);
        areaRenderer = new CalendarAreaRenderer(context);

        // When not visible, the background and area renderer still exist and can receive size and
        // position calls, but are never attached to the root.
        if (visible) {
            backgroundLayout.setBackgroundColor(Color.WHITE);
            rootLayout.addView(backgroundLayout);
            rootLayout.addView(areaRenderer);
        }

        // The clip layer is added after the other layers, so element views draw above the
        // background and date image.
        clipLayout.addView(contentLayout);
        rootLayout.addView(clipLayout);
    }

    @Override
    public void setPositionPx(int w, int h) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        clipLayout.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(w, h);
        contentLayout.setLayoutParams(params);

        // Stored for the posted text layout in setTextElement.
        height = h;
    }

    @Override
    public void setPosition(float x, float y) {
        clipLayout.setX(x);
        clipLayout.setY(y);
    }

    @Override
    public void setElement(ElementHost elementHost) {
        // The factory chooses the element view for the host; its view is added to the clipped
        // content layer.
        ElementView elementWidget = ElementViewFactory.create(context, elementHost);
        contentLayout.addView(elementWidget.getView());
    }

    @Override
    public void setTextElement(TextElement textElement, double ratio) {
        TextView textView = new TextView(context);
        textView.setTextColor(ColorUtils.parseColorString(textElement.getFontColor()));
        textView.setText(textElement.getText());
        // Kept invisible until the posted task gives it size and position, so it is never shown at
        // the default origin.
        textView.setVisibility(View.INVISIBLE);

        // Size and place the text once the surface height is known
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Font size is a fraction of the surface height: fontSize 0.05 with height 800
                // gives 40 px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textElement.fontSize * height));
                textView.setGravity(Gravity.CENTER);
                // Width, height and position are scaled by the ratio the binder passes, its
                // context's bleed scale.
                int w = (int) Math.round(textElement.width * ratio);
                int h = (int) Math.round(textElement.height * ratio);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                textView.setLayoutParams(params);
                textView.setX((float) (textElement.x * ratio));
                textView.setY((float) (textElement.y * ratio));
                textView.setVisibility(View.VISIBLE);
            }
        });
        contentLayout.addView(textView);
    }

    @Override
    public View getView() {
        return rootLayout;
    }

    @Override
    public void setBounds(Rect rect) {
        // Clips the clip layer's drawing to the rectangle, which the binder derives by removing
        // the bleed.
        clipLayout.setClipBounds(rect);
    }

    @Override
    public void setSize(float x, float y) {
        backgroundLayout.setX(x);
        backgroundLayout.setY(y);
    }

    @Override
    public void setSizePx(int w, int h) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        backgroundLayout.setLayoutParams(params);
    }

    @Override
    public void setOffset(float x, float y) {
        areaRenderer.setX(x);
        areaRenderer.setY(y);
    }

    @Override
    public void setOffsetPx(int w, int h) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        areaRenderer.setLayoutParams(params);
    }

    @Override
    public void setText(String text) {
        // The string is treated as an image address and loaded by the area renderer.
        areaRenderer.loadImage(text);
    }
}
