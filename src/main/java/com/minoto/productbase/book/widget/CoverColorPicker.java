/*
 * Shows a grid of cover colour swatches, grouped under header rows, and reports the swatch the
 * user taps. The grid has six columns. An item with non-empty text is a full-width header, and any
 * other item is a swatch drawn either as a plain colour fill or as an asset image. Selection lives
 * in each item's flagged field, not in the view. A tap clears every flag, flags the tapped item,
 * tells the listener and redraws the whole grid. The list passed to setColors is used in place, so
 * its items' flags are changed directly.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.AppContext;
import com.minoto.common.utils.ColorUtils;
import com.minoto.productbase.R;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.model.BookVariableBase;
import com.minoto.productbase.book.model.TextValueItem;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.model.glide.AssetUtils;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class CoverColorPicker extends FrameLayout {
    public interface OnColorSelectedListener {
        void onColorSelected(BookVariableBase option);
    }

    /**
     * While this is null a swatch tap does nothing: no flag changes and no refresh runs.
     */
    private OnColorSelectedListener listener;

    /**
     * The caller's own list, stored without copying. clearSelection and taps write the flagged
     * field of its items in place.
     */
    private List<TextValueItem> colors;

    private ColorAdapter adapter;
    private Context context;


    public CoverColorPicker(Context context) {
        super(context);
        initView(context);
    }

    public CoverColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CoverColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated with no parent and then added to this frame at the end of initView, so the
        // root's layout_ attributes are ignored and FrameLayout's default params apply.
        View view = View.inflate(context, R.layout.comp_book_color_bottom_sheet, null);
        RecyclerView recyclerView = view.findViewById(R.id.rv_colorList);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 44dp to the right and bottom of every item, headers included. The density
                // comes from the activity held by AppContext, not from this view's context.
                outRect.set(0, 0, DimensionUtils.dpToPx(AppContext.getActivity(), 44f), DimensionUtils.dpToPx(AppContext.getActivity(), 44f));
            }
        });

        // Six columns. The span lookup below returns the same count, so a header fills exactly one
        // row.
        GridLayoutManager manager = new GridLayoutManager(context, 6);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // group headers span the whole row
                if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemViewType(position) == 2) {
                    return 6;
                } else {
                    return 1;
                }

            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);
        this.addView(view);
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Resets flags only and does not refresh the adapter, which is why the tap path calls
     * notifyDataSetChanged afterwards. Called before setColors, it throws NullPointerException,
     * because colors is still null.
     */
    public void clearSelection() {
        for (BookVariableBase variable : this.colors) {
            variable.flagged = false;
        }
    }

    public void setColors(List<TextValueItem> colors) {
        // The old list is emptied only when a different list is passed, so passing the same list
        // again keeps its items. The old list belongs to whoever passed it earlier, and that
        // caller sees it emptied.
        if (this.colors != null && this.colors != colors) {
            this.colors.clear();
        }
        this.colors = colors;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // getItemViewType only yields 1 or 2, so the final null return is not reached for
            // items from this adapter.
            if (viewType == 1) {
                View view = View.inflate(viewGroup.getContext(), R.layout.item_book_color_scheme, null);
                return new ColorViewHolder(view);
            } else if (viewType == 2) {
                View view = View.inflate(viewGroup.getContext(), R.layout.item_book_color_group, null);
                return new ColorGroupViewHolder(view);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // items with a title are group headers
            if (!TextUtils.isEmpty(colors.get(position).text)) {
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Recomputes the type from the item rather than the holder. The two agree because the
            // holder was created for the type at this same position.
            int type = getItemViewType(position);
            TextValueItem option = colors.get(position);

            if (type == 1) {
                ((ColorViewHolder) viewHolder).bind(option, this);
            } else if (type == 2) {
                ((ColorGroupViewHolder) viewHolder).bindTitle(option.text);
            }
        }

        @Override
        public int getItemCount() {
            // Empty until setColors has been called, since colors starts as null.
            return colors == null ? 0 : colors.size();
        }

    }

    public class ColorGroupViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        public ColorGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        public void bindTitle(String title) {
            titleView.setText(title);
        }
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.ivDisplayColor);
        }

        public void bind(BookVariableBase option, RecyclerView.Adapter adapter) {
            String colorStr = option.value;
            // An empty value skips all drawing, so a recycled holder keeps its previous fill or
            // image. Selection and the click handler are still bound.
            if (!TextUtils.isEmpty(colorStr)) {
                // A defaulted option's value is itself a colour string and is drawn as a fill.
                // Otherwise the value is passed to BookLayoutCalculator to find an asset image,
                // which Glide loads into the circle view.
                if (option.defaulted) {
                    colorView.setFillColor(ColorUtils.parseColorString(colorStr));
                    // white swatches get a visible ring
                    if (TextUtils.equals(colorStr,"#FFFFFF") || TextUtils.equals(colorStr, "#FEFEFE") || TextUtils.equals(colorStr, "0xFEFEFE")) {
                        // Only these three exact spellings get the ring. For example "#ffffff" in
                        // lower case compares unequal and gets a transparent ring.
                        colorView.setRingColor(ColorUtils.rgbToColor(0x42000000));
                    } else {
                        colorView.setRingColor(Color.TRANSPARENT);
                    }
                } else {
                    Uri uri = AssetUtils.fromAssetPath(BookLayoutCalculator.getCoverColorResourcePath(colorStr));
                    com.bumptech.glide.request.RequestOptions options = GlideOptionPresets.defaultOptions();
                    Glide.with(getContext())
                            .asBitmap()
                            .load(uri)
                            .apply(options)
                            .into(colorView);
                }



            }
            // The selected state comes from the item's flagged field, so it survives scrolling and
            // rebinding.
            colorView.setSelected(option.flagged);

            // A new click listener is set on every bind, so a tap always refers to this position's
            // option and the adapter passed in.
            colorView.setOnClickListener(view -> {
                onColorClicked(option, adapter, view);
            });
        }

        private void onColorClicked(BookVariableBase option, RecyclerView.Adapter adapter, View view) {
            if (listener != null) {
                // Order matters here. All flags are cleared before the tapped one is set, which
                // leaves exactly one flagged item. The listener runs before the full refresh that
                // redraws every swatch's selected state.
                clearSelection();
                option.flagged = true;
                colorView.setSelected(true);
                listener.onColorSelected(option);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
