/*
 * Image view whose height always equals its measured width: super measures normally, then the
 * height is replaced, so a view measured 300 px wide becomes 300 by 300.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SquaredImageView extends ZnoImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); //Snap to width
    }
}
