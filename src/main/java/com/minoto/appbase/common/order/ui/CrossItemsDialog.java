/*
 * Builds a non-cancelable single-choice dialog from a list of cross-sell offers and reports the
 * chosen offer to a listener. The constructor wraps each offer in a CrossItem, with the first one
 * selected. show() inflates the layout, wires the RecyclerView and both buttons, and creates the
 * dialog through AlertDialogs. CrossSellAdapter rows and the confirm handler share the crossItems
 * list, whose selected flags are the only selection state. Confirm dismisses the dialog and passes
 * the selected offer to the listener given to setListener.
 */
package com.minoto.appbase.common.order.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.network.service.GetCrossItemList;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.ZnoCheckBox;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CrossItemsDialog implements View.OnClickListener {
    private AlertDialog dialog;
    private Context context;
    private View dialogView;
    private LayoutInflater inflater;
    private CrossSellAdapter adapter;
    /**
     * Built once in the constructor and stays null when the constructor gets a null list. Row
     * clicks change the selected flags in place, and onClick reads them back.
     */
    private List<CrossItem> crossItems;
    private CrossSellListener listener;

    public CrossItemsDialog(Context context, List<GetCrossItemList.CrossSell> crossSells) {
        this.context = context;
        buildItems(crossSells);
        inflater = LayoutInflater.from(context);
    }

    private void buildView() {
        dialogView = inflater.inflate(R.layout.dialog_cross_items, null);
        RecyclerView crossItemList = (RecyclerView) dialogView.findViewById(R.id.rv_crossItemList);
        ZnoTextView cancelBtn = (ZnoTextView) dialogView.findViewById(R.id.ztv_cancel);
        ZnoTextView confirmBtn = (ZnoTextView) dialogView.findViewById(R.id.ztv_confirm);
        crossItemList.setLayoutManager(new LinearLayoutManager(context));
        crossItemList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every row except the first gets an 80 dp gap above it. Three offers get two
                // gaps, and the first row sits flush with the top.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = DimensionUtils.dpToPx(context, 80);
                }
            }
        });
        // Kept in a field so that row click handlers can call notifyDataSetChanged on it.
        adapter = new CrossSellAdapter();
        crossItemList.setAdapter(adapter);

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    // the first item starts out selected
    private void buildItems(List<GetCrossItemList.CrossSell> crossSells) {
        if (null != crossSells) {
            crossItems = new ArrayList<CrossItem>();
            for (int i = 0; i < crossSells.size(); i++) {
                crossItems.add(new CrossItem(i + 1, crossSells.get(i), i == 0));
            }
        }
    }

    public void show() {
        // A dialog that is already showing is left alone. Otherwise the view and dialog are built
        // again, so each call makes a fresh layout and adapter over the same crossItems and keeps
        // earlier selections.
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }
        buildView();

        AlertDialogs.AlertDialogBuilder alertDialogBuilder = new AlertDialogs.AlertDialogBuilder(context);

        dialog = alertDialogBuilder.setContentView(dialogView)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create();
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before show() has created the dialog are ignored.
        if (dialog == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ztv_cancel) {
            dialog.dismiss();
        } else if (id == R.id.ztv_confirm) {
            dialog.dismiss();
            CrossItem selected = null;
            // Takes the first selected item. One item starts selected and a row click never clears
            // the selection without setting another, so selected stays null only for an empty
            // list.
            for (CrossItem item : crossItems) {
                if (item.selected) {
                    selected = item;
                    break;
                }
            }
            if (selected != null && listener != null) {
                listener.onCrossSellSelected(selected.crossSell);
            }
        }
    }

    public void setListener(CrossSellListener listener) {
        this.listener = listener;
    }

    /**
     * Raw-typed adapter whose RecyclerView callbacks forward to typed helpers; rows are read
     * straight from the dialog's crossItems.
     */
    class CrossSellAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((CrossSellViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createCrossSellViewHolder(parent, viewType);
        }

        public CrossSellViewHolder createCrossSellViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_cross_sell, parent, false);
            return new CrossSellViewHolder(view);
        }

        public void bindViewHolder(CrossSellViewHolder holder, int position) {
            CrossItem crossItem = crossItems.get(position);
            holder.bind(crossItem);
        }

        @Override
        public int getItemCount() {
            return crossItems.size();
        }

        class CrossSellViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            ImageView imageView;
            LinearLayout checkBoxContainer;
            ZnoCheckBox checkBox;

            public CrossSellViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.ziv_crossItemImage);
                checkBoxContainer = (LinearLayout) itemView.findViewById(R.id.zll_checkBoxContainer);
                checkBox = (ZnoCheckBox) itemView.findViewById(R.id.zcb_checkBox);
                nameView = (TextView) itemView.findViewById(R.id.ztv_crossItemName);
            }

            public void bind(CrossItem crossItem) {
                GetCrossItemList.CrossSell crossSell = crossItem.crossSell;
                // Loads with the application context, so the Glide request is tied to the app
                // rather than to the dialog's context. The placeholder shows until the bitmap
                // arrives.
                Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(crossSell.crossImageInfo.imageUrl)
                        .apply(GlideOptionPresets.baseOptions().placeholder(R.drawable.placeholder)).into(imageView);
                nameView.setText(crossSell.displayName);
                checkBox.setChecked(crossItem.selected);
                // single choice: selecting an item clears all others
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the row that is already selected does nothing, so the selection
                        // can never be emptied.
                        if (crossItem.selected) {
                            return;
                        }
                        for (CrossItem item : crossItems) {
                            item.selected = false;
                        }
                        crossItem.selected = true;
                        if (adapter != null) {
                            // Rebinds every row so each checkbox reflects the new flags. The
                            // previously chosen row's checkbox only turns off through this call.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                // The checkbox takes no clicks itself, so taps on it reach the row's listener, and
                // the selected flag stays the only source of checked state.
                checkBox.setClickable(false);
            }
        }
    }

    class CrossItem {
        /**
         * Set by buildItems as list index plus one, so the first offer has position 1.
         */
        public int position = -1;
        public GetCrossItemList.CrossSell crossSell;
        public boolean selected;

        public CrossItem(int position, GetCrossItemList.CrossSell crossSell, boolean selected) {
            this.position = position;
            this.crossSell = crossSell;
            this.selected = selected;
        }
    }

    /**
     * Callback invoked on confirm with the selected offer, and only when one is selected and a
     * listener has been set.
     */
    interface CrossSellListener {
        void onCrossSellSelected(GetCrossItemList.CrossSell crossSell);
    }
}
