/*
 * Lets the user pick a card quantity before choosing photos. The list is filled at once with
 * options built without price data. A price request then runs on the io scheduler, and its result,
 * delivered on the main thread, replaces the options. Tapping a row opens a photo selector that
 * requires exactly the option's count and continues with LscSelectPhotosAction for LSC.
 */
package com.minoto.appbase.lsc.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minoto.appbase.R;
import com.minoto.appbase.lsc.LscSelectPhotosAction;
import com.minoto.appbase.lsc.model.LscPriceOption;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.spec.AsSpec;
import com.minoto.network.service.ProductPrice;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.model.spec.SpecParamsBuilder;
import com.minoto.productbase.ui.ASPriceView;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ASListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

public class LscSelectStyleActivity extends BaseActivity {
    private StyleAdapter styleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lsc_select_style);
        setTitle(R.string.select_quantity);

        ASListView listView = (ASListView) findViewById(R.id.list_view);
        styleAdapter = new StyleAdapter(this);
        // Options built from a null price result make the list usable before the network answers.
        // The later result replaces the whole list.
        styleAdapter.setStyles(LscPriceOption.listFromPrice(null));
        listView.setAdapter(styleAdapter);
        loadPrices();
    }

    private void loadPrices() {
        // Request parameters are built from the cached LSC spec. The price service is keyed by the
        // product's service id and the current session id.
        final AsSpec spec = SpecCache.getSpec(ProductType.LSC);
        final HashMap<String, String> params = new SpecParamsBuilder().buildParams(ProductType.LSC, spec);
        final ProductPrice priceService = new ProductPrice(params, ProductType.LSC.getServiceId(), UserSession.getSessionId());

        final LoggingObserver logging = new LoggingObserver() {
            @Override
            public void onNext(Object response) {
                onPriceResult((ProductPrice.Result) response);
            }

            public void onPriceResult(final ProductPrice.Result priceResult) {
                // The result can arrive after the activity is destroyed. This check drops it
                // rather than updating a dead screen's adapter.
                if (LscSelectStyleActivity.this.isDestroyed() || styleAdapter == null) {
                    return;
                }
                styleAdapter.setStyles(LscPriceOption.listFromPrice(priceResult));
            }
        };
        // Network work runs on the io scheduler, and onNext is delivered on the main thread, where
        // Android requires adapter updates to happen.
        priceService.async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(logging);
    }

    private void openPhotoSelection(LscPriceOption option) {
        // Min and max are both the option's count, so the selector accepts exactly that many
        // photos, for example 10 for a ten-card option.
        final int minSelectCount = option.count;
        final int maxSelectCount = option.count;
        startActivity(new PhotoSelector.SelectPhotosIntentBuilder(LscSelectStyleActivity.this)
                .setMinSelectSize(minSelectCount)
                .setNextAction(new LscSelectPhotosAction(ProductType.LSC))
                .setMaxSelectSize(maxSelectCount)
                .build());
    }

    /**
     * Owns its option list. setStyles replaces the list's contents in place and notifies the list
     * view to redraw.
     */
    private class StyleAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<LscPriceOption> styles = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getStyle(position);
        }

        StyleAdapter(Context context) {
            this.context = context;
        }

        private void setStyles(ArrayList<LscPriceOption> options) {
            styles.clear();
            styles.addAll(options);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StyleViewHolder holder;
            // Standard row recycling. A new row inflates its layout and caches its views in a
            // holder stored as the tag; a recycled row reuses that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lsc_select_style, parent, false);
                holder = new StyleViewHolder();

                holder.titleView = (TextView) convertView.findViewById(R.id.tv_style_title);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_style_subtitle);
                holder.priceView = (ASPriceView) convertView.findViewById(R.id.price_view);
                holder.rootView = convertView;

                convertView.setTag(holder);
            } else {
                holder = (StyleViewHolder) convertView.getTag();
            }

            final LscPriceOption style = getStyle(position);
            if (style != null) {
                holder.bind(style);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return styles.size();
        }

        public LscPriceOption getStyle(int position) {
            // Throws IndexOutOfBoundsException for a position outside the list. The null check in
            // getView only covers null entries.
            return styles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Inner class of the activity, so a row's click can call openPhotoSelection. bind sets the
     * listener again each time, so a recycled row opens the option it currently shows.
     */
    class StyleViewHolder {
        private View rootView;
        private TextView titleView;
        private TextView subtitleView;
        private ASPriceView priceView;

        public void bind(final LscPriceOption option) {
            if (option == null) {
                return;
            }
            titleView.setText(option.label);
            subtitleView.setText(option.description);
            priceView.showNormalPrice(option.originalPrice, option.promotionPrice);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhotoSelection(option);
                }
            });

        }
    }
}
