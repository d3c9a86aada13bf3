/*
 * Builds a page view as nested Android layouts: a click-handling GestureClickRenderer holds a
 * white frame sized to the trimmed page. The frame holds a content layer of full page size,
 * shifted by the bleed offsets, that receives one view per element. Callers set the size and
 * offset first, then add elements, then call build() to assemble the tree.
 */
package com.minoto.appbase.print.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.appbase.R;
import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.uilib.widget.GestureClickRenderer;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementView;
import com.rey.material.widget.Button;

public class PageLayout implements PageView {

    private Context context;
    private FrameLayout contentLayer;
    protected GestureClickRenderer clickRenderer;
    protected FrameLayout frame;
    private Button button;

    public PageLayout(Context context) {
        this.context = context;
        this.clickRenderer = new GestureClickRenderer(context);
        this.frame = new FrameLayout(context);
        button = new Button(context);
        button.applyStyle(R.style.Button);
    }

    @Override
    public void setSize(int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        frame.setLayoutParams(params);
        clickRenderer.setLayoutParams(params);
    }

    @Override
    public void setOffsetAndSize(float xoffset, float yoffset, int w, int h) {
        // The content layer exists only after this call, so addElement and build must follow it.
        contentLayer = new FrameLayout(context);
        FrameLayout.LayoutParams contentLayerParams = new FrameLayout.LayoutParams(w, h);
        contentLayer.setLayoutParams(contentLayerParams);
        contentLayer.setX(xoffset);
        contentLayer.setY(yoffset);

        button.setX(xoffset);
        button.setY(yoffset);
        button.setLayoutParams(contentLayerParams);
    }

    @Override
    public void addElement(ElementHost v) {
        ElementView elementView = ElementViewFactory.create(context, v);
        contentLayer.addView(elementView.getView());
    }

    @Override
    public void setBackgroundEnabled(boolean isPhotoMissing) {
        // Paints the frame opaque white (0xffffffff as ARGB).
        frame.setBackgroundColor(0xffffffff);
    }

    public View build() {
        // The frame goes inside the click renderer, so clicks anywhere on the page reach the
        // listener set by setClickListener.
        frame.addView(contentLayer);
        clickRenderer.addView(frame);
        return clickRenderer;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickRenderer.setOnClickListener(listener);
    }

}
