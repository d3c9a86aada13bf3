/*
 * Host view that can be sized and receives element hosts to show as views.
 */
package com.minoto.wallart.widget;

import android.view.View;

import com.minoto.uilib.widget.element.ElementHost;

public interface ElementContainer {
    View getView();
    void setSize(int width, int height);
    void addElement(ElementHost elementHost);
}
