/*
 * Material CompoundButton with a default ring background and with clickable and checkable read
 * from its XML attributes. A RelativeDimensionHelper supplies its measured size.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.minoto.common.utils.DrawableUtils;
import com.minoto.uilib.R;
import com.rey.material.widget.CompoundButton;

public class ZnoCheckBox extends CompoundButton {

  private RelativeDimensionHelper measureHelper;
  private boolean checkable = true;

  public ZnoCheckBox(Context context) {
    super(context);
    init(context, null);
  }

  public ZnoCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ZnoCheckBox(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    // The ring is used only when no background was set during superclass construction.
    if (getBackground() == null) {
      setBackgroundDrawable(DrawableUtils.getDrawable(context, R.drawable.bg_check_box_black_ring));
    }
    measureHelper = new RelativeDimensionHelper(this, context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZnoCheckBox);
    // clickable is changed only when the attribute is present; otherwise the superclass value
    // stays.
    if (a.hasValue(R.styleable.ZnoCheckBox_android_clickable)) {
      this.setClickable(a.getBoolean(R.styleable.ZnoCheckBox_android_clickable, true));
    }
    // A missing checkable attribute means true.
    this.checkable = a.getBoolean(R.styleable.ZnoCheckBox_checkable, true);
    a.recycle();
  }

  @Override
  public boolean performClick() {
    // When checkable is false, toggle() runs before the superclass click handling; when it is
    // true, only the superclass handling runs.
    if (!checkable) {
      toggle();
    }
    return super.performClick();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The superclass still measures first, and the helper's width and height then replace that
    // result.
    setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
  }
}
