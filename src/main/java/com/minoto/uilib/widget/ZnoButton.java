/*
 * Material Button that applies XML text style attributes when created and reapplies the selected
 * style on each setSelected call. A RelativeDimensionHelper's width and height replace its
 * measured size, and setBold from TextStyleTarget turns fake bold on the text paint on or off.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.Button;

public class ZnoButton extends Button implements TextStyleAttributes.TextStyleTarget {

  private RelativeDimensionHelper measureHelper;

  private TextStyleAttributes styler;

  public ZnoButton(Context context) {
    super(context);
    init(context, null);
  }

  public ZnoButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ZnoButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    styler = new TextStyleAttributes(context, this);
    styler.readAttributes(attrs).applyAll();

    measureHelper = new RelativeDimensionHelper(this, context, attrs);
  }

  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    // The selected state is passed to the styler too, and invalidate redraws the button with the
    // new style.
    styler.applySelected(selected);
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Superclass measuring runs first, then its result is overwritten by the helper's width and
    // height.
    setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
  }

  @Override
  public void setBold(boolean bold) {
    getPaint().setFakeBoldText(bold);
  }
}
