/*
 * A white placeholder frame for a blank page, whose content comes from inflating a fixed layout
 * into itself when it is constructed.
 */
package com.minoto.productbase.book.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;

import com.minoto.productbase.R;
import com.minoto.uilib.widget.ZnoFrameLayout;

@SuppressLint("ViewConstructor")
public class BlankPageView extends ZnoFrameLayout {

    public BlankPageView(Context context) {
        super(context);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater service returns null, the view stays empty but is still painted white.
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.layout_blank_page, this);
        }
        setBackgroundColor(Color.WHITE);
    }
}
