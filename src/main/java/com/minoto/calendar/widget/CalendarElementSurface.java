package com.minoto.calendar.widget;

import android.graphics.Rect;
import android.view.View;

import com.minoto.common.project.element.TextElement;
import com.minoto.uilib.widget.element.ElementHost;

/**
 * Contract for a view that places one calendar element on a page. Position, size and offset each
 * come in a float form and a pixel form, alongside bounds, visibility, text, and binding either to
 * a TextElement at a layout scale or to an ElementHost.
 */
public interface CalendarElementSurface {

    void setPosition(float x, float y);

    void setPositionPx(int x, int y);

    void setSize(float width, float height);

    void setSizePx(int width, int height);

    void setOffset(float x, float y);

    void setOffsetPx(int x, int y);

    View getView();

    void setBounds(Rect rect);

    void setText(String tag);

    void setVisible(boolean show);

    void setTextElement(TextElement textElement, double layoutScale);

    void setElement(ElementHost view);
}
