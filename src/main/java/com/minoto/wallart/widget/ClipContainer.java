/*
 * Element container that nests a clipping layout between an outer frame and an inner frame, so
 * element views added to the inner frame sit inside ClipBoundLayout. Size changes go to all three
 * layouts together, and the outer frame is the view callers attach.
 */
package com.minoto.wallart.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.uilib.widget.ClipBoundLayout;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementView;

public class ClipContainer implements ElementContainer {
    private final ClipBoundLayout clipLayout;
    private final FrameLayout contentLayout;
    private final FrameLayout rootLayout;
    private final Context context;

    public ClipContainer(Context context) {
        this.context = context;
        this.clipLayout = new ClipBoundLayout(context);
        this.contentLayout =new FrameLayout(context);
        this.rootLayout = new FrameLayout(context);
        // This build order fixes the hierarchy as root, then clip, then content; element views
        // only go into the content frame.
        this.clipLayout.addView(contentLayout);
        this.rootLayout.addView(clipLayout);
    }

    @Override
    public void setSize(int width, int height) {
        clipLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    @Override
    public void addElement(ElementHost elementHost) {
        // Each call makes a new view from ElementViewFactory, so adding one host twice adds two
        // views.
        ElementView view = ElementViewFactory.create(context, elementHost);
        contentLayout.addView(view.getView());
    }

    @Override
    public View getView() {
        return this.rootLayout;
    }
}
