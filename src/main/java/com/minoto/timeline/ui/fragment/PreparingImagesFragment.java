/*
 * Shows a dialog that cannot be dismissed by the user, with a progress bar and a pager that cycles
 * through four bundled images picked by product type, advancing one page every 3000 ms.
 * newInstance stores the product type in the arguments. onViewCreated reads it to fill imageUrls,
 * attaches the adapter and starts the auto-scroll loop, which reposts itself until onDestroy
 * removes it. Callers report progress through setProgress and setMax. The max is also kept in
 * maxProgress, so a value sent before the view exists is applied once the bar is found.
 */
package com.minoto.timeline.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.minoto.common.ProductType;
import com.minoto.timeline.R;
import com.minoto.timeline.ui.widget.PreparingProgressListener;
import com.minoto.uilib.model.glide.AssetUtils;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ASViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PreparingImagesFragment extends DialogFragment implements
		PreparingProgressListener {
	private ProgressBar progressBar;
	private ASViewPager viewPager;

	private int maxProgress;

	private List<String> imageUrls = new ArrayList<String>();

	/**
	 * Wraps back to the first page after the last one. With four images, from index 3 nextIndex
	 * becomes 4, which is not below the size, so it resets to 0. It then reschedules itself, so
	 * the loop runs until the callback is removed.
	 */
	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			int nextIndex = viewPager.getCurrentItem() + 1;
			if (imageUrls.size() <= nextIndex) {
				nextIndex = 0;
			}
			viewPager.setCurrentItem(nextIndex);
			scheduleNextPage();
		}
	};

	public static PreparingImagesFragment newInstance(ProductType type) {
		PreparingImagesFragment fragment = new PreparingImagesFragment();
		Bundle args = new Bundle();
		args.putSerializable("INTENT_PRODUCT_TYPE", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With setCancelable(false) and no outside-touch cancel, neither the back key nor a tap
		// outside closes the dialog, so only code can dismiss it.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);

		View view = inflater.inflate(R.layout.dialog_preparing_photos,
				container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ProductType productType = (ProductType) getArguments().getSerializable(
				"INTENT_PRODUCT_TYPE");
		// Any other product type leaves imageUrls empty, so the pager has no pages and every
		// auto-scroll tick resets the index to 0.
		if (productType == ProductType.FB_BOOK) {
			imageUrls.add("products/timeline/facebook/res/Facebook-1.webp");
			imageUrls.add("products/timeline/facebook/res/Facebook-2.webp");
			imageUrls.add("products/timeline/facebook/res/Facebook-3.webp");
			imageUrls.add("products/timeline/facebook/res/Facebook-4.webp");
		} else if (productType == ProductType.INS_BOOK) {
			imageUrls.add("products/timeline/ins/res/ins-1.webp");
			imageUrls.add("products/timeline/ins/res/ins-2.webp");
			imageUrls.add("products/timeline/ins/res/ins-3.webp");
			imageUrls.add("products/timeline/ins/res/ins-4.webp");
		}

		viewPager = (ASViewPager) view.findViewById(R.id.vpAdvertising);
		viewPager.setSwipeable(false);
		viewPager.setAdapter(new PagesAdapter());

		progressBar = (ProgressBar) view.findViewById(R.id.pbPreparingState);
		// Zero means setMax has not stored a value yet (or stored 0), so the bar keeps the max
		// from its layout.
		if (maxProgress != 0) {
			progressBar.setMax(maxProgress);
		}
		scheduleNextPage();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending auto-scroll so it does not keep reposting after the fragment is
		// destroyed.
		viewPager.removeCallbacks(autoScrollTask);
	}

	private void scheduleNextPage() {
		viewPager.postDelayed(autoScrollTask, 3000);
	}

	/**
	 * Builds a plain ImageView per page and loads the asset image into it with Glide. Returning
	 * POSITION_NONE makes every page be recreated whenever the adapter is notified of a change.
	 */
	private class PagesAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView photo = new ImageView(container.getContext());
			RequestOptions requestOptions = GlideOptionPresets.assetOptions();
			Glide.with(container.getContext()).load(AssetUtils.fromAssetPath(imageUrls.get(position)))
					.apply(requestOptions).into(photo);
			container.addView(photo);
			return photo;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Posting to the bar runs the update on the UI thread, so this can be called from a background
	 * thread. Calls made before onViewCreated finds the bar do nothing.
	 */
	@Override
	public void setProgress(final int progress) {
		if (progressBar != null) {
			progressBar.post(new Runnable() {
				@Override
				public void run() {
					progressBar.setProgress(progress);
				}
			});
		}
	}

	@Override
	public void setMax(final int max) {
		// Stored even while the bar is null, so onViewCreated can apply it later.
		this.maxProgress = max;
		if (progressBar != null) {
			progressBar.post(new Runnable() {
				@Override
				public void run() {
					progressBar.setMax(max);
				}
			});
		}
	}
}
