/*
 * Shows details for one product as a list of fixed ProductDetail entries in a RecyclerView. The
 * create button passes the product from the intent to a new LbbProductSelector. The adapter loads
 * the list once, and each row holder binds the title, the description, an image sized per entry,
 * and a divider that is hidden on the last row.
 */
package com.minoto.lbb.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.lbb.R;
import com.minoto.lbb.model.LbbProductSelector;
import com.minoto.lbb.model.ProductDetail;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.bumptech.glide.Glide;

import java.util.List;

public class LbbProductDetailActivity extends ToolbarActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbb_product_details);
		getToolbar().setHomeAsUpEnabled(true);

		// getSerializableExtra returns null when the extra is absent. The cast value is captured
		// by the click lambda unchanged.
		UIProduct product = (UIProduct) getIntent().getSerializableExtra("INTENT_EXTRA_PRODUCT");

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		ProductListAdapter adapter = new ProductListAdapter();
		recyclerView.setAdapter(adapter);
		findViewById(R.id.createButton).setOnClickListener(view -> onCreateButtonClick(product, view));
	}

	private static void onCreateButtonClick(UIProduct product, View view) {
		// Each tap creates a new selector.
		new LbbProductSelector().onProductSelected(product);
	}

	private class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * Fetched once when the adapter is created. The item count and the binding both read this
		 * same list.
		 */
		private final List<ProductDetail> products = ProductDetail.getDetailList();

		@Override
		public int getItemCount() {
			return products.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_lbb_product_detail, viewGroup, false);
			return new ProductItemHolder(view);
		}

		/**
		 * Only the final index counts as last. With 5 entries, position 4 hides its divider.
		 */
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
			((ProductItemHolder) viewHolder).bind(products.get(position), position == products.size() - 1);
		}

		@Override
		public long getItemId(final int position) {
			// Item ids equal positions; for example, row 3 has id 3.
			return position;
		}
	}

	private class ProductItemHolder extends RecyclerView.ViewHolder {

		private TextView titleView;
		private TextView descriptionView;
		private ImageView imageView;
		private View lineView;

		private ProductItemHolder(View itemView) {
			super(itemView);

			titleView = itemView.findViewById(R.id.titleTextView);
			descriptionView = itemView.findViewById(R.id.descriptionTextView);
			imageView = itemView.findViewById(R.id.imageView);
			// FIT_XY stretches the image to the per-item width and height that bind sets.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			lineView = itemView.findViewById(R.id.lineView);
		}

		public void bind(ProductDetail item, boolean isLast) {
			// Both branches set visibility because a recycled holder keeps its previous row's
			// state.
			if (isLast) {
				lineView.setVisibility(View.GONE);
			} else {
				lineView.setVisibility(View.VISIBLE);
			}
			titleView.setText(item.title);
			descriptionView.setText(item.description);

			// Holders are reused, so gravity, width and height are rewritten for every item.
			// setLayoutParams then applies the changed params.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.gravity = item.gravity;
			layoutParams.height = item.height;
			layoutParams.width = item.width;
			imageView.setLayoutParams(layoutParams);

			final com.bumptech.glide.request.RequestOptions options = GlideOptionPresets.defaultOptions();

			// Integer.valueOf makes Glide load the value as a drawable resource id. The request is
			// tied to this activity's lifecycle.
			Glide.with(LbbProductDetailActivity.this).load(Integer.valueOf(item.imageResId)).apply(options).into(this.imageView);
		}
	}
}
