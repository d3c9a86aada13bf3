/*
 * Material ProgressView whose measured size comes from a RelativeDimensionHelper built from its
 * XML attributes, with its class's simple name as content description.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.ProgressView;

public class ZnoProgressView extends ProgressView {

  private RelativeDimensionHelper measureHelper;

  public ZnoProgressView(Context context) {
    super(context);
    init(context, null);
  }

  public ZnoProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ZnoProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    measureHelper = new RelativeDimensionHelper(this, context, attrs);
    // The runtime class name is used, so a subclass is described by its own name.
    setContentDescription(getClass().getSimpleName());
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Superclass measuring still runs, and its size is then replaced by the helper's width and
    // height.
    setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
  }
}
