/*
 * A vertical list of selectable shipping options built from the cart's service levels. populate
 * turns each level into a ShippingMethodItem and keys the items by level id. The groups's click
 * handling, select and clearSelection keep at most one item marked. Taps report the chosen id
 * through OnSelectedListener, while select changes the mark without notifying.
 */
package com.minoto.appbase.common.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.minoto.common.utils.DensityUtils;
import com.minoto.network.service.GetShoppingCartForCheckOut;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.uilib.widget.ZnoLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShippingMethodGroup extends ZnoLinearLayout {

    /**
     * Kept so that populate can create child items after construction.
     */
    private Context context;

    public interface OnSelectedListener {
        void onSelected(String methodId);
    }

    /**
     * Maps a level id to its row. A later level with the same id replaces the earlier map entry,
     * although both rows are still added as views.
     */
    private Map<String, ShippingMethodItem> methodItems = new HashMap<>();
    private PriceFormatter priceFormatter = PriceFormatter.newInstance();
    private ShippingMethodGroup.OnSelectedListener listener;

    public ShippingMethodGroup(Context context) {
        super(context);
        initViews(context);
    }

    public ShippingMethodGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShippingMethodGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void clearSelection() {
        for (ShippingMethodItem item : methodItems.values()) {
            item.setItemSelected(false);
        }
    }

    /**
     * Scans the map for the marked item. HashMap order is unspecified, but only one item is
     * normally marked. Returns "" when nothing is selected.
     */
    public String getSelectedId() {
        for (Map.Entry<String, ShippingMethodItem> entry : methodItems.entrySet()) {
            if (entry.getValue().isItemSelected()) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * The selection is cleared even when the id has no row, so an unknown level leaves nothing
     * selected and fires no listener.
     */
    public void select(GetShoppingCartForCheckOut.ShippingServiceLevel level) {
        ShippingMethodItem shippingMethodItem = methodItems.get(level.id);
        clearSelection();

        if (shippingMethodItem != null) {
            shippingMethodItem.setItemSelected(true);
        }
    }

    /**
     * Rebuilds from scratch, dropping old rows and views. Every new row starts unselected because
     * bind resets it, so a caller wanting a preselected row must call select afterwards.
     */
    public void populate(List<GetShoppingCartForCheckOut.ShippingServiceLevel> serviceLevels,
                         String selectedId) {
        methodItems.clear();
        removeAllViews();
        List<ShippingMethodItem.ItemData> itemDataList = new ArrayList<>();
        for (GetShoppingCartForCheckOut.ShippingServiceLevel serviceLevel : serviceLevels) {
            ShippingMethodItem.ItemData itemData = new ShippingMethodItem.ItemData();
            // The pipe is escaped because split takes a regex. For "Standard | 5-7 days" the title
            // is "Standard" and the subtitle is "5-7 days"; a name without a pipe sets only the
            // title.
            String [] displayNames = serviceLevel.displayName.split("\\|");
            if (displayNames.length > 0) {
                itemData.setTitle(displayNames[0].trim());
            }
            if (displayNames.length > 1) {
                itemData.setSubtitle(displayNames[1].trim());
            }
            itemData.setId(serviceLevel.id)
                    .setCode(serviceLevel.code)
                    .setPrice(priceFormatter.formatPrice(
                            serviceLevel.beforeMergePriceShippingCost.amount));
            itemDataList.add(itemData);
        }

        int index = 1;
        for (final ShippingMethodItem.ItemData itemData : itemDataList) {
            final ShippingMethodItem item = new ShippingMethodItem(context);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing and does not call the
                    // listener again.
                    if (item.isItemSelected()) {
                        return;
                    }
                    clearSelection();
                    item.setItemSelected(true);

                    if (listener != null) {
                        // The id is read back after the new mark is set, so it reports the tapped
                        // row.
                        listener.onSelected(getSelectedId());
                    }
                }
            });

            item.bind(itemData);

            methodItems.put(itemData.getId(), item);
            // Every row after the first gets 36dp of top padding as spacing, converted from dp to
            // pixels for the screen density.
            if (index != 1) {
                item.setPadding(0, (int) DensityUtils.dpToPx(context, 36), 0, 0);
            }
            addView(item);
            ++index;
        }
    }

    public void setOnSelectedListener(ShippingMethodGroup.OnSelectedListener listener) {
        this.listener = listener;
    }
}
