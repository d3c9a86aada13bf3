/*
 * Tab header view for one root menu: it forwards title, selection and clicks to the inner tab
 * item, and sizes itself by weight inside a LinearLayout parent.
 */
package com.minoto.productbase.ui.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.minoto.productbase.R;
import com.minoto.uilib.widget.TabItemView;
import com.minoto.uilib.widget.ZnoFrameLayout;

public class RootMenuView extends ZnoFrameLayout {

	private TabItemView tabView;

	public RootMenuView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.comp_options_root_menu, this);
		tabView = (TabItemView) findViewById(R.id.btnRootMenu);
	}

	public void setTitle(String title) {
		tabView.setTitle(title);
	}

	public void setWeight(float weight) {
		// Width 0 with a weight splits a horizontal LinearLayout's width among tabs by weight; the
		// height wraps the tab content.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = weight;
		setLayoutParams(layoutParams);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Passing selection down makes the inner tab show the selected state.
		tabView.setSelected(selected);
	}

	@Override
	public void setOnClickListener(final View.OnClickListener listener) {
		tabView.setOnClickListener(listener);
	}
}
