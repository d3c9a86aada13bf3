/*
 * Shows one fee string inside a frame layout whose size comes from a RelativeDimensionHelper
 * rather than from its children. Every constructor routes to init, which inflates the layout into
 * this view, keeps its text view and builds the helper from the same attributes. bind then either
 * fills the text and shows the view, or hides the whole view when the fee string is null or empty.
 */
package com.minoto.appbase.common.order.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.minoto.appbase.R;
import com.minoto.appbase.common.order.model.AdditionalFeeData;
import com.minoto.uilib.widget.RelativeDimensionHelper;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoTextView;

public class AdditionalFee extends ZnoFrameLayout {
  private RelativeDimensionHelper sizer;

  private ZnoTextView feeText;

  public AdditionalFee(Context context) {
    super(context);
    init(context, null);
  }

  public AdditionalFee(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public AdditionalFee(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    feeText =
        (ZnoTextView) LayoutInflater.from(context)
            .inflate(R.layout.comp_addition_fee, this)
            .findViewById(R.id.tv_maker_plan_quarterly_fee);
    sizer = new RelativeDimensionHelper(this, context, attrs);

    setContentDescription(getClass().getSimpleName());
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Children are still measured by super, but the final size is replaced with the helper's width
    // and height, so the view's own size does not follow its content.
    setMeasuredDimension(sizer.getWidth(), sizer.getHeight());
  }

  public void bind(AdditionalFeeData additionalFeeData) {
    if (!TextUtils.isEmpty(additionalFeeData.makerPlanQuarterlyFee)) {
      feeText.setText(additionalFeeData.makerPlanQuarterlyFee);
      setVisibility(VISIBLE);
    } else {
      setVisibility(GONE);
    }
  }
}
