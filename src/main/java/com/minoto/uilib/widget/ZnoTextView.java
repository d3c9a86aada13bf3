/*
 * AppCompat TextView that applies XML text style attributes, reapplies the selected style on
 * setSelected, sizes itself from a RelativeDimensionHelper and can draw a horizontal strike line
 * over its text. The showDeleteLine attribute or setter turns the line on. It spans the full
 * width, or only the first match of the text given to setStrikeText. Both setters invalidate so
 * the line redraws, and the line uses the current text color with a 1 dp stroke.
 */
package com.minoto.uilib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.minoto.common.utils.DensityUtils;
import com.minoto.uilib.R;

public class ZnoTextView extends AppCompatTextView implements TextStyleAttributes.TextStyleTarget {

  private RelativeDimensionHelper measureHelper;

  private TextStyleAttributes styler;

  private boolean showDeleteLine = false;
  private Paint strikePaint = new Paint();
  /**
   * Null or empty means the whole view width is struck.
   */
  private String strikeText;

  public ZnoTextView(Context context) {
    super(context);
    init(context, null);
  }

  public ZnoTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ZnoTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    // Ensures onDraw is called so the strike line can be drawn over the text.
    this.setWillNotDraw(false);
    styler = new TextStyleAttributes(context, this);
    styler.readAttributes(attrs).applyAll();

    measureHelper = new RelativeDimensionHelper(this, context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZnoTextView);
    // The line is off when the attribute is missing.
    showDeleteLine = a.getBoolean(R.styleable.ZnoTextView_showDeleteLine, false);
    a.recycle();

    strikePaint.setAntiAlias(true);
    strikePaint.setStyle(Paint.Style.STROKE);
    strikePaint.setStrokeWidth(DensityUtils.dpToPx(context, 1.0F));
  }

  public TextStyleAttributes getStyler() {
    return styler;
  }

  public void setShowDeleteLine(boolean show) {
    this.showDeleteLine = show;
    invalidate();
  }

  public void setStrikeText(String strikeText) {
    this.strikeText = strikeText;
    invalidate();
  }

  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    styler.applySelected(selected);
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(measureHelper.getWidth(), measureHelper.getHeight());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (showDeleteLine) {
      ColorStateList colorStateList = getTextColors();
      // The line follows the text color for the current drawable state, or 0 if no color matches.
      int color = colorStateList.getColorForState(getDrawableState(), 0);
      strikePaint.setColor(color);
      int startX = 0;
      int lineWidth = getWidth();
      if (!TextUtils.isEmpty(strikeText)) {
        // Strike through only the part of the text that matches strikeText
        String text = getText().toString();
        // Only the first occurrence of strikeText is struck, and nothing when it does not occur.
        // For "Was 20 now 15" with strikeText "20", the line starts after "Was " and spans "20".
        int index = text.indexOf(strikeText);
        if (index < 0) {
          return;
        }
        // Start x is the left compound padding plus the match's offset from the layout, and the
        // width is the match measured with the view's paint. A layout offset of 40 px with 12 px
        // padding starts the line at 52.
        startX = getCompoundPaddingLeft() + (int) getLayout().getPrimaryHorizontal(index);
        lineWidth = (int) getPaint().measureText(strikeText);
      }
      // The line is drawn at half the view height rather than on the text baseline; without
      // strikeText it runs from 0 to the full width.
      canvas.drawLine(startX, getHeight() / 2, startX + lineWidth, getHeight() / 2, strikePaint);
    }
  }

  @Override
  public void setBold(boolean bold) {
    getPaint().setFakeBoldText(bold);
  }
}
