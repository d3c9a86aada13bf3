/*
 * Shows a picture of the swatch box and adds one fixed SKU to the shopping cart from a toolbar
 * button. The box image URL is built from the network environment's base URL, and Glide loads it
 * into the layout's image view. Tapping the button shows a loading dialog and sends an add-to-cart
 * request on the IO scheduler. The result arrives on the main thread through an
 * ErrorForwardingObserver that wraps a TokenRedirectObserver, which wraps the local
 * LoggingObserver. Success, error and completion each dismiss the loading dialog, and success also
 * opens the cart screen.
 */
package com.minoto.appbase.standard.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.network.NetworkEnvironment;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.productbase.cart.ErrorForwardingObserver;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Material Swatch Box 纸样包
 */
public class MaterialSwatchBoxActivity extends BaseActivity {
    /**
     * Built when the activity instance is constructed, so NetworkEnvironment must already hold its
     * info before this activity is created.
     */
    private final String boxImageUrl = NetworkEnvironment.getInstance().getInfo().getBaseUrl() + "/clientassets/portal/v2/images/mobile/samples/box.jpg";
    /**
     * Fixed SKU sent with every add-to-cart request from this screen.
     */
    private final String skuCode = "SP_MT_SW_BX_12X16";
    private ZnoToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_swatch_box);

        initToolbar();

        ZnoImageView ivBox = findViewById(R.id.iv_box);
        // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded resource in Glide's
        // disk cache, so later visits can load the image from the cache.
        RequestOptions options = GlideOptionPresets.create().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this).asBitmap().load(boxImageUrl).apply(options).into(ivBox);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.addButton(Gravity.END)
                .setTextResource(R.string.add_to_cart)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addBoxToCart();
                    }
                });
    }

    /**
     * Builds a request for the fixed SKU with setQuality set to 1, then subscribes the wrapped
     * observer chain. Each tap sends a separate request.
     */
    private void addBoxToCart() {
        // 使用现有的纸样包SKU添加到购物车
        AddShoppingCartItem.RequestData request = new AddShoppingCartItem.RequestData()
                .setQuality(1);
        request.setProductSkuCode(skuCode);

        // 显示加载对话框
        LoadingDialogs.showLoading();

        // 创建观察者
        LoggingObserver<GetShoppingCart.Result> loggingObserver = new LoggingObserver<GetShoppingCart.Result>() {
            @Override
            public void onNext(GetShoppingCart.Result result) {
                handleResult(result);
            }

            // Dismisses the loading dialog before opening the cart screen, passing false as its
            // flag.
            public void handleResult(GetShoppingCart.Result result) {
                // 隐藏加载对话框
                LoadingDialogs.dismissLoading();
                // 成功添加到购物车，跳转到购物车页面
                ShoppingCartActivity.start(MaterialSwatchBoxActivity.this, false);
            }

            @Override
            public void onError(Throwable e) {
                // 隐藏加载对话框
                LoadingDialogs.dismissLoading();
                // The message joins the throwable's text directly, so a throwable with no message
                // shows the word "null".
                new AlertDialogs.AlertDialogBuilder(MaterialSwatchBoxActivity.this)
                        .setMessage("Add to cart failed, error:" + e.getMessage())
                        .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                        .create();
            }

            // Also dismisses the loading dialog, so after a success the dialog is dismissed once
            // here and once in handleResult.
            @Override
            public void onComplete() {
                super.onComplete();
                // 隐藏加载对话框
                LoadingDialogs.dismissLoading();
            }
        };

        // 使用 TokenRedirectObserver 包装
        TokenRedirectObserver<GetShoppingCart.Result> redirectObserver = new TokenRedirectObserver<>(loggingObserver);

        // 使用 ErrorForwardingObserver 包装
        ErrorForwardingObserver<GetShoppingCart.Result> errorObserver = new ErrorForwardingObserver<>(redirectObserver);

        // subscribeOn moves the network call off the main thread, and observeOn brings the
        // callbacks back to it, because they touch dialogs and start an activity.
        new AddShoppingCartItem(request)
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(errorObserver);
    }

}
