package com.minoto.wallart.widget;

import android.view.View;

/**
 * Host for a rendered widget's root view.
 */
public interface ViewContainer {
    View getView();


    void setSize(int width, int height);
    void addView(View view);
}
