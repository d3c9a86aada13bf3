/*
 * Builds a three-level view tree for previewing a page: a wrap-content root frame holds a
 * ClipBoundLayout, which holds the content frame that receives element views. setSize gives the
 * clip layer and the content frame the same pixel size. setClipBounds narrows what the clip layer
 * shows. addElement turns each ElementHost into a view through ElementViewFactory and appends it
 * to the content frame.
 */
package com.minoto.appbase.gift.preview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.uilib.widget.ClipBoundLayout;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementView;

class ClippedSurface implements PreviewSurface {

    private final Context context;
    private final ClipBoundLayout clipLayout;
    private final FrameLayout contentFrame;
    private final FrameLayout rootFrame;

    ClippedSurface(Context context) {
        this.context = context;
        clipLayout = new ClipBoundLayout(context);
        contentFrame = new FrameLayout(context);
        rootFrame = new FrameLayout(context);
        rootFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        clipLayout.addView(contentFrame);
        rootFrame.addView(clipLayout);
    }

    @Override
    public void setSize(int x, int y) {
        // x is the width and y the height, in pixels; both layers get the same values, so the
        // content frame exactly fills the clip layer.
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(x, y);
        clipLayout.setLayoutParams(cp);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(x, y);
        contentFrame.setLayoutParams(fp);
    }

    @Override
    public void addElement(ElementHost host) {
        ElementView v = ElementViewFactory.create(context, host);
        contentFrame.addView(v.getView());
    }

    @Override
    public View getView() {
        return rootFrame;
    }

    @Override
    public void setClipBounds(Rect rect) {
        // The rectangle goes to the clip layer rather than the content frame, so it applies to all
        // element views together.
        clipLayout.setClipBounds(rect);
    }
}
