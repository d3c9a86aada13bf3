/*
 * Turns a ten-cell grid into a hidden code pad: each cell's position is its digit, taps go into a
 * buffer trimmed to the code's length, and a match clears the buffer and runs the callback.
 */
package com.minoto.appbase.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The hidden developer door: the container gets a row of ten blank cells standing for the digits
 * 0-9. Tapping the cells in the order of the code (the last taps count) runs the callback.
 */
public class BackDoorDetector {

    private static final int CELL_HEIGHT_DP = 40;

    private final String code;
    private final Runnable callback;
    private final StringBuilder typed = new StringBuilder();

    /**
     * Replaces the container's layout manager and adapter, giving one row of ten columns.
     */
    public BackDoorDetector(Context context, RecyclerView container, String code, Runnable callback) {
        this.code = code;
        this.callback = callback;
        container.setLayoutManager(new GridLayoutManager(context, 10));
        container.setAdapter(new DigitAdapter());
    }

    void onDigit(int digit) {
        typed.append(digit);
        // Keeps only the newest taps, e.g. code 123 and taps 9123 leave 123, which matches.
        if (typed.length() > code.length()) {
            typed.delete(0, typed.length() - code.length());
        }
        if (code.contentEquals(typed)) {
            // Clearing before the callback means the next run needs the whole code typed again.
            typed.setLength(0);
            callback.run();
        }
    }

    private class DigitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View cell = new View(parent.getContext());
            // Converts 40dp to pixels, e.g. 100 pixels tall at density 2.5.
            int height = (int) (CELL_HEIGHT_DP * parent.getResources().getDisplayMetrics().density);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new RecyclerView.ViewHolder(cell) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The adapter position is the digit that the cell stands for.
            holder.itemView.setOnClickListener(v -> onDigit(position));
        }

        @Override
        public int getItemCount() {
            return 10;
        }
    }
}
