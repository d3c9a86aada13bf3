/*
 * Lets the user pick one album from a list passed in through the intent and hands it back as the
 * activity result. createIntent stores the list, and onCreate reads it back, using an empty list
 * when it is missing. A tap in AlbumAdapter calls returnAlbum, which puts the album in the result
 * and finishes. onResume refreshes the rows each time the screen returns.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.album.adapter.AlbumAdapter;
import com.minoto.productbase.album.AlbumVO;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ZnoToolbar;

import java.util.ArrayList;

public class ASSelectAlbumActivity extends BaseActivity {
	private ArrayList<AlbumVO> albums;

	private AlbumAdapter albumAdapter;

	public static Intent createIntent(Context context, ArrayList<AlbumVO> albums) {
		Intent intent = new Intent(context, ASSelectAlbumActivity.class);
		intent.putParcelableArrayListExtra("INTENT_EXTRA_ALBUMS", albums);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_albums);

		final ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.select_album);

		ListView listView = (ListView) findViewById(R.id.list_view);

		this.albums = this.getIntent().getParcelableArrayListExtra("INTENT_EXTRA_ALBUMS");
		// AlbumAdapter calls size() on the list it is given, so a missing extra becomes an empty
		// list rather than null.
		if (this.albums == null) {
			this.albums = new ArrayList<AlbumVO>();
		}

		albumAdapter = new AlbumAdapter(this, this.albums);
		albumAdapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumClickListener() {
			@Override
			public void onAlbumClick(AlbumVO album) {
				returnAlbum(album);
			}
		});

		listView.setAdapter(albumAdapter);
	}

	public void returnAlbum(AlbumVO album) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The chosen album is returned under the key "INTENT_EXTRA_ALBUM".
		bundle.putParcelable("INTENT_EXTRA_ALBUM", album);
		intent.putExtras(bundle);
		// Callers must check for result code 1.
		this.setResult(1, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (albumAdapter != null)
			this.albumAdapter.notifyDataSetChanged();
	}
}
