/*
 * Target that a PageRenderer draws into: it takes the page size, the content offset and size, the
 * background, and then the element views.
 */
package com.minoto.appbase.print.widget;

import com.minoto.uilib.widget.element.ElementHost;

public interface PageView {

    void setSize(int width, int height);

    void setOffsetAndSize(float xoffset, float yoffset, int w, int h);

    void addElement(ElementHost v);

    void setBackgroundEnabled(boolean isPhotoMissing);
}
