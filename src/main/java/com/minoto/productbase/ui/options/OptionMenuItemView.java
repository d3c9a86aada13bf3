/*
 * Row view for one OptionItem: bind shows the title and applies the item's selection and drawing
 * flags, and the click wrapper drops clicks while the row is selected.
 */
package com.minoto.productbase.ui.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minoto.productbase.R;
import com.minoto.uilib.widget.ZnoFrameLayout;

public class OptionMenuItemView extends ZnoFrameLayout {

	private boolean selected;

	TextView titleView;
	View indicatorView;
	View checkMarkView;
	View dividerView;

	private OptionItem item;

	public OptionMenuItemView(Context context) {
		super(context);
		selected = false;
		initViews(context);
	}

	private void initViews(Context context) {
		View summaryView = LayoutInflater.from(context).inflate(R.layout.comp_options_menu_item, this);
		titleView = (TextView) summaryView.findViewById(R.id.options_menu_item_title);
		indicatorView = summaryView.findViewById(R.id.options_menu_item_triangle_indicator);
		checkMarkView = summaryView.findViewById(R.id.options_menu_item_check_mark_with_triangle);
		dividerView = summaryView.findViewById(R.id.options_menu_item_divider_vertical);
	}

	/**
	 * bind must run before setSelected is called from elsewhere, because setSelected reads the
	 * bound item's colour and flags.
	 */
	public void bind(OptionItem item) {
		this.item = item;
		titleView.setText(item.title);
		setSelected(item.selected);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		this.selected = selected;

		setBackgroundColor(item.backgroundColor);

		if (item.showIndicator)
			indicatorView.setVisibility(VISIBLE);
		else
			indicatorView.setVisibility(GONE);

		// The check mark appears only together with the indicator, so an item in the last section
		// shows neither.
		if (item.showIndicator && item.showCheckMark)
			checkMarkView.setVisibility(VISIBLE);
		else
			checkMarkView.setVisibility(GONE);

		if (item.showDivider)
			dividerView.setVisibility(VISIBLE);
		else
			dividerView.setVisibility(GONE);

		invalidate();
	}

	@Override
	public void setOnClickListener(final View.OnClickListener listener) {
		// The listener is attached to the inner layoutItem view, not to this frame.
		View v = findViewById(R.id.layoutItem);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// clicks on the already selected item are ignored
				if (selected)
					return;

				if (listener != null)
					listener.onClick(view);
			}
		});
	}
}
