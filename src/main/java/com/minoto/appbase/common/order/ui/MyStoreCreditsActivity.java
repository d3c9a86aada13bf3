/*
 * Shows a store credit total and one row per credit type, loaded by one request when the screen
 * opens, on pull-to-refresh and from the error view's retry button. loadCredits shows the loading
 * dialog, and its observer dismisses it and then either fills the total and rows, shows a zero
 * total with no rows, or shows the error view. Tapping the usage view opens
 * StoreCreditsDetailsActivity. Request disposables are kept so onDestroy can dispose them.
 */
package com.minoto.appbase.common.order.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.AppContext;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.GetStoreCreditsList;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.ZnoToolbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.Calendar;

public class MyStoreCreditsActivity extends ToolbarActivity {

    private SwipeRefreshLayout refreshLayout;
    private ZnoLinearLayout creditsContainer;
    private ZnoTextView totalView;
    private ZnoTextView currencyView;
    private PriceFormatter moneyFormatter;
    private View usageView;
    private View errorView;

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Starts from the activity AppContext reports, so callers need no context of their own.
     */
    public static void start() {
        Intent intent = new Intent(AppContext.getActivity(), MyStoreCreditsActivity.class);
        AppContext.getActivity().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are disposed before super.onDestroy, so no callback reaches the views
        // afterwards.
        disposables.clear();
        super.onDestroy();
    }

    private void initViews() {
        setContentView(R.layout.activity_my_store_credits);
        refreshLayout = findViewById(R.id.swl_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once; loadCredits shows the loading dialog for
                // the wait.
                loadCredits();
                refreshLayout.setRefreshing(false);
            }
        });
        moneyFormatter = new PriceFormatter();
        currencyView = findViewById(R.id.ztv_storeCreditCurrency);
        // Fills the currency label's format string with the formatter's currency code.
        currencyView.setText(String.format(StringResources.getString(R.string.total_credits_available_currency), moneyFormatter.getCurrencyCode()));
        totalView = findViewById(R.id.ztv_totalCredits);
        creditsContainer = findViewById(R.id.zll_creditsTypeContainer);
        usageView = findViewById(R.id.zll_creditUsage);
        errorView = findViewById(R.id.error_view);
        findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCredits();
            }
        });
        usageView.setOnClickListener(this::onUsageClick);
        ZnoToolbar toolbar = getToolbar();
        toolbar.setTitle(getString(R.string.my_store_credits_title));
        toolbar.applyStyle();
        loadCredits();
    }



    private void onUsageClick(View view) {
        openDetails();
    }

    private void openDetails() {
        StoreCreditsDetailsActivity.launch();
    }

    private void loadCredits() {
        LoadingDialogs.showLoading();
        LoggingObserver<GetStoreCreditsList.Result> observer = new LoggingObserver<GetStoreCreditsList.Result>() {
            @Override
            public void onNext(GetStoreCreditsList.Result result) {
                handleResult(result);
            }

            public void handleResult(GetStoreCreditsList.Result result) {
                LoadingDialogs.dismissLoading();
                // Null data shows a zero total and hides the rows; data with null items updates
                // the total but keeps the rows from the last load.
                if (result.data != null) {
                    showCredits(result.data.totalAmount);
                    if (result.data.items != null) {
                        creditsContainer.removeAllViews();
                        for (GetStoreCreditsList.CreditInfo creditInfo : result.data.items) {
                            // Every row but the last gets a divider: with 3 items, indices 0 and 1
                            // show one and index 2 does not. indexOf finds the first equal item,
                            // so the index matches the loop position only while items are
                            // distinct.
                            int index = result.data.items.indexOf(creditInfo);
                            int size = result.data.items.size();
                            addCreditRow(creditInfo, index != size - 1);
                        }
                    }
                } else {
                    showNoCredits();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // super.onError runs the LoggingObserver's own handling before the screen switches
                // to the error view.
                super.onError(throwable);
                LoadingDialogs.dismissLoading();
                showLoadError();
            }
        };
        TokenRedirectObserver<GetStoreCreditsList.Result> tokenObserver = new TokenRedirectObserver<>(observer);
        new GetStoreCreditsList()
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenObserver);
        disposables.add(tokenObserver);
    }

    private void showCredits(double amount) {
        refreshLayout.setVisibility(View.VISIBLE);
        creditsContainer.setVisibility(View.VISIBLE);
        totalView.setText(moneyFormatter.formatPrice(amount));
        errorView.setVisibility(View.GONE);
    }

    private void showNoCredits() {
        refreshLayout.setVisibility(View.VISIBLE);
        totalView.setText(moneyFormatter.formatPrice(0.0));
        creditsContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Hides the whole scrollable content, leaving only the error view and its retry button.
     */
    public void showLoadError() {
        refreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void addCreditRow(GetStoreCreditsList.CreditInfo creditInfo, boolean showDivider) {
        boolean hasExpire = creditInfo.expiration != null;
        // Inflating with creditsContainer as root but not attached gives the view layout params,
        // which the next line changes before addView.
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_credits_type, creditsContainer, false);
        // Rows with an expiration line are taller.
        itemView.getLayoutParams().height = hasExpire ? DimensionUtils.dpToPx(this, 119.0F) : DimensionUtils.dpToPx(this, 100.0F);
        ZnoTextView typeView = itemView.findViewById(R.id.ztv_creditType);
        ZnoTextView expiredTimeView = itemView.findViewById(R.id.ztv_creditExpiredTime);
        ZnoTextView amountView = itemView.findViewById(R.id.ztv_credits);
        View dividerView = itemView.findViewById(R.id.view_divider);
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        expiredTimeView.setVisibility(hasExpire ? View.VISIBLE : View.GONE);
        typeView.setText(creditInfo.creditType);
        amountView.setText(new PriceFormatter().formatPrice(creditInfo.amount));
        if (hasExpire) {
            // The line reads as the formatted expiring amount, then " will expire on ", then the
            // long date.
            expiredTimeView.setText(moneyFormatter.formatPrice(creditInfo.expiration.amount) + " will expire on " + formatDate(creditInfo.expiration.date));
        }
        creditsContainer.addView(itemView);
    }

    /**
     * Treats time as epoch milliseconds and formats it as a long date in the device's default
     * locale and time zone.
     */
    private String formatDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return DateFormat.getDateInstance(DateFormat.LONG).format(calendar.getTime());
    }

}
