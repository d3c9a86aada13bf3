/*
 * A single-choice RecyclerView list of SizeOption rows. setItems copies the options and the
 * initial selection. Each row highlights itself when its adapter position equals selectedPosition.
 * A click on a different row moves the selection, tells the listener, and redraws every row so the
 * old highlight clears.
 */
package com.minoto.appbase.print;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.uilib.widget.ZnoTextView;

import java.util.ArrayList;
import java.util.List;

public class PrintOptionsAdapter extends RecyclerView.Adapter {
    private List<SizeOption> items = new ArrayList<>();
    /**
     * A value outside the list, such as -1, leaves no row highlighted.
     */
    private int selectedPosition;
    private OnOptionSelectedListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OptionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setItems(List<SizeOption> items, int selectedPosition) {
        this.items.clear();
        // Copied into the adapter's own list, so later changes to the caller's list are not seen.
        this.items.addAll(items);
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void bindItem(OptionViewHolder holder, int position) {
        // The position argument is unused; bind reads getAdapterPosition itself.
        holder.bind();
    }

    public OptionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_print_size, parent, false);
        return new OptionViewHolder(view);
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        ZnoTextView title;
        View container;

        OptionViewHolder(View itemView) {
            super(itemView);
            title = (ZnoTextView) itemView.findViewById(R.id.tvTitle);
            container = itemView.findViewById(R.id.flItemLayout);
        }

        public void bind() {
            final SizeOption data = items.get(getAdapterPosition());
            // A 0xffcccccc grey background plus the title's selected state marks the chosen row;
            // other rows are reset to transparent because views are recycled.
            if (selectedPosition == getAdapterPosition()) {
                container.setBackgroundColor(0xffcccccc);
                title.setSelected(true);
            } else {
                container.setBackgroundColor(Color.TRANSPARENT);
                title.setSelected(false);
            }

            title.setText(data.label);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the row that is already selected does nothing and does not call the
                    // listener.
                    if (selectedPosition == getAdapterPosition()) {
                        return;
                    }
                    selectedPosition = getAdapterPosition();
                    if (listener != null) {
                        // The listener is called before the rows are redrawn.
                        listener.onOptionSelected(data);
                    }
                    // Redraws every row, not just two, so the previously selected row loses its
                    // highlight.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public PrintOptionsAdapter setOptionListener(OnOptionSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(SizeOption option);
    }

    public static class SizeOption {
        public String label;
        public String value;

        /**
         * The value comes first in the constructor, although label is declared first.
         */
        public SizeOption(String value, String label) {
            this.value = value;
            this.label = label;
        }
    }
}
