/*
 * Renders a shopping cart as a RecyclerView list of mixed rows, where each CartRow's type code
 * picks both the holder class and the layout it inflates. setItems replaces the row list, seeds an
 * expanded flag for each new item's projectId and appends a bottom row, then every holder is
 * rebound. Holders read only the CartRow field that matches their type and pass user actions
 * (quantity edits, removals, coupon and credit codes) to the CartActionListener. Cross-sell picks
 * are posted through CartApi and end in onCartUpdated. The expandedStates map is shared: item rows
 * flip it and sub-item rows read it, with a full rebind after each flip.
 */
package com.minoto.appbase.common.order.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.analytics.tracking.events.PreviewEvents;
import com.minoto.analytics.tracking.events.cart.AnalyticsTracker;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.R;
import com.minoto.appbase.common.order.model.CartItem;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.SafeParser;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.GetAvailableCredit;
import com.minoto.network.service.GetCrossItemList;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.network.service.Money;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.productbase.cart.CartItemOpener;
import com.minoto.productbase.cart.ErrorForwardingObserver;
import com.minoto.uilib.model.api.CartApi;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.InterruptTouchLinearLayout;
import com.minoto.uilib.widget.ZnoEditText;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.minoto.uilib.widget.dialog.ToastBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over CartRow entries; the host supplies rows through setItems and receives every
 * cart-changing action through CartActionListener.
 */
public class ShoppingCartAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Receives every cart-changing action; it is called without a null check in the quantity and
     * removal paths but is checked for null in the coupon, credit and cross-sell paths.
     */
    private CartActionListener listener;

    /**
     * all cart rows, see {@link CartRow}
     */
    private List<CartRow> cartRows = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * Keyed by item projectId; true means the item's sub-item rows are shown. Entries outlive
     * setItems calls, so a collapsed item stays collapsed when the cart is refreshed.
     */
    private Map<String, Boolean> expandedStates = new HashMap<>();

    public ShoppingCartAdapter(Context context, CartActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);

        notifyDataSetChanged();
    }

    /**
     * The given list is copied, so later changes to it do not reach the adapter; the extra bottom
     * row makes getItemCount one more than rows.size(), for example 4 for three rows.
     */
    public void setItems(List<CartRow> rows) {
        cartRows.clear();
        cartRows.addAll(rows);
        for (CartRow row : rows) {
            // Only absent keys are seeded (default expanded), which keeps any state the user
            // already toggled. Sub-item rows look this map up with their own projectId, so each
            // one needs a type 0 row with the same projectId in the list.
            if (row.type == 0 && !expandedStates.containsKey(row.item.projectId))
                expandedStates.put(row.item.projectId, true);
        }
        CartRow bottomRow = new CartRow();
        bottomRow.type = 7;
        cartRows.add(bottomRow);
        notifyDataSetChanged();
    }

    /**
     * Maps each type code to its layout. Types 5 and 7 get the plain ItemViewHolder, whose bind
     * does nothing, so those rows are static layouts. Any code not listed here throws.
     */
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new CartItemViewHolder(inflater.inflate(R.layout.item_shopping_cart, parent, false));
        } else if (viewType == 1) {
            return new SubItemViewHolder(inflater.inflate(R.layout.item_cart_sub_item, parent, false));
        } else if (viewType == 2) {
            return new CrossSellViewHolder(inflater.inflate(R.layout.item_cart_cross_sell_item, parent, false));
        } else if (viewType == 7) {
            return new ItemViewHolder(inflater.inflate(R.layout.item_shopping_cart_bottom, parent, false));
        } else if (viewType == 3) {
            return new DiscountViewHolder(inflater.inflate(R.layout.item_shopping_discount_apply, parent, false));
        } else if (viewType == 5) {
            return new ItemViewHolder(inflater.inflate(R.layout.item_shopping_cart_pp_successed, parent, false));
        } else if (viewType == 4) {
            return new PlanPromoViewHolder(inflater.inflate(R.layout.item_shopping_cart_subcription, parent, false));
        } else if (viewType == 6) {
            return new GlobalRuleViewHolder(inflater.inflate(R.layout.item_shopping_cart_global_rule, parent, false));
        } else if (viewType == 8) {
            return new UnavailableViewHolder(inflater.inflate(R.layout.item_shopping_cart_unavailable, parent, false));
        }
        throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }

    /**
     * Dispatches to the holder's own bind override, which reads the row's fields for its type.
     */
    public void bindHolder(ItemViewHolder holder, int position) {
        CartRow row = getRow(position);
        holder.bind(row);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out comes from createHolder.
        bindHolder((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the row's own type code keeps holders recycled only among rows of the same
        // layout, which the per-type bind methods rely on.
        CartRow row = getRow(position);
        return row.type;
    }

    public int getItemCount() {
        return this.cartRows.size();
    }

    public CartRow getRow(int position) {
        return cartRows.get(position);
    }

    /**
     * Puts the code on the clipboard as plain text when the clipboard service is available; the
     * confirmation toast is shown either way.
     */
    private void copyCode(String code) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(null, code);
            clipboard.setPrimaryClip(clip);
        }
        ToastBuilder builder = new ToastBuilder(context);
        builder.setGravity(Gravity.CENTER, 0, 0).showText(StringResources.getString2(R.string.tip_copy_code));
    }

    /**
     * Shown from the member icon on both item and sub-item rows.
     */
    private void showMakerPlanNotice() {
        ToastBuilder builder = new ToastBuilder(context);
        builder.setGravity(Gravity.CENTER, 0, 0).showText("Maker Plan Price cannot be\ncombined to any other promotion.");
    }


    /**
     * Base holder; its empty bind lets static rows (types 5 and 7) share one class while the
     * subclasses override bind for their row data.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        ItemViewHolder(View itemView) {
            super(itemView);
        }

        void bind(CartRow row) {
        }
    }

    /**
     * Binds a type 1 row from row.subItem; its visibility follows the parent item's entry in
     * expandedStates.
     */
    class SubItemViewHolder extends ItemViewHolder {

        private final ZnoTextView titleView;
        private final ZnoTextView priceView;
        private final ZnoTextView priceDescView;
        private final ZnoTextView qtyView;
        private final View layoutView;
        private final View memberIconView;

        SubItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleView);
            priceView = itemView.findViewById(R.id.priceView);
            priceDescView = itemView.findViewById(R.id.priceDescView);
            qtyView = itemView.findViewById(R.id.qtyDefaultView);
            layoutView = itemView.findViewById(R.id.subCartItemLayout);
            memberIconView = itemView.findViewById(R.id.memberIconView);
        }

        @Override
        protected void bind(CartRow row) {
            super.bind(row);
            // Visibility and height are both set on every bind because a recycled holder may come
            // from a collapsed or an expanded row. A height of 0 with GONE removes the row's
            // space, and WRAP_CONTENT restores it.
            if (expandedStates.get(row.subItem.projectId)) {
                itemView.setVisibility(View.VISIBLE);
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                itemView.setVisibility(View.GONE);
                itemView.getLayoutParams().height = 0;
            }

            titleView.setText(row.subItem.description);
            priceView.setText(row.subItem.price.priceStr);
            priceDescView.setText(row.subItem.priceDesc);
            memberIconView.setVisibility(row.subItem.isMemberPrice ? View.VISIBLE : View.GONE);
            // A new listener is set on every bind even when the icon is hidden; a hidden view does
            // not receive clicks.
            memberIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMakerPlanNotice();
                }
            });

            qtyView.setText(StringResources.getFormattedString(R.string.qty, row.subItem.quantity));

            // Unavailable sub-items are dimmed to 40 percent opacity but still shown.
            layoutView.setAlpha(row.subItem.isAvailable ? 1.0f : 0.4f);
        }
    }

    /**
     * Binds a type 0 row: cover, title, prices, quantity controls, removal and the sub-item
     * toggle. Changes are written into the CartItem and then reported through
     * listener.onItemChanged.
     */
    class CartItemViewHolder extends ItemViewHolder {

        private ZnoImageView coverImageView;
        private ZnoTextView titleView;
        private ZnoTextView subtitleView;
        private ZnoTextView totalPriceView;
        private ZnoTextView salePriceView;
        private ZnoTextView freeTextView;
        private View editQtyLayout;
        private ZnoTextView qtyEditView;
        private View reduceQtyView;
        private View addQtyView;
        private InterruptTouchLinearLayout cartItemLayout;
        private ZnoTextView qtyDefaultView;
        private View showSubItemIcon;
        private View memberIconView;
        private View deleteIconView;
        private final LinearLayout subtitleContainer;
        private View dividerLine;
        private View availableContainer;
        private View unavailableView;
        /**
         * Kept so the previous bind's watcher can be removed before the field is refilled for a
         * new item.
         */
        private TextWatcher qtyWatcher;

        private CartItemViewHolder(View itemView) {
            super(itemView);

            coverImageView = itemView.findViewById(R.id.coverImageView);
            titleView = itemView.findViewById(R.id.titleView);
            subtitleView = itemView.findViewById(R.id.subtitleView);
            totalPriceView = itemView.findViewById(R.id.totalPriceView);
            salePriceView = itemView.findViewById(R.id.salePriceView);
            freeTextView = itemView.findViewById(R.id.freeTextView);
            editQtyLayout = itemView.findViewById(R.id.editQtyLayout);
            qtyEditView = itemView.findViewById(R.id.qtyEditView);
            reduceQtyView = itemView.findViewById(R.id.reduceQtyView);
            addQtyView = itemView.findViewById(R.id.addQtyView);
            cartItemLayout = itemView.findViewById(R.id.cartItemLayout);
            qtyDefaultView = itemView.findViewById(R.id.qtyDefaultView);
            showSubItemIcon = itemView.findViewById(R.id.showSubItemIcon);
            memberIconView = itemView.findViewById(R.id.memberIconView);
            deleteIconView = itemView.findViewById(R.id.deleteIconView);
            subtitleContainer = itemView.findViewById(R.id.ll_subtitleContainer);
            dividerLine = itemView.findViewById(R.id.dividerLine);
            availableContainer = itemView.findViewById(R.id.container_available);
            unavailableView = itemView.findViewById(R.id.tv_unavailable);
        }

        @Override
        protected void bind(CartRow row) {
            super.bind(row);
            bindItem(row.item);
        }

        /**
         * Every view state is set on every bind, including clearing listeners in the else
         * branches, because the holder is reused across items.
         */
        private void bindItem(final CartItem item) {
            RequestOptions options = GlideOptionPresets.defaultOptions().placeholder(R.drawable.placeholder);
            Glide.with(context)
                    .asBitmap()
                    .load(item.coverUrl)
                    .apply(options)
                    .into(coverImageView);
            titleView.setText(item.title);
            subtitleView.setText(item.subtitle);
            totalPriceView.setText(item.originalPrice.priceStr);
            // Price choice: with isSale, totalPriceView shows the original and salePriceView the
            // sale price; without it, only salePriceView shows, holding the original price.
            // isFreeLbb swaps the sale price for the free label.
            if (item.isSale) {
                salePriceView.setText(item.salePrice.priceStr);
            } else {
                salePriceView.setText(item.originalPrice.priceStr);
            }
            totalPriceView.setVisibility(item.isSale ? View.VISIBLE : View.GONE);
            freeTextView.setVisibility(item.isFreeLbb ? View.VISIBLE : View.GONE);
            salePriceView.setVisibility(item.isFreeLbb ? View.GONE : View.VISIBLE);
            // Member pricing overrides the lines above. For example, with isSale, isFreeLbb and
            // isAllMemberPrice all true, totalPriceView ends GONE, salePriceView VISIBLE with the
            // sale price, and freeTextView stays VISIBLE.
            if (item.isAllMemberPrice) {
                totalPriceView.setVisibility(View.GONE);
                salePriceView.setVisibility(View.VISIBLE);
                salePriceView.setText(item.salePrice.priceStr);
                memberIconView.setVisibility(View.VISIBLE);
                memberIconView.setOnClickListener(this::onMemberIconClick);
            } else {
                memberIconView.setVisibility(View.GONE);
                memberIconView.setOnClickListener(null);
            }
            editQtyLayout.setVisibility(item.canEditQuality ? View.VISIBLE : View.GONE);
            // Set from availability on each bind so a recycled holder never keeps the previous
            // item's touch setting.
            cartItemLayout.setInterruptTouch(!item.isAvailable());

            showSubItemIcon.setVisibility(item.subItems.isEmpty() ? View.GONE : View.VISIBLE);
            // The arrow reflects the current expanded flag; onToggleSubItems flips it and rebinds.
            showSubItemIcon.setBackgroundResource(expandedStates.get(item.projectId) ? R.drawable.icon_up_show_subitem : R.drawable.ic_down_show_subitem);

            if (!item.isAvailable()) {
                coverImageView.setOnClickListener(null);
            } else {
                coverImageView.setOnClickListener(v -> onCoverClick(item, v));
            }
            qtyDefaultView.setText(StringResources.getFormattedString(R.string.qty, item.quantity));
            // The read-only quantity label shows only when the item is neither editable nor has
            // sub-items.
            qtyDefaultView.setVisibility(!item.canEditQuality && item.subItems.isEmpty() ? View.VISIBLE : View.GONE);
            qtyEditView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The old watcher must go before setText; otherwise filling in this item's quantity
            // would fire the watcher bound to the previous item and could rewrite that item's
            // quantity.
            if (qtyWatcher != null) qtyEditView.removeTextChangedListener(qtyWatcher);
            qtyEditView.setText(MessageFormat.format("{0}", item.quantity));
            qtyEditView.setOnClickListener(v -> onQtyFieldClick(item, v));
            qtyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String value = s.toString();
                    // Unparsable text, including an empty field, counts as 1, so clearing the
                    // field triggers no reset. Only values below 1 do: "0" becomes "1" and the
                    // listener is notified. The setText inside setQuantity re-enters this watcher
                    // with "1", which passes without another change.
                    int qty = SafeParser.parseIntOrDefault(value, 1);
                    if (qty < 1) {
                        setQuantity(item, 1);
                        listener.onItemChanged(item);
                    }
                    // The minus button is disabled at 1 so the quantity cannot step below it.
                    reduceQtyView.setEnabled(qty > 1);
                }
            };
            qtyEditView.addTextChangedListener(qtyWatcher);

            reduceQtyView.setOnClickListener(v -> onReduceQty(item, v));
            addQtyView.setOnClickListener(v -> onAddQty(item, v));

            if (item.subItems.isEmpty()) {
                subtitleContainer.setOnClickListener(null);
            } else {
                subtitleContainer.setOnClickListener(v -> onToggleSubItems(item, v));
            }

            availableContainer.setVisibility(item.isAvailable() ? View.VISIBLE : View.GONE);
            unavailableView.setVisibility(item.isAvailable() ? View.GONE : View.VISIBLE);
            deleteIconView.setVisibility(item.isAvailable() ? View.VISIBLE : View.GONE);
            cartItemLayout.setAlpha(item.isAvailable() ? 1.0f : 0.4f);

            // A listener is only attached for available items; for unavailable ones the icon is
            // GONE, so a stale listener from an earlier bind cannot be clicked.
            if (item.isAvailable()) {
                deleteIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRemove(item);
                    }
                });
            }

            // The divider hides on the first row, right after a plan row (type 4 or 5), and on
            // unavailable items. It reads the previous row's type through the adapter, so it
            // depends on the current adapter position.
            if (getAdapterPosition() == 0) {
                dividerLine.setVisibility(View.GONE);
            } else if (ShoppingCartAdapter.this.getItemViewType(getAdapterPosition() - 1) == 5
                    || ShoppingCartAdapter.this.getItemViewType(getAdapterPosition() - 1) == 4
                    || !item.isAvailable()) {
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Same notice as the sub-item member icon.
         */
        private void onMemberIconClick(View v) {
            showMakerPlanNotice();
        }

        /**
         * Does nothing when no local project record matches the item. The product type id falls
         * back to an empty string when the record's hash maps to no type.
         */
        private void onCoverClick(CartItem item, View v) {
            ASProjectEntity project = ImageRepository.findRecordByProjectGuid(item.projectId);
            if (project != null) {
                ProductType productType = ProductType.transformType(project.getHash());
                AnalyticsTracker.trackCartItemClick(productType != null ? productType.getId() : "", item.projectId);
                CartItemOpener.openProduct(project, item.id);
            }
        }

        private void onQtyFieldClick(CartItem item, View v) {
            openQtyDialog(item);
        }

        /**
         * Steps from the field's text rather than item.quantity, so a typed but unreported value
         * is the base: field "5" becomes 4, and "1" stays 1 while the listener is still notified.
         */
        private void onReduceQty(CartItem item, View v) {
            int qty = readQuantity() - 1;
            if (qty < 1) qty = 1;
            setQuantity(item, qty);
            listener.onItemChanged(item);
        }

        /**
         * At 999 or above the click is ignored and the listener is not called; otherwise, for
         * example, 998 becomes 999.
         */
        private void onAddQty(CartItem item, View v) {
            int qty = readQuantity();
            if (qty >= 999) {
                return;
            }
            qty = qty + 1;
            setQuantity(item, qty);
            listener.onItemChanged(item);
        }

        /**
         * The full rebind after the flip lets every sub-item row of this projectId re-read the
         * flag, and it redraws this row's arrow.
         */
        private void onToggleSubItems(CartItem item, View v) {
            if (expandedStates.get(item.projectId))
                expandedStates.put(item.projectId, false);
            else
                expandedStates.put(item.projectId, true);
            notifyDataSetChanged();
        }

        /**
         * Keeps the field and the model in step; the text change also reaches the quantity
         * watcher, which re-parses the new value.
         */
        private void setQuantity(CartItem item, int qty) {
            qtyEditView.setText(MessageFormat.format("{0}", qty));
            item.quantity = qty;
        }

        private int readQuantity() {
            return SafeParser.parseIntOrDefault(qtyEditView.getText().toString(), 1);
        }

        /**
         * The confirmation is configured as not cancelable, so the user must pick Remove or
         * Cancel.
         */
        private void confirmRemove(CartItem item) {
            new AlertDialogs.AlertDialogBuilder(context)
                    .setFormattedMessage(R.string.remove_cart_item_confirm_message, new Object[0])
                    .setPositiveButton(R.string.remove, v -> onRemoveConfirmed(item, v))
                    .setNegativeButton(R.string.cancel, this::onCancelRemove)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }

        private void onRemoveConfirmed(CartItem item, View v) {
            removeItem(item);
        }

        /**
         * Cancelling rebinds the whole list; nothing in the cart changes.
         */
        private void onCancelRemove(View v) {
            notifyDataSetChanged();
        }

        /**
         * Tracks the removal before handing a one-element list to the same listener method that
         * bulk removal of unavailable items uses.
         */
        private void removeItem(CartItem item) {
            trackRemove(item.projectId);
            List<CartItem> items = new ArrayList<>();
            items.add(item);
            listener.onItemsRemoved(items);
        }

        private void trackRemove(String projectId) {
            ASProjectEntity project = ImageRepository.findRecordByProjectGuid(projectId);
            if (project != null) {
                ProductType productType = ProductType.transformType(project.getHash());
                AnalyticsTracker.trackCartItemRemove(productType != null ? productType.getId() : "", projectId, false);
            }
        }

        /**
         * The dialog starts from item.quantity, not the field text, and only reports back through
         * updateQuantity when OK is pressed.
         */
        private void openQtyDialog(CartItem item) {
            new QuantityDialog(value -> updateQuantity(item, value), item.quantity).show();
        }

        /**
         * Clamps values below 1 and skips the listener when the value is unchanged. For example, a
         * dialog result of 3 for an item already at 3 does nothing, while 0 becomes 1.
         */
        private void updateQuantity(CartItem item, int qty) {
            if (qty < 1) qty = 1;
            if (item.quantity == qty) return;

            setQuantity(item, qty);
            listener.onItemChanged(item);
        }
    }

    /**
     * Binds a type 2 row; clicks open a picker of cross-sell products for the row's data.
     */
    class CrossSellViewHolder extends ItemViewHolder {

        ZnoTextView crossSellView;
        View crossSellLayout;

        CrossSellViewHolder(View itemView) {
            super(itemView);
            crossSellView = itemView.findViewById(R.id.crossSellView);
            crossSellLayout = itemView.findViewById(R.id.crossSellLayout);
        }

        @Override
        protected void bind(CartRow row) {
            super.bind(row);
            crossSellView.setOnClickListener(v -> onCrossSellClick(row, v));
            // The listener set just above is cleared for unavailable rows, which are also dimmed.
            if (!row.crossSell.available) crossSellView.setOnClickListener(null);
            crossSellLayout.setAlpha(row.crossSell.available ? 1.0f : 0.4f);
        }


        private void onCrossSellClick(CartRow row, View v) {
            List<GetCrossItemList.CrossSell> crossSells = row.crossSell.crossSellData.crossSellInfoDtoList;
            // No dialog opens when the server sent no cross-sell entries.
            if (crossSells == null || crossSells.size() == 0)
                return;

            CrossItemsDialog dialog = new CrossItemsDialog(context, crossSells);
            dialog.setListener(new CrossItemsDialog.CrossSellListener() {
                @Override
                public void onCrossSellSelected(GetCrossItemList.CrossSell item) {
                    // The main project id and both sku values from the picked entry go to
                    // analytics before the add request is made.
                    AnalyticsTracker.trackCrossSellClick(row.crossSell.crossSellData.mainProjectId,
                            item.additionInfoMap.get("skuCode"), item.skuCode);
                    addCrossSellToCart(item);
                }
            });
            dialog.show();
        }
    }

    /**
     * Adds the picked cross-sell product to the cart with the entry's color and sku code while a
     * loading dialog shows. The observer is wrapped by TokenRedirectObserver and then
     * ErrorForwardingObserver before CartApi receives it.
     */
    private void addCrossSellToCart(GetCrossItemList.CrossSell item) {
        AddShoppingCartItem.RequestData requestData = new AddShoppingCartItem.RequestData();
        requestData.setCrossSell(true)
                .setBoxColor(item.additionInfoMap.get("color"))
                .setProductSkuCode(item.skuCode);
        LoadingDialogs.showLoading();
        LoggingObserver<GetShoppingCart.Result> observer = new LoggingObserver<GetShoppingCart.Result>() {
            @Override
            public void onNext(GetShoppingCart.Result result) {
                // Only a delivered result calls onCartUpdated; an error just dismisses the loading
                // dialog.
                onResult(result);
            }

            void onResult(GetShoppingCart.Result result) {
                LoadingDialogs.dismissLoading();
                if (listener != null)
                    listener.onCartUpdated();
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialogs.dismissLoading();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Loading is dismissed in onNext, onError and onComplete, so any terminal path
                // closes it.
                LoadingDialogs.dismissLoading();
            }
        };
        TokenRedirectObserver redirectObserver = new TokenRedirectObserver<>(observer);
        CartApi.addShoppingCartItem(requestData, new ErrorForwardingObserver<>(redirectObserver));
    }

    /**
     * Binds a type 4 row that shows the total saved under the planner plan and opens the plan
     * screen when tapped.
     */
    class PlanPromoViewHolder extends ItemViewHolder {

        ZnoTextView titleView;

        PlanPromoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.ppTitleView);
        }

        @Override
        protected void bind(CartRow row) {
            super.bind(row);
            PriceFormatter priceFormatter = new PriceFormatter();
            // A missing Money counts as 0, so the shown saving is orderSaved plus baseSaved; for
            // example 2.5 and 1.5 are formatted from 4.0.
            double orderSaved = row.plan.orderSavedMoney == null ? 0 : row.plan.orderSavedMoney.amount;
            double baseSaved = row.plan.baseSavedMoney == null ? 0 : row.plan.baseSavedMoney.amount;
            String savePrice = priceFormatter.formatPrice(orderSaved + baseSaved);
            String couponInfo = itemView.getContext().getString(R.string.pp_cart_enter_text, savePrice);
            titleView.setText(couponInfo);
            itemView.setOnClickListener(v -> onPlanClick(row, v));
        }

        /**
         * Records the entrance click, then starts the plan screen with the row's plan item.
         */
        private void onPlanClick(CartRow row, View v) {
            PreviewEvents.clickPpEntrance("Cart");
            Intent intent = AppRouter.getInstance().getPageNavigator().createPlannerPlanIntent(context, row.plan);
            context.startActivity(intent);
        }

    }

    /**
     * Binds a type 6 row: a rule description with its code and a copy button.
     */
    class GlobalRuleViewHolder extends ItemViewHolder {

        ZnoTextView ruleText;
        View copyButton;

        GlobalRuleViewHolder(View itemView) {
            super(itemView);
            ruleText = itemView.findViewById(R.id.tv_global_rule_text);
            copyButton = itemView.findViewById(R.id.btn_global_rule_copy);
        }

        @Override
        protected void bind(CartRow row) {
            super.bind(row);
            String description = row.rule.description;
            String code = row.rule.code;
            // Builds HTML: the description, six non-breaking spaces, then a bold "Code:" label
            // joined to the code by a non-breaking space so the label and code do not wrap apart.
            String strings = description
                    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <b>"
                    + StringResources.getString2(R.string.code) + ":\u00a0" + code + "</b>";
            ruleText.setText(Html.fromHtml(strings));
            // Copies the code captured at bind time, the one currently shown.
            copyButton.setOnClickListener(v -> onCopyClick(code, v));
        }

        private void onCopyClick(String code, View v) {
            copyCode(code);
        }
    }

    /**
     * Binds a type 3 row: coupon code entry, credit or membership discount entry, and available
     * store credit, all from row.summary.
     */
    class DiscountViewHolder extends ItemViewHolder {

        private View dividerLine;
        private CouponCodeItem couponCodeItem;
        private View storeCreditLayout;
        private CreditItem creditItem;

        DiscountViewHolder(View itemView) {
            super(itemView);
            dividerLine = itemView.findViewById(R.id.dividerLine);
            couponCodeItem = itemView.findViewById(R.id.couponCodeLayout);
            storeCreditLayout = itemView.findViewById(R.id.storeCreditLayout);
            creditItem = itemView.findViewById(R.id.creditLayout);
        }

        @Override
        protected void bind(CartRow row) {
            super.bind(row);
            // Hidden only when the discount block is the first row in the list.
            if (getAdapterPosition() == 0) {
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }

            PriceSummary summary = row.summary;
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            couponCodeItem.setInputBackground(R.drawable.bg_gray_edit_text);
            couponCodeItem.setApplyButtonText(R.string.apply);
            if (summary.couponResult != null) couponCodeItem.showResult(summary.couponResult, true);
            couponCodeItem.setApplyListener(this::applyCoupon);

            creditItem.setInputBackground(R.drawable.bg_gray_edit_text);
            creditItem.setApplyButtonText(R.string.apply);
            creditItem.setApplyListener(this::applyCredit);
            creditItem.setShowZero(true);
            // A nonzero discount is shown by passing a locally built result with error code 1200
            // to showResult, then setting the discount amount.
            if (0.0 != summary.discount) {
                GetShoppingCartForCheckOut.Result result = new GetShoppingCartForCheckOut.Result();
                result.setErrorCode(1200);
                creditItem.showResult(result, true);
                creditItem.setDiscount(summary.discount);
            }
            // The membership discount in the member result is overwritten with summary.discount
            // before display, so both widgets show the same figure. This changes the shared
            // summary object, not a copy.
            if (summary.memberResult != null && summary.memberResult.data != null) {
                if (summary.discount != summary.memberResult.data.membershipDiscount)
                    summary.memberResult.data.membershipDiscount = summary.discount;
                creditItem.showResult(summary.memberResult, true);
                creditItem.applyMembershipDiscount(summary.memberResult);
            }
            // The store credit section shows only when the credit request succeeded and normal
            // credits are above 0.
            if (summary.creditResult != null && summary.creditResult.isSuccessful() && summary.creditResult.data.normalCredits > 0) {
                storeCreditLayout.setVisibility(View.VISIBLE);
                creditItem.applyAvailableCredit(summary.creditResult);
            } else {
                storeCreditLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Passes the raw entered text on; validation is left to the listener.
         */
        private void applyCoupon(String text) {
            if (listener != null) listener.onCouponCodeApplied(text);
        }

        private void applyCredit(String text) {
            if (listener != null) listener.onCreditCodeApplied(text);
        }

    }

    /**
     * Binds a type 8 row whose button asks the listener to remove every unavailable item at once.
     */
    class UnavailableViewHolder extends ItemViewHolder {

        View removeButton;

        UnavailableViewHolder(View itemView) {
            super(itemView);
            removeButton = itemView.findViewById(R.id.btn_remove_unavailable);
        }

        @Override
        protected void bind(CartRow row) {
            super.bind(row);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeUnavailable();
                }
            });
        }

        /**
         * Collects every unavailable item among type 0 rows at the moment of the click. The
         * listener is called even when the list is empty.
         */
        private void removeUnavailable() {
            List<CartItem> items = new ArrayList<>();
            for (CartRow row : cartRows) {
                if (row.type != 0) continue;
                if (!row.item.isAvailable()) items.add(row.item);
            }
            listener.onItemsRemoved(items);
        }
    }

    /**
     * Implemented by the cart host; the adapter only reports actions and lets the host decide how
     * to update the cart and call setItems again.
     */
    public interface CartActionListener {
        /**
         * handle item change event
         *
         * @param item cart item
         */
        public void onItemChanged(CartItem item);

        /**
         * handle item remove event
         *
         * @param items cart items
         */
        public void onItemsRemoved(List<CartItem> items);

        /**
         * handle coupon code applied event
         *
         * @param code user input coupon code
         */
        public void onCouponCodeApplied(String code);

        /**
         * handle credit code applied event
         *
         * @param code user input credit code
         */
        public void onCreditCodeApplied(String code);

        /**
         * Called after a cross-sell item was added on the server, so the host can reload the cart.
         */
        public void onCartUpdated();
    }

    /*
      model class for shopping cart adapter
     */

    public static class CartRow {
        // view type: 0 item, 1 sub item, 2 cross sell, 3 discount, 4 plan promo,
        // 5 plan purchased, 6 global rule, 7 bottom, 8 unavailable
        public int type;
        /**
         * Only the field matching type is read: 0 item, 1 subItem, 2 crossSell, 3 summary, 4 plan,
         * 6 rule. Types 5, 7 and 8 read none.
         */
        public CartItem item;
        public CartItem.SubItem subItem;
        public ShoppingCartAdapter.PriceSummary summary;
        public CrossSellInfo crossSell;
        public PlannerPlanItem plan;
        public GlobalRule rule;
    }

    public static class GlobalRule {
        /**
         * Inserted into HTML as is, so any markup in it is rendered.
         */
        public String description;
        public String code;
    }

    /**
     * planner plan item model
     */
    public static class PlannerPlanItem implements Serializable {
        private static final long serialVersionUID = -7573757075086507297L;
        public double quarterlyFee;
        public String couponCode;
        public String content;
        public boolean showSubscription; // 是否显示subscription
        /**
         * Either saved amount may be null; the plan promo row counts a null as 0.
         */
        public Money orderSavedMoney;
        public Money baseSavedMoney;
        public boolean couponCodeUseFlag;
    }

    /*
     model class for price summary
     */
    public static class PriceSummary {
        /**
         * discount applied
         */
        public double discount = 0;

        /**
         * When non-null, shown in the coupon widget on each bind.
         */
        public GetShoppingCartForCheckOut.Result couponResult;

        /**
         * When it has data, its membership discount is replaced by discount before it is shown.
         */
        public GetShoppingCartForCheckOut.Result memberResult;

        /**
         * Controls whether the store credit section appears; see DiscountViewHolder.bind.
         */
        public GetAvailableCredit.Result creditResult;
    }

    public static class CrossSellInfo {
        public GetCrossItemList.Data crossSellData;
        /**
         * Gates both the click handler and the opacity of the cross-sell row.
         */
        public boolean available;
    }

    /**
     * Receives the dialog's parsed quantity when OK is pressed; CartItemViewHolder.updateQuantity
     * clamps it again.
     */
    public interface QuantityCallback {
        void callback(int qty);
    }

    /**
     * Edits a working quantity in its own field; the cart item is untouched until OK hands the
     * value to the callback, and cancel discards it.
     */
    private class QuantityDialog {
        private ShoppingCartAdapter.QuantityCallback callback;
        private ZnoEditText qtyEditor;
        private int quantity;

        private QuantityDialog(ShoppingCartAdapter.QuantityCallback callback, int quantity) {
            this.callback = callback;
            this.quantity = quantity;
        }

        private void show() {
            Dialog dialog = new AlertDialogs.AlertDialogBuilder(context)
                    .setContentLayout(R.layout.layout_qty_change)
                    .setCanceledOnTouchOutside(false)
                    .create();
            // If the builder returns no dialog, nothing is wired and qtyEditor stays unset.
            if (dialog == null) return;

            qtyEditor = dialog.findViewById(R.id.qtyEditView);
            // Keeps the soft keyboard open while the dialog shows so the number can be typed
            // straight away.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            View reduceButton = dialog.findViewById(R.id.reduceQtyView);
            reduceButton.setOnClickListener(this::onReduceClick);
            dialog.findViewById(R.id.addQtyView).setOnClickListener(this::onAddClick);
            dialog.findViewById(R.id.cancelButton).setOnClickListener(v -> onCancelClick(dialog, v));
            dialog.findViewById(R.id.okButton).setOnClickListener(v -> onConfirmClick(dialog, v));
            qtyEditor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clamps typed values to 1..999: "1500" becomes "999" and "0" becomes "1". An
                    // empty field parses as 1 and is left empty. The setText inside setQuantity
                    // re-enters this watcher once with the clamped value, which passes unchanged.
                    int qty = readQuantity();
                    if (qty < 1) {
                        setQuantity(1);
                        qty = 1;
                    }
                    if (qty > 999) {
                        setQuantity(999);
                        qty = 999;
                    }
                    reduceButton.setEnabled(qty > 1);
                }
            });
            // Runs after the watcher is attached, so the starting value is clamped too and the
            // minus button state is set; a starting quantity of 1 disables it.
            setQuantity(quantity);
        }

        private void onReduceClick(View v) {
            int qty = readQuantity() - 1;
            if (qty < 1) qty = 1;
            setQuantity(qty);
        }

        /**
         * Stops at 999 to match the watcher's upper bound.
         */
        private void onAddClick(View v) {
            int qty = readQuantity();
            if (qty >= 999) {
                return;
            }

            qty = qty + 1;
            setQuantity(qty);
        }

        private void onCancelClick(Dialog dialog, View v) {
            dialog.dismiss();
        }

        private void onConfirmClick(Dialog dialog, View v) {
            // Reads the field after dismissing; an empty field reports 1.
            dialog.dismiss();
            callback.callback(readQuantity());
        }

        private int readQuantity() {
            return SafeParser.parseIntOrDefault(qtyEditor.getText().toString(), 1);
        }

        /**
         * Values stay within 1..999 here, so the locale number format adds no grouping separators.
         * The cursor moves to the end so typing appends to the number.
         */
        private void setQuantity(int qty) {
            qtyEditor.setText(MessageFormat.format("{0}", qty));
            qtyEditor.setSelection(qtyEditor.getText().length());
        }
    }
}
