/*
 * Shows image thumbnails the user can mark for exclusion, with selectedItems as the only record of
 * what is marked. bind() attaches a toolbar button: its click hands selectedItems to the callback,
 * and it is enabled only while the selection is non-empty. setItems replaces the data and clears
 * the selection. Select, deselect and tap events from SelectRecyclerView update both the list and
 * the visible check mark. bindItem restores the mark whenever a row is rebound.
 */
package com.minoto.timeline.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.productbase.SingleValueCallback;
import com.minoto.timeline.R;
import com.minoto.timeline.model.ImageEntry;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.SelectRecyclerView;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoButton;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ExcludeImagesWidget extends ZnoFrameLayout
		implements
			SelectRecyclerView.OnItemTapListener,
			SelectRecyclerView.OnSelectionListener
{

	private SelectRecyclerView recyclerView;
	private ExcludeImagesAdapter adapter;

	/**
	 * Membership uses contains and remove, so two entries count as the same when ImageEntry.equals
	 * says so.
	 */
	private List<ImageEntry> selectedItems = new ArrayList<ImageEntry>();
	private ToolbarButton toolbarButton;

	public ExcludeImagesWidget(Context context)
	{
		super(context);
		initRecycler(context);
	}

	private void initRecycler(Context context)
	{
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_select_recycler_view, this);
		recyclerView = (SelectRecyclerView) view
				.findViewById(R.id.recyclerView);
		recyclerView.setOnSelectionListener(this);
		recyclerView.setOnItemTapListener(this);

		SelectRecyclerView.SpeedyLinearLayoutManager layoutManager = new SelectRecyclerView.SpeedyLinearLayoutManager(
				getContext(), 3);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		recyclerView.setSelected(true);

		adapter = new ExcludeImagesAdapter(getContext());
		recyclerView.setAdapter(adapter);
	}

	public void bind(ToolbarButton button, int btnTitleResId,
			final SingleValueCallback<List<ImageEntry>> deleteCallback)
	{
		this.toolbarButton = button;
		button.setTextResource(btnTitleResId);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the widget's own list, so the callback sees the same list that later taps
				// change.
				deleteCallback.callback(selectedItems);
			}
		});
		button.setVisibility(View.VISIBLE);
		updateButtonState();
	}

	/**
	 * Does nothing before bind(). After that the button is enabled only while at least one entry
	 * is selected.
	 */
	private void updateButtonState()
	{
		if (toolbarButton == null)
		{
			return;
		}
		toolbarButton.setEnabled(!selectedItems.isEmpty());
	}

	public void setItems(List<ImageEntry> items)
	{
		// The selection is cleared before the new items are shown, so no entry stays marked and
		// the button becomes disabled.
		selectedItems.clear();
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		updateButtonState();
	}

	public void scrollToPosition(final int position)
	{
		recyclerView.post(new Runnable()
		{
			@Override
			public void run()
			{
				recyclerView.scrollToPosition(position);
			}
		});
	}

	public void refresh()
	{
		adapter.notifyDataSetChanged();
	}

	private class ExcludeImagesAdapter
			extends
			RecyclerView.Adapter
	{
		private List<ImageEntry> items = new ArrayList<ImageEntry>();
		private final Context context;
		private final LayoutInflater inflater;

		private ExcludeImagesAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		private void setItems(List<ImageEntry> items)
		{
			// Keeps the caller's list itself, so later changes by the caller show up after
			// refresh().
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}

		public ExcludeImageViewHolder createHolder(ViewGroup parent,
				int viewType)
		{
			View view = inflater.inflate(R.layout.item_exclude_image, parent,
					false);
			return new ExcludeImageViewHolder(view);
		}

		/**
		 * The check mark is set from selectedItems on every bind because holders are reused.
		 * Without the GONE branch, a recycled row would keep another row's mark.
		 */
		public void bindItem(ExcludeImagesAdapter.ExcludeImageViewHolder vh,
				int position)
		{
			ImageEntry imageEntry = getItem(position);
			if (imageEntry == null)
			{
				return;
			}

			if (selectedItems.contains(imageEntry))
			{
				vh.checkView.setVisibility(View.VISIBLE);
			}
			else
			{
				vh.checkView.setVisibility(View.GONE);
			}

			RequestOptions options = GlideOptionPresets.defaultOptions()
					.placeholder(R.drawable.placeholder);
			Glide.with(context).asBitmap()
					.load(imageEntry.thumbnail.url)
					.apply(options)
					.into(vh.thumbnail);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position)
		{
			bindItem((ExcludeImageViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType)
		{
			return createHolder(parent, viewType);
		}

		/**
		 * Positions outside the list give null, and bindItem then leaves the holder unchanged.
		 */
		private ImageEntry getItem(int position)
		{
			if ((position < 0) || (position >= items.size()))
			{
				return null;
			}

			return items.get(position);
		}

		class ExcludeImageViewHolder extends RecyclerView.ViewHolder
		{
			View checkView;
			ImageView thumbnail;
			ZnoButton convertButton;

			public ExcludeImageViewHolder(View view)
			{
				super(view);
				checkView = view.findViewById(R.id.iv_image_check);
				thumbnail = (ImageView) view.findViewById(R.id.iv_album_image);
				convertButton = (ZnoButton) view.findViewById(R.id.btn_covert);
			}
		}

	}

	/**
	 * When the row is off screen, vh is null and only selectedItems changes. bindItem shows the
	 * mark once the row is bound again.
	 */
	@Override
	public void onItemSelected(int position)
	{
		// isItemSelected is true when the entry is already selected. Returning here keeps duplicates
		// out of selectedItems.
		if (isItemSelected(position))
		{
			return;
		}

		ImageEntry imageEntry = adapter.getItem(position);
		ExcludeImagesAdapter.ExcludeImageViewHolder vh = (ExcludeImagesAdapter.ExcludeImageViewHolder) recyclerView
				.findViewHolderForAdapterPosition(position);
		if (vh != null)
		{
			vh.checkView.setVisibility(View.VISIBLE);
		}
		selectedItems.add(imageEntry);
		updateButtonState();
	}

	/**
	 * Mirrors onItemSelected. Returns early for entries that are not selected, then hides the mark
	 * if the row is visible and removes the entry.
	 */
	@Override
	public void onItemDeselected(int position)
	{
		if (!isItemSelected(position))
		{
			return;
		}

		ImageEntry imageEntry = adapter.getItem(position);
		ExcludeImagesAdapter.ExcludeImageViewHolder vh = (ExcludeImagesAdapter.ExcludeImageViewHolder) recyclerView
				.findViewHolderForAdapterPosition(position);
		if (vh != null)
		{
			vh.checkView.setVisibility(View.GONE);
		}
		selectedItems.remove(imageEntry);
		updateButtonState();
	}

	/**
	 * -1 means no adapter position, which counts as not selected. Otherwise the entry at that
	 * position is looked up in selectedItems.
	 */
	@Override
	public boolean isItemSelected(int position)
	{
		if (position == -1)
		{
			return false;
		}

		ImageEntry imageEntry = adapter.getItem(position);

		return selectedItems.contains(imageEntry);
	}

	/**
	 * Toggles the entry. A selected entry is removed and its mark hidden. Otherwise it is added
	 * and its mark shown, and the button state is then refreshed either way.
	 */
	@Override
	public void onItemTap(int position)
	{
		if (position == -1)
		{
			return;
		}

		ImageEntry imageEntry = adapter.getItem(position);
		ExcludeImagesAdapter.ExcludeImageViewHolder vh = (ExcludeImagesAdapter.ExcludeImageViewHolder) recyclerView
				.findViewHolderForAdapterPosition(position);

		if (selectedItems.contains(imageEntry))
		{
			if (vh != null)
			{
				vh.checkView.setVisibility(View.GONE);
			}
			selectedItems.remove(imageEntry);
		}
		else
		{
			if (vh != null)
			{
				vh.checkView.setVisibility(View.VISIBLE);
			}
			selectedItems.add(imageEntry);
		}

		updateButtonState();
	}

	/**
	 * Only hides the button. A later bind() makes it visible again.
	 */
	public void hideButton()
	{
		if (toolbarButton != null)
		{
			toolbarButton.setVisibility(View.GONE);
		}
	}
}
