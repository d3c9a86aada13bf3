/*
 * Bottom sheet that offers text options on a wheel, starting at the first flagged option and
 * passing every wheel selection to the inherited listener if one is set. createContentView builds
 * the wheel and records the starting index. restoreSelection scrolls back to that index, so it
 * needs createContentView to have run first.
 */
package com.minoto.book.widget;

import android.view.View;

import com.minoto.productbase.book.model.BookVariableBase;
import com.minoto.productbase.book.widget.BookOptionBottomSheet;
import com.minoto.productbase.ui.ASWheelView;
import com.wx.wheelview.widget.WheelView;

import java.util.List;

public class BookTextBottomSheet extends BookOptionBottomSheet<BookVariableBase> {
    private TextWheelPicker picker;
    private ASWheelView<BookVariableBase> wheelView;

    private int initialIndex;
    private List<BookVariableBase> options;

    public BookTextBottomSheet(List<BookVariableBase> options) {
        this.options = options;
    }

    @Override
    public View createContentView() {
        wheelView = new ASWheelView<>(context);
        picker = new TextWheelPicker(wheelView, options);
        initialIndex = findSelectedIndex();
        picker.setSelectedIndex(initialIndex);
        picker.setItemSelectedListener(new WheelView.OnWheelItemSelectedListener<BookVariableBase>() {
            @Override
            public void onItemSelected(int position, BookVariableBase element) {
                if (listener != null) {
                    listener.onSelect(element);
                }
            }
        });
        return wheelView;
    }

    /**
     * Returns the first flagged option's index, or 0 when none is flagged; flags [false, true,
     * true] give 1.
     */
    private int findSelectedIndex() {
        int index = 0;
        for (int i = 0; i < options.size(); i++) {
            BookVariableBase base = options.get(i);
            if (base.flagged) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void restoreSelection() {
        picker.setSelectedIndex(initialIndex);
    }
}
