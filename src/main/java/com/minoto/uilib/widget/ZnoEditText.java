/*
 * AppCompat EditText that applies XML text style attributes once when created and takes its
 * measured size from a RelativeDimensionHelper. setBold turns fake bold on the text paint.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class ZnoEditText extends AppCompatEditText implements TextStyleAttributes.TextStyleTarget {

  private RelativeDimensionHelper measureHelper;

  public ZnoEditText(Context context) {
    super(context);
    init(context, null);
  }

  public ZnoEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ZnoEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    // The styler is not kept in a field, so nothing in this class reapplies styles after
    // construction.
    TextStyleAttributes styler = new TextStyleAttributes(context, this);
    styler.readAttributes(attrs).applyAll();

    measureHelper = new RelativeDimensionHelper(this, context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The helper's width and height replace whatever the superclass measured.
    setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
  }

  @Override
  public void setBold(boolean bold) {
    getPaint().setFakeBoldText(bold);
  }
}
