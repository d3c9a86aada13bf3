/*
 * Shows a two-column grid of layout preview images plus a flip-page button, and reports both to an
 * OnMenuActionListener. The widget holds the selected guid and the listener, and its inner adapter
 * reads and writes both directly. A tap therefore moves the highlight, records the new guid and
 * notifies the listener without rebinding the list. Callers supply items through setItems, which
 * replaces the adapter's copy and redraws. Previews are loaded from asset paths with Glide, and
 * every cell is sized from the first item's design size.
 */
package com.minoto.archive.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.archive.R;
import com.minoto.common.ProductType;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.template.ASTemplateItem;
import com.minoto.productbase.template.TemplateUrls;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.model.glide.AssetUtils;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ASBorderImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description archive inner page menu widget, a grid of layout previews
 */
public class ArchiveInnerMenuWidget extends FrameLayout {
    public interface OnMenuActionListener {
        void onItemSelected(ASTemplateItem item);

        void onFlipPage();
    }

    private OnMenuActionListener listener;
    private InnerMenuAdapter adapter;
    /**
     * Guid of the highlighted item, compared in bindItem and overwritten on each tap. Setting it
     * does not redraw by itself, so it shows only when cells are next bound, for example after
     * setItems.
     */
    private String selectedGuid;

    public ArchiveInnerMenuWidget(Context context) {
        super(context);
        init(context);
    }

    public ArchiveInnerMenuWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArchiveInnerMenuWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. It inflates the menu into this frame, wires the flip-page
     * tap and installs a two-column grid adapter, so adapter is non-null once any constructor
     * returns.
     */
    private void init(Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        LayoutInflater.from(context).inflate(R.layout.item_archive_inner_menu, this, true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.imageRecyclerView);
        findViewById(R.id.flipPageLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onFlipPage();
                }
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new InnerMenuAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    public void setItems(List<ASTemplateItem> items) {
        adapter.setItems(items);
    }

    public void setSelectedGuid(String selectedGuid) {
        this.selectedGuid = selectedGuid;
    }

    public void setListener(OnMenuActionListener listener) {
        this.listener = listener;
    }

    private class InnerMenuAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final LayoutInflater inflater;
        private final List<ASTemplateItem> items;
        /**
         * Holder whose preview currently shows the selection. It is kept so a tap can clear the
         * old highlight directly instead of calling notifyDataSetChanged.
         */
        private ItemViewHolder selectedHolder;

        private InnerMenuAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            items = new ArrayList<>();
        }

        /**
         * Copies the given list into the adapter's own list, so later changes to the caller's list
         * are not seen until setItems is called again. The argument must not be null, since addAll
         * would throw.
         */
        public void setItems(List<ASTemplateItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return inflateItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((ItemViewHolder) viewHolder, position);
        }

        public ItemViewHolder inflateItemView(ViewGroup parent, int viewType) {
            // Inflated with a parent and attachToRoot false, so the view receives
            // RecyclerView.LayoutParams from the parent; the cast on the next line relies on that.
            View v = inflater.inflate(R.layout.item_book_layout, parent, false);
            RecyclerView.LayoutParams rlp = (RecyclerView.LayoutParams) v.getLayoutParams();
            rlp.topMargin = (int) DensityUtils.dpToPx(context, 12.0F);
            rlp.leftMargin = (int) DensityUtils.dpToPx(context, 12.0F);
            rlp.rightMargin = (int) DensityUtils.dpToPx(context, 12.0F);
            rlp.bottomMargin = (int) DensityUtils.dpToPx(context, 12.0F);
            v.setLayoutParams(rlp);

            ItemViewHolder holder = new ItemViewHolder(v);
            holder.preview = (ASBorderImageView) v.findViewById(R.id.image_preview);
            // The preview is 180dp wide and its height comes from computeItemHeight, so every cell
            // uses the first item's aspect ratio, whatever its own design size. This only runs
            // when the grid needs a view, which requires a nonzero item count.
            int width = DimensionUtils.dpToPx(context, 180.0F);
            ViewGroup.LayoutParams lp = holder.preview.getLayoutParams();
            lp.width = width;
            lp.height = computeItemHeight(width);
            holder.preview.setLayoutParams(lp);
            return holder;
        }

        // Height follows the aspect ratio of the first item's design size ("WxH")
        private int computeItemHeight(int width) {
            // Needs at least one item and a design size of the form "WxH" whose first part parses
            // to a nonzero int. For example, a width of 360px and "10x8" give 360 / 2 * 8 / 10 =
            // 144, using integer arithmetic.
            String[] parts = items.get(0).designSize.toLowerCase().split("x");
            return width / 2 * SafeParser.parseIntOrDefault(parts[1], 0) / SafeParser.parseIntOrDefault(parts[0], 0);
        }

        public void bindItem(final ItemViewHolder holder, int position) {
            final ASTemplateItem item = items.get(position);
            if (null == item) {
                return;
            }

            // The selected state is set on every bind, not only when it is true, because a
            // recycled holder may still show the highlight of the item it held before.
            holder.preview.setSelected(TextUtils.equals(item.guid, selectedGuid));
            if (TextUtils.equals(item.guid, selectedGuid)) {
                selectedHolder = holder;
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the previous highlight, notifies the listener, then marks this cell
                    // and records its guid, so later binds keep the highlight on this item.
                    if (null != selectedHolder) {
                        selectedHolder.preview.setSelected(false);
                    }
                    if (null != listener) {
                        listener.onItemSelected(item);
                    }
                    holder.preview.setSelected(true);
                    selectedHolder = holder;
                    selectedGuid = item.guid;
                }
            });

            // The preview path comes from TemplateUrls for ProductType.LBB and is loaded as an
            // asset, using the preset Glide options with the animation pool enabled.
            final String url = new TemplateUrls().getImagePath(ProductType.LBB, item);
            RequestOptions options = GlideOptionPresets.defaultOptions()
                    .useAnimationPool(true);
            Glide.with(context)
                    .load(AssetUtils.fromAssetPath(url))
                    .apply(options)
                    .into(holder.preview);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            /**
             * Assigned in inflateItemView right after construction, and null until then.
             */
            public ASBorderImageView preview;

            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
