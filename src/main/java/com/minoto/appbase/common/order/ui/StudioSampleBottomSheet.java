/*
 * Shows studio sample cart items in a bottom sheet where each row can be checked or unchecked,
 * then reports the checked and unchecked item ids to a listener on confirm. newInstance stores the
 * list in the fragment arguments. onCreateDialog builds a non-cancelable dialog, swaps in a
 * behavior that blocks dragging, binds the buttons and fills the list from those arguments, and
 * onStart expands the sheet. Row clicks write the checked flag into the StudioSampleCartItem
 * objects, and collectSelectedIds reads those flags on confirm.
 */
package com.minoto.appbase.common.order.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.common.order.model.StudioSampleCartItem;
import com.minoto.common.AppContext;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ZnoButton;
import com.minoto.uilib.widget.ZnoCheckBox;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class StudioSampleBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach, which runs before onCreateDialog; it is used there to build the dialog and
     * inflate views.
     */
    private Activity activity;
    /**
     * The drag-blocking behavior installed in onCreateDialog. onStart uses it to expand the sheet.
     */
    private BottomSheetBehavior behavior;

    private RecyclerView itemsList;
    private ZnoButton cancelButton, confirmButton;
    /**
     * Read back from the arguments in setupList. The adapter and collectSelectedIds both work on
     * these same objects.
     */
    private List<StudioSampleCartItem> cartItems;
    private SelectionListener listener;

    public static StudioSampleBottomSheet newInstance(ArrayList<StudioSampleCartItem> listItems) {
        StudioSampleBottomSheet studioSampleBottomSheet = new StudioSampleBottomSheet();
        Bundle bundle = new Bundle();
        // Stored as a Serializable under the same key that setupList reads back.
        bundle.putSerializable("all_items", listItems);
        studioSampleBottomSheet.setArguments(bundle);
        return studioSampleBottomSheet;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the fragment is attached to a context that is
        // not an Activity.
        activity = (Activity) context;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // swallow the back key so the sheet can only be closed by its buttons
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        View contentView = View.inflate(activity, R.layout.fragment_studio_sample_bottom_sheet, null);

        // full width, 70% of the screen height
        int[] screenSize = DeviceUtils.getScreenSize(activity);
        // When screenSize holds 2000 at index 1, the content is 1400 px tall. The int cast drops
        // any fraction.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                (int) (screenSize[1] * 0.7)));

        dialog.setContentView(contentView);
        ((BottomSheetDialog) dialog).setCanceledOnTouchOutside(false);
        // The content has a parent only after setContentView, so this step must follow it. The
        // parent's CoordinatorLayout params are what hold the sheet's behavior.
        View parent = (View) contentView.getParent();
        behavior = new NoSlideBottomSheetBehavior<View>();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent
                .getLayoutParams();
        if (params != null) {
            // Installing the new behavior on the sheet's container is what stops dragging. When
            // params are null, the default behavior stays in place.
            params.setBehavior(behavior);
        }
        // bindViews must run before setupList, which sets the layout manager and adapter on
        // itemsList.
        bindViews(contentView);
        setupList();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (behavior != null) {
            // A newly created behavior does not start expanded, so the sheet is opened fully here
            // once the fragment starts.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void bindViews(View root) {
        itemsList = root.findViewById(R.id.rv_sample_products_list);
        cancelButton = root.findViewById(R.id.btn_cancel);
        confirmButton = root.findViewById(R.id.btn_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void setupList() {
        cartItems = (List<StudioSampleCartItem>) getArguments().getSerializable("all_items");
        // With a null or empty list, no adapter is set and the list stays blank.
        if (null != cartItems && cartItems.size() > 0) {
            itemsList.setLayoutManager(new LinearLayoutManager(activity));
            itemsList.setAdapter(new StudioSampleListAdapter());
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_confirm) {
            // The sheet is dismissed before the result is reported; the result is reported only
            // when a listener is set.
            dismiss();
            if (listener != null) {
                listener.onSelected(collectSelectedIds());
            }
        }
    }

    // [0] = comma-separated ids of checked items, [1] = ids of unchecked items
    private String[] collectSelectedIds() {
        // Builds both strings by appending each id plus a comma, then trims the last comma. For
        // ids 3 checked, 5 unchecked and 8 checked, the result is {"3,8", "5"}. A group with no
        // items gives an empty string.
        String[] ids = new String[2];
        String checkedIds = "";
        String uncheckeds = "";
        for (StudioSampleCartItem item : cartItems) {
            if (item.checked) {
                checkedIds = checkedIds + item.item.id + ",";
            } else {
                uncheckeds = uncheckeds + item.item.id + ",";
            }
        }

        ids[0] = checkedIds;
        if (!ids[0].isEmpty()) {
            if (ids[0].endsWith(",")) {
                ids[0] = ids[0].substring(0, ids[0].length() - 1);
            }
        }

        ids[1] = uncheckeds;
        if (!ids[1].isEmpty()) {
            if (ids[1].endsWith(",")) {
                ids[1] = ids[1].substring(0, ids[1].length() - 1);
            }
        }

        return ids;
    }

    public interface SelectionListener {
        public void onSelected(String[] selectedProducts);
    }

    class StudioSampleListAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem(((ViewHolder) holder), position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the inflater does not apply the layout params from the
            // row's root in the XML.
            View contentView = View.inflate(activity,
                    R.layout.item_studio_sample_pruduct, null);
            return new ViewHolder(contentView);
        }

        public void bindItem(ViewHolder holder, final int position) {
            // a single sample is always selected
            if (1 == cartItems.size()) {
                // Set before holder.bind so the only row's checkbox shows as checked. The user can
                // still uncheck it, and the next bind checks it again.
                cartItems.get(0).checked = true;
            }
            holder.bind(cartItems.get(position));
        }

        @Override
        public int getItemCount() {
            return cartItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ZnoCheckBox checkBox;
            private final ZnoImageView coverImage;
            private final ZnoTextView titleView;
            private final ZnoTextView subtitleView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.cb_product_check);
                coverImage = itemView.findViewById(R.id.iv_coverImage);
                titleView = itemView.findViewById(R.id.tv_product_title);
                subtitleView = itemView.findViewById(R.id.tv_product_subtitle);
            }

            private void bind(StudioSampleCartItem cartItem) {
                RequestOptions options = GlideOptionPresets.baseOptions()
                        .placeholder(R.drawable.placeholder);
                // The Glide request is tied to the activity that AppContext reports, not to this
                // fragment.
                Glide.with(AppContext.getActivity())
                        .asBitmap()
                        .load(cartItem.item.coverUrl)
                        .apply(options)
                        .into(coverImage);
                titleView.setText(cartItem.item.title);
                subtitleView.setText(cartItem.item.subtitle);
                checkBox.setChecked(cartItem.checked);
                // The handler captures this row's cart item, so toggling writes to the object
                // bound last.
                itemView.setOnClickListener(view -> toggleChecked(cartItem, view));
            }

            private void toggleChecked(StudioSampleCartItem cartItem, View view) {
                // The new state comes from the checkbox rather than from cartItem. It is written
                // to both so the view and the model stay in step.
                boolean checked = checkBox.isChecked();
                checkBox.setChecked(!checked);
                cartItem.checked = !checked;
            }
        }
    }

    // behavior that ignores all touch and nested scroll input, so the sheet cannot be dragged
    public class NoSlideBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
        /**
         * Declining nested scrolls keeps scrolling of the list from moving the sheet.
         */
        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
            return false;
        }

        @Override
        public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dx, int dy, @NonNull int[] consumed) {

        }

        @Override
        public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, float velocityX, float velocityY) {
            return false;
        }

        /**
         * Returning false from both touch callbacks means the sheet never starts a drag from a
         * direct touch, which leaves touches to its children.
         */
        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
            return false;
        }

        @Override
        public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target) {

        }
    }
}
