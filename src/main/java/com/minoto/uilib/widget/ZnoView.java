/*
 * Plain View whose measured size is replaced by a RelativeDimensionHelper's width and height,
 * built from its XML attributes or from null when created in code.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ZnoView extends View {

  private RelativeDimensionHelper measureHelper;

  public ZnoView(Context context) {
    super(context);
    init(context, null);
  }

  public ZnoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ZnoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    measureHelper = new RelativeDimensionHelper(this, context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The superclass measures first, and the helper's width and height then override that result.
    setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
  }
}
