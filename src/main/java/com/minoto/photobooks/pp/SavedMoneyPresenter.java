/*
 * Turns a PlannerPlanItem's saved-money values into display text and pushes it into a
 * SavedMoneyView. bind does all the work in one pass, treating missing base or order savings as
 * zero, and calls the view's three setters in turn. The view reference is kept from bind onward.
 */
package com.minoto.photobooks.pp;

import com.minoto.appbase.common.order.ui.ShoppingCartAdapter.PlannerPlanItem;
import com.minoto.productbase.model.PriceFormatter;

import io.reactivex.disposables.CompositeDisposable;

public class SavedMoneyPresenter {
  private final CompositeDisposable disposables = new CompositeDisposable();
  private SavedMoneyView view;

  public void bind(SavedMoneyView view, PlannerPlanItem plannerPlanItem) {
    this.view = view;

    PriceFormatter formatter = new PriceFormatter();
    // A missing savings object counts as 0.0, so the total below still formats and the order row
    // can be hidden.
    double savedMoneyOnCurrentOrder = plannerPlanItem.orderSavedMoney == null ? 0.0 :
        plannerPlanItem.orderSavedMoney.amount;
    double savedMoneyAmount = plannerPlanItem.baseSavedMoney == null ? 0.0 :
        plannerPlanItem.baseSavedMoney.amount;

    // Without base savings the plan text falls back to "$10"; a missing order saving gives empty
    // text.
    String basePlanRights = plannerPlanItem.baseSavedMoney == null ? "$10" :
        plannerPlanItem.baseSavedMoney.moneyValueAndSymbol;
    String currentOrderPlan = plannerPlanItem.orderSavedMoney == null ? "" :
        plannerPlanItem.orderSavedMoney.moneyValueAndSymbol;
    // For example, base 10.0 and order 5.0 are formatted as a single price from 15.0.
    String formatOfTotalSavedMoney = formatter.formatPrice(savedMoneyAmount + savedMoneyOnCurrentOrder);

    view.setSavedMoneyAmount(formatOfTotalSavedMoney);
    view.setPlanRights(basePlanRights);
    // The order savings row is shown only for a positive amount; zero or missing savings hide it.
    view.setCurrentOrderSavings(savedMoneyOnCurrentOrder > 0, currentOrderPlan);
  }

  public void dispose() {
    disposables.clear();
  }

  public interface SavedMoneyView {
    void setSavedMoneyAmount(String formatted);

    void setCurrentOrderSavings(boolean visible, String formatted);

    void setPlanRights(String planRights);
  }
}
