/*
 * Feeds a ListView with album rows, each showing a cover image loaded through Glide, a title, an
 * image count and a click callback. getView inflates a row once and keeps its AlbumViewHolder in
 * the view tag; recycled rows get the holder back from the tag and are re-filled for the new
 * position.
 */
package com.minoto.appbase.common.ui.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minoto.appbase.R;
import com.minoto.productbase.album.AlbumVO;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ZnoImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
	private ArrayList<AlbumVO> albums;
	private LayoutInflater inflater;
	/**
	 * Starts as a listener that does nothing, so taps before setOnAlbumClickListener is called are
	 * ignored.
	 */
	private OnAlbumClickListener listener = new OnAlbumClickListener() {
		@Override
		public void onAlbumClick(AlbumVO album) {

		}
	};

	public AlbumAdapter(Context context, ArrayList<AlbumVO> albumsVO) {
		this.albums = albumsVO;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null; ASSelectAlbumActivity passes an empty list when it has none.
		return this.albums.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getAlbum(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_album_list, parent, false);
			holder = new AlbumViewHolder();
			holder.cover = (ZnoImageView) convertView.findViewById(R.id.iv_album_cover);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.loading = convertView.findViewById(R.id.pv_loading);
			holder.root = convertView;
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}


		final AlbumVO album = this.getAlbum(position);
		// A null album leaves the row's views untouched.
		if (album != null) {
			RequestOptions requestOptions = GlideOptionPresets.newOptions().placeholder(R.drawable.placeholder);

			RequestBuilder<Bitmap> builder = Glide.with(convertView.getContext()).asBitmap();
			// The cover source is taken from album.notes. A string with the content scheme is
			// parsed into a Uri; any other string goes to Glide as is.
			Object load = URLUtil.isContentUrl(album.notes) ? Uri.parse(album.notes) : album.notes;
			builder.load(load)
					.apply(requestOptions)
					.into(new ImageViewTarget<Bitmap>(holder.cover) {
						@Override
						protected void setResource(Bitmap bitmap) {
							holder.cover.setImageBitmap(bitmap);
							if (bitmap != null) {
								holder.loading.setVisibility(View.GONE);
							}
						}
					});

			// An empty title clears both texts, so a recycled row shows nothing from its last
			// album. A negative count clears the count view.
			if (!TextUtils.isEmpty(album.name)) {
				holder.title.setText(album.name);
				if (album.imageCount >= 0) {
					holder.count.setText(String.valueOf(album.imageCount));
				} else {
					holder.count.setText("");
				}
			} else {
				holder.title.setText("");
				holder.count.setText("");
			}

			// The listener is re-set on every call so a recycled row reports its current album.
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAlbumClick(album);
				}
			});
		}

		return convertView;
	}

	public AlbumVO getAlbum(int position) {
		return this.albums.get(position);
	}

	public void setOnAlbumClickListener(OnAlbumClickListener listener) {
		this.listener = listener;
	}

	class AlbumViewHolder {
		public ZnoImageView cover;
		public TextView title;
		public TextView count;
		public View loading;
		public View root;
	}

	public interface OnAlbumClickListener {
		void onAlbumClick(AlbumVO album);
	}
}
