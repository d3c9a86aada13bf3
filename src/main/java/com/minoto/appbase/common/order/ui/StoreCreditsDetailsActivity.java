/*
 * Shows a paged list of store-credit entries, loading ten at a time from GetStoreCreditsDetails
 * and appending them as the user scrolls down. creditDetails holds every entry fetched so far.
 * Each response appends to it and hands it to CreditsAdapter, which copies it and adds a footer
 * row with a spinner or a no-more-data message. The loadingMore and hasMore flags are shared by
 * the scroll listener, the request observer and the footer. Pull to refresh clears pending
 * requests and starts again from offset zero, onDestroy clears them too, and tapping an entry
 * opens its order's detail screen.
 */
package com.minoto.appbase.common.order.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.minoto.appbase.AppRouter;
import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.AppContext;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.GetStoreCreditsDetails;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.ZnoTextView;
import com.rey.material.widget.ProgressView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StoreCreditsDetailsActivity extends ToolbarActivity {


    /**
     * Both the intent and startActivity use the activity that AppContext reports, not a
     * caller-supplied context.
     */
    public static void launch() {
        Intent newIntent = new Intent(AppContext.getActivity(), StoreCreditsDetailsActivity.class);
        AppContext.getActivity().startActivity(newIntent);
    }

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CreditsAdapter adapter;

    private View errorView, noMoreDataView;

    /**
     * Offset of the next request. loadMore sets it to the number of entries held, so after two
     * full pages it is 20.
     */
    private int offset = 0;
    private final int pageSize = 10;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * loadingMore blocks further scroll-triggered loads while a request is pending and drives the
     * footer spinner. hasMore is true when the last page came back full.
     */
    private boolean loadingMore = false, hasMore = true;

    /**
     * All entries fetched so far, in request order. The adapter keeps its own copy.
     */
    private List<GetStoreCreditsDetails.CreditDetail> creditDetails = new ArrayList<>();

    private PriceFormatter priceFormatter = new PriceFormatter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_credits_details);
        initViews();
        // The first page shows the blocking loading dialog. Later pages rely on the footer spinner
        // instead.
        loadCredits(offset, pageSize, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending requests so their observers don't touch views of a destroyed
        // activity.
        disposables.clear();
    }

    private void initViews() {
        getToolbar().applyStyle();
        getToolbar().setTitle(StringResources.getString2(R.string.credits_details_title));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swl_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                // The swipe spinner is hidden at once. The reload shows its progress through the
                // loading dialog instead.
                refreshLayout.setRefreshing(false);
            }
        });
        findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry continues from the number of entries already held rather than restarting,
                // so a failed third page asks again for offset 20.
                loadMore();
            }
        });
        errorView = findViewById(R.id.error_view);
        noMoreDataView = findViewById(R.id.ztv_noMoreData);
        recyclerView = (RecyclerView) findViewById(R.id.rv_creditsDetails);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls with no request pending are considered.
                if (!loadingMore && dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // reached the end of the list: fetch the next page
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        // The item count includes the footer row. With 11 rows, the first visible
                        // at 6 and 5 visible, 6 + 5 = 11 reaches the end and triggers this.
                        loadingMore = true;
                        // loadingMore is set first so that, when hasMore is true, the redraw shows
                        // the footer with its spinner running.
                        adapter.setHasMore(hasMore);
                        loadMore();
                    }
                }
            }
        });

        adapter = new CreditsAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void showList() {
        errorView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        noMoreDataView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        errorView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noMoreDataView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        noMoreDataView.setVisibility(View.GONE);
    }


    private void reload() {
        // Clearing pending requests first keeps an older page from appending to the list after it
        // has been emptied.
        disposables.clear();
        offset = 0;
        creditDetails.clear();
        loadCredits(offset, pageSize, true);
    }

    private void loadMore() {
        loadingMore = true;
        // The offset equals the count already fetched, so each page starts right after the last
        // entry held.
        offset = creditDetails.size();
        loadCredits(offset, pageSize, false);
    }

    /**
     * The offset and pageSize parameters shadow the fields of the same names. Callers set the
     * field offset before calling.
     */
    private void loadCredits(int offset, int pageSize, boolean showLoading) {
        if (showLoading) {
            LoadingDialogs.showLoading();
        }
        LoggingObserver<GetStoreCreditsDetails.Result> observer = new LoggingObserver<GetStoreCreditsDetails.Result>() {

            @Override
            public void onNext(GetStoreCreditsDetails.Result result) {
                super.onNext(result);
                LoadingDialogs.dismissLoading();
                // Both flags are reset before the result is read. hasMore stays false for a null
                // or empty page.
                loadingMore = false;
                hasMore = false;
                if (result.data != null && result.data.items != null && !result.data.items.isEmpty()) {
                    creditDetails.addAll(result.data.items);
                    // A full page of 10 leaves paging open; a short page of 7 ends it.
                    hasMore = result.data.items.size() == pageSize;
                }

                // Decided on the accumulated list, so an empty later page still shows the entries
                // already held.
                if (!creditDetails.isEmpty()) {
                    showList();
                    // The whole accumulated list is passed each time. The adapter replaces its
                    // copy and redraws.
                    adapter.setCredits(creditDetails, hasMore);
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Any failure swaps the list for the error view, even when entries are already
                // shown.
                LoadingDialogs.dismissLoading();
                showError();
                loadingMore = false;
            }
        };

        // The wrapper is what gets subscribed and added to disposables, so the clear() calls in
        // reload and onDestroy act on it.
        TokenRedirectObserver<GetStoreCreditsDetails.Result> tokenRedirectObserver =
                new TokenRedirectObserver<>(observer);
        // The request runs on the io scheduler, and results are delivered on the main thread,
        // where the observer updates views.
        new GetStoreCreditsDetails(offset, pageSize).async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenRedirectObserver);
        disposables.add(tokenRedirectObserver);
    }

    /**
     * Formats epoch milliseconds as a long-style date in the default locale and time zone.
     */
    private String formatDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        return dateFormat.format(calendar.getTime());
    }

    private class CreditsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ITEM_NORMAL = 1, TYPE_ITEM_MORE = 2;

        private List<GetStoreCreditsDetails.CreditDetail> credits = new ArrayList<>();
        /**
         * The adapter's own copy of hasMore, which is passed to the footer on bind. The footer
         * spinner follows the activity's loadingMore instead.
         */
        private boolean hasMore = true;

        public CreditsAdapter() {

        }

        public void setCredits(List<GetStoreCreditsDetails.CreditDetail> credits, boolean hasMore) {
            this.hasMore = hasMore;
            this.credits.clear();
            this.credits.addAll(credits);
            notifyDataSetChanged();
        }

        /**
         * Only a true value triggers a redraw, which shows the footer spinner. A false value is
         * stored and appears on the next redraw.
         */
        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
            if (hasMore) {
                notifyDataSetChanged();
            }
        }

        // one extra row at the end for the loading footer
        @Override
        public int getItemCount() {
            // An empty list yields zero rows, so no footer appears on its own. Three entries give
            // four rows.
            return credits.isEmpty() ? 0 : credits.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last row is the footer. With three entries, position 3 is the footer and
            // positions 0 to 2 are entries.
            if (position == getItemCount() - 1) {
                return TYPE_ITEM_MORE;
            }
            return TYPE_ITEM_NORMAL;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns only the two constants, so one of the branches always sets
            // holder.
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_ITEM_NORMAL) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credits_details, parent, false);
                holder = new CreditViewHolder(v);
            } else if (viewType == TYPE_ITEM_MORE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more_data, parent, false);
                holder = new LoadingMoreViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            int itemType = getItemViewType(position);
            if (itemType == TYPE_ITEM_NORMAL) {
                CreditViewHolder holder = (CreditViewHolder) viewHolder;
                // Entry rows can index credits directly because the footer comes after all of
                // them.
                GetStoreCreditsDetails.CreditDetail creditDetail = credits.get(position);
                holder.bind(creditDetail, position);
            } else if (itemType == TYPE_ITEM_MORE) {
                LoadingMoreViewHolder holder = (LoadingMoreViewHolder) viewHolder;
                holder.bind(hasMore);
            }

        }
    }

    /**
     * An inner class, so bind can use the activity's priceFormatter, formatDate and startActivity.
     */
    class CreditViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private View rootView;

        private ZnoTextView orderIdView, dateView, creditTypeView, amountView;

        private CreditViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            rootView = itemView;
            orderIdView = (ZnoTextView) itemView.findViewById(R.id.ztv_orderId);
            dateView = (ZnoTextView) itemView.findViewById(R.id.ztv_date);
            creditTypeView = (ZnoTextView) itemView.findViewById(R.id.ztv_creditType);
            amountView = (ZnoTextView) itemView.findViewById(R.id.ztv_amount);
        }

        private void bind(GetStoreCreditsDetails.CreditDetail creditDetail, int position) {
            orderIdView.setText("#" + creditDetail.orderNumber);
            amountView.setText(priceFormatter.formatPrice(creditDetail.amount));
            creditTypeView.setText(creditDetail.creditType);
            dateView.setText(formatDate(creditDetail.date));
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AppRouter.getInstance().getOrderNavigator()
                            .getOrderDetailIntent(context, creditDetail.orderNumber);
                    startActivity(intent);
                }
            });
        }
    }

    private class LoadingMoreViewHolder extends RecyclerView.ViewHolder {

        public View loadingView;
        private ProgressView progressView;
        private View noMoreView;

        public LoadingMoreViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_more_data);
            progressView = (ProgressView) itemView.findViewById(R.id.pv_loading);
            noMoreView = itemView.findViewById(R.id.ztv_noMoreData);
        }

        public void bind(boolean hasMore) {
            // Reads the activity's loadingMore at bind time, so the spinner follows whether a
            // request is pending.
            loadingView.setVisibility(loadingMore ? View.VISIBLE : View.INVISIBLE);
            if (loadingMore) {
                progressView.start();
            } else {
                progressView.stop();
            }
            // Shows the no-more-data text once a short page has ended paging.
            noMoreView.setVisibility(hasMore ? View.GONE : View.VISIBLE);
        }
    }
}
