/*
 * A container that adds its own full-width line along the bottom edge. The line uses the normal
 * colour (transparent by default) and switches to the selected colour (black by default) when
 * setSelected is called. setSelected also passes the selection state on to every child.
 * findContentView returns the first child that is not the line, and setChildSize resizes that
 * child on a later frame. The measured size comes from RelativeDimensionHelper.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.minoto.common.spec.ImageSize;
import com.minoto.uilib.R;
import com.minoto.uilib.util.DimensionUtils;

/**
 * 选中时显示下划线的容器。
 */

public class ASUnderLineView extends ZnoRelativeLayout {

    private int underLineHeight;
    private int underLineColor;
    private int selectedUnderLineColor;

    private View line;

    private RelativeDimensionHelper helper;


    public ASUnderLineView(Context context) {
        super(context);
        init(context, null);
    }

    public ASUnderLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ASUnderLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        helper = new RelativeDimensionHelper(this, context, attrs);

        // Attributes must be read before the line is built, because its height and colour come
        // from them.
        readAttributes(context, attrs);

        line = new View(getContext());
        // The height is in pixels and defaults to 4 dp. The width matches the parent, and the line
        // is pinned to the bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, underLineHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line.setLayoutParams(params);
        line.setBackgroundColor(underLineColor);
        // The line is added during construction, so any children inflated from XML are added after
        // it.
        addView(line);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ASUnderLineView);
        underLineColor = typedArray.getColor(R.styleable.ASUnderLineView_underLineColor, Color.TRANSPARENT);
        selectedUnderLineColor = typedArray.getColor(R.styleable.ASUnderLineView_selectedUnderLineColor, Color.BLACK);
        // getDimensionPixelOffset drops any fraction, so a value of 3.7 px gives 3.
        underLineHeight = typedArray.getDimensionPixelOffset(
                R.styleable.ASUnderLineView_underLineHeight,
                DimensionUtils.dpToPx(context, 4f));
        typedArray.recycle();
    }

    /**
     * Returns the first child that is not the line, or null when the line is the only child.
     */
    public View findContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != line) {
                return view;
            }
        }

        return null;
    }

    /**
     * Does nothing when there is no content child. Otherwise the change is posted and applied
     * later on the UI thread, outside the current call.
     */
    public void setChildSize(final ImageSize size) {
        final View content = findContentView();

        if (content != null) {
            this.post(new Runnable() {

                @Override
                public void run() {
                    // The cast requires the content child to carry RelativeLayout.LayoutParams.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
                    params.width = size.getWidth();
                    params.height = size.getHeight();
                    content.setLayoutParams(params);
                }
            });
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass is called first, so this view's selected state is set before the
        // children's.
        super.setSelected(selected);

        if (selected) {
            line.setBackgroundColor(selectedUnderLineColor);
        } else {
            line.setBackgroundColor(underLineColor);
        }

        // This loop also reaches the line view, because it is one of the children.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(selected);
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(helper.getWidth(), helper.getHeight());
    }

}
