/*
 * Provides a coupon code entry row with an apply button and a result line made of an icon and a
 * message. A tap on the button hides the keyboard and checks the trimmed input. Empty input shows
 * an error locally; anything else is passed to the registered CouponCodeApplyListener. The caller
 * later reports the outcome through showResult or showError. The result line starts hidden and
 * only those methods and the empty-input check make it visible again.
 */
package com.minoto.appbase.common.order.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.common.AppContext;
import com.minoto.common.utils.KeyboardUtils;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.uilib.widget.ZnoButton;
import com.minoto.uilib.widget.ZnoEditText;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoTextView;

public class CouponCodeItem extends ZnoFrameLayout {
  private ZnoEditText couponCodeInput;
  private View resultLayout;
  private ZnoButton applyButton;
  private ZnoImageView noticeIcon;
  private ZnoTextView resultText;
  private CouponCodeApplyListener applyListener;

  public CouponCodeItem(Context context) {
    super(context);
    initView(context);
  }

  public CouponCodeItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public CouponCodeItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.item_apply_coupon, this);

    couponCodeInput = (ZnoEditText) findViewById(R.id.couponCodeView);
    applyButton = (ZnoButton) findViewById(R.id.couponCodeApplyView);
    noticeIcon = (ZnoImageView) findViewById(R.id.noticeView);
    resultText = (ZnoTextView) findViewById(R.id.applyResultView);
    resultLayout = findViewById(R.id.couponCodeApplyResultLayout);
    resultLayout.setVisibility(View.GONE);

    applyButton.setOnClickListener(v -> onApplyClicked(v));
  }

  private void onApplyClicked(View view) {
    KeyboardUtils.hideKeyboard(AppContext.getActivity());

    final String couponCode = getCouponCode();
    // Whitespace-only input trims to an empty string and is handled the same as no input.
    if (TextUtils.isEmpty(couponCode)) {
      showEmptyError();
    } else {
      couponCodeInput.clearFocus();

      if (applyListener != null) {
        // The listener receives the trimmed text. With no listener set, the tap only hides the
        // keyboard and clears focus.
        applyListener.onApply(getCouponCode());
      }
    }
  }

  public void setInputBackground(int bgResId) {
    couponCodeInput.setBackgroundResource(bgResId);
  }

  public void setApplyButtonText(int resId) {
    applyButton.setText(resId);
  }

  /**
   * couponApplied decides whether anything is shown. False hides the result line whatever the
   * response holds. True shows the server message with a success icon when the response succeeded,
   * and otherwise goes through showError, which also clears the input.
   */
  public void showResult(GetShoppingCartForCheckOut.Result shoppingCartData, boolean couponApplied) {
    if (couponApplied) {
      if (shoppingCartData.isSuccessful()) {
        noticeIcon.setImageResource(R.drawable.ic_successed);
        resultText.setText(shoppingCartData.getMessage());
        resultLayout.setVisibility(View.VISIBLE);
      } else {
        showError(shoppingCartData.getMessage());
      }
    } else {
      resultLayout.setVisibility(View.GONE);
    }
  }

  public void showError(String message) {
    // A failure wipes the typed code, so the user must enter it again.
    couponCodeInput.setText("");

    noticeIcon.setImageResource(R.drawable.ic_failed);
    resultText.setText(message);
    resultLayout.setVisibility(View.VISIBLE);
  }

  private void showEmptyError() {
    couponCodeInput.setText("");

    noticeIcon.setImageResource(R.drawable.ic_failed);
    resultText.setText(R.string.coupon_code_empty_message);
    resultLayout.setVisibility(View.VISIBLE);
  }

  public String getCouponCode() {
    return couponCodeInput.getText().toString().trim();
  }

  public void setApplyListener(CouponCodeApplyListener applyListener) {
    this.applyListener = applyListener;
  }

  @Override
  public void clearFocus() {
    if (couponCodeInput != null) {
      couponCodeInput.clearFocus();
    }
  }

  public interface CouponCodeApplyListener {
    void onApply(String couponCode);
  }
}
