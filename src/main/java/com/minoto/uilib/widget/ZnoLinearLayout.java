/*
 * Material LinearLayout whose measured size comes from a RelativeDimensionHelper built from its
 * XML attributes, with its class's simple name as content description.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.LinearLayout;

public class ZnoLinearLayout extends LinearLayout {

  private RelativeDimensionHelper measureHelper;

  public ZnoLinearLayout(Context context) {
    super(context);
    init(context, null);
  }

  public ZnoLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ZnoLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    measureHelper = new RelativeDimensionHelper(this, context, attrs);
    // getClass() is the runtime class, so a subclass reports its own name here.
    setContentDescription(getClass().getSimpleName());
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The superclass lays out and measures first, and the helper's size then overrides the result.
    setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
  }
}
