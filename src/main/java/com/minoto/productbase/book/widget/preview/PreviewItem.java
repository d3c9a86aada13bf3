/*
 * Holds a built preview sheet view and its content bounds.
 */
package com.minoto.productbase.book.widget.preview;

import android.graphics.Rect;

public class PreviewItem {
    public PreviewSheetLayout view;
    public Rect bounds = new Rect();
}
