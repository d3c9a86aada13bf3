/*
 * A frame whose content can be swapped: each new content layout clears the old children before
 * inflating, and the frame's size is set through FrameLayout params.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.minoto.uilib.widget.ZnoFrameLayout;

public class BookOverlayFrame extends ZnoFrameLayout {
    public BookOverlayFrame(Context context) {
        super(context);
    }

    public void setContentLayout(int layout) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layout,this);
    }

    public void setFrameSize(int width, int height) {
        setLayoutParams(new FrameLayout.LayoutParams(width,height));
    }
}
