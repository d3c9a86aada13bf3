/*
 * Hosts the shopping cart screen and swaps its content between the cart, empty and error
 * fragments. A CartSyncPresenter reloads the cart on every resume and when the cart fragment asks
 * via onCartProceed. It then reports back through the CartView callbacks. A null cartFragment
 * means a non-cart fragment is showing, so the next ready result builds a fresh cart fragment.
 */
package com.minoto.appbase.common.order.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.minoto.analytics.tracking.events.cart.AnalyticsTracker;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.uilib.activity.ToolbarActivity;

public class ShoppingCartActivity extends ToolbarActivity implements ShoppingCartFragment.CartCallback,
        CartSyncPresenter.CartView {

    private ShoppingCartFragment cartFragment;
    private CartSyncPresenter cartRefresher;

    /**
     * Goes through the app navigator, not createIntent directly, and defaults to returning home on
     * back.
     */
    public static void start(Context context) {
        start(context, true);
    }

    public static void start(Context context, boolean backToHome) {
        context.startActivity(AppRouter.getInstance().getNavigator().getShoppingCartIntent(context, backToHome));
    }

    /**
     * SINGLE_TOP makes a relaunch while the cart is on top arrive in onNewIntent instead of
     * stacking a second cart.
     */
    public static Intent createIntent(Context context, boolean backToHome) {
        Intent intent =  new Intent(context, ShoppingCartActivity.class);
        intent.putExtra("INTENT_EXTRA_BACK_HOME", backToHome);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.my_cart);
        cartRefresher = new CartSyncPresenter(this);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * A missing extra counts as true, so back leads home unless the launcher asked otherwise.
     */
    private void handleBack() {
        if (getIntent().getBooleanExtra("INTENT_EXTRA_BACK_HOME", true)) {
            backToHome();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh cart when on resume
        cartRefresher.refreshCart();
    }

    @Override
    public void onLoadStart() {
        LoadingDialogs.showLoading();
    }

    @Override
    public void onLoadEnd() {
        // Presenter callbacks can arrive after the activity is destroyed, so each UI callback
        // returns early in that case.
        if (isDestroyed()) return;
        LoadingDialogs.dismissLoading();
    }

    @Override
    public void onCartEmpty() {
        if (isDestroyed()) return;
        cartFragment = null;
        showFragment(ShoppingCartEmptyFragment.create());
    }

    @Override
    public void onCartProceed() {
        cartRefresher.refreshCart();
    }

    @Override
    public void onCartReady(GetShoppingCart.Result result) {
        if (isDestroyed()) return;

        AnalyticsTracker.trackCartView();

        // Only the first ready result after creation, or after an empty or error screen, adds the
        // fragment. setCartResult gives it the initial data; every result, the first included,
        // then goes through applyCartResult.
        if (cartFragment == null) {
            // Add shopping cart fragment
            cartFragment = ShoppingCartFragment.newInstance();
            cartFragment.setCallback(this);
            showFragment(cartFragment);

            cartFragment.setCartResult(result);
        }

        cartFragment.applyCartResult(result);
    }

    @Override
    public void onCartLoadFailed() {
        if (isDestroyed()) return;
        cartFragment = null;
        ShoppingCartErrorFragment fragment = ShoppingCartErrorFragment.create();
        // Try again re-runs the same presenter refresh, so its result again swaps in the cart,
        // empty or error fragment.
        fragment.setTryAgainListener(() -> refreshCart());
        showFragment(fragment);
    }

    private void refreshCart() {
        cartRefresher.refreshCart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Flags are forwarded only while the cart fragment is active; both extras default to
        // false.
        if (cartFragment != null) {
            boolean continueCheckout = intent.getBooleanExtra("INTENT_CONTINUE_CHECKOUT", false);
            boolean subscribeSuccess = intent.getBooleanExtra("INTENT_SUBSCRIBE_SUCCESS", false);
            cartFragment.setRefreshFlags(subscribeSuccess, continueCheckout);
        }
    }
}
