/*
 * Shows color schemes as round swatches in a RecyclerView and keeps one of them marked as
 * selected. setSchemes copies the given list and redraws every row. Binding a row paints the
 * swatch's fill and ring colors and remembers the scheme whose selected flag is set. A tap moves
 * the flag to the tapped scheme, tells the listener, and rebinds all rows so every swatch follows
 * the flags again.
 */
package com.minoto.lbb.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.lbb.R;
import com.minoto.lbb.ui.cover.CoverPresenter;
import com.minoto.uilib.widget.CircleImageView;

import java.util.LinkedList;
import java.util.List;

public class LbbColorSchemeAdapter extends RecyclerView.Adapter<LbbColorSchemeAdapter.ColorSchemeViewHolder> {
    private Context context;
    /**
     * Holds its own copy of the list structure, so later edits to the caller's list show up only
     * after the next setSchemes call.
     */
    private List<CoverPresenter.ColorScheme> schemes = new LinkedList<>();
    /**
     * The scheme last seen with selected set while binding, or the one last tapped. It is null
     * until either happens. A tap clears the flag on this scheme.
     */
    private CoverPresenter.ColorScheme selectedScheme;

    public LbbColorSchemeAdapter(Context context) {
        this.context = context;
    }

    public void setSchemes(List<CoverPresenter.ColorScheme> schemes) {
        this.schemes.clear();
        this.schemes.addAll(schemes);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter so the call can be chained after the constructor.
     */
    public LbbColorSchemeAdapter setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    private OnColorSelectedListener listener;

    public interface OnColorSelectedListener {
        void onColorSelected(CoverPresenter.ColorScheme scheme);
    }

    @Override
    public ColorSchemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ColorSchemeViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public ColorSchemeViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ColorSchemeViewHolder(View.inflate(context, R.layout.item_lbb_color_scheme, null));
    }

    public void bindHolder(ColorSchemeViewHolder holder, int position) {
        holder.bindScheme(schemes.get(position));
    }

    @Override
    public int getItemCount() {
        return schemes.size();
    }

    class ColorSchemeViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView swatch;

        ColorSchemeViewHolder(View itemView) {
            super(itemView);
            swatch = (CircleImageView) itemView.findViewById(R.id.ivDisplayColor);
        }

        void bindScheme(CoverPresenter.ColorScheme scheme) {
            swatch.setFillColor(scheme.color);
            swatch.setRingColor(scheme.displayColor);
            swatch.setOnClickListener(v -> onSchemeClicked(scheme, v));
            // The selected state comes only from the scheme's own flag, so after each rebind the
            // swatches show exactly what the flags say.
            swatch.setSelected(scheme.selected);
            if (scheme.selected) {
                LbbColorSchemeAdapter.this.selectedScheme = scheme;
            }
        }

        /**
         * The old flag is cleared before the new one is set, so tapping the scheme that is already
         * selected leaves it selected. notifyDataSetChanged then rebinds every row so the previous
         * swatch loses its selected state.
         */
        private void onSchemeClicked(CoverPresenter.ColorScheme scheme, View view) {
            if (LbbColorSchemeAdapter.this.selectedScheme != null) {
                LbbColorSchemeAdapter.this.selectedScheme.selected = false;
            }
            LbbColorSchemeAdapter.this.selectedScheme = scheme;
            LbbColorSchemeAdapter.this.selectedScheme.selected = true;
            if (listener != null) {
                listener.onColorSelected(LbbColorSchemeAdapter.this.selectedScheme);
            }
            LbbColorSchemeAdapter.this.notifyDataSetChanged();
        }
    }
}
