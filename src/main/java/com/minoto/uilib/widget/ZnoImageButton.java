/*
 * Material ImageButton whose measured size comes from a RelativeDimensionHelper and which ignores
 * touches while disabled.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rey.material.widget.ImageButton;

public class ZnoImageButton extends ImageButton {

  private RelativeDimensionHelper measureHelper;

  public ZnoImageButton(Context context) {
    super(context);
    init(context, null);
  }

  public ZnoImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ZnoImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    measureHelper = new RelativeDimensionHelper(this, context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Superclass measure runs first, and its result is then replaced by the helper's width and
    // height.
    setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A disabled button returns false before the superclass sees the event, so the touch is not
    // consumed and the superclass touch handling is skipped.
    if (!isEnabled()) {
      return false;
    }
    return super.onTouchEvent(event);
  }
}
