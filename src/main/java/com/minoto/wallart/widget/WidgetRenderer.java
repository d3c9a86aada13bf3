/*
 * Single-step renderer that builds a widget's views when render is called.
 */
package com.minoto.wallart.widget;

public interface WidgetRenderer {
    void render();
}
