package com.minoto.calendar.widget;

import android.content.Context;
import android.view.View;

import com.minoto.uilib.widget.GestureClickRenderer;

/**
 * Implements PageContainer on top of a GestureClickRenderer. The renderer is the returned view,
 * children are added to it, and the click listener is set on it. It starts with an opaque
 * 0xfff0f0f0 background.
 */
public class ClickablePageView implements PageContainer {
    private final GestureClickRenderer renderer ;

    public ClickablePageView(Context context) {
        renderer = new GestureClickRenderer(context);
        renderer.setBackgroundColor(0xfff0f0f0);
    }

    @Override
    public View getView() {
        return renderer;
    }

    @Override
    public void addView(View view) {
        renderer.addView(view);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        renderer.setOnClickListener(listener);
    }
}
