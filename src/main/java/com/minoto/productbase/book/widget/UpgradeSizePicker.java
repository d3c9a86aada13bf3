/*
 * Lists product sizes in a vertical RecyclerView. Each row shows a name, an optional price, a
 * check mark for the selected size and a badge for the recommended one. setSizes stores the
 * selection and listener and hands the list to the adapter. When a PriceLoader is given, it also
 * requests one price per size, and the prices arrive through a callback and are matched to rows by
 * position. Tapping a row makes it the selected size, redraws every row and reports its id to the
 * listener. setRecommendedId does not refresh the list, so it only affects rows bound afterwards.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.productbase.R;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.price.PriceInfo;
import com.minoto.productbase.model.price.PriceLoader;
import com.minoto.productbase.ui.ASPriceView;
import com.minoto.uilib.widget.ZnoCheckBox;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeSizePicker extends ZnoFrameLayout {

    private Context context;
    private RecyclerView recyclerView;

    private UpgradeSizeAdapter adapter;

    /**
     * Compared with equals against each size id when a row binds. A null or empty value shows no
     * badge.
     */
    private String recommendedId;

    private PriceLoader priceLoader;

    private OnSizeSelectedListener listener;
    /**
     * Shared by all rows. bind compares each size id with it, and a row tap overwrites it before
     * the refresh.
     */
    private String selectedId;


    public UpgradeSizePicker(Context context) {
        this(context, null, 0);
    }

    public UpgradeSizePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpgradeSizePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        this.addView(recyclerView);

        adapter = new UpgradeSizeAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    public void setRecommendedId(String sizeId) {
        this.recommendedId = sizeId;
    }


    /**
     * Selection, listener and loader are stored before the adapter refreshes, so rows bound by
     * that refresh already see the new selection. When prices are loaded, paramMap must be
     * non-null, since a HashMap is built from it for each size.
     */
    public void setSizes(List<ASProductSizeVo> sizes, String selectSizeId, PriceLoader priceLoader, Map<String, String> paramMap, OnSizeSelectedListener listener) {
        this.selectedId = selectSizeId;
        this.listener = listener;
        this.priceLoader = priceLoader;
        adapter.setSizes(sizes);

        // With no loader or no sizes, no request is made. The adapter's earlier price list is not
        // cleared here.
        if (priceLoader != null && sizes != null) {
            loadPrices(sizes, paramMap);
        }
    }

    private void loadPrices(List<ASProductSizeVo> sizes, Map<String, String> baseParams) {
        // one price request per size, based on the shared parameters
        List<Map<String, String>> params = new ArrayList<>();
        for (ASProductSizeVo vo : sizes) {
            HashMap<String, String> paramMap = new HashMap<>(baseParams);
            // Each copy sets "size" to the row's id. For example, base {a=1} with sizes X and Y
            // gives [{a=1, size=X}, {a=1, size=Y}], and any "size" key already in the base map is
            // replaced.
            paramMap.put("size", vo.getId());
            params.add(paramMap);
        }

        PriceLoader.PriceCallback callback = new PriceLoader.PriceCallback() {
            @Override
            public void begin() {

            }

            @Override
            public void onSuccess(List<PriceInfo> prices, PriceInfo currentPrice) {
                // Prices are matched to rows by index, so they must come back in the order of the
                // params list. begin and onFailure do nothing, so a failed load leaves the price
                // list as it was.
                adapter.setPrices(prices);
            }

            @Override
            public void onFailure() {

            }
        };
        priceLoader.load(params, callback);
    }

    public interface OnSizeSelectedListener {
        void onSizeSelected(String sizeId);
    }

    private class UpgradeSizeAdapter extends RecyclerView.Adapter {

        private List<ASProductSizeVo> sizes;
        private List<PriceInfo> prices;

        @Override
        public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated against the parent for its layout params but not attached, as RecyclerView
            // requires.
            View view = LayoutInflater.from(context).inflate(R.layout.item_select_square_size, parent, false);
            SizeViewHolder holder = new SizeViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SizeViewHolder holder = (SizeViewHolder) viewHolder;
            holder.bind(position);

        }

        @Override
        public int getItemCount() {
            if (sizes == null) {
                return 0;
            } else {
                return sizes.size();
            }
        }

        public void setPrices(List<PriceInfo> prices) {
            // The first list received is kept as it is. Later lists are copied into it after it is
            // cleared, so the loader's first list object is emptied and refilled here.
            if (this.prices != null) {
                this.prices.clear();
                this.prices.addAll(prices);
            } else {
                this.prices = prices;
            }
            notifyDataSetChanged();
        }


        public void setSizes(List<ASProductSizeVo> sizes) {
            // On the first call, or when the same list is passed again, the list itself is kept. A
            // different list is copied into the held list, which is the first caller's, so that
            // caller sees its list emptied and refilled. A null list after a non-null one throws
            // NullPointerException from addAll.
            if (this.sizes != null && this.sizes != sizes) {
                this.sizes.clear();
                this.sizes.addAll(sizes);
            } else {
                this.sizes = sizes;
            }
            notifyDataSetChanged();
        }

        public class SizeViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private  ASPriceView priceView;
            private ZnoCheckBox checkBox;
            private ZnoImageView recommendBadge;

            public SizeViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_size_name);
                priceView = itemView.findViewById(R.id.price_view);
                checkBox = itemView.findViewById(R.id.iv_size_check);
                recommendBadge = itemView.findViewById(R.id.iv_recommend);
            }

            public void bind(int position) {
                // Reads the adapter's list at bind time. A null entry leaves the row's views as
                // they were from an earlier bind, and its tap does nothing.
                ASProductSizeVo size = sizes.get(position);
                if (size != null) {
                    if (!TextUtils.isEmpty(recommendedId) && recommendedId.equals(size.getId())) {
                        recommendBadge.setVisibility(View.VISIBLE);
                    } else {
                        recommendBadge.setVisibility(View.GONE);
                    }

                    nameView.setText(size.getName());
                    // setPriceInfo is called only when a price exists at this index. For example,
                    // with three sizes and two prices, the third row gets no setPriceInfo call.
                    if (prices != null && (prices.size() > position)) {
                        PriceInfo price = prices.get(position);
                        priceView.setPriceInfo(price);
                    }
                    // size.getId() must be non-null here. A null selectedId just leaves every box
                    // unchecked.
                    if (size.getId().equals(selectedId)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }

                // Rebuilt on every bind so it captures this row's size. Selection goes through the
                // shared selectedId and a full refresh, not by toggling this checkbox, so the
                // previously checked row is unchecked too.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (size == null) {
                            return;
                        }
                        selectedId = size.getId();
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onSizeSelected(size.getId());
                        }
                    }
                });


            }

        }
    }

}
