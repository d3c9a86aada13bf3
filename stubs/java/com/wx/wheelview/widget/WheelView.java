// Stand-in for the WheelView library's WheelView (com.wx.wheelview 1.3.3), which is not served here.
// Written from this tree's callers (ASWheelView, TextWheelPicker, BookTextBottomSheet), with only the
// members they use: a list that shows wheelSize rows, keeps one item in the middle row as the
// selection and tells its listener whenever that item changes.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items. Blank rows pad both ends, so that the first and the last item can
 * stand in the middle row too. When scrolling stops, the nearest row is snapped to the middle and
 * its item becomes the selection.
 */
public class WheelView<T> extends ListView {

    /** How the middle row is marked: Holo draws a line above and below it. */
    public enum Skin {Holo}

    /** Colours and sizes of the wheel. Text sizes are in sp; -1 keeps the row's own size. */
    public static class WheelViewStyle {
        public int backgroundColor = -1;
        public int holoBorderColor = -1;
        public int textColor = -1;
        public int selectedTextColor = -1;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private static final int ROW_HEIGHT_DP = 45;

    private final WheelRows rows = new WheelRows();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<T> data = new ArrayList<>();
    private BaseWheelAdapter<T> adapter;
    private OnWheelItemSelectedListener<T> listener;
    private WheelViewStyle style = new WheelViewStyle();
    private Skin skin;
    private int wheelSize = 3;
    private int rowHeight;
    private int selection = -1;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        rowHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP,
                getResources().getDisplayMetrics()));
        borderPaint.setStrokeWidth(Math.max(1, rowHeight / 30f));
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setAdapter(rows);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snapToMiddle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshRowColours();
            }
        });
    }

    /** The number of rows shown; an even number is raised to the next odd one. */
    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize % 2 == 0 ? wheelSize + 1 : wheelSize;
        rows.notifyDataSetChanged();
        requestLayout();
    }

    public void setWheelData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        if (adapter != null) {
            adapter.setData(this.data);
        }
        rows.notifyDataSetChanged();
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.setData(data);
        rows.notifyDataSetChanged();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        if (style.backgroundColor != -1) {
            setBackgroundColor(style.backgroundColor);
        }
        refreshRowColours();
        invalidate();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    /** The index of the item in the middle row, or -1 while there are no items. */
    public int getSelection() {
        return selection;
    }

    /** Puts the item at this index in the middle row and reports it as selected. */
    @Override
    public void setSelection(int position) {
        // The top row is then the padding row or item half a wheel above it, so the item sits in
        // the middle.
        super.setSelection(position);
        select(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * wheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.Holo) {
            borderPaint.setColor(style.holoBorderColor != -1 ? style.holoBorderColor : Color.LTGRAY);
            float top = rowHeight * (wheelSize / 2);
            canvas.drawLine(0, top, getWidth(), top, borderPaint);
            canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, borderPaint);
        }
    }

    /** Scrolls the row nearest the middle into it; the scroll's end then selects its item. */
    private void snapToMiddle() {
        View first = getChildAt(0);
        if (first == null || data.isEmpty()) {
            return;
        }
        int top = first.getTop();
        int index = getFirstVisiblePosition();
        if (top != 0) {
            if (-top > rowHeight / 2) {
                index++;
            }
            int offset = (index - getFirstVisiblePosition()) * rowHeight + top;
            smoothScrollBy(offset, 100);
        }
        select(Math.min(index, data.size() - 1));
    }

    private void select(int index) {
        if (index < 0 || index >= data.size()) {
            return;
        }
        boolean changed = index != selection;
        selection = index;
        refreshRowColours();
        if (changed && listener != null) {
            listener.onItemSelected(index, data.get(index));
        }
    }

    /** The middle row's text takes the selected colour, the others the normal one. */
    private void refreshRowColours() {
        int middle = getFirstVisiblePosition() + wheelSize / 2;
        View first = getChildAt(0);
        if (first != null && -first.getTop() > rowHeight / 2) {
            middle++;
        }
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = getFirstVisiblePosition() + i == middle;
            int colour = selected ? style.selectedTextColor : style.textColor;
            if (colour != -1) {
                tint(getChildAt(i), colour);
            }
        }
    }

    private static void tint(View view, int colour) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(colour);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tint(group.getChildAt(i), colour);
            }
        }
    }

    /** The list's own rows: half a wheel of blank rows, then the items, then blank rows again. */
    private class WheelRows extends BaseAdapter {
        private int padding() {
            return wheelSize / 2;
        }

        @Override
        public int getCount() {
            return adapter == null ? 0 : data.size() + 2 * padding();
        }

        @Override
        public Object getItem(int position) {
            int index = position - padding();
            return index >= 0 && index < data.size() ? data.get(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            if (getItemViewType(position) == 0) {
                row = convertView != null ? convertView : new View(getContext());
            } else {
                row = adapter.getView(position - padding(), convertView, parent);
            }
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            return row;
        }
    }
}
