/*
 * Serves as a spread source with no interaction and no render flags: getState, every listener
 * getter and the spine callback return null, and isLocked returns false. The class is abstract, so
 * a subclass supplies the remaining BookSpreadSource members.
 */
package com.minoto.productbase.book.widget;

import com.minoto.productbase.ui.model.Callback;
import com.minoto.productbase.ui.model.TextElementClickListener;
import com.minoto.productbase.ui.model.ViewClickListener;
import com.minoto.uilib.widget.element.ElementActionListener;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnDeleteElementListener;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.PhotoElementListener;

public abstract class EmptyElementContext implements BookSpreadSource {

    @Override
    public RenderFlags getState() {
        // Returns null rather than a default RenderFlags, so code that reads fields of the result,
        // such as placeholder, hideEmpty or showText, must check for null first.
        return null;
    }

    @Override
    public ViewClickListener getViewClickListener() {
        return null;
    }

    @Override
    public TextElementClickListener getTextElementClickListener() {
        return null;
    }

    @Override
    public OnElementClickListener getElementClickListener() {
        return null;
    }

    @Override
    public PhotoElementListener getPhotoElementListener() {
        return null;
    }

    @Override
    public ElementIndexProvider getElementIndexProvider() {
        return null;
    }

    @Override
    public Callback getSpineClickCallback() {
        return null;
    }

    @Override
    public ElementActionListener getElementActionListener() {
        return null;
    }

    @Override
    public boolean isLocked()
    {
        return false;
    }

    @Override
    public OnDeleteElementListener getDeleteElementListener() {
        return null;
    }

}
