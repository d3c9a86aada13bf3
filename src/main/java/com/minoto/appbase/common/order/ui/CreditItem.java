/*
 * Provides a store-credit entry row with an amount field, an apply button, a line showing the
 * available balance and a result line with an icon and a message. applyAvailableCredit must run
 * first to set the balance that each apply tap is checked against. Until then the balance is 0.0,
 * so any positive amount is rejected. A valid tap reformats the field and hands the parsed number
 * string to the CreditApplyListener, and the caller reports back through showResult or showError.
 * setDiscount and applyMembershipDiscount reuse the same field to display a discount amount.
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
import com.minoto.common.utils.SafeParser;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.GetAvailableCredit;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.uilib.widget.ZnoButton;
import com.minoto.uilib.widget.ZnoEditText;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoTextView;

import java.text.MessageFormat;

public class CreditItem extends ZnoFrameLayout {

  private ZnoEditText creditInput;
  private View resultLayout;
  private ZnoButton applyButton;
  private ZnoImageView noticeIcon;
  private ZnoTextView resultText;
  private ZnoTextView availableCreditText;
  private CreditApplyListener applyListener;

  private PriceFormatter priceFormatter;
  /**
   * Holds the balance from the last applyAvailableCredit call; amounts above it are refused before
   * the listener is called.
   */
  private double availableCredit;

  /**
   * When true, a zero discount is shown as a formatted zero instead of an empty field.
   */
  private boolean showZero = false;

  public CreditItem(Context context) {
    super(context);
    initView(context);
  }

  public CreditItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public CreditItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initView(context);
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.item_apply_credit, this);

    creditInput = (ZnoEditText) findViewById(R.id.creditView);
    applyButton = (ZnoButton) findViewById(R.id.creditApplyView);
    availableCreditText = (ZnoTextView) findViewById(R.id.availableCreditView);
    noticeIcon = (ZnoImageView) findViewById(R.id.creditNoticeView);
    resultText = (ZnoTextView) findViewById(R.id.applyCreditResultView);
    resultLayout = findViewById(R.id.creditApplyResultLayout);
    resultLayout.setVisibility(View.GONE);
    priceFormatter = new PriceFormatter();

    applyButton.setOnClickListener(v -> onApplyClicked(v));
  }

  private void onApplyClicked(View view) {
    KeyboardUtils.hideKeyboard(AppContext.getActivity());

    final String creditInput = getCreditInput();
    // Rejects empty input and input made only of dots, for example "." or "..", which become empty
    // once the dots are removed.
    if (TextUtils.isEmpty(creditInput) || creditInput.replace(".", "").isEmpty()) {
      showEmptyError();
      return;
    }

    // The comparison is strict, so an amount equal to the balance is accepted: 50 against a
    // balance of 50.0 passes.
    double creditAmount = SafeParser.parseDoubleOrDefault(creditInput, 0.0);
    if (creditAmount > availableCredit) {
      showNotEnoughError();
      return;
    }

    // The formatter's parsed form of the input rewrites the field in display format and is also
    // the value sent to the listener. The listener therefore gets the parsed string, not the raw
    // typed text.
    String formatNumber = priceFormatter.parseNumber(creditInput);
    double number = Double.parseDouble(formatNumber);
    String s = priceFormatter.formatNumber(number);
    this.creditInput.setText(s);
    this.creditInput.clearFocus();

    if (applyListener != null) {
      applyListener.onApply(formatNumber);
    }
  }

  public void setInputBackground(int bgResId) {
    creditInput.setBackgroundResource(bgResId);
  }

  public void setApplyButtonText(int resId) {
    applyButton.setText(resId);
  }

  private void showEmptyError() {
    this.creditInput.setText("");

    noticeIcon.setImageResource(R.drawable.ic_failed);
    resultLayout.setVisibility(View.VISIBLE);
    resultText.setText(R.string.credit_empty_message);
  }

  private void showNotEnoughError() {
    this.creditInput.setText("");

    noticeIcon.setImageResource(R.drawable.ic_failed);
    resultLayout.setVisibility(View.VISIBLE);
    resultText.setText(R.string.credit_not_enough_message);
  }

  public String getCreditInput() {
    return creditInput.getText().toString().trim();
  }

  public void setApplyListener(CreditApplyListener applyListener) {
    this.applyListener = applyListener;
  }

  public void applyAvailableCredit(GetAvailableCredit.Result availableCredit) {
    // Only normalCredits from the response sets both the stored balance and the displayed text.
    this.availableCredit = availableCredit.data.normalCredits;
    availableCreditText.setText(StringResources.getFormattedString(R.string.credit_available,
        priceFormatter.formatPrice(availableCredit.data.normalCredits)));
  }

  /**
   * Unlike the coupon row, a successful apply shows a fixed success string instead of the server
   * message. A false creditApplied hides the result line.
   */
  public void showResult(GetShoppingCartForCheckOut.Result shoppingCartData, boolean creditApplied) {
    if (creditApplied) {
      if (shoppingCartData.isSuccessful()) {
        noticeIcon.setImageResource(R.drawable.ic_successed);
        resultText.setText(R.string.store_credit_apply_successfully);
        resultLayout.setVisibility(View.VISIBLE);
      } else {
        showError(shoppingCartData.getMessage());
      }
    } else {
      resultLayout.setVisibility(View.GONE);
    }
  }

  public void applyMembershipDiscount(GetShoppingCartForCheckOut.Result result) {
    setDiscount(result.data.membershipDiscount);
  }

  public void setDiscount(double discount) {
    // The check is an exact comparison with 0. A zero discount clears the field unless showZero is
    // set. Any other value, including a negative one, is written formatted; the single {0} pattern
    // passes the formatted string through unchanged.
    if (discount == 0) {
      if (showZero) {
        creditInput.setText(priceFormatter.formatNumber(0.0));
      } else {
        creditInput.setText("");
      }
    } else {
      creditInput.setText(MessageFormat.format("{0}", priceFormatter.formatNumber(discount)));
    }
  }

  public void showError(String message) {
    // Clearing the amount field also removes any discount that setDiscount had written there.
    creditInput.setText("");

    noticeIcon.setImageResource(R.drawable.ic_failed);
    resultText.setText(message);
    resultLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void clearFocus() {
    if (creditInput != null) {
      creditInput.clearFocus();
    }
  }

  /**
   * Takes effect at the next setDiscount call; text already in the field is not rewritten.
   */
  public void setShowZero(boolean showZero) {
    this.showZero = showZero;
  }

  public interface CreditApplyListener {
    public abstract void onApply(String credit);
  }
}
