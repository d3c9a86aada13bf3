package com.minoto.productbase.book.widget.preview;

import android.content.Context;

import com.minoto.uilib.widget.ZnoFrameLayout;

/**
 * Holds one sheet of the book preview: the view an InnerSheetBuilder made for a pair of pages, as
 * one page of the flip view.
 */
public class PreviewSheetLayout extends ZnoFrameLayout {
    public PreviewSheetLayout(Context context) {
        super(context);
    }
}
