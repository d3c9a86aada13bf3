/*
 * Scrollable column view for one OptionMenuSection: bindSection sets the column's weight and
 * colour and rebuilds one row per item, remembering the selected row and scrolling it into view
 * after layout. Row clicks are forwarded to the listener with the clicked item.
 */
package com.minoto.productbase.ui.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.minoto.productbase.R;
import com.minoto.uilib.widget.ZnoLinearLayout;

import java.util.List;

public class OptionMenuView extends ZnoLinearLayout {

	private ScrollView scrollView;
	private ViewGroup itemsContainer;
	private OptionItemListener listener;

	private View selectedView;

	public interface OptionItemListener {
		void onItemClick(OptionItem item);
	}

	public OptionMenuView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.comp_options_menu, this);
		itemsContainer = (ViewGroup) view.findViewById(R.id.options_menu_items_container);
		scrollView = (ScrollView) view.findViewById(R.id.options_menu_scroll_view);
	}

	public void setListener(OptionItemListener listener) {
		this.listener = listener;
	}

	public void bindSection(OptionMenuSection section) {
		setWeight(section.weight);
		setBackgroundColor(section.color);
		addItems(section.items);
	}

	public void setWeight(float weight) {
		// Width 0 with a weight lets a horizontal LinearLayout parent split its width among
		// columns by weight, while the height fills the parent.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = weight;
		setLayoutParams(layoutParams);
	}

	private void addItems(final List<OptionItem> items) {
		itemsContainer.removeAllViews();

		// Reset so a row from an earlier binding is never scrolled to; if several items are
		// selected the last one wins.
		selectedView = null;
		for (OptionItem item : items) {
			OptionMenuItemView view = addItemView(itemsContainer, item);
			if (item.selected)
				selectedView = view;
		}

		// scroll once the items have been laid out
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollToSelected();
			}
		});
	}

	// centers the selected item if it is not within the visible area
	private void scrollToSelected() {
		if (selectedView == null)
			return;

		// With this view 400 high and a row 60 high the margin is 30, and at scrollY 0 a row
		// counts as visible when its top lies between -30 and 370.
		int margin = selectedView.getHeight() / 2;
		boolean visible = selectedView.getTop() > (scrollView.getScrollY() - margin) && selectedView.getTop() < (scrollView.getScrollY() + getHeight() - margin);
		if (!visible) {
			// A row with top 500 scrolls to 500 - (200 - 30) = 330, placing its centre at the
			// middle of this view.
			scrollView.scrollTo(0, selectedView.getTop() - (getHeight() / 2 - selectedView.getHeight() / 2));
		}
	}

	public OptionMenuItemView addItemView(ViewGroup container, final OptionItem item) {
		if (container == null)
			return null;
		OptionMenuItemView itemView = new OptionMenuItemView(getContext());
		itemView.bind(item);
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(item);
			}
		});
		container.addView(itemView);
		return itemView;
	}
}
