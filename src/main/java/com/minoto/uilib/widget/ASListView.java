/*
 * Behaves exactly as ListView: each of the three constructors hands its arguments unchanged to the
 * matching ListView constructor, so layouts can use it in place of ListView.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the option screens (sizes, styles, quantities).
 */
public class ASListView extends ListView {

    public ASListView(Context context) {
        super(context);
    }

    public ASListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ASListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
