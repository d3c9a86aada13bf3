/*
 * Fills the shared option bottom sheet with a color picker built from the list given to the
 * constructor, and forwards each picked color to the sheet's selection listener.
 */
package com.minoto.productbase.book.widget;

import android.view.View;
import android.view.ViewGroup;

import com.minoto.productbase.book.model.BookVariableBase;
import com.minoto.productbase.book.model.TextValueItem;

import java.util.List;

public class BookColorBottomSheet extends BookOptionBottomSheet<TextValueItem> {

    private List<TextValueItem> colors;

    public BookColorBottomSheet(List<TextValueItem> colors) {
        this.colors = colors;
    }

    @Override
    public View createContentView() {
        CoverColorPicker picker = new CoverColorPicker(context);
        // The picker keeps any layout params it already has; if it has none, it is set to fill its
        // parent.
        ViewGroup.LayoutParams layoutParams = picker.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        picker.setLayoutParams(layoutParams);
        picker.setListener(new CoverColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(BookVariableBase colorBase) {
                // The listener is looked up at pick time, so a listener set after the view is
                // built is still used. With no listener set, the pick is dropped.
                if (listener != null)
                    listener.onSelect(colorBase);
            }
        });
        picker.setColors(colors);
        return picker;
    }
}
