/*
 * Extends the pages list with an optional trailing "add photos" item. The item appears unless a
 * gate reports it hidden. Page rows are built and bound by subclasses, and a click on the button
 * is passed to the listener.
 */
package com.minoto.appbase.print;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;

public abstract class PrintPagesAddPhotosAdapter extends PrintPagesAdapter {
    private OnAddPhotosListener addPhotosListener;
    /**
     * A null gate means the button is always shown.
     */
    private AddButtonGate addPhotosGate;

    public PrintPagesAddPhotosAdapter(Context context, PageViewFactory holderFactory) {
        super(context, holderFactory);
    }

    public PrintPagesAddPhotosAdapter setAddPhotosGate(AddButtonGate gate) {
        this.addPhotosGate = gate;
        return this;
    }

    public PrintPagesAddPhotosAdapter setAddPhotosListener(OnAddPhotosListener listener) {
        this.addPhotosListener = listener;
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is the trailing "add photos" item
        if (viewType == 1) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_print_add_photos, parent, false)) {};
        }

        return createPageViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        // The gate is consulted on every call, so when its answer changes the adapter needs a
        // data-set notification to keep the counts consistent.
        if (addPhotosGate == null || !addPhotosGate.isAddButtonHidden()) {
            return super.getItemCount() + 1;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (addPhotosGate == null || !addPhotosGate.isAddButtonHidden()) {
            // With 3 pages and the button shown, the count is 4 and only position 3 returns 1.
            if (position == getItemCount() - 1) {
                return 1;
            } else {
                // View type 2 marks a page row.
                return 2;
            }
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Repeats the same test as getItemViewType, so the button row is bound only when a type 1
        // holder was created for it.
        if (position == getItemCount() - 1 && (addPhotosGate == null || !addPhotosGate.isAddButtonHidden())) {
            View addPhotoBtn = holder.itemView.findViewById(R.id.button_add_photos);
            addPhotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addPhotosListener != null) {
                        // The click is ignored when no listener is set.
                        addPhotosListener.onAddPhotosClicked();
                    }
                }
            });
        } else {
            bindPageViewHolder(holder);
        }
    }

    public abstract RecyclerView.ViewHolder createPageViewHolder(ViewGroup parent);

    /**
     * The bind call passes no position, so a subclass must work out the row from the holder
     * itself.
     */
    protected abstract void bindPageViewHolder(RecyclerView.ViewHolder holder);

    public interface OnAddPhotosListener {
        void onAddPhotosClicked();
    }

    public interface AddButtonGate {
        boolean isAddButtonHidden();
    }
}
