/*
 * Frame layout that accepts any drag carrying a DragHolder. When an image-type holder is dropped,
 * it passes the holder's tag as a path to the optional listener.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.uilib.widget.element.DragHolder;

/**
 * FrameLayout used to support drop of image on it.
 */

public class DropTargetFrameLayout extends FrameLayout {

    private DropListener listener;

    public DropTargetFrameLayout(Context context) {
        super(context);
    }

    public void setDropListener(DropListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces any existing layout params with frame params of the given pixel size.
     */
    public void setSize(int width, int height) {
        setLayoutParams(new LayoutParams(width, height));
    }

    public void addChildView(View view) {
        addView(view);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // Returning false for drags without a DragHolder declines them. A DragHolder of any type
        // is accepted, but only an image drop reaches the listener.
        if (!(event.getLocalState() instanceof DragHolder)) {
            return false;
        }

        DragHolder dragHolder = (DragHolder) event.getLocalState();

        if (event.getAction() == DragEvent.ACTION_DROP
                && dragHolder.getDragType() == DragHolder.Type.IMAGE) {
            if (listener != null) {
                listener.onImageDropped(dragHolder.getDragTag());
            }
        }

        return true;
    }


    public interface DropListener {
        void onImageDropped(String path);
    }
}
