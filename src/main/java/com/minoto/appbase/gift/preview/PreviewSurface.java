/*
 * Contract for a view that hosts element views at a given pixel size, clipped to a rectangle.
 */
package com.minoto.appbase.gift.preview;

import android.graphics.Rect;
import android.view.View;

import com.minoto.uilib.widget.element.ElementHost;

public interface PreviewSurface {

    View getView();

    void setSize(int x, int y);

    void setClipBounds(Rect rect);

    void addElement(ElementHost host);
}
