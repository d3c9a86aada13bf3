/*
 * Shows the shopping cart. It takes a cart result, either stored before the view exists or pushed
 * in later through applyCartResult, turns its item groups into a flat list of adapter rows, and
 * fills a price bar and an expandable price breakdown. Separate network loads for cross-sell
 * items, the subscription promo, store credit and the global rule each store their reply in a
 * field and call rebuildRows. rebuildRows rebuilds the whole list from cartItems and those fields,
 * so the replies can arrive in any order. Adapter actions reach network calls through
 * AdapterListener, and their replies feed back into applyCartResult; checkout counts items, checks
 * the connection, offers to drop unavailable items, then opens the checkout screen.
 */
package com.minoto.appbase.common.order.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.analytics.tracking.events.cart.AnalyticsTracker;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.R;
import com.minoto.appbase.common.order.model.AdditionalFeeData;
import com.minoto.appbase.common.order.model.CartItem;
import com.minoto.appbase.common.order.model.Price;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.AppContext;
import com.minoto.network.service.ApplyCouponCode;
import com.minoto.network.service.ApplyCredit;
import com.minoto.network.service.GetAvailableCredit;
import com.minoto.network.service.GetCrossItemList;
import com.minoto.network.service.GetGlobalRule;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.network.service.ShowSubscription;
import com.minoto.network.service.UpdateShoppingCartItemQty;
import com.minoto.network.util.NetworkUtils;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.productbase.cart.RemoveCartItemTask;
import com.minoto.uilib.activity.BaseFragment;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShoppingCartFragment extends BaseFragment {

    /**
     * Hooks the host registers through setCallback. onCartEmpty fires when a result has no item
     * groups, and onCartLoadFailed when applyCartResult gets null. onCartProceed fires after a
     * successful credit or coupon apply, or when the adapter reports a cart update.
     */
    interface CartCallback {
        void onCartEmpty();
        void onCartProceed();
        void onCartLoadFailed();
    }
    
    private RecyclerView cartRecyclerView; //List for items
    private ShoppingCartAdapter adapter;
    private PriceItem itemsTotalRow;
    private PriceItem volumeDiscountRow;
    private PriceItem couponCodeRow;
    private PriceItem creditUsedRow;
    private PriceItem subtotalRow;
    private View pricePopLayout;
    private View popArrowView;
    private View priceLayout;
    
    private ZnoTextView priceView;
    private ZnoTextView currencyView;
    
    private CartCallback callback;
    
    /**
     * Latest cart reply. applyCartResult stores it before any check, and bindPriceRows,
     * PriceSummary and addCreditRow read its data field directly.
     */
    private GetShoppingCart.Result cartResult;
    /**
     * Built from cartResult in applyCartResult; rebuildRows returns at once while this is still
     * null.
     */
    private List<CartItem> cartItems;
    /**
     * The single list handed to the adapter: rebuildRows clears and refills this same instance,
     * and startCheckout and confirmRemoveUnavailable scan it.
     */
    private List<ShoppingCartAdapter.CartRow> rows = new ArrayList<>();
    /**
     * Set through setRefreshFlags. The next applyCartResult that carries items clears it and
     * starts checkout.
     */
    private boolean checkoutPending;
    /** Set once the fragment is destroyed, so late network replies are dropped. */
    private boolean destroyed;
    /**
     * Credit and coupon state. Every credit row points at this same object, and the credit and
     * coupon replies write their results into it.
     */
    private ShoppingCartAdapter.PriceSummary credits = new ShoppingCartAdapter.PriceSummary();
    /**
     * Stays null until a global rule reply with data arrives; after that the same object is
     * updated in place.
     */
    private ShoppingCartAdapter.GlobalRule globalRule;
    /**
     * Filled by the subscription reply and set to null by setRefreshFlags(true, ...). While it is
     * null, rebuildRows adds no plan row and checkout treats the plan as not applied.
     */
    private ShoppingCartAdapter.PlannerPlanItem plannerPlan = new ShoppingCartAdapter.PlannerPlanItem(); //subscription
    /**
     * Holds a reply only when the last cross-sell load succeeded with at least one entry;
     * otherwise it is null and no cross-sell rows are built.
     */
    private GetCrossItemList.Result crossItemResult; //cross sell used in getCrossItemList API
    private PriceFormatter currencyFormatter = PriceFormatter.newInstance();
    
    
    public static ShoppingCartFragment newInstance() {
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        return fragment;
    }
    
    /**
     * onViewCreated passes this field to applyCartResult, so it must be set before the view is
     * created to get the first render; later results should go through applyCartResult.
     */
    public void setCartResult(GetShoppingCart.Result result) {
        this.cartResult = result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_cart,container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        itemsTotalRow = v.findViewById(R.id.itemsTotalLayout);
        volumeDiscountRow = v.findViewById(R.id.volumeDiscountLayout);
        couponCodeRow = v.findViewById(R.id.couponCodeLayout);
        creditUsedRow = v.findViewById(R.id.creditUsedLayout);
        subtotalRow = v.findViewById(R.id.subtotalLayout);
        pricePopLayout = v.findViewById(R.id.pricePopLayout);//dropdown with price detail
        popArrowView = v.findViewById(R.id.popArrowView);//arrow rotate when dropdown opened
        // The listener returns true, so touches inside the breakdown are consumed there and don't
        // fall through to the views behind it.
        pricePopLayout.setOnTouchListener((view1, event) -> consumeTouch(view1,event));
        pricePopLayout.setVisibility(View.GONE);
        // One listener for both the subtotal bar and the outside-tap view, so tapping either one
        // opens or closes the breakdown.
        View.OnClickListener listener = (view1) -> togglePricePop(v, view1); //Popup price layout
        v.findViewById(R.id.subtotalPriceLayout).setOnClickListener(listener);
        v.findViewById(R.id.touchOutsideView).setOnClickListener(listener);

        priceView = v.findViewById(R.id.priceView);
        priceLayout = v.findViewById(R.id.priceLayout);
        currencyView = v.findViewById(R.id.currencyView);
        v.findViewById(R.id.checkoutButton).setOnClickListener((view1) -> onCheckoutClick(view1));
        adapter = new ShoppingCartAdapter(getContext(),new AdapterListener()); //RecycleViewAdapter
        cartRecyclerView = v.findViewById(R.id.recyclerView); //show Items (Project and AddOn Items)
        // Uses the layout manager defined below, which catches index errors during layout.
        cartRecyclerView.setLayoutManager(new SafeLinearLayoutManager(getContext()));//initialize layoutManager
        cartRecyclerView.setAdapter(adapter);//add data to list from adapter
        // Renders whatever setCartResult stored. If nothing was stored, this reports
        // onCartLoadFailed to the callback when one is set.
        applyCartResult(cartResult);
        // Cross-sell items load once per view creation; the subscription promo is loaded by each
        // applyCartResult that carries items.
        loadCrossItems();//load cross-sell items
    }
    
    @Override
    public void onDestroy() {
        // Only the cross-sell reply handler checks this flag before touching rows.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * When closing, it hides the outside-tap view, resets the arrow, and hides the popup before
     * playing the slide-out. When opening, the outside-tap view stays invisible until the slide-in
     * ends, so a tap during the animation can't close the popup again. The arrow is then turned
     * 180 degrees.
     */
    private void togglePricePop(View root, View pinnedView) {
        if (pricePopLayout.isShown()) {
            root.findViewById(R.id.touchOutsideView).setVisibility(View.INVISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
            popArrowView.setRotation(0);
            pricePopLayout.setVisibility(View.GONE);
            pricePopLayout.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
            root.findViewById(R.id.touchOutsideView).setVisibility(View.INVISIBLE);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    root.findViewById(R.id.touchOutsideView).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            pricePopLayout.startAnimation(animation);
            pricePopLayout.setVisibility(View.VISIBLE);
            popArrowView.setRotation(180);
        }
    }
    
    /**
     * Always returns true, so every touch given to the breakdown is consumed.
     */
    private static boolean consumeTouch(View v, MotionEvent e) {
        return true;
    }
    
    private void onCheckoutClick(View v) {
        startCheckout();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Credit and the global rule reload on each resume. Each reply triggers a fresh render, so
        // both reflect changes made on other screens.
        loadAvailableCredit();
        loadGlobalRule();
    }
    
    /**
     * Runs after each applyCartResult that carries items. Both onError and onComplete dismiss the
     * loading dialog, which also ends dialogs opened by quantity, removal, credit or coupon calls
     * whose replies reached applyCartResult.
     */
    private void loadSubscription() {
        ShowSubscription showSubscription = new ShowSubscription();
        TokenRedirectObserver<ShowSubscription.Result> mSubscription = new TokenRedirectObserver<>(new DisposableObserver<ShowSubscription.Result>() {
            @Override
            public void onNext(ShowSubscription.Result result) {
                handleSubscription(result);
            }
            
            @Override
            public void onError(Throwable e) {
                LoadingDialogs.dismissLoading();
            }
            
            @Override
            public void onComplete() {
                LoadingDialogs.dismissLoading();
            }
            
            public void handleSubscription(ShowSubscription.Result result) {
                // plannerPlan is null after setRefreshFlags(true, ...), so it is recreated here.
                // showSubscription from the reply then decides whether rebuildRows adds the plan
                // row.
                if (plannerPlan == null) {
                    plannerPlan = new ShoppingCartAdapter.PlannerPlanItem();
                }
                plannerPlan.showSubscription = result.data.showSubscriptionBtn;
                plannerPlan.baseSavedMoney = result.data.baseSavedMoney;
                plannerPlan.orderSavedMoney = result.data.orderSavedMoney;
                rebuildRows();
            }
        });
        showSubscription.async().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mSubscription);
        
        
    }
    
    /**
     * A reply without data leaves the rule untouched. A rule that has data still shows only when
     * both its name and code are non-empty (see addRuleRow).
     */
    private void loadGlobalRule() {
        GetGlobalRule getGlobalRule = new GetGlobalRule();
        LoggingObserver<GetGlobalRule.Result> mGetGlobalRule = new LoggingObserver<GetGlobalRule.Result>() {
            @Override
            public void onNext(GetGlobalRule.Result result) {
                handleGlobalRule(result);
            }
            
            public void handleGlobalRule(GetGlobalRule.Result result) {
                if(result.data!=null) {
                    if(globalRule==null) {
                        globalRule = new ShoppingCartAdapter.GlobalRule();
                    }
                    globalRule.description = result.data.name;
                    globalRule.code = result.data.ruleCode;
                    rebuildRows();
                }
            }
        };
        getGlobalRule.async().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mGetGlobalRule);
    }
    
    //rebuildRows - create rows with Project and AddOn items
    private synchronized void rebuildRows() {
        // Without items there is nothing to build on, and the cross-sell splice needs project rows
        // to anchor to. Example trace: available A, unavailable B, a cross-sell entry for A and a
        // rule give [A, title, B], then [A, X, title, B], then a credit row appended, then the
        // rule row at index 0: [rule, A, X, title, B, credit].
        if(cartItems==null) {
            return;
        }
        // Cleared in place because the adapter is given this same list instance again at the end.
        rows.clear();
        boolean unavailableTitleAdded = false;
        
        for (CartItem item : cartItems) {
            // The flag makes sure only one title row is added, placed before the first unavailable
            // item in cartItems order.
            if(!item.isAvailable() && !unavailableTitleAdded) {
                ShoppingCartAdapter.CartRow titleRow = new ShoppingCartAdapter.CartRow();
                titleRow.type = 8; // "unavailable items" title row
                rows.add(titleRow);
                unavailableTitleAdded = true;
            }
            ShoppingCartAdapter.CartRow cartRow = new ShoppingCartAdapter.CartRow();
            cartRow.item = item;
            cartRow.type = 0; // project row
            rows.add(cartRow);
           
            for (CartItem.SubItem addon : item.subItems) {
                ShoppingCartAdapter.CartRow subItemRow = new ShoppingCartAdapter.CartRow();
                subItemRow.subItem = addon;
                subItemRow.type = 1; // add-on row
                rows.add(subItemRow);
            }
        }
        
        // Must run after the item rows exist, because it finds each anchor by its position in
        // rows.
        if (crossItemResult != null) {
            insertCrossItems(crossItemResult);
        }
        if (plannerPlan != null && plannerPlan.showSubscription) {
            ShoppingCartAdapter.CartRow planRow = new ShoppingCartAdapter.CartRow();
            planRow.type = 4; // plan promo row
            planRow.plan = plannerPlan;
            rows.add(planRow);
        }
        // The credit row is always appended last; the rule row, when present, is put at index 0 so
        // it sits on top.
        addCreditRow();
        addRuleRow();
        adapter.setItems(rows);
    }
    private void addCreditRow() {
        ShoppingCartAdapter.CartRow creditRow = new ShoppingCartAdapter.CartRow();
        creditRow.type = 3; // credit row
        creditRow.summary = credits;
        // summary is the shared credits object, so this also overwrites credits.discount with the
        // cart's applied credits.
        creditRow.summary.discount = cartResult.data.appliedCredits;
        rows.add(creditRow);
    }
    
    /**
     * Adds nothing unless a rule has arrived with a non-empty description and code.
     */
    private void addRuleRow() {
        if(this.globalRule==null) {
            return;
        }
        if(TextUtils.isEmpty(globalRule.description) ||
                TextUtils.isEmpty(globalRule.code)) {
            return;
        }
        ShoppingCartAdapter.CartRow ruleRow = new ShoppingCartAdapter.CartRow();
        ruleRow.type = 6; // global rule row
        ruleRow.rule = this.globalRule;
        rows.add(0,ruleRow);
    }
    
    /**
     * The reply is handled on the main thread. It is ignored once the fragment is destroyed or
     * detached. A failed or empty reply clears crossItemResult, so stale cross-sell rows vanish on
     * the rebuild.
     */
    private void loadCrossItems() {
        GetCrossItemList getCrossItemList = new GetCrossItemList();
        LoggingObserver<GetCrossItemList.Result> mGetCrossItemList = new LoggingObserver<GetCrossItemList.Result>() {
            @Override
            public void onNext(GetCrossItemList.Result result) {
                handleCrossItems(result);
                
            }
            
            public void handleCrossItems(GetCrossItemList.Result result) {
                super.onNext(result);
                // Prevents a late reply from rebuilding rows for a fragment that is gone.
                if (destroyed || getActivity() == null) {
                    return;
                }
                if (result == null || !result.isSuccessful() || result.data == null || result.data.size() <= 0) {
                    crossItemResult = null;
                } else {
                    crossItemResult = result;
                }
                rebuildRows();
            }
        };
        getCrossItemList.async().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mGetCrossItemList);
        
    }
    /**
     * The reply is stored only once cart data exists. The current cart is then re-applied, which
     * redraws prices and rows and also reloads the subscription promo.
     */
    private void loadAvailableCredit() {
        GetAvailableCredit task = new GetAvailableCredit();
        TokenRedirectObserver<GetAvailableCredit.Result> mGetAvailableCredit = new TokenRedirectObserver<>(new LoggingObserver<GetAvailableCredit.Result>() {
            @Override
            public void onNext(GetAvailableCredit.Result result) {
               handleAvailableCredit(result);
            }
            
            public void handleAvailableCredit(GetAvailableCredit.Result result) {
                super.onNext(result);
                if (cartResult!=null && cartResult.data!=null) {
                    credits.creditResult = result;
                    credits.discount = cartResult.data.appliedCredits;
                    applyCartResult(cartResult);
                }
            }
        });
        task.async().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mGetAvailableCredit);
    }
    
    /**
     * For each cross-sell entry, it scans every row for an available project row (type 0) or an
     * available add-on row (type 1) whose projectId equals the entry's mainProjectId. The last
     * match wins, and the entry is inserted right after it. With no match the entry is skipped.
     * Example: rows [A, a1] where only A matches give index 0, so the result is [A, X, a1]. The
     * scan ends before the insertion, so rows is never changed while it is being iterated.
     */
    private void insertCrossItems(GetCrossItemList.Result crossItemResult) {
        if(!crossItemResult.isSuccessful()) {
            return;
        }
        for (GetCrossItemList.Data data : crossItemResult.data) {
            ShoppingCartAdapter.CartRow crossSellItem = new ShoppingCartAdapter.CartRow();
            crossSellItem.type = 2; // cross-sell row
            crossSellItem.crossSell = new ShoppingCartAdapter.CrossSellInfo();
            crossSellItem.crossSell.crossSellData = data;
            int index = -1;
            for (ShoppingCartAdapter.CartRow row: rows) {
                if (row.type == 0 && row.item.isAvailable()) {
                    if(TextUtils.equals(row.item.projectId,data.mainProjectId)) {
                        index = rows.indexOf(row);
                        crossSellItem.crossSell.available = row.item.isAvailable();
                    }
                }
                if (row.type == 1 && row.subItem.isAvailable) {
                    if(TextUtils.equals(row.subItem.projectId,data.mainProjectId)) {
                        index = rows.indexOf(row);
                        crossSellItem.crossSell.available = row.subItem.isAvailable;
                    }
                }
            }
            
            if (index == -1) {
                continue;
            }
            
            // Appending at the end and inserting at index + 1 give the same position; both place
            // the row right after its anchor.
            if (index == rows.size() - 1) {
                rows.add(crossSellItem);
            } else {
                rows.add(index + 1, crossSellItem);
            }
        }
    }
    
    /**
     * The event gets the count of all rows, including title, credit and rule rows, plus the summed
     * quantity of project rows only. Example: [rule, A qty 2, X, B qty 1, credit] is tracked as
     * (5, 3). When offline, it builds a network error dialog and stops before the availability
     * check.
     */
    private void startCheckout() {
        int numberOfItems = 0;

        for (ShoppingCartAdapter.CartRow row : rows) {
            if (row.type != 0) {
                continue;
            }
            numberOfItems += row.item.quantity;
        }

        AnalyticsTracker.trackCartCheckout(rows.size(), numberOfItems);

        if (!NetworkUtils.isConnected(AppContext.getActivity())) {
            new AlertDialogs.AlertDialogBuilder(AppContext.getActivity())
                    .setTitle(R.string.network_error_title)
                    .setFormattedMessage(R.string.network_error_subtitle)
                    .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                    .create();
            return;
        }
        
        confirmRemoveUnavailable();
    }
    
    /**
     * Collects the ids of unavailable project rows. If there are none, it goes straight to
     * checkout. Otherwise it asks first: Remove deletes those items and, through onCartRefreshed,
     * continues to checkout if items remain; Cancel leaves checkout unstarted.
     */
    private void confirmRemoveUnavailable() {
        ArrayList<String> ids = new ArrayList<>();
        for (ShoppingCartAdapter.CartRow row : rows) {
            if (row.type != 0) {
                continue;
            }
            if (!row.item.isAvailable()) {
                ids.add(row.item.id);
            }
        }
        if (ids.isEmpty()) {
            proceedToCheckout();
        } else {
            new AlertDialogs.AlertDialogBuilder(getContext())
                    .setTitle(R.string.attention)
                    .setFormattedMessage(R.string.remove_items_not_available_message)
                    .setPositiveButton(R.string.remove, (view) -> onRemoveConfirmed(ids,view))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }
    
    private void onRemoveConfirmed(List<String> ids, View view) {
        removeItemsById(ids);
    }
    
    /**
     * The plan counts as applied only when it exists, is shown, and has couponCodeUseFlag set. In
     * that case its quarterly fee is formatted as US dollars, for example 9.99 becomes "$9.99",
     * and the currency flag passed to the router is false. Otherwise the flag is the result of
     * isCurrencyAllowed.
     */
    private void proceedToCheckout() {
        AdditionalFeeData feeData = new AdditionalFeeData();
        boolean makerPlanApplied = plannerPlan != null && plannerPlan.showSubscription && plannerPlan.couponCodeUseFlag;

        if (makerPlanApplied) {
            NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "US"));
            feeData.makerPlanQuarterlyFee = currencyFormat.format(plannerPlan.quarterlyFee);
        }

        Intent intent = AppRouter.getInstance().getOrderRouter().newCheckoutIntent(getContext(), !makerPlanApplied && isCurrencyAllowed(), feeData, reorderProjectIds());
        getContext().startActivity(intent);
    }

    /**
     * Returns false for the six listed codes, compared without regard to case, and true for any
     * other code. It is also true when the code is null, since equalsIgnoreCase(null) returns
     * false.
     */
    private boolean isCurrencyAllowed() {
        String currencyCode = PriceFormatter.newInstance().getCurrencyCode();
        return !"KRW".equalsIgnoreCase(currencyCode) && !"SAR".equalsIgnoreCase(currencyCode) && !"IDR".equalsIgnoreCase(currencyCode) && !"TRY".equalsIgnoreCase(currencyCode) && !"AED".equalsIgnoreCase(currencyCode) && !"QAR".equalsIgnoreCase(currencyCode);
    }

    /**
     * Returns an empty list when there are no items; otherwise the reorder project ids in
     * cartItems order.
     */
    private ArrayList<String> reorderProjectIds() {
        ArrayList<String> projects = new ArrayList<>();
        if(cartItems==null || cartItems.isEmpty()) {
            return projects;
        }
        for (CartItem shoppingCartItem : cartItems) {
            if (shoppingCartItem.isReorder()) {
                projects.add(shoppingCartItem.projectId);
            }
        }
        return projects;
    }
    
    /**
     * The bar shows PriceSummary's total, not the passed price, which only supplies the currency
     * label and visibility. A null price hides the bar, but the breakdown rows are refreshed
     * either way.
     */
    private void updatePrice(Price price) {
        PriceSummary summary = new PriceSummary(cartResult.data);
        if(price!=null) {
            priceView.setText(summary.totalText);
            currencyView.setText(price.currency);
        }
        if (price != null) {
            priceLayout.setVisibility(View.VISIBLE);
        } else {
            priceLayout.setVisibility(View.GONE);
        }
        bindPriceRows();
    }

    /**
     * The volume discount row is shown only when volumeDiscountV2 is above zero. The other rows
     * are always filled, with zero amounts shown unsigned.
     */
    private void bindPriceRows() {
        PriceSummary price = new PriceSummary(cartResult.data);
        itemsTotalRow.setValue(price.subtotalText);
        itemsTotalRow.setTitle(R.string.items_total_with_colon);
        if (price.hasVolumeDiscount) {
            volumeDiscountRow.setVisibility(View.VISIBLE);
            volumeDiscountRow.setValue(price.volumeDiscountText);
            volumeDiscountRow.setTitle(R.string.volume_discount_with_colon);
        } else {
            volumeDiscountRow.setVisibility(View.GONE);
        }
        couponCodeRow.setValue(price.couponText);
        couponCodeRow.setTitle(R.string.coupon_code_with_colon);
        creditUsedRow.setValue(price.creditText);
        creditUsedRow.setTitle(R.string.store_credit_with_colon);
        subtotalRow.setValue(currencyFormatter.formatText(price.totalText));
        subtotalRow.setTitle(R.string.subtotal_with_colon);
        // ARGB value: 0xFF makes the color fully opaque.
        subtotalRow.setValueColor(0xFFDE3418);
    }
    
    /**
     * Sends parallel lists, so projectIds[i] belongs to itemIds[i]. The reply goes to
     * onCartUpdated.
     */
    private void removeItems(List<CartItem> items) {
        List<String> projectIds = new ArrayList<>();
        List<String> itemIds = new ArrayList<>();
        for (CartItem item : items) {
            projectIds.add(item.projectId);
            itemIds.add(item.id);
        }
        RemoveCartItemTask removeCartItemTask = new RemoveCartItemTask(getContext(), projectIds, itemIds);
        removeCartItemTask.removeFromCart(result -> onCartUpdated(result));
    }
    
    /**
     * A cart that still has item groups is applied, and cross-sell rows are reloaded for it; an
     * emptied cart is reported through onCartEmpty.
     */
    private void onCartUpdated(GetShoppingCart.Result result) {
        if(result.data.cartItemsGroupPackage!=null && result.data.cartItemsGroupPackage.size()>0) {
            applyCartResult(result);
            loadCrossItems();
            return;
        }
        if(callback!=null) {
            callback.onCartEmpty();
        }
    }

    /**
     * Sends item ids only, with an empty project list. The loading dialog opened here stays up
     * until the refreshed cart is handled.
     */
    private void removeItemsById(List<String> idsAsArrayList) {
        LoadingDialogs.showLoading();
        RemoveCartItemTask removeCartItemTask = new RemoveCartItemTask(getContext(), new ArrayList<>(), idsAsArrayList);
        removeCartItemTask.removeFromCart(result -> onCartRefreshed(result));
    }
    
    /**
     * The result is applied first so the stored state updates even when detached; after that,
     * nothing is done without an activity. An emptied cart ends the flow without checkout.
     */
    private void onCartRefreshed(GetShoppingCart.Result result) {
        applyCartResult(result);
        if(getActivity()==null) {
            return;
        }
        if(result.data.cartItemsGroupPackage==null || result.data.cartItemsGroupPackage.isEmpty()) {
            LoadingDialogs.dismissLoading();
            return;
        }
        proceedToCheckout();
    }
    
    /**
     * Sends a one-entry map from the item id to item.quantity. On error, it shows the message and
     * redraws rows from the current cartItems, since no new cart arrived. On success, it applies
     * the returned cart and reloads cross-sell rows.
     */
    private void updateItemQuantity(CartItem item) {
        LoadingDialogs.showLoading();
        Map<String, Integer> quantityMapById = new HashMap<>();
        quantityMapById.put(item.id, item.quantity);
        UpdateShoppingCartItemQty updateQty = new UpdateShoppingCartItemQty(quantityMapById);
        TokenRedirectObserver<GetShoppingCart.Result> updateCartObs = new TokenRedirectObserver<>(new DisposableObserver<GetShoppingCart.Result>() {
            @Override
            public void onNext(GetShoppingCart.Result result) {
               handleUpdate(result);
            }
            
            @Override
            public void onError(Throwable e) {
                LoadingDialogs.dismissLoading();
                new AlertDialogs.AlertDialogBuilder(getContext())
                        .setMessage(e.getMessage())
                        .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                        .create();
                rebuildRows();
            }
            
            @Override
            public void onComplete() {
                LoadingDialogs.dismissLoading();
            }
            
            public void handleUpdate(GetShoppingCart.Result result) {
                applyCartResult(result);
                loadCrossItems();
            }
        });
        updateQty.async().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(updateCartObs);
    }
    
    /**
     * Central entry point for every cart reply. The result is stored even when detached, so a
     * later view renders it. Null reports onCartLoadFailed. An unsuccessful result is ignored and
     * the screen keeps its previous state. With items, prices update first, since updatePrice
     * reads the stored cartResult, then cartItems and the rows are rebuilt. No item groups reports
     * onCartEmpty.
     */
    public void applyCartResult(GetShoppingCart.Result result) {
        this.cartResult = result;
        if (getActivity() == null) {
            return;
        }

        if (cartResult==null) {
            if(callback!=null) {
                callback.onCartLoadFailed();
            }
            return;
        }

        if(!result.isSuccessful()) {
            return;
        }
        
        if(result.data.cartItemsGroupPackage!=null && result.data.cartItemsGroupPackage.size()>0) {
            updatePrice(Price.newPrice(result.data.subtotalMoney));
            this.cartItems = CartItem.newCartItems(result.data.cartItemsGroupPackage);
            rebuildRows();
            // Consumed only after the rows are rebuilt, because startCheckout and the unavailable
            // check scan rows.
            if (checkoutPending) {
                checkoutPending = false;
                startCheckout();
            }
            loadSubscription();
            return;
        }
        if (callback != null) {
            callback.onCartEmpty();
        }
    }
    
    public void setCallback(CartCallback callback) {
        this.callback = callback;
    }
    
    private boolean refreshing = false;

    /**
     * When refreshing, the plan is dropped, so the rebuild here leaves out the plan row.
     * checkoutPending is set after the rebuild and is consumed by the next applyCartResult that
     * carries items.
     */
    public void setRefreshFlags(boolean refreshing, boolean checkoutPending) {
        if(refreshing) {
            plannerPlan = null;
        }
        this.refreshing = refreshing;
        rebuildRows();
        this.checkoutPending = checkoutPending;
    }

    /**
     * On error, it builds a local result with error code 100 and the exception message, stores it
     * as credits.memberResult, and re-applies the cart so the rows are rebuilt. A successful reply
     * calls onCartProceed and leaves the loading dialog open; an unsuccessful one dismisses it.
     */
    private void applyCredit(String credit) {
        LoadingDialogs.showLoading();
        ApplyCredit applyCreditTask = new ApplyCredit(credit);
        TokenRedirectObserver<GetShoppingCartForCheckOut.Result> mApplyCredit = new TokenRedirectObserver<>(new LoggingObserver<GetShoppingCartForCheckOut.Result>() {
            @Override
            public void onNext(GetShoppingCartForCheckOut.Result result) {
                handleCredit(result);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                credits.memberResult = new GetShoppingCartForCheckOut.Result();
                credits.memberResult.setErrorCode(100);
                credits.memberResult.setMessage(e.getMessage());
                applyCartResult(cartResult);
                LoadingDialogs.dismissLoading();
            }

            public void handleCredit(GetShoppingCartForCheckOut.Result result) {
                super.onNext(result);
                credits.memberResult = result;
                if(result.isSuccessful()) {
                    callback.onCartProceed();
                } else {
                    LoadingDialogs.dismissLoading();
                }
            }
        });
        applyCreditTask.async().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mApplyCredit);
    }
    
    /**
     * Works like applyCredit but writes credits.couponResult. It re-applies the current cart on
     * every reply before branching on success.
     */
    private void applyCouponCode(String couponCode) {
        LoadingDialogs.showLoading();
        ApplyCouponCode summaryCoupon = new ApplyCouponCode(couponCode);

        TokenRedirectObserver<GetShoppingCartForCheckOut.Result> mApplyCoupon = new TokenRedirectObserver<>(new LoggingObserver<GetShoppingCartForCheckOut.Result>() {
            @Override
            public void onNext(GetShoppingCartForCheckOut.Result result) {
                handleCoupon(result);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                credits.couponResult = new GetShoppingCartForCheckOut.Result();
                credits.couponResult.setErrorCode(100);
                credits.couponResult.setMessage(e.getMessage());
                applyCartResult(cartResult);
                LoadingDialogs.dismissLoading();
            }

            public void handleCoupon(GetShoppingCartForCheckOut.Result result) {
                super.onNext(result);
                credits.couponResult = result;
                applyCartResult(cartResult);
                if(result.isSuccessful()) {
                    callback.onCartProceed();
                } else {
                    LoadingDialogs.dismissLoading();
                }
            }
        });
        summaryCoupon.async().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mApplyCoupon);
        
    }
    
    /**
     * Builds display strings from one cart reply. Example: subtotal 50, itemDiscount 5,
     * subtotalDiscount 8, volumeDiscountV2 3, appliedCredits 2 give an items total of 55, volume
     * -3, coupon 5 + 8 - 3 = 10 shown as -10, credit -2, and total 50 - 8 - 2 = 40.
     */
    private class PriceSummary {
        private String currencySymbol;
        private String currencyCode;
        private String subtotalText;
        private String volumeDiscountText;
        private boolean hasVolumeDiscount;
        private String couponText;
        private String creditText;
        private String totalText;
        
        private PriceSummary(GetShoppingCart.Data shoppingCartData) {
            this.currencySymbol = shoppingCartData.totalMoney.symbol;
            this.currencyCode = shoppingCartData.totalMoney.currency;
            //product total = base price of all products + item discount
            this.subtotalText = currencyFormatter.formatPrice(shoppingCartData.subtotalMoney.amount + shoppingCartData.itemDiscount);

            this.volumeDiscountText = formatSignedAmount(shoppingCartData.volumeDiscountV2);
            this.hasVolumeDiscount = shoppingCartData.volumeDiscountV2 > 0;

            //coupon/rule/addons discount = item level + subtotal level - volume level
            this.couponText = formatSignedAmount(shoppingCartData.itemDiscount + shoppingCartData.subtotalDiscount - shoppingCartData.volumeDiscountV2);

            this.creditText = formatSignedAmount(shoppingCartData.appliedCredits);
            double total = shoppingCartData.subtotalMoney.amount - shoppingCartData.subtotalDiscount - shoppingCartData.appliedCredits;
            this.totalText = currencyFormatter.formatPriceNoSpace(total);
        }
        
        /**
         * Prefixes "-" to any nonzero amount; zero is shown with no sign.
         */
        private String formatSignedAmount(double price) {
            return new StringBuilder().append(price == 0.0D ? "" : "-").append(currencyFormatter.formatPrice(price)).toString();
        }
    }
    
    /**
     * Routes each adapter action to the matching network method of the fragment.
     */
    private class AdapterListener implements ShoppingCartAdapter.CartActionListener {
        @Override
        public void onItemChanged(CartItem item) {
            updateItemQuantity(item);
        }
        
        @Override
        public void onItemsRemoved(List<CartItem> items) {
            removeItems(items);
        }
        
        @Override
        public void onCreditCodeApplied(String credit) {
            applyCredit(credit);
        }
        
        @Override
        public void onCouponCodeApplied(String couponCode) {
            applyCouponCode(couponCode);
        }
        
        @Override
        public void onCartUpdated() {
            // Tells the host to proceed when a callback is set, then reloads cross-sell rows.
            if (callback != null) {
                callback.onCartProceed();
            }
            loadCrossItems();
        }
        
    }

    /**
     * Turns off item prefetch. An IndexOutOfBoundsException thrown while laying out children is
     * printed and swallowed, so that layout pass is skipped instead of crashing the app.
     */
    private class SafeLinearLayoutManager extends LinearLayoutManager {
        private SafeLinearLayoutManager(Context context) {
            super(context);
            this.setItemPrefetchEnabled(false);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
