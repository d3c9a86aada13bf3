/*
 * Feeds a RecyclerView of photo-picker rows: photo cells, an add-photo button and a hide-used
 * switch, chosen per row by the viewType stored in each AdapterItem. The caller replaces the rows
 * through setItems. Each holder forwards user actions to the BookPhotosListener given at
 * construction and checks it for null at click time. Holders are created by view type and then
 * rebound per position, so bind must reset any state a recycled view could carry.
 */
package com.minoto.book.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.book.R;
import com.minoto.common.project.Image;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class BookPhotosAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AdapterItem> items = new ArrayList<>();
    private BookPhotosListener listener;

    public BookPhotosAdapter(Context context, BookPhotosListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list are
     * not seen, then redraws every row.
     */
    public void setItems(List<AdapterItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    // View types: 1 = image, 2 = add photo, 3 = hide used switch.
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 2 or 3 gets a photo cell, so an unknown type falls back to an
        // image row.
        if (viewType == 2) {
            return new AddPhotoViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_add_photo, parent, false));

        } else if (viewType == 3) {
            return new HideUsedViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_hide_used, parent, false));

        } else {
            return new ImageViewHolder(new BookPhotoItemRenderer(context));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type set by the AdapterItem factory, so each row's holder matches how the row
        // was built.
        return items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemViewHolder, which returns only
        // ItemViewHolder subclasses.
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(AdapterItem item);
    }

    public class ImageViewHolder extends ItemViewHolder {
        private BookPhotoItemRenderer renderer;

        ImageViewHolder(View itemView) {
            super(itemView);
            // The photo holder is created only around a BookPhotoItemRenderer, so the item view is
            // the renderer itself.
            renderer = (BookPhotoItemRenderer) itemView;
        }

        @Override
        public void bind(AdapterItem item) {
            final Image image = item.image;
            // An image item without an image hides the cell and drops its click listener, so a
            // recycled view shows and reports nothing from before.
            if (image == null) {
                renderer.setOnClickListener(null);
                renderer.setVisibility(View.INVISIBLE);
                return;
            }

            renderer.setVisibility(View.VISIBLE);
            renderer.setImageUrl(image.imageUrl);
            renderer.setUseCount(image.useCount);
            // Listeners are replaced on every bind and capture this row's image, so a recycled
            // cell reports the photo it now shows.
            renderer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoClicked(image.imageUrl);
                    }
                }
            });
            renderer.setDragCompleteListener(new BookPhotoItemRenderer.DragCompleteListener() {
                @Override
                public void onDragComplete() {
                    if (listener != null) {
                        listener.onPhotoDragEnded();
                    }
                }
            });
        }
    }

    private class AddPhotoViewHolder extends ItemViewHolder {
        AddPhotoViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundResource(R.drawable.bg_shadow2);
            // The click handler is set once here because the row carries no data; bind has nothing
            // to refresh.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddPhotoClicked();
                    }
                }
            });
        }

        @Override
        public void bind(AdapterItem item) {
        }
    }

    private class HideUsedViewHolder extends ItemViewHolder {
        private Switch hideUsedSwitch;

        HideUsedViewHolder(View itemView) {
            super(itemView);
            hideUsedSwitch = itemView.findViewById(R.id.hide_used_switch);
            // The click listener reads the switch's state after the tap. setChecked during bind is
            // not a click, so rebinding does not report a change.
            hideUsedSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHideUsedChanged(hideUsedSwitch.isChecked());
                    }
                }
            });
        }

        @Override
        public void bind(AdapterItem item) {
            hideUsedSwitch.setChecked(item.hideUsed);
        }
    }

    /**
     * Each factory sets the view type and only the field that type reads. Image rows leave
     * hideUsed false, and the add row has neither an image nor a flag.
     */
    public static class AdapterItem {
        int viewType;
        Image image;
        boolean hideUsed;

        public static AdapterItem ofImage(Image image) {
            AdapterItem item = new AdapterItem();
            item.viewType = 1;
            item.image = image;
            return item;
        }

        public static AdapterItem ofAddButton() {
            AdapterItem item = new AdapterItem();
            item.viewType = 2;
            return item;
        }

        public static AdapterItem ofHideUsed(boolean hideUsed) {
            AdapterItem item = new AdapterItem();
            item.viewType = 3;
            item.hideUsed = hideUsed;
            return item;
        }
    }

    public interface BookPhotosListener {
        void onPhotoClicked(String imageUrl);

        void onAddPhotoClicked();

        void onHideUsedChanged(boolean hideUsed);

        void onPhotoDragEnded();
    }
}
