/*
 * Shows a bottom sheet menu with an optional title, one row per BottomSheetItem and a cancel
 * button. newInstance stores the title, items and gravity in fields, and onViewCreated builds the
 * rows from them. Tapping a row runs that item's action, if it has one, and closes the sheet.
 * Tapping cancel only closes it. With LEFT gravity, every row is shifted by one shared margin so
 * their content lines up.
 */
package com.minoto.productbase.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.R;
import com.minoto.productbase.model.IASController;
import com.minoto.productbase.ui.model.BottomSheetItem;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ASBottomSheetDialogFragment extends BottomSheetDialogFragment {

	public enum Gravity {
		LEFT, CENTER
	}

	private String title;
	private ArrayList<BottomSheetItem> items;
	private Gravity gravity = Gravity.CENTER;
	/**
	 * Set from the first row's measured width and reused for every row when gravity is LEFT.
	 */
	private int contentLeftMargin = 0;

	/**
	 * @param gravity 设置菜单的内容块居左或居中，内容块的排列方向始终是从左到右
	 */
	public static ASBottomSheetDialogFragment newInstance(String title, ArrayList<BottomSheetItem> items, Gravity gravity) {
		// Values live only in fields, so an instance made through the no-arg constructor has a
		// null title and null items. onViewCreated then hides the title and adds no rows.
		ASBottomSheetDialogFragment sheetDialogFragment = new ASBottomSheetDialogFragment();
		sheetDialogFragment.title = title;
		sheetDialogFragment.items = items;
		sheetDialogFragment.gravity = gravity;

		return sheetDialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.comp_bottom_action_sheet, container, false);
		return root;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		LinearLayout itemsContainer = view.findViewById(R.id.bottom_action_items_container);
		populateItems(itemsContainer, items);

		TextView titleView = view.findViewById(R.id.bottom_action_title);
		View titleDivider = view.findViewById(R.id.menu_item_title_divider);
		// An empty or null title hides both the title and its divider.
		if (TextUtils.isEmpty(title)){
			titleView.setVisibility(View.GONE);
			titleDivider.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
			titleDivider.setVisibility(View.VISIBLE);
		}

		view.findViewById(R.id.bottom_action_item_cancel)
				.setOnClickListener(v -> onCancelClicked(v));
	}

	private void onCancelClicked(View v) {
		dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();

		final View view = getView();
		// The sheet's parent container is made transparent so that only the inflated layout's own
		// background shows.
		View parent = (View)view.getParent();
		parent.setBackgroundColor(Color.TRANSPARENT);
	}
	/**
	 * Runs the row's action when one is set, then dismisses in every case, so any row tap closes
	 * the sheet.
	 */
	private class ActionClickListener implements View.OnClickListener {

		private IASController action;

		ActionClickListener(IASController action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			if (action != null) {
				action.onExecute();
			}
			dismiss();
		}
	}

	private void populateItems(LinearLayout container, List<BottomSheetItem> items) {
		if (items == null || items.isEmpty()) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		final int screenWidth = DeviceUtils.getScreenSize(getContext())[0];
		// Existing children are removed before rows are added, so a repeated call does not
		// duplicate rows.
		container.removeAllViews();

		for (int i = 0; i < items.size(); i++) {

			BottomSheetItem item = items.get(i);

			View itemView = inflater.inflate(R.layout.item_bottom_action_menu, null);

			final View textView = itemView.findViewById(R.id.menu_item_button);
			if (textView instanceof TextView) {
				((TextView)textView).setText(item.title);
			}
			itemView.setOnClickListener(new ActionClickListener(item.onClickAction));

			ImageView iconView = itemView.findViewById(R.id.menu_item_icon);
			// An iconRes of -1 marks a row without an icon, and its icon view is hidden.
			if (item.iconRes != -1) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageResource(item.iconRes);
			} else {
				iconView.setVisibility(View.GONE);
			}

			View divider = itemView.findViewById(R.id.menu_item_divider);
			// The last row gets no divider beneath it.
			if (i == items.size() - 1) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}

			final LinearLayout menuItemLayout = itemView.findViewById(R.id.menu_item_layout);
			final int index = i;
			// The posted runnable runs after layout, when the row's measured width is known.
			menuItemLayout.post(new Runnable() {
				@Override
				public void run() {

					if (index == 0) {
						// For a 1080-pixel screen and a 600-pixel first row the margin is (1080 -
						// 600) / 2 = 240, so left-aligned rows start where the first row would sit
						// when centered.
						contentLeftMargin = (screenWidth - menuItemLayout.getMeasuredWidth()) / 2;
					}

					// With CENTER gravity the layout params are left untouched.
					if (Gravity.LEFT == gravity) {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuItemLayout.getLayoutParams();
						layoutParams.gravity = android.view.Gravity.START;
						layoutParams.leftMargin = contentLeftMargin;
						menuItemLayout.setLayoutParams(layoutParams);
					}
				}
			});

			container.addView(itemView);
		}
	}
}
