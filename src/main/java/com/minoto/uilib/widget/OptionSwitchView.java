/*
 * Settings row with a title, an optional subtitle and a switch, inflated from a layout into this
 * frame. init finds the three child views before readAttributes runs, because readAttributes
 * writes the title and subtitle text into them. Checked changes on the switch are forwarded to an
 * OnOptionChangedListener. onMeasure replaces the measured size with the one from
 * RelativeDimensionHelper.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minoto.uilib.R;
import com.rey.material.widget.Switch;

public class OptionSwitchView extends ZnoFrameLayout {
    public interface OnOptionChangedListener {
        void onOptionChanged(boolean checked);
    }

    private TextView titleView;
    private TextView subtitleView;
    private Switch switchView;
    private RelativeDimensionHelper measureHelper;

    public OptionSwitchView(Context context) {
        super(context);
        init(context, null);
    }

    public OptionSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With this frame as root, inflate attaches the layout's views to it and returns the frame
        // itself, so the lookups below search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.comp_option_switch, this);
        titleView = view.findViewById(R.id.option_title);
        subtitleView = view.findViewById(R.id.option_subtitle);
        switchView = view.findViewById(R.id.option_switch);

        readAttributes(context, attrs);
        measureHelper = new RelativeDimensionHelper(this, context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OptionSwitchView, 0, 0);
        String title = ta.getString(R.styleable.OptionSwitchView_title);
        String subtitle = ta.getString(R.styleable.OptionSwitchView_subtitle);
        ta.recycle();
        titleView.setText(title);
        setSubtitle(subtitle);
    }

    public void setOnOptionChangedListener(final OnOptionChangedListener listener) {
        // Each call replaces the switch's listener; a null listener leaves a wrapper that ignores
        // changes.
        switchView.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                if (listener != null)
                    listener.onOptionChanged(checked);
            }
        });
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setSubtitle(String subtitle) {
        // Null and empty subtitles both hide the view with GONE, so it takes no space in the row.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the children are measured before the helper's size overrides this
        // view's own.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
    }
}
