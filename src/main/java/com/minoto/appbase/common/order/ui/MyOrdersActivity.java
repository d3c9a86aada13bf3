/*
 * Shows orders as a paged list with pull-to-refresh, a loading footer and per-order cancel, track
 * and pay actions. reloadOrders resets to page 1 and loadOrders fetches a page, appending it to
 * the activity's orders list and then copying that list into OrdersAdapter; scrolling to the end
 * calls loadNextPage for the next page. OrderViewHolder binds each row, and after a cancel it
 * fetches that one order's detail to replace it in both lists. Rows of orders that count as
 * uploading get an OrderUploadWatcher that redraws the row once uploads finish. Requests and
 * watchers are kept in fields so onDestroy can dispose and stop them.
 */
package com.minoto.appbase.common.order.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.minoto.appbase.AppRouter;
import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.appbase.common.ui.activity.ASWebViewActivity;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.dao.impl.database.sqlite.SqliteVersionCheck;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.StringResources;
import com.minoto.network.util.HostConfig;
import com.minoto.network.service.CancelOrder;
import com.minoto.network.service.GetOrderDetail;
import com.minoto.network.service.GetOrderList;
import com.minoto.network.service.NativeOrder;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.productbase.upload.AsUploadReceiver;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.model.glide.GlideOptionsProvider;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.ProgressView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersActivity extends ToolbarActivity {


    /**
     * Gates the scroll listener: set when a next-page load starts and cleared only when a page
     * lands while the list is non-empty, so scrolling cannot start a second request for the same
     * page meanwhile. OrdersAdapter has its own field of the same name, which only drives the
     * footer.
     */
    private boolean loadingMore = false;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View errorView;
    private View emptyView;

    private OrdersAdapter adapter;
    /**
     * Every order loaded since the last reload, in page order; reloadOrders empties it and each
     * page appends to it. OrdersAdapter holds a separate copy that changes only through setOrders
     * or updateOrder.
     */
    private List<NativeOrder> orders = new ArrayList<>();
    /**
     * Last page number requested; pages start at 1.
     */
    private int page;
    /**
     * Every request is added here or to pageRequests so onDestroy can dispose it before callbacks
     * touch views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Order list page requests. A reload disposes them so an older page cannot land in the new list.
     */
    private final CompositeDisposable pageRequests = new CompositeDisposable();
    /**
     * One watcher per bound row of an uploading order. Each is stopped in onDestroy so its receiver
     * is unregistered.
     */
    private List<OrderUploadWatcher> uploadWatchers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        setTitle(R.string.my_orders);

        errorView = findViewById(R.id.error_view);
        // The error view's retry button starts over from page 1 rather than retrying the failed
        // page.
        findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadOrders();
            }
        });
        emptyView = findViewById(R.id.empty_view);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(() -> refreshOrders());
        recyclerView = findViewById(R.id.myOrdersRecyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrdersAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load the next page once the end of the list becomes visible.
                if (!loadingMore && dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // The footer counts as a row. With 10 orders there are 11 rows; if the first
                    // visible row is 5 and 6 rows are laid out, 5 + 6 >= 11, so the next page is
                    // requested.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                        loadingMore = true;
                        loadNextPage();
                    }

                }
            }
        });
        // Initial load; the loading dialog stays up until page 1 arrives or fails.
        reloadOrders();
    }

    /**
     * The swipe spinner is hidden at once, because reloadOrders shows its own loading dialog for
     * the wait.
     */
    private void refreshOrders() {
        reloadOrders();
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 reloads the list from page 1, whatever the result code.
        if (requestCode == 1) {
            reloadOrders();
        }
    }

    @Override
    public void onBackPressed() {
        MyOrdersActivity.this.navigateBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
        pageRequests.clear();
        // Watchers that already stopped themselves have a null receiver, so stopping them again
        // does nothing.
        for (OrderUploadWatcher watcher : uploadWatchers) {
            watcher.stop();
        }
    }

    /**
     * Adapter over its own copy of the orders plus one trailing footer row. setOrders replaces the
     * whole copy after each page, while updateOrder swaps single entries after a detail reload.
     */
    private class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Whether the footer shows its progress view; taken from setOrders' hasMore, so it is true
         * only after a full page.
         */
        private boolean loadingMore;
        private List<NativeOrder> orders = new ArrayList<>();

        /**
         * Copies the given list instead of keeping it, so changes to the activity's list show only
         * after the next setOrders call.
         */
        public void setOrders(List<NativeOrder> orders, boolean hasMore) {
            loadingMore = hasMore;
            this.orders.clear();
            this.orders.addAll(orders);
            this.notifyDataSetChanged();
        }

        public void updateOrder(NativeOrder order) {
            // Matches by order number, replaces every matching entry and notifies each changed
            // position; an order number not in the list changes nothing.
            for (int i = 0; i < orders.size(); i++) {
                if (TextUtils.equals(orders.get(i).orderNumber, order.orderNumber)) {
                    orders.set(i, order);
                    this.notifyItemChanged(i);
                }
            }
        }

        // One extra row at the end for the loading footer.
        @Override
        public int getItemCount() {
            return orders.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the footer, so with no orders position 0 is the footer.
            if (position == getItemCount() - 1) {
                return LOADING_VIEW;
            }
            return ITEM_VIEW;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_VIEW) {
                View view = View.inflate(parent.getContext(), R.layout.item_my_orders, null);
                return new OrderViewHolder(view);
            } else if (viewType == LOADING_VIEW) {
                // Inflating against parent without attaching gives the footer the RecyclerView's
                // layout params; RecyclerView adds the view itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_more_data, parent, false);
                return new LoadingViewHolder(view);
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // The footer reads the adapter's loadingMore, so its state changes only when setOrders
            // notifies the whole data set.
            if (viewType == ITEM_VIEW) {
                ((OrderViewHolder) holder).bind(orders.get(position), position);
            } else if (viewType == LOADING_VIEW) {
                ((LoadingViewHolder) holder).setLoading(loadingMore);
            }
        }
    }


    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public View loadingView;
        private ProgressView progressView;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_more_data);
            progressView = itemView.findViewById(R.id.pv_loading);
        }

        public void setLoading(boolean loading) {
            // INVISIBLE hides the footer but keeps its space in the layout.
            loadingView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
            if (loading) {
                progressView.start();
            }
        }
    }

    /**
     * Row for one order. Holders are recycled, so bind sets every visibility and listener in both
     * branches, and each holder owns at most one upload watcher at a time.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ZnoTextView orderNumberView;
        private ZnoTextView statusView;
        private ZnoTextView totalView;
        private View cancelButton;
        private View trackButton;
        private View payButton;
        private LinearLayout projectContainer;
        private Context context;
        private OrderUploadWatcher uploadWatcher;

        private OrderViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            this.itemView = itemView;
            orderNumberView = itemView.findViewById(R.id.tv_order_number);
            statusView = itemView.findViewById(R.id.tv_order_status);
            totalView = itemView.findViewById(R.id.tv_item_total);
            cancelButton = itemView.findViewById(R.id.btn_cancel_order);
            trackButton = itemView.findViewById(R.id.btn_track_package);
            payButton = itemView.findViewById(R.id.btn_go_to_pay);
            projectContainer = itemView.findViewById(R.id.container_projects);
        }

        private void bind(final NativeOrder nativeOrder, int position) {
            OrderItem orderItem = new OrderItem(MyOrdersActivity.this, nativeOrder);
            orderNumberView.setText(orderItem.getOrderNumberText());
            // A recycled holder may still carry the watcher of the order it showed before; that
            // watcher is stopped and dropped from the activity's list before a new one can be
            // made.
            if (uploadWatcher != null) {
                uploadWatcher.stop();
                uploadWatchers.remove(uploadWatcher);
                uploadWatcher = null;
            }
            if (orderItem.isUploading()) {
                // A bind replaces this row's previous watcher. It stops when its uploads finish,
                // on the next bind or in onDestroy.
                uploadWatcher = new OrderUploadWatcher(context, nativeOrder, position);
                uploadWatchers.add(uploadWatcher);
            }
            statusView.setText(orderItem.getStatusText());
            // Status codes 4 and 5 get their own text color; every other code gets the default
            // dark color.
            if (nativeOrder.status.status == 4 || nativeOrder.status.status == 5) {
                statusView.setTextColor(0xffde3418);
            } else {
                statusView.setTextColor(0xff3a3a3a);
            }
            totalView.setText(formatSummary(nativeOrder));
            bindProjects(nativeOrder);
            // Tapping anywhere on the row opens the order through the router.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AppRouter.getComponent().getOrderRouter().openOrder(MyOrdersActivity.this, nativeOrder.orderNumber);
                    startActivity(intent);
                }
            });
            // Visibility is set in both branches so a recycled row never keeps a button from its
            // previous order.
            if (nativeOrder.orderCanCancel) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialogBuilder(context)
                                .setFormattedMessage(R.string.cancel_order_tip, new Object[0])
                                .setPositiveButton(R.string.ok, (view) -> {
                                    // The order is cancelled only from the dialog's positive
                                    // button; the negative button has no listener.
                                    confirmCancel(nativeOrder, view);
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create();
                    }

                    private void confirmCancel(NativeOrder nativeOrder, View view) {
                        cancelOrder(nativeOrder.orderNumber);
                    }
                });
            } else {
                cancelButton.setVisibility(View.GONE);
            }

            if (nativeOrder.isShipped()) {
                trackButton.setVisibility(View.VISIBLE);
                trackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tracking url is appended to the CDN host in openTracking.
                        openTracking(nativeOrder.trackingInfo.url);
                    }
                });
            } else {
                trackButton.setVisibility(View.GONE);
            }

            if (nativeOrder.isUnpaid()) {
                payButton.setVisibility(View.VISIBLE);
                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = AppRouter.getComponent().getOrderRouter().openPayment(MyOrdersActivity.this, nativeOrder);
                        startActivity(intent);
                    }
                });
            } else {
                payButton.setVisibility(View.GONE);
            }
        }

        /**
         * Clears and rebuilds one product view per project on each bind, since a recycled row may
         * still hold another order's projects.
         */
        private void bindProjects(NativeOrder nativeOrder) {
            projectContainer.removeAllViews();
            for (NativeOrder.Project project : nativeOrder.orderSkuDtoList) {
                View view = View.inflate(context, R.layout.item_my_orders_product, null);
                ProjectItemView helper = new ProjectItemView(context, view);
                helper.bind(project);
                projectContainer.addView(view);
            }
        }

        /**
         * The loading dialog shown here is closed on error or later by loadDetail, so it stays up
         * across both the cancel and the detail request, and this observer's onComplete has
         * nothing to do.
         */
        private void cancelOrder(String orderNumber) {
            LoadingDialogs.showLoading();
            DisposableObserver<CancelOrder.Result> observer = new DisposableObserver<CancelOrder.Result>() {
                @Override
                public void onNext(CancelOrder.Result result) {
                    loadDetail(orderNumber);
                }

                @Override
                public void onError(Throwable e) {
                    ErrorLogger.logError(e);
                    LoadingDialogs.dismissLoading();
                    new AlertDialogBuilder(MyOrdersActivity.this)
                            .setMessage(e.getMessage())
                            .setPositiveButton(R.string.ok, null)
                            .create();
                }

                @Override
                public void onComplete() {
                }
            };
            // The session token is read when the cancel is sent and passed with the request.
            final String token = UserSession.getToken();
            new CancelOrder(orderNumber, token)
                    .async()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
            disposables.add(observer);
        }

        private void openTracking(String url) {
            Intent intent = ASWebViewActivity.createIntent(context, HostConfig.getCdnHost() + url, "");
            context.startActivity(intent);
        }

        /**
         * Fetches one order and writes it into both the activity's list and the adapter's copy;
         * updating the activity's list too means the next setOrders after a page load keeps the
         * new state. The loading dialog left open by cancelOrder is closed on completion or on
         * error.
         */
        private void loadDetail(String orderNumber) {
            LoggingObserver<GetOrderDetail.Result> observer = new LoggingObserver<GetOrderDetail.Result>() {
                @Override
                public void onNext(GetOrderDetail.Result result) {
                    for (int i = 0; i < orders.size(); i++) {
                        if (TextUtils.equals(orders.get(i).orderNumber, result.data.orderNumber)) {
                            orders.set(i, result.data);
                        }
                    }
                    adapter.updateOrder(result.data);
                }

                @Override
                public void onError(Throwable throwable) {
                    ErrorLogger.logError(throwable);
                    LoadingDialogs.dismissLoading();
                    new AlertDialogBuilder(MyOrdersActivity.this)
                            .setMessage(throwable.getMessage())
                            .setPositiveButton(R.string.ok, null)
                            .create();
                }

                @Override
                public void onComplete() {
                    LoadingDialogs.dismissLoading();
                }
            };
            // The logging observer is wrapped in TokenRedirectObserver, and the wrapper is what
            // gets subscribed and disposed.
            TokenRedirectObserver<GetOrderDetail.Result> tokenObserver = new TokenRedirectObserver<>(observer);
            new GetOrderDetail(orderNumber)
                    .async()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tokenObserver);
            disposables.add(tokenObserver);
        }

        /**
         * With 3 projects this gives the R.string.item text formatted with 3, then ", ", then the
         * total formatted by PriceFormatter.
         */
        private String formatSummary(NativeOrder order) {
            int orderItemCount = order.orderSkuDtoList.size();
            return StringResources.getFormattedString(R.string.item, orderItemCount) + ", " + new PriceFormatter().formatPrice(order.total);
        }

    }

    // Refreshes an order's row once all of its uploads have finished.
    class OrderUploadWatcher {
        /**
         * Adapter position captured at bind time; notifyOrderChanged redraws the row at this
         * position.
         */
        private int position;
        private AsUploadReceiver receiver;

        /**
         * The receiver is registered and then given its listener; each upload event for this order
         * number runs checkUploadComplete.
         */
        OrderUploadWatcher(Context context, final NativeOrder nativeOrder, int position) {
            this.position = position;
            this.receiver = new AsUploadReceiver(context, nativeOrder.orderNumber);
            this.receiver.register();
            this.receiver.setOnUploadingListener(() -> onUploadChanged(nativeOrder));
        }

        private void onUploadChanged(final NativeOrder nativeOrder) {
            checkUploadComplete(nativeOrder);
        }

        /**
         * No stored project record ids for this user and order counts as done. Otherwise it is done only
         * when every media type passes isUploaded: 3 of 3 finishes, 2 of 3 keeps waiting. No types
         * at all gives 0 == 0, which counts as done.
         */
        private void checkUploadComplete(final NativeOrder nativeOrder) {
            List<?> recordIds = ImageRepository.listIdsByOrderId(UserSession.getUserId(), nativeOrder.orderNumber);
            if (recordIds.size() <= 0) {
                notifyOrderChanged();
                return;
            }
            MediaManager mediaManager = new MediaManager();
            List<Integer> types = mediaManager.listTypes(nativeOrder.orderNumber);
            double total = types.size();
            double processedCount = 0;
            for (Integer type : types) {
                if (SqliteVersionCheck.isUploaded(type)) {
                    processedCount++;
                }
            }
            boolean completed = processedCount == total;
            if (completed) {
                notifyOrderChanged();
            }
        }

        /**
         * Redrawing the row rebinds it, and bind creates a new watcher if the order still counts
         * as uploading; this watcher then unregisters.
         */
        private void notifyOrderChanged() {
            adapter.notifyItemChanged(position);
            stop();
        }

        /**
         * Nulling the receiver makes later calls do nothing, so notifyOrderChanged, bind and
         * onDestroy can all call it.
         */
        public void stop() {
            if (this.receiver != null) {
                this.receiver.unregister();
                this.receiver = null;
            }
        }
    }

    /**
     * Fills one product view inside an order row; each view is created in bindProjects and bound
     * once.
     */
    class ProjectItemView {

        private Context context;
        private ZnoTextView productNameView;
        private ZnoTextView skuNameView;
        private ZnoImageView coverView;

        private ProjectItemView(Context context, View view) {
            this.context = context;
            productNameView = view.findViewById(R.id.tv_product_name);
            skuNameView = view.findViewById(R.id.tv_sku_name);
            coverView = view.findViewById(R.id.iv_cover);
        }

        private void bind(NativeOrder.Project project) {
            productNameView.setText(project.productName);
            skuNameView.setText(project.skuName);
            // The placeholder drawable is added to the shared default options and shows until the
            // cover bitmap loads.
            final RequestOptions options = GlideOptionsProvider.getDefault().placeholder(R.drawable.placeholder);
            Glide.with(context)
                    .asBitmap()
                    .load(project.coverImageUrl)
                    .apply(options)
                    .into(coverView);
        }
    }

    /**
     * View types for order rows and the single trailing footer row.
     */
    private static final int ITEM_VIEW = 1;
    private static final int LOADING_VIEW = 2;

    /**
     * Order of steps matters: pending page requests are disposed and the list emptied before page
     * 1 is asked for, so its result starts a fresh list.
     */
    private void reloadOrders() {
        LoadingDialogs.showLoading();
        pageRequests.clear();
        orders.clear();
        page = 1;
        loadOrders(1);
    }

    /**
     * page is advanced before the request, so it always holds the page last asked for.
     */
    private void loadNextPage() {
        page++;
        loadOrders(page);
    }

    /**
     * The parameter shadows the page field; callers pass the page to fetch.
     */
    private void loadOrders(int page) {
        LoggingObserver<GetOrderList.Result> observer = new LoggingObserver<GetOrderList.Result>() {
            @Override
            public void onNext(GetOrderList.Result result) {
                handleResult(result);
            }

            public void handleResult(GetOrderList.Result result) {
                boolean hasMore = false;
                // Null data, a null list and an empty list all add nothing and leave hasMore
                // false; a page of 7 also leaves it false.
                if (result.data != null && result.data.orderList != null && !result.data.orderList.isEmpty()) {
                    orders.addAll(result.data.orderList);
                    // A full page of 10 means there may be more.
                    if (result.data.orderList.size() == 10) {
                        hasMore = true;
                    }
                }
                // The empty view shows only when nothing has been loaded at all; an empty later
                // page keeps the list and turns off the footer progress.
                if (orders.isEmpty()) {
                    showEmpty();
                } else {
                    showList();
                    adapter.setOrders(orders, hasMore);
                    // Clearing this here lets the scroll listener request the next page once this
                    // one is shown.
                    loadingMore = false;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Any failure, on page 1 or a later page, replaces the whole screen with the error
                // view.
                ErrorLogger.logError(throwable);
                LoadingDialogs.dismissLoading();
                showError();
            }

            @Override
            public void onComplete() {
                LoadingDialogs.dismissLoading();
            }
        };
        TokenRedirectObserver<GetOrderList.Result> tokenObserver = new TokenRedirectObserver<>(observer, 1);
        new GetOrderList(page)
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenObserver);
        pageRequests.add(tokenObserver);
    }

    /**
     * After each of these three methods exactly one of the list, empty and error views is visible.
     */
    private void showList() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
    }
}
