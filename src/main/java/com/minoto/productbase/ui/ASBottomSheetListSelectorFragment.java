/*
 * Shows a bottom sheet list of SheetItems, highlights the selected one and reports a tap through a
 * SelectionListener. newInstance stores the items and listener in fields, and onViewCreated builds
 * the RecyclerView and adapter from them. onStart installs a UserLockBottomSheetBehavior on the
 * sheet's parent and sets its peek height. It also sets a callback so that hiding the sheet
 * dismisses the fragment. The adapter's holders share one click listener, which ignores disabled
 * items. For enabled items it notifies the listener and then dismisses.
 */
package com.minoto.productbase.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.productbase.R;
import com.minoto.productbase.ui.model.UserLockBottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class ASBottomSheetListSelectorFragment extends BottomSheetDialogFragment {

    private ArrayList<SheetItem> items;
    private SelectionListener selectionListener;
    private RecyclerView recyclerView;
    private SheetItemAdapter adapter;

    /**
     * When the sheet reaches STATE_HIDDEN the fragment is dismissed, so hiding the sheet also
     * closes the dialog.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
    /**
     * This instance is set as the sheet's behavior in onStart, replacing the one on the parent's
     * layout params.
     */
    private BottomSheetBehavior sheetBehavior = new UserLockBottomSheetBehavior<>();

    public static ASBottomSheetListSelectorFragment newInstance(ArrayList<SheetItem> items, SelectionListener selectionListener) {
        ASBottomSheetListSelectorFragment sheetDialogFragment = new ASBottomSheetListSelectorFragment();
        sheetDialogFragment.items = items;
        // A null listener is replaced by NO_OP, so the click handler can call it without a null
        // check.
        sheetDialogFragment.selectionListener = (selectionListener == null ? SelectionListener.NO_OP : selectionListener);

        return sheetDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.comp_bottom_list_selector, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A system-recreated instance has no items or listener to show, so it closes.
        if (items == null || selectionListener == null) {
            dismiss();
            return;
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SheetItemAdapter(items);
        recyclerView.setAdapter(adapter);

        // 找到选中项
        // 并滚动到它上一项
        for (int i = 0; i < items.size(); i++) {
            // The list scrolls to the row just above the first selected one so that row stays in
            // view with context. Selected index 3 scrolls to 2, selected index 0 stays at 0, and
            // with no selection no scroll is made.
            if (items.get(i).selected) {
                if (i > 0) {
                    i--;
                }
                int pos = i;
                recyclerView.scrollToPosition(pos);
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) getView().getParent()).getLayoutParams();
        // The behavior is read back and type-checked before the callback and the peek height from
        // R.dimen.bottom_sheet_height are applied.
        layoutParams.setBehavior(sheetBehavior);
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setBottomSheetCallback(sheetCallback);
            bottomSheetBehavior.setPeekHeight(getResources().getDimensionPixelSize(R.dimen.bottom_sheet_height));
        }
    }

    /**
     * Holds the caller's list as is, and one click listener is created here and passed to every
     * holder.
     */
    private class SheetItemAdapter extends RecyclerView.Adapter {

        private ArrayList<SheetItem> sheetItems;

        private View.OnClickListener clickListener;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemViewHolder)holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        SheetItemAdapter(ArrayList<SheetItem> sheetItems) {
            this.sheetItems = sheetItems;

            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped item comes from the view tag that ItemViewHolder.bind sets, so
                    // the listener always acts on the item currently shown in a recycled row.
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof SheetItem) {
                        SheetItem item = (SheetItem)tag;

                        // 禁用状态的项，不允许选择
                        if (!item.enabled) {
                            return;
                        }
                        selectionListener.onItemSelected(item);
                        // The listener is notified before dismissing.
                        dismiss();
                    }
                }
            };
        }
        @Override
        public int getItemCount() {
            return sheetItems.size();
        }

        public void bindItemHolder(final ItemViewHolder itemHolder, int pos) {
            SheetItem item = sheetItems.get(pos);

            // bind item data to UI
            itemHolder.bind(item);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View groupView =
                    LayoutInflater.from(ASBottomSheetListSelectorFragment.this.getContext())
                            .inflate(R.layout.comp_bottom_sheet_list_item, parent, false);
            return new ItemViewHolder(groupView, clickListener);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private View.OnClickListener clickListener;

        ItemViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.sheet_list_item_title);
            this.clickListener = clickListener;
        }

        /**
         * Tag, background and listener are reset on every bind, because recycled views may still
         * carry state from another item.
         */
        void bind(SheetItem item) {
            titleView.setText(item.title);
            if (item.selected) {
                // Selected items get an opaque grey background, and all others are transparent.
                itemView.setBackgroundColor(0xFFCCCCCC);
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            itemView.setTag(item);
            itemView.setOnClickListener(clickListener);
        }
    }

    public interface SelectionListener {
        /**
         * Empty implementation used when newInstance receives a null listener.
         */
        static final SelectionListener NO_OP = new SelectionListener() {
            @Override
            public void onItemSelected(SheetItem item) {
            }
        };
        void onItemSelected(SheetItem item);
    }

    /**
     * The selected flag drives both the row highlight and the initial scroll position.
     */
    public static class SheetItem {
        public final String key;         // 项的键值，一般用于标识它
        public final String title;       // 标题
        public boolean selected;// 是否被选择
        /**
         * 是否可选择。不能被选择的菜单项，不会触发SelectionListener的onItemSelected回调
         */
        public boolean enabled;

        public SheetItem(String key, String title, boolean selected, boolean enabled) {
            this.key = key;
            this.title = title;
            this.selected = selected;
            this.enabled = enabled;
        }
    }
}
