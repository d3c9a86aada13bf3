/*
 * Lets the user choose how many prints to order before picking photos. Quantity options come from
 * the cached spec's lppQuantity option group and are shown in a list where each row loads its own
 * price. Tapping a row opens the photo picker, which requires exactly that many photos and hands
 * off to LppSelectPhotosAction. The PriceLoader and SpecParamsBuilder created in onCreate are
 * shared by every row and item, so they must exist before the list is built.
 */
package com.minoto.appbase.print.lpp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minoto.appbase.R;
import com.minoto.appbase.print.lpp.LppSelectPhotosAction;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsOptionGroup;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.OptionGroupLookup;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.model.price.PriceInfo;
import com.minoto.productbase.model.price.PriceLoader;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.model.spec.SpecParamsBuilder;
import com.minoto.productbase.ui.ASPriceView;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ASListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LppSelectQuantityActivity extends BaseActivity {

    /**
     * Shared by all rows; each bind starts a new load.
     */
    private PriceLoader priceLoader;
    private SpecParamsBuilder optionHelper;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        priceLoader = new PriceLoader();
        optionHelper = new SpecParamsBuilder();

        setContentView(R.layout.activity_lpp_select_quantity);
        setTitle(R.string.select_quantity);

        ASListView lv = (ASListView) findViewById(R.id.list_view);

        ArrayList<QuantityItem> items = loadQuantityItems();
        QuantityAdapter adapter = new QuantityAdapter(this, items);
        lv.setAdapter(adapter);
    }

    private ArrayList<QuantityItem> loadQuantityItems() {
        AsSpec spec = getSpec();

        // Only values allowed under the current default params are offered. Each one is matched to
        // its entry in the option group, and values with no entry are dropped.
        List<String> options = spec.getConfigurableOptionValues("lppQuantity",
                optionHelper.buildParams(ProductType.LPP, spec));
        AsOptionGroup optionGroup = OptionGroupLookup.findOptionGroup(spec, "lppQuantity");
        ArrayList<QuantityItem> items = new ArrayList<>();
        for (String o : options) {
            AsOptionGroupEntry entry = optionGroup.getOptionGroupEntry(o);
            if (entry != null) {
                items.add(new QuantityItem(entry.getId(), entry.getTitle()));
            }
        }

        return items;
    }

    private void onQuantitySelected(QuantityItem item) {
        // The minimum and maximum both equal the parsed quantity, so the picker asks for exactly
        // that many photos. A quantity of 0 from an unparsable title passes 0 for both.
        final int count = item.quantity;
        int maxSelectSize = item.quantity;

        HashMap<String,String> options = new HashMap<>();
        // The chosen option id travels with the picker intent, so LppSelectPhotosAction can copy
        // it into the holder's spec.
        options.put("lppQuantity", item.optionId);
        Intent intent = new PhotoSelector.SelectPhotosIntentBuilder(this).setMinSelectSize(count)
                .setNextAction(new LppSelectPhotosAction(ProductType.LPP)).setMaxSelectSize(maxSelectSize).setOptions(options).build();
        startActivity(intent);
    }

    /**
     * Receives one row's price. begin and onFailure do nothing, so a failed load leaves the price
     * view as it was.
     */
    class PriceListener implements PriceLoader.PriceCallback {

        private ASPriceView priceView;

        PriceListener(ASPriceView priceView) {
            this.priceView = priceView;
        }

        /**
         * Checked in onSuccess; only bindItem sets it.
         */
        private boolean cancelled;

        @Override public void onSuccess(List<PriceInfo> pricesInCart, PriceInfo priceInfo) {
            if (!cancelled) {
                priceView.setPriceInfo(priceInfo);
            }
        }

        @Override public void begin() {
        }

        @Override public void onFailure() {
        }
    }

    class QuantityViewHolder {
        private View rootView;
        private TextView titleView;
        private ASPriceView priceView;
        private PriceListener priceListener;

        public void bindItem(final QuantityItem item) {
            titleView.setText(item.title);
            if (priceListener != null) {
                // The row view may be reused for another item while a load is still running;
                // cancelling the old listener keeps its late result off this price view.
                priceListener.cancelled = true;
            }
            priceListener = new PriceListener(priceView);
            priceLoader.load(item.options, priceListener);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    onQuantitySelected(item);
                }
            });
        }
    }

    /**
     * One quantity option. It holds the option id and title from the spec entry, the full price
     * params with lppQuantity set to this option, and the number of prints parsed from the title.
     */
    class QuantityItem {
        String optionId;
        String title;
        Map<String, String> options;
        int quantity;

        QuantityItem(String optionId, String title) {
            this.optionId = optionId;
            this.title = title;
            // Starts from the product's default params, so the price request differs from the
            // others only in lppQuantity.
            this.options = optionHelper.buildParams(ProductType.LPP, getSpec());
            this.options.put("lppQuantity", optionId);

            // the title starts with the number of prints, e.g. "12 ..."
            int idx = title.indexOf(" ");
            if (idx != -1) {
                // A title such as "24 prints" gives 24, and a non-numeric first word gives 0. A
                // title with no space leaves quantity at its default of 0.
                quantity = SafeParser.parseIntOrDefault(title.substring(0, idx), 0);
            }
        }
    }

    private class QuantityAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<QuantityItem> items;

        QuantityAdapter(Context context, ArrayList<QuantityItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getQuantityItem(position);
        }

        public QuantityItem getQuantityItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuantityViewHolder holder;
            // A new row inflates the layout and stores its holder in the view tag, while a
            // recycled row reuses that holder. This reuse is why bindItem cancels the earlier
            // price listener.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lpp_select_quantity, parent, false);
                holder = new QuantityViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_quantity_title);
                holder.priceView = (ASPriceView) convertView.findViewById(R.id.price_view);
                holder.rootView = convertView;

                convertView.setTag(holder);
            } else {
                holder = (QuantityViewHolder) convertView.getTag();
            }

            QuantityItem item = getQuantityItem(position);
            if (item != null) {
                holder.bindItem(item);
            }

            return convertView;
        }
    }

    private AsSpec getSpec() {
        return SpecCache.getSpec(ProductType.LPP);
    }
}
