/*
 * Full-size overlay that inflates the cover menu layout and forwards taps on its two controls to a
 * CoverMenuListener. Taps made while no listener is set are ignored.
 */
package com.minoto.timeline.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.timeline.R;

public class CoverMenuWidget extends FrameLayout {
	private CoverMenuListener listener;
	
	public CoverMenuWidget(Activity activity) {
		super(activity);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);

		LayoutInflater.from(activity).inflate(R.layout.item_third_cover_menu, this, true);

		// The spine text control triggers onTurnAround and the shuffle image control triggers
		// onFlipPage.
		findViewById(R.id.spineTextLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTurnAround();
				}
			}
		});
		findViewById(R.id.shuffleImageLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onFlipPage();
				}
			}
		});
	}

	public void setListener(CoverMenuListener listener) {
		this.listener = listener;
	}

	public interface CoverMenuListener {
		void onFlipPage();

		void onTurnAround();
	}
}
