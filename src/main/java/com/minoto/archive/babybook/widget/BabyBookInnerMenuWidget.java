/*
 * Shows a two-column grid of template previews plus a spine-text button and a flip-page button,
 * and passes every tap to one OnMenuClickListener. init inflates the layout into this FrameLayout,
 * wires both buttons and attaches the inner adapter. setItems fills the adapter, and
 * setSelectedGuid and taps share selectedGuid to decide which preview is highlighted.
 * setSpineTextVisible shows or hides the spine-text area and moves the flip-page button to match.
 */
package com.minoto.archive.babybook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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

public class BabyBookInnerMenuWidget extends FrameLayout {
    public interface OnMenuClickListener {
        void onItemSelected(ASTemplateItem item);

        void onFlipPageClicked();

        void onSpineTextClicked();
    }

    /**
     * Created once in init; setItems only ever refills this instance.
     */
    private InnerMenuAdapter adapter;
    private OnMenuClickListener listener;
    /**
     * Holds the last value given to setSpineTextVisible.
     */
    private boolean spineTextEnabled;
    /**
     * Guid of the template shown as selected. It is written by setSelectedGuid or by a tap, and
     * compared against each item's guid whenever a row is bound.
     */
    private String selectedGuid;

    public BabyBookInnerMenuWidget(Context context) {
        super(context);
        init(context);
    }

    public BabyBookInnerMenuWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BabyBookInnerMenuWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * All three constructors call this, so the child views, button listeners and adapter exist
     * whichever constructor the layout inflater uses.
     */
    private void init(Context context) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lp);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children go straight into this widget and the
        // findViewById calls below find them.
        inflater.inflate(R.layout.item_babybook_inner_menu, this, true);
        RecyclerView rvImages = (RecyclerView) this.findViewById(R.id.imageRecyclerView);
        // The listener is read when the click happens, so it can be set after init. Taps made
        // while it is null are dropped.
        this.findViewById(R.id.spineText).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BabyBookInnerMenuWidget.this.listener != null) {
                    BabyBookInnerMenuWidget.this.listener.onSpineTextClicked();
                }

            }
        });
        View btnFlip = this.findViewById(R.id.flipPage);
        btnFlip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BabyBookInnerMenuWidget.this.listener != null) {
                    BabyBookInnerMenuWidget.this.listener.onFlipPageClicked();
                }

            }
        });
        rvImages.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new InnerMenuAdapter(context);
        rvImages.setAdapter(adapter);
    }

    public void setItems(List<ASTemplateItem> items) {
        adapter.updateItems(items);
    }

    /**
     * Only stores the guid. Rows already on screen keep their highlight until they are bound
     * again, for example by the next setItems.
     */
    public void setSelectedGuid(String guid) {
        selectedGuid = guid;
    }

    public void setSpineTextVisible(boolean isVisible) {
        spineTextEnabled = isVisible;
        LinearLayout llSpineText = (LinearLayout) this.findViewById(R.id.spineTextLayout);
        LinearLayout llFilpPage = (LinearLayout) this.findViewById(R.id.flipPageLayout);
        if (spineTextEnabled) {
            llSpineText.setVisibility(View.VISIBLE);
            llSpineText.setEnabled(true);
            // With the spine-text area shown, the flip button is pushed right so both fit. When it
            // is hidden, the flip button is centered alone.
            llFilpPage.setGravity(Gravity.RIGHT);
        } else {
            llSpineText.setVisibility(View.GONE);
            llSpineText.setEnabled(false);
            llFilpPage.setGravity(Gravity.CENTER);
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps its own copy of the items and builds one preview cell per item. It tracks the
     * highlighted cell so that a tap can move the highlight without rebinding the whole grid.
     */
    private class InnerMenuAdapter extends RecyclerView.Adapter<InnerMenuAdapter.ItemHolder> {
        private final Context context;
        private final LayoutInflater inflater;
        private final List<ASTemplateItem> items;
        /**
         * Cell whose image was last marked selected, so the next tap can clear it.
         */
        private ItemHolder selectedHolder;

        private InnerMenuAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            items = new ArrayList<>();
        }

        /**
         * addAll copies the entries into the adapter's own list, so later adds or removes on the
         * caller's list do not show here. notifyDataSetChanged rebinds every row, which recomputes
         * each highlight from selectedGuid.
         */
        public void updateItems(List<ASTemplateItem> items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public InnerMenuAdapter.ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.item_book_layout, parent, false);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            lp.topMargin = (int) DensityUtils.dpToPx(context, 12.0f);
            lp.leftMargin = (int) DensityUtils.dpToPx(context, 12.0f);
            lp.rightMargin = (int) DensityUtils.dpToPx(context, 12.0f);
            lp.bottomMargin = (int) DensityUtils.dpToPx(context, 12.0f);
            view.setLayoutParams(lp);
            InnerMenuAdapter.ItemHolder holder = new InnerMenuAdapter.ItemHolder(view);
            holder.image = (ASBorderImageView) view.findViewById(R.id.image_preview);


            // The width is fixed at 180dp, and the height comes from the design's aspect ratio so
            // the preview keeps the template's proportions.
            int w = DimensionUtils.dpToPx(context, 180.0f);
            ViewGroup.LayoutParams imgLp = holder.image.getLayoutParams();
            imgLp.width = w;
            // 像素宽高
            int sheetHeight = this.computeImageHeight(w);
            imgLp.height = sheetHeight;
            holder.image.setLayoutParams(imgLp);

            return holder;
        }

        /**
         * RecyclerView only asks for a holder when getItemCount is above zero, so items.get(0) has
         * an element here. Every cell uses the first item's designSize, so all previews share one
         * height.
         */
        private int computeImageHeight(int width) {
            String designSize = items.get(0).designSize;

            // Lowercasing lets "8X10" split the same way as "8x10". The string needs a part on
            // each side of the "x", otherwise sizeString[1] throws ArrayIndexOutOfBoundsException.
            // A part that does not parse becomes 0.
            String[] sizeString = designSize.toLowerCase().split("x");
            int designWidth = SafeParser.parseIntOrDefault(sizeString[0], 0);
            int designHeight = SafeParser.parseIntOrDefault(sizeString[1], 0);

            // 像素宽高
            int sheetWidth = width / 2;
            // Example: width 540px with designSize "8x10" gives sheetWidth 270 and height 270 * 10
            // / 8 = 337.
            int sheetHeight = sheetWidth * designHeight / designWidth;

            return sheetHeight;
        }

        public void bindItem(final ItemHolder holder, int position) {
            final ASTemplateItem item = items.get(position);
            // A null entry gets no highlight, no click handler and no image, so the recycled view
            // keeps what it last showed.
            if (item != null) {
                // The highlight is recomputed on every bind, so a recycled view shows the state of
                // its new item rather than its old one.
                holder.image.setSelected(TextUtils.equals(item.guid, selectedGuid));
                if (TextUtils.equals(item.guid, selectedGuid)) {
                    // Remembered so the next tap can clear this cell's highlight.
                    selectedHolder = holder;
                }
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The previous highlight is cleared before the listener runs, but
                        // selectedGuid is updated only after it. Inside onItemSelected,
                        // selectedGuid therefore still holds the previous guid.
                        if (selectedHolder != null) {
                            selectedHolder.image.setSelected(false);
                        }

                        if (listener != null) {
                            listener.onItemSelected(item);
                        }

                        holder.image.setSelected(true);
                        selectedHolder = holder;
                        selectedGuid = item.guid;
                    }
                });
                // The path is always built for ProductType.LBB, whatever the item, and Glide loads
                // it as an asset using the preview options.
                String imgPath = new TemplateUrls().getImagePath(ProductType.LBB, item);
                RequestOptions options = GlideOptionPresets.previewOptions();
                Glide.with(context)
                        .load(AssetUtils.fromAssetPath(imgPath))
                        .apply(options)
                        .into(holder.image);
            }
        }

        @Override
        public void onBindViewHolder(InnerMenuAdapter.ItemHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public InnerMenuAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * image is not set by the constructor. createItemHolder fills it right after constructing
         * the holder.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            public ASBorderImageView image;

            public ItemHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
