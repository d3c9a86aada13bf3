/*
 * Tab made of a text button and an underline, whose look follows the selected state. When created
 * with attributes, it applies text style attributes through TextStyleAttributes, which calls back
 * into the TextStyleTarget methods here to style the button. A press shows the selected style
 * immediately, setSelected fixes the style and the underline, and clicks are forwarded only while
 * the tab is not selected.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.minoto.uilib.R;

public class TabItemView extends ZnoFrameLayout implements TextStyleAttributes.TextStyleTarget {
    private Button button;
    private ImageView underline;
    private TextStyleAttributes styler;
    /**
     * Mirrors the value last passed to setSelected; read by the touch and click handling.
     */
    private boolean selected = false;
    private RelativeDimensionHelper measureHelper;

    public TabItemView(Context context) {
        super(context);
        init(context, null);
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.comp_tab_item_view, this, true);
        button = findViewById(R.id.btnTabItem);
        underline = findViewById(R.id.ivUnderLine);

        // Without attributes, styler and measureHelper stay null, so styling calls are skipped and
        // onMeasure keeps the default size.
        if (attrs != null) {
            styler = new TextStyleAttributes(context, this);
            styler.readAttributes(attrs).applyAll();
            measureHelper = new RelativeDimensionHelper(this, context, attrs);

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabItemView);
            // A missing text attribute gives null, which setTitle turns into an empty string.
            setTitle(typedArray.getText(R.styleable.TabItemView_android_text));
            typedArray.recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Shows the selected style on press. On release or cancel it is reverted only for
        // unselected tabs, so a selected tab keeps its style.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (styler != null)
                styler.applySelected(true);
        }
        if (MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) {
            if (styler != null && !selected)
                styler.applySelected(false);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The listener goes on the inner button, which receives the clicks; taps on an already
        // selected tab are dropped.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected)
                    return;

                if (listener != null)
                    listener.onClick(view);
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (styler != null)
            styler.applySelected(selected);

        if (selected)
            underline.setVisibility(VISIBLE);
        else
            underline.setVisibility(INVISIBLE);

        // super is called last, so the framework's selected state matches the style already
        // applied.
        super.setSelected(selected);
    }

    public void setTitle(CharSequence title) {
        if (title == null)
            title = "";

        button.setText(title);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        // The TextStyleTarget calls all land on the inner button, not on this frame.
        button.setTypeface(typeface);
    }

    @Override
    public void setTextSize(int unit, float sp) {
        button.setTextSize(unit, sp);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        button.setTextColor(colors);
    }

    @Override
    public void setBold(boolean bold) {
        // Fake bold thickens the glyphs on the paint instead of switching the typeface.
        button.getPaint().setFakeBoldText(bold);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureHelper != null)
            setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
    }

}
