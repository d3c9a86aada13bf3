/*
 * Shows the plan subscription screen reached with a cart's PlannerPlanItem, fills in its savings
 * figures and leads on to payment. createIntent stores the item as an extra, onCreate reads it
 * back and hands it to a SavedMoneyPresenter, which calls the three view setters at the end of
 * this class. Continue starts PpPlaceOrderActivity with request 1000, and a result of 1000 from it
 * closes this screen. The presenter is disposed in onDestroy.
 */
package com.minoto.photobooks.pp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.minoto.appbase.common.order.ui.ShoppingCartAdapter.PlannerPlanItem;
import com.minoto.common.utils.StringResources;
import com.minoto.photobooks.R;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.ZnoTextView;

public class PpCartSubscribeActivity
    extends ToolbarActivity
    implements SavedMoneyPresenter.SavedMoneyView {

  private SavedMoneyPresenter presenter;

  /**
   * The extra key must match the one onCreate reads back with getSerializableExtra, or the
   * presenter gets no item.
   */
  public static Intent createIntent(Context context, PlannerPlanItem cartItem) {
    Intent intent = new Intent(context, PpCartSubscribeActivity.class);
    intent.putExtra("INTENT_EXTRA_PLANNER_PLAN_ITEM", cartItem);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_pp_cart_subscribe);

    setTitle(R.string.maker_plan);

    final ZnoTextView avaralForlbb = (ZnoTextView) findViewById(R.id.tv_averageForPurchaseLbb);
    avaralForlbb.setText(Html.fromHtml(StringResources.getString(R.string.maker_plan_lbb_count)));

    setContinueEnabled(true);
    findViewById(R.id.btn_continue)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = PpPlaceOrderActivity.createIntent(PpCartSubscribeActivity.this);
            // Request code 1000 is the one onActivityResult checks; PpPlaceOrderActivity answers
            // with result 1000 once its success screen returns.
            startActivityForResult(intent, 1000);
          }
        });

    // Binding here makes the presenter call setSavedMoneyAmount, setPlanRights and
    // setCurrentOrderSavings straight away, so the layout must already be set.
    PlannerPlanItem plannerPlanItem = (PlannerPlanItem) getIntent().getSerializableExtra("INTENT_EXTRA_PLANNER_PLAN_ITEM");
    presenter = new SavedMoneyPresenter();
    presenter.bind(PpCartSubscribeActivity.this, plannerPlanItem);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    presenter.dispose();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Both codes must be 1000, so backing out of payment without a result keeps this screen open.
    if (requestCode == 1000 && resultCode == 1000) {
      this.finish();
    }
  }

  private void setContinueEnabled(boolean b) {
    findViewById(R.id.btn_continue).setEnabled(b);
  }

  @Override
  public void setSavedMoneyAmount(String formatted) {
    ((TextView) findViewById(R.id.tv_saved_money_amount)).setText(formatted);
  }

  @Override
  public void setCurrentOrderSavings(boolean visible, String formatted) {
    // The presenter passes visible as true only when the current order saved more than zero;
    // otherwise the row is hidden and its text is empty.
    findViewById(R.id.container_saved_money_on_current_order).setVisibility(visible ? View.VISIBLE : View.GONE);
    ((TextView) findViewById(R.id.tv_saved_money_on_current_order)).setText(formatted);
  }

  @Override
  public void setPlanRights(String planRights) {
    ZnoTextView ztvMpRights1 = (ZnoTextView) findViewById(R.id.ztv_mpRights1);
    // planRights is spliced into fixed text; with no base savings on the item the presenter sends
    // "$10", giving "Save $10 instantly".
    ztvMpRights1.setText("Pay $20 every 3 months, get $30 \n"
                         + "store credits. Save " + planRights + " instantly \n"
                         + "and save again every 3 months!");
  }
}
