/*
 * Wraps one FrameLayout with a fixed background colour and passes added views and sizes straight
 * through to it.
 */
package com.minoto.wallart.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ContainerView implements ViewContainer {

    private final FrameLayout container;

    public ContainerView(Context context) {
        container = new FrameLayout(context);
        // Starts as wrap-content until setSize replaces the params with fixed-size FrameLayout
        // ones.
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setBackgroundColor(0xfff0f0f0);
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void addView(View view) {
        this.container.addView(view);

    }

    @Override
    public void setSize(int width, int height) {
        this.container.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }
}
