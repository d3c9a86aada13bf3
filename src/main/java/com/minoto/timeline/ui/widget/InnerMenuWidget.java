/*
 * Full-size menu overlay with two button groups: normal controls (flip page, turn around, exclude)
 * and exclude-mode controls (confirm, cancel). Each of the five clicks is forwarded to the
 * InnerMenuListener, or ignored when none is set. setExcludeMode swaps which group is shown. Every
 * constructor runs initViews, so instances created from code and from XML are set up the same way.
 */
package com.minoto.timeline.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.timeline.R;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoRelativeLayout;

public class InnerMenuWidget extends FrameLayout {
	private ZnoRelativeLayout excludeBtnsContainer;
	private ZnoFrameLayout innerBtnsContainer;

	private InnerMenuListener listener;

	public InnerMenuWidget(Context context) {
		super(context);
		initViews(context);
	}

	public InnerMenuWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public InnerMenuWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Sets match-parent size on both axes and inflates the layout straight into this view. The two
	 * containers must be looked up here because setExcludeMode uses them.
	 */
	private void initViews(final Context context) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);

		LayoutInflater.from(context).inflate(R.layout.item_third_inner_menu, this, true);

		excludeBtnsContainer = ((ZnoRelativeLayout) findViewById(R.id.rl_excludeBtnsContainer));
		innerBtnsContainer = ((ZnoFrameLayout) findViewById(R.id.fl_innerBtnsContainer));

		findViewById(R.id.flipPageLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onFlipPage();
				}
			}
		});
		findViewById(R.id.turnAroundLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTurnAround();
				}
			}
		});
		findViewById(R.id.excludeLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onExclude();
				}
			}
		});
		findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}

	public void setListener(InnerMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * Exactly one group is visible at a time. true shows the exclude container and hides the
	 * normal buttons, and false does the reverse.
	 */
	public void setExcludeMode(boolean excludeMode) {
		excludeBtnsContainer.setVisibility(excludeMode ? View.VISIBLE : View.GONE);
		innerBtnsContainer.setVisibility(excludeMode ? View.GONE : View.VISIBLE);
	}

	/**
	 * Called from the click listeners, so every callback runs on the UI thread.
	 */
	public interface InnerMenuListener {
		void onFlipPage();

		void onTurnAround();

		void onExclude();

		void onConfirm();

		void onCancel();
	}
}
