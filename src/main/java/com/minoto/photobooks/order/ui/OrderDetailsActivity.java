/*
 * Shows one order, fetched by the order number passed in the launching intent, and lets the user
 * reorder its items. loadOrderDetails runs GetOrderDetail on an IO thread and delivers on the main
 * thread; success reveals the content view and bindOrder fills the status, dates, address, item
 * rows and price summary, while failure shows an error view whose retry button loads again. While
 * the order is still uploading, an AsUploadReceiver recomputes the progress on each event and
 * rebinds status and dates once everything is uploaded. Order-detail subscriptions are held in a
 * CompositeDisposable that onDestroy clears, and onDestroy also unregisters the receiver.
 */
package com.minoto.photobooks.order.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minoto.appbase.common.order.ui.OrderItem;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.appbase.common.ui.activity.ASWebViewActivity;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.dao.impl.database.sqlite.SqliteVersionCheck;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.StringResources;
import com.minoto.network.util.HostConfig;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.GetAllCountry;
import com.minoto.network.service.GetOrderDetail;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.network.service.NativeOrder;
import com.minoto.network.service.UserAddress;
import com.minoto.photobooks.R;
import com.minoto.photobooks.order.checkout.AddressCountryCache;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.productbase.cart.ErrorForwardingObserver;
import com.minoto.productbase.upload.AsUploadReceiver;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.minoto.uilib.widget.dialog.ToastBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen holding the order-details view state; every binding method looks its views up with
 * findViewById on each call rather than caching them.
 */
public class OrderDetailsActivity extends ToolbarActivity {

    private View errorView;
    private View contentView;
    /**
     * Arrow beside the status, visible only for shipped orders to show the status row can be
     * tapped for tracking.
     */
    private View shippedArrow;
    /**
     * Status row that gets a click listener opening the tracking page once the order is shipped.
     */
    private View orderStatusContainer;
    private ZnoLinearLayout projectsContainer;

    /**
     * Set only by startUploading; null otherwise, and onDestroy unregisters and clears it.
     */
    private AsUploadReceiver uploadReceiver;

    /**
     * Collects the order-detail subscriptions so onDestroy can dispose them before results reach
     * destroyed views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The "orderNumber" extra key must match the key loadOrderDetails reads back from getIntent().
     */
    public static Intent createIntent(Context context, String orderNumber) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("orderNumber", orderNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        setTitle(R.string.order_details);

        contentView = findViewById(R.id.content_view);
        errorView = findViewById(R.id.error_view);

        orderStatusContainer = findViewById(R.id.container_order_status);
        shippedArrow = findViewById(R.id.ic_order_shipped_arrow);

        // Retry runs the same load again, showing the loading dialog and adding a fresh
        // subscription to disposables.
        findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrderDetails();
            }
        });
        loadOrderDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending subscriptions stops onNext or onError from touching views after
        // destruction.
        disposables.clear();
        if (uploadReceiver != null) {
            uploadReceiver.unregister();
            uploadReceiver = null;
        }
    }

    /**
     * Shows the loading dialog first; only onError and onComplete dismiss it, so a success
     * dismisses it when the stream completes after onNext.
     */
    private void loadOrderDetails() {
        LoadingDialogs.showLoading();
        String orderNumber = getIntent().getStringExtra("orderNumber");
        LoggingObserver observer = new LoggingObserver() {
            @Override
            public void onNext(Object o) {
                // The service emits untyped objects, so the value is cast to the order-detail
                // result here.
                handleResult((GetOrderDetail.Result) o);
            }

            // Switches to the content view before binding so the filled views are visible.
            public void handleResult(GetOrderDetail.Result result) {
                showContent();
                bindOrder(result.data);
            }

            @Override
            public void onError(Throwable e) {
                // Logs the failure, dismisses the dialog, and shows the error view so the retry
                // button is reachable.
                ErrorLogger.logError(e);
                LoadingDialogs.dismissLoading();
                showError();
            }

            @Override
            public void onComplete() {
                LoadingDialogs.dismissLoading();
            }
        };
        // The original observer is wrapped, and the wrapper is both subscribed and added to
        // disposables so clearing it cancels the request.
        TokenRedirectObserver tokenObserver = new TokenRedirectObserver<>(observer);
        new GetOrderDetail(orderNumber).async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenObserver);
        disposables.add(tokenObserver);
    }

    /**
     * Status is bound before dates; bindDates may start the upload receiver, which later rebinds
     * both of them.
     */
    private void bindOrder(final NativeOrder order) {
        bindStatus(order);
        bindDates(order);
        bindShippingAddress(order);
        ((TextView) findViewById(R.id.tv_order_number)).setText(order.orderNumber);
        ((TextView) findViewById(R.id.tv_payment_method)).setText(order.paymentMethod);
        // The listener captures this order, so the receipt opened is always the invoice of the
        // order bound last.
        findViewById(R.id.tv_view_receipt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReceipt(order.invoiceUrl);
            }
        });
        bindProjects(order);
        bindPriceSummary(order);
    }

    public void openReceipt(String rawUrl) {
        String urlToOpen = rawUrl;
        if (!urlToOpen.contains("drive.google.com")) {
            try {
                urlToOpen = URLEncoder.encode(urlToOpen, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // just use raw url without encode
            }
        }
        Intent intent = ASWebViewActivity.createIntentWithTitleRes(this,
                "https://drive.google.com/viewerng/viewer?embedded=true&url=" + urlToOpen,
                R.string.receipt);
        startActivity(intent);
    }

    /**
     * The icon is picked by the first matching case: received splits on whether uploading is still
     * running, shipped splits on standard shipping (car) versus other methods (plane); if no case
     * matches the icon is left unchanged.
     */
    private void bindStatus(final NativeOrder order) {
        OrderItem orderHelper = new OrderItem(this, order);
        final boolean uploading = orderHelper.isUploading();
        ((TextView) findViewById(R.id.tv_order_status_name)).setText(orderHelper.getStatusText());
        ImageView orderStatusImage = (ImageView) findViewById(R.id.iv_order_status_icon);
        // status icon
        if (order.isReceived() && !uploading) {
            orderStatusImage.setImageResource(R.drawable.ic_order_received);
        } else if (order.isReceived() && uploading) {
            orderStatusImage.setImageResource(R.drawable.ic_order_uploading);
        } else if (order.isInProduction()) {
            orderStatusImage.setImageResource(R.drawable.ic_order_in_production);
        } else if (order.isShipped() && order.isShippingMethodStandard()) {
            orderStatusImage.setImageResource(R.drawable.ic_order_shipped_car);
        } else if (order.isShipped() && !order.isShippingMethodStandard()) {
            orderStatusImage.setImageResource(R.drawable.ic_order_shipped_plane);
        } else if (order.isCancelled()) {
            orderStatusImage.setImageResource(R.drawable.ic_order_cancelled);
        }

        // The arrow and the tracking listener both depend on the same shipped check, so a shipped
        // order's status row both looks and acts tappable.
        shippedArrow.setVisibility(order.isShipped() ? View.VISIBLE : View.GONE);
        if (order.isShipped()) {
            orderStatusContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTrackingUrl(order.trackingInfo.url);
                }
            });
        }
    }

    /**
     * The tracking URL from the order is relative, so the CDN host is prefixed; the web view gets
     * an empty title.
     */
    private void openTrackingUrl(String urlWithoutCdn) {
        Intent intent = ASWebViewActivity.createIntent(this, HostConfig.getCdnHost() + urlWithoutCdn, "");
        startActivity(intent);
    }

    /**
     * Dates use a US-locale pattern of month/day/four-digit year plus 12-hour time with AM/PM; the
     * order fields are treated as epoch milliseconds by the Date constructor.
     */
    private void bindDates(final NativeOrder order) {
        OrderItem orderHelper = new OrderItem(this, order);
        boolean uploading = orderHelper.isUploading();

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
        Date orderCreateDate = new Date(order.createDate);
        ((TextView) findViewById(R.id.tv_order_date)).setText(dateFormat.format(orderCreateDate));

        // The received row shows the creation date and is visible once the order is received and
        // done uploading, or in production.
        boolean receivedVisible = (order.isReceived() && !uploading) || order.isInProduction();
        setContainerVisible(R.id.container_order_received_date, receivedVisible);
        if (receivedVisible) {
            ((TextView) findViewById(R.id.tv_order_received_date)).setText(dateFormat.format(orderCreateDate));
        }
        // uploading
        setContainerVisible(R.id.container_uploading, uploading);
        // Progress is shown at once, then the receiver is registered so later upload events update
        // it.
        if (uploading) {
            updateUploadProgress(order);
            startUploading(order);
        }
        // cancelled
        setContainerVisible(R.id.container_order_cancelled_date, order.isCancelled());
        // Cancel date is read only when the order is cancelled, since the container is hidden
        // otherwise.
        if(order.isCancelled()){
            Date orderCancelDate = new Date(order.cancelDate);
            ((TextView) findViewById(R.id.tv_order_cancelled_date)).setText(dateFormat.format(orderCancelDate));
        }

        //shipped
        setContainerVisible(R.id.container_order_shipped_date, order.isShipped());
        // Shipped orders show the delivery estimate as a date-only range "start - end", plus
        // carrier and tracking number from trackingInfo.
        if (order.isShipped()) {
            SimpleDateFormat dateFormatEstimate = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            Date estimateStart = new Date(order.trackingInfo.deliveryEstimateStartDate);
            Date estimateEnd = new Date(order.trackingInfo.deliveryEstimateEndDate);
            String estimate = dateFormatEstimate.format(estimateStart) + " - " + dateFormatEstimate.format(estimateEnd);
            ((TextView) findViewById(R.id.tv_order_delivery_estimate_date)).setText(estimate);
            ((TextView) findViewById(R.id.tv_order_expressCompany)).setText(order.trackingInfo.expressCompany);
            ((TextView) findViewById(R.id.tv_order_trackingNo)).setText(order.trackingInfo.trackingNo);
        }

    }

    /**
     * The receiver is keyed by order number, and each upload event recomputes progress for the
     * same order object captured here.
     */
    private void startUploading(NativeOrder order) {
        uploadReceiver = new AsUploadReceiver(this, order.orderNumber);
        uploadReceiver.register();
        uploadReceiver.setOnUploadingListener(() -> {
            refreshUploading(order);
        });
    }

    private void refreshUploading(NativeOrder order){
        updateUploadProgress(order);
    }

    /**
     * Progress is the share of media types for this order that pass isUploaded, truncated to an
     * int. For example, 3 of 4 gives 75, and 2 of 3 gives 66. When every type passes, status and
     * dates are bound again.
     */
    private void updateUploadProgress(NativeOrder order) {
        // Local media is looked up by the signed-in user's id and the order number.
        long userId = UserSession.getUserId();
        String key = order.orderNumber;

        // With no local image ids for this order there is nothing left to upload, so status and
        // dates are rebound straight away.
        List<?> validImgIds = ImageRepository.listIdsByOrderId(userId, key);
        if(validImgIds.size() <= 0){
            refreshStatusAndDates(order);
            return;
        }

        MediaManager manager = new MediaManager();
        List<Integer> types = manager.listTypes(key);
        // Counts are doubles so current / total is not integer division; 1 of 4 gives 25 rather
        // than 0. An empty type list gives 0/0, which casts to 0 and also makes current equal
        // total, so the rebind still happens.
        double total = types.size();
        double current = 0;
        for (Integer type : types) {
            if(SqliteVersionCheck.isUploaded(type)){
                current ++;
            }
        }

        ((TextView) findViewById(R.id.tv_uploading_progress)).setText(
                StringResources.getFormattedString(R.string.order_details_uploading_progress,
                        (int) (current / total * 100)));
        // Rebinding re-evaluates isUploading through a new OrderItem, which moves the icon and
        // visible rows off the uploading state.
        if (current == total) {
            refreshStatusAndDates(order);
        }
    }

    private void refreshStatusAndDates(NativeOrder order){
        bindStatus(order);
        bindDates(order);
    }

    /**
     * The name is set at once, but the address text waits for the country list, since
     * getAddressDesc needs it to describe the address; on a load failure that text is left as it
     * was.
     */
    private void bindShippingAddress(final NativeOrder order) {
        final UserAddress.Address address = order.shippingAddress;
        String fullName = address.getFullName();
        ((TextView) findViewById(R.id.tv_order_ship_to_name)).setText(
                StringResources.getFormattedString(R.string.ship_to, fullName));

        AddressCountryCache cache = new AddressCountryCache();
        cache.loadCountries(new AddressCountryCache.AddressCountryCallback() {
            @Override
            public void onCountriesLoaded(GetAllCountry.Result countriesResult) {
                String addressDesc = countriesResult.getAddressDesc(address);
                ((TextView) findViewById(R.id.tv_order_ship_to_address)).setText(addressDesc);
            }

            @Override
            public void onLoadFailed(String error) {

            }
        });

    }

    /**
     * Discount and store-credit rows appear only for positive amounts and show a leading minus;
     * zero or negative amounts hide them.
     */
    private void bindPriceSummary(NativeOrder order) {
        PriceFormatter priceFormatter = new PriceFormatter();
        ((TextView) findViewById(R.id.tv_order_items_total)).setText(priceFormatter.formatPrice(order.itemTotal));
        if (order.couponDiscount > 0) {
            ((TextView) findViewById(R.id.tv_order_discount)).setText("-" + priceFormatter.formatPrice(order.couponDiscount));
            findViewById(R.id.container_order_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.container_order_discount).setVisibility(View.GONE);
        }
        if (order.creditsDiscount > 0) {
            ((TextView) findViewById(R.id.tv_order_store_credit)).setText("-" + priceFormatter.formatPrice(order.creditsDiscount));
            findViewById(R.id.container_order_store_credit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.container_order_store_credit).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_order_shipping)).setText(priceFormatter.formatPrice(order.shippingCost));
        ((TextView) findViewById(R.id.tv_order_tax)).setText(priceFormatter.formatPrice(order.tax));
        ((TextView) findViewById(R.id.tv_order_total)).setText(priceFormatter.formatPrice(order.total));
    }

    private void bindProjects(final NativeOrder order) {
        // Existing rows are removed first, so binding again after a retry does not duplicate
        // items.
        projectsContainer = (ZnoLinearLayout) findViewById(R.id.container_projects);
        projectsContainer.removeAllViews();
        for (NativeOrder.Project project:order.orderSkuDtoList) {
            // Each row is inflated with no parent and then added, one row per project in
            // orderSkuDtoList order.
            View itemView = View.inflate(this, R.layout.item_order_details_product, null);
            new ProjectItemHolder(this, itemView).bindProject(project);
            projectsContainer.addView(itemView);
        }
    }

    /**
     * A missing view id is logged instead of throwing, so a layout without one of these containers
     * still binds the rest.
     */
    private void setContainerVisible(int viewId, boolean visible) {
        if (findViewById(viewId) == null) {
            ErrorLogger.logMessage("view id can not be null");
        } else {
            findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Content and error views are kept mutually exclusive; each of these two methods shows one and
     * hides the other.
     */
    private void showContent() {
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }


    /**
     * Inner (non-static) class so it can start the cart from the enclosing activity; one holder
     * binds one inflated item row.
     */
    class ProjectItemHolder{
        private Context context;
        private ZnoImageView coverImage;
        private ZnoTextView productName;
        private ZnoTextView skuName;
        private ZnoTextView priceText;
        private ZnoTextView reorderButton;

        private ProjectItemHolder(Context context, View itemView) {
            this.context = context;

            productName = itemView.findViewById(R.id.tv_product_name);
            skuName = itemView.findViewById(R.id.tv_sku_name);
            coverImage = itemView.findViewById(R.id.iv_cover);
            priceText = itemView.findViewById(R.id.tv_item_price);
            reorderButton = itemView.findViewById(R.id.btn_reorder);
        }

        private void bindProject(final NativeOrder.Project project) {
            productName.setText(project.productName);
            skuName.setText(project.skuName);
            // The placeholder shows while the cover loads, layered on the shared default Glide
            // options.
            RequestOptions options = GlideOptionPresets.defaultOptions().placeholder(R.drawable.placeholder);
            Glide.with(context).asBitmap().load(project.coverImageUrl).apply(options).into(coverImage);

            // Line price reads as the formatted unit price followed by the quantity, such as a
            // formatted price then " x2".
            priceText.setText(new PriceFormatter().formatPrice(project.itemPrice) + " x" + project.qty);
            // Virtual items get no reorder button; items whose SKU is hard-offline keep a greyed
            // button that only shows a toast when tapped.
            reorderButton.setVisibility(project.virtual()?View.GONE:View.VISIBLE);
            reorderButton.setTextColor(project.skuHardOffLine() ? 0xFFCCCCCC : 0xFF333333);
            reorderButton.setBackgroundResource(project.skuHardOffLine() ?
                    R.drawable.bg_my_orders_button_disabled : R.drawable.bg_my_orders_button_normal);
            reorderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (project.skuHardOffLine()) {
                        new ToastBuilder(context).setGravity(Gravity.CENTER, 0, 0)
                                .showResource(R.string.item_not_available_message);
                    } else {
                        reorder(project);
                    }
                }
            });
        }

        /**
         * Adds one unit to the cart: the project id is sent when present, otherwise the SKU code,
         * with the box color and an "appReorder" source tag.
         */
        private void reorder(NativeOrder.Project project) {
            AddShoppingCartItem.RequestData requestData = new AddShoppingCartItem.RequestData()
                    .setQuality(1);
            if (!TextUtils.isEmpty(project.projectId)) {
                requestData.setProjectId(project.projectId);
            } else {
                requestData.setProductSkuCode(project.skuCode);
            }
            requestData.setBoxColor(project.boxColor);
            requestData.setProjectSource("appReorder");
            LoadingDialogs.showLoading();
            LoggingObserver observer = new LoggingObserver() {
                @Override
                public void onNext(Object o) {
                    handleResult((GetShoppingCart.Result) o);
                }

                public void handleResult(GetShoppingCart.Result result) {
                    LoadingDialogs.dismissLoading();
                    // On success the loading dialog is dismissed and the shopping cart opens, with
                    // false passed to its start method.
                    ShoppingCartActivity.start(OrderDetailsActivity.this, false);
                }

                @Override
                public void onError(Throwable e) {
                    // The dialog is dismissed before building the failure alert, so the spinner
                    // does not sit over it.
                    LoadingDialogs.dismissLoading();
                    new AlertDialogs.AlertDialogBuilder(ProjectItemHolder.this.context)
                            .setMessage("Reorder failed!")
                            .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                            .create();
                }

                @Override
                public void onComplete() {
                    // Dismissing again on completion covers a stream that completes without
                    // emitting a result.
                    super.onComplete();
                    LoadingDialogs.dismissLoading();
                }
            };
            // Observers are nested error-forwarding, then token-redirect, then the local observer,
            // and the outermost one is subscribed.
            TokenRedirectObserver tokenObserver = new TokenRedirectObserver<>(observer);
            ErrorForwardingObserver errorObserver = new ErrorForwardingObserver<>(tokenObserver);
            new AddShoppingCartItem(requestData).async()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(errorObserver);
        }
    }
}
