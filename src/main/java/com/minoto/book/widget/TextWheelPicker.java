/*
 * Configures a wheel view to show the given text options five rows tall, in the Holo skin with
 * normal, highlight and white background colors. Each row is drawn by the inner adapter. Callers
 * then set a selection listener and the selected index through the picker.
 */
package com.minoto.book.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.book.R;
import com.minoto.productbase.book.model.BookVariableBase;
import com.minoto.productbase.ui.ASWheelView;
import com.minoto.uilib.widget.ZnoTextView;
import com.wx.wheelview.widget.WheelView;

import java.util.List;

public class TextWheelPicker {
    private ASWheelView wheelView;

    public TextWheelPicker(ASWheelView wheelView, List<BookVariableBase> options) {
        Context context = wheelView.getContext();
        this.wheelView = wheelView;
        this.wheelView.setWheelData(options);
        this.wheelView.setWheelSize(5);
        // Wheel style.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        // Unselected text and the Holo border share one color; the selected row uses the highlight
        // color.
        style.textColor = style.holoBorderColor = context.getResources().getColor(R.color.color_wheel_normal);
        style.selectedTextColor = context.getResources().getColor(R.color.color_wheel_highlight);
        style.backgroundColor = context.getResources().getColor(R.color.color_white);
        this.wheelView.setStyle(style);

        this.wheelView.setSkin(WheelView.Skin.Holo);
        this.wheelView.setWheelAdapter(new WheelAdapter(context));
    }

    public void setItemSelectedListener(WheelView.OnWheelItemSelectedListener<BookVariableBase> listener) {
        wheelView.setOnWheelItemSelectedListener(listener);
    }

    public void setSelectedIndex(int index) {
        wheelView.setSelection(index);
    }

    class WheelAdapter extends com.wx.wheelview.adapter.BaseWheelAdapter<BookVariableBase> {
        private final Context context;

        public WheelAdapter(Context context) {
            this.context = context;
        }

        @Override
        protected View bindView(int position, View convertView, ViewGroup parent) {
            View view;
            WheelItemHolder holder;
            // Rows are recycled: a new row is inflated and its text view is cached in a tag
            // holder, and a reused row reads that holder back instead of searching again.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_wheel_selector, null);
                holder = new WheelItemHolder();
                holder.textView = (ZnoTextView) view.findViewById(R.id.wheel_item_text);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (WheelItemHolder) convertView.getTag();
            }

            BookVariableBase base = mList.get(position);
            // Each row shows the option's variableKeyPattern, and visibility is set on every bind
            // so a reused row always shows.
            holder.textView.setText(base.variableKeyPattern);
            holder.textView.setVisibility(View.VISIBLE);

            return view;
        }

        class WheelItemHolder {
            ZnoTextView textView;
        }
    }
}
