/*
 * Shows the products of one product group in a two-column grid, with title, prices, labels and
 * image, and passes a tapped product to ProductManager. onCreate reads the group from the intent,
 * builds the adapter, then attaches a ProductGroupPresenter, which delivers products through
 * showProducts. onDestroy detaches the presenter. Prices come from the AppRouter price helper,
 * always with the one SelectSizeContext this screen holds.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.AppRouter;
import com.minoto.appbase.R;
import com.minoto.appbase.common.SelectSizeContext;
import com.minoto.appbase.common.model.product.ProductManager;
import com.minoto.appbase.common.ui.album.ProductGroupPresenter;
import com.minoto.appbase.common.ui.model.UIProductGroup;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.ZnoToolbar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ASSelectProductActivity extends BaseActivity implements ProductGroupPresenter.ProductGroupView {
    /**
     * The same context is passed to every origin-price and sale-price lookup.
     */
    private SelectSizeContext productHelper;
    private ProductGroupPresenter presenter;
    private ProductAdapter adapter;

    public static Intent createIntent(Context context, UIProductGroup productGroup) {
        Intent intent = new Intent();
        intent.setClass(context, ASSelectProductActivity.class);
        intent.putExtra("INTENT_EXTRA_PRODUCT_GROUP", productGroup);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product);

        UIProductGroup productGroup = null;
        // The presenter is created before the intent check, so onDestroy can always detach it,
        // even when attach was never reached.
        presenter = new ProductGroupPresenter();
        if (getIntent() != null) {
            productGroup = (UIProductGroup) getIntent().getSerializableExtra("INTENT_EXTRA_PRODUCT_GROUP");
        }
        // Without a group the screen returns early: no toolbar title, no adapter and no presenter
        // attach.
        if (productGroup == null) {
            return;
        }

        final ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(productGroup.title);

        productHelper = new SelectSizeContext();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ProductAdapter();
        recyclerView.setAdapter(adapter);
        // Attach comes last because showProducts dereferences the adapter, which must already
        // exist.
        presenter.attach(this, productGroup);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public void showProducts(List<UIProduct> products) {
        // Replaces the adapter's list reference as a whole, then redraws every row.
        adapter.setProducts(products);
        adapter.notifyDataSetChanged();
    }

    private class ProductAdapter extends RecyclerView.Adapter {
        private List<UIProduct> products;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindProduct((ProductViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createProductHolder(parent, viewType);
        }

        public void setProducts(List<UIProduct> products) {
            this.products = products;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the grid is empty until products arrive.
            return products == null ? 0 : products.size();
        }

        public void bindProduct(ProductViewHolder holder, int position) {
            if (products == null) {
                return;
            }
            holder.bindProduct(products.get(position));
        }

        public ProductViewHolder createProductHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.item_select_product, null);
            return new ProductViewHolder(itemView);
        }
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private View convertView;
        private ZnoTextView titleView;
        private ZnoTextView originPriceView;
        private ZnoTextView salePriceView;
        private ImageView imageView;
        private View newLabel;
        private View makerPlanLabel;

        private ProductViewHolder(View itemView) {
            super(itemView);
            convertView = itemView.findViewById(R.id.convert_view);
            titleView = (ZnoTextView) itemView.findViewById(R.id.product_title);
            originPriceView = (ZnoTextView) itemView.findViewById(R.id.origin_price);
            salePriceView = (ZnoTextView) itemView.findViewById(R.id.sale_price);
            imageView = (ImageView) itemView.findViewById(R.id.product_image);
            newLabel = itemView.findViewById(R.id.ic_new_label);
            makerPlanLabel = itemView.findViewById(R.id.ic_maker_plan);
        }

        private void bindProduct(UIProduct product) {
            if (product == null) {
                return;
            }
            bindPrices(product);
        }

        private void bindPrices(final UIProduct product) {
            titleView.setText(product.title);

            // An empty origin price hides the view. Otherwise a non-empty originPriceFormat wraps
            // it through String.format: a format of "From %s" and a price of "$10" give "From
            // $10".
            String originPrice = AppRouter.getInstance().getPriceHelper().getOriginPrice(productHelper, product);
            if (!TextUtils.isEmpty(originPrice)) {
                originPriceView.setVisibility(View.VISIBLE);
                String originPriceText = originPrice;
                if (!TextUtils.isEmpty(product.originPriceFormat)) {
                    originPriceText = String.format(product.originPriceFormat, originPrice);
                }
                originPriceView.setText(originPriceText);
            } else {
                originPriceView.setVisibility(View.GONE);
            }

            String salePrice = AppRouter.getInstance().getPriceHelper().getSalePrice(productHelper, product);
            // When there is a sale price, the origin view gets the delete line and the raw origin
            // price, not the formatted text. Both branches set the delete line and sale
            // visibility, so a recycled row keeps nothing from its last product.
            if (!TextUtils.isEmpty(salePrice)) {
                originPriceView.setShowDeleteLine(true);
                originPriceView.setStrikeText(originPrice);
                salePriceView.setText(salePrice);
                salePriceView.setVisibility(View.VISIBLE);
            } else {
                originPriceView.setShowDeleteLine(false);
                salePriceView.setVisibility(View.GONE);
            }

            newLabel.setVisibility(product.isNew ? View.VISIBLE : View.GONE);
            makerPlanLabel.setVisibility(product.isMakerPlanProduct ? View.VISIBLE : View.GONE);

            RequestOptions options = GlideOptionPresets.defaultOptions();
            // Glide is bound to this activity and loads the product's drawable resource as a
            // bitmap with the default option preset.
            Glide.with(ASSelectProductActivity.this).asBitmap().load(product.imageResId).apply(options).into(imageView);

            // The listener is replaced on every bind so that a tap acts on the product now in the
            // row.
            convertView.setOnClickListener(v -> onProductClick(product, v));
        }

        private void onProductClick(UIProduct product, View view) {
            ProductManager.getInstance().onSelectProduct(product);
        }
    }
}
