/*
 * RecyclerView whose measured size is replaced by a RelativeDimensionHelper built from its XML
 * attributes; it sets no content description.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ZnoRecyclerView extends RecyclerView {

  private RelativeDimensionHelper measureHelper;

  public ZnoRecyclerView(Context context) {
    super(context);
    init(context, null);
  }

  public ZnoRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ZnoRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    // Each constructor passes its attrs to the helper, or null when the view is created in code.
    measureHelper = new RelativeDimensionHelper(this, context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The superclass measures first, and the helper's width and height then override that result.
    setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
  }
}
