/*
 * Binds one product's size options into list rows. Each row reuses or inflates the size layout,
 * keeping a ViewHolder in its tag, and shows the size name, falling back to the title. It uses the
 * discount lookup for this product code and size id to show a sale pair, a single price or no
 * price. Clicking a row passes its size to the select-size action.
 */
package com.minoto.productbase.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minoto.productbase.R;
import com.minoto.productbase.model.price.discount.DiscountItem;
import com.minoto.productbase.model.price.discount.DiscountLookup;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;

import java.util.ArrayList;

public class SimpleSelectSizeBinder implements ISelectSizeBinderView<ASProductSizeVo> {
    private static final long serialVersionUID = 1100469324932123859L;
    private String productWebCode;
    private ArrayList<ASProductSizeVo> sizes;
    private ProjectOnSelectSizeAction onSelectSizeAction;

    public SimpleSelectSizeBinder(String productWebCode, ArrayList<ASProductSizeVo> sizes, ProjectOnSelectSizeAction onSelectSizeAction) {
        this.productWebCode = productWebCode;
        this.sizes = sizes;
        this.onSelectSizeAction = onSelectSizeAction;
    }

    @Override
    public View onBindView(Context context, ViewGroup parent, View convertView, int position, DiscountLookup discountLookup) {
        final ASProductSizeVo size;
        ViewHolder viewHolder;
        // A null convertView means a fresh row: inflate it without attaching, since the parent
        // list adds it, and cache the four text views in the tag; a reused row gets them back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_size, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.sizeName = (TextView) convertView.findViewById(R.id.tv_size_name);
            viewHolder.originPrice = (TextView) convertView.findViewById(R.id.origin_price);
            viewHolder.salePrice = (TextView) convertView.findViewById(R.id.sale_price);
            viewHolder.priceWithoutDiscount = (TextView) convertView.findViewById(R.id.price_without_discount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves the reused row's old texts and visibility as they were, but the
        // click listener is still set and then passes null.
        ASProductSizeVo elem = sizes.get(position);
        size = elem;
        if (elem != null) {
            String name = elem.getName();
            // An empty or null name falls back to the title, which must then be non-null for trim.
            if (TextUtils.isEmpty(name)) {
                name = elem.getTitle();
            }
            viewHolder.sizeName.setText(name.trim());
            // A new formatter is built per row, so it reads the stored user info on each bind.
            PriceFormatter priceFormatter = new PriceFormatter();
            // discountLookup must be non-null. When no discount item is found, the price views are
            // hidden.
            DiscountItem di = discountLookup.find(productWebCode, elem.getId());
            if (di != null) {
                // On sale, the original and sale prices show together and the single price view is
                // hidden; otherwise only the original price shows, in the single price view.
                if (di.isOnSale()) {
                    viewHolder.priceWithoutDiscount.setVisibility(View.GONE);
                    viewHolder.originPrice.setVisibility(View.VISIBLE);
                    viewHolder.salePrice.setVisibility(View.VISIBLE);
                    viewHolder.originPrice.setText(priceFormatter.formatPrice(di.getOriginalPrice()));
                    viewHolder.salePrice.setText(priceFormatter.formatPrice(di.getSalePrice()));
                } else {
                    viewHolder.originPrice.setVisibility(View.GONE);
                    viewHolder.salePrice.setVisibility(View.GONE);
                    viewHolder.priceWithoutDiscount.setVisibility(View.VISIBLE);
                    viewHolder.priceWithoutDiscount.setText(priceFormatter.formatPrice(di.getOriginalPrice()));
                }
            } else {
                viewHolder.originPrice.setVisibility(View.GONE);
                viewHolder.salePrice.setVisibility(View.GONE);
                viewHolder.priceWithoutDiscount.setVisibility(View.GONE);
            }
        }
        // A new listener replaces the one from the row's previous position on every bind; size is
        // final so the anonymous class can capture it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectSizeAction.onSelectSize(size);
            }
        });
        return convertView;
    }

    /**
     * Count and items come straight from the list given to the constructor.
     */
    @Override
    public int getCount() {
        return sizes.size();
    }

    @Override
    public ASProductSizeVo getItem(int position) {
        return sizes.get(position);
    }

    /**
     * Inner holder whose views are looked up once per inflated row.
     */
    class ViewHolder {
        private TextView originPrice;
        private TextView priceWithoutDiscount;
        private TextView sizeName;
        private TextView salePrice;
    }
}
