/*
 * Describes per-product calendar layout metrics and creates the geometry object that positions a
 * page's element inside a rendered view.
 */
package com.minoto.calendar.model;

import android.view.View;

import com.minoto.calendar.widget.ElementGeometry;
import com.minoto.calendar.widget.PageRenderContext;

public interface CalendarLayout {
    int getTopPadding();

    ElementGeometry createItem(PageRenderContext pageRenderContext, View detail);

    int getHeight();

    int getMonthCount();

    boolean isCropped();
}
