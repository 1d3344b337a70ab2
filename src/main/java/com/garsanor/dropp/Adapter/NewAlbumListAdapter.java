/*
 * Lists albums for a picker in which the first row is always a fixed create-album layout and every
 * later row is an album card. Row n shows albumsList.get(n). Whatever sits at index 0 is counted
 * by getCount but never drawn, because position 0 never reads the list. Each call inflates a fresh
 * view, since the two row types use different layouts and convertView is not checked.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.CustomRound;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewAlbumListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<Album> albumsList;
	Context context;

	public NewAlbumListAdapter(Activity activity, List<Album> albumItems,
			Context context) {
		this.activity = activity;
		this.albumsList = albumItems;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.albumsList.size();
	}

	@Override
	public Object getItem(int location) {

		return this.albumsList.get(location);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is fetched once and reused for every row.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// the first row is the "create album" entry
		if (position == 0) {
			// Position 0 ignores the album list and its recycled view and always inflates the
			// create-album layout.
			convertView = inflater.inflate(R.layout.create_album_item, null);
		} else {
			Album album = albumsList.get(position);
			convertView = inflater.inflate(R.layout.activity_new_add_album_item,
					null);
			ImageView bannerIV = (ImageView) convertView
					.findViewById(R.id.albumBackgroundIV);
			// The banner skips Picasso's memory and disk caches, uses RGB_565, and has its top
			// corners rounded with radius 16.
			Picasso.with(context)
					.load(album.getBackgroundImageURL())
					.config(Bitmap.Config.RGB_565)
					.memoryPolicy(MemoryPolicy.NO_CACHE)
					.transform(new CustomRound(16, CustomRound.Corners.TOP))
					.networkPolicy(NetworkPolicy.NO_CACHE)
					.placeholder(R.drawable.bluebackground).into(bannerIV);

			TextView albumTitle = (TextView) convertView
					.findViewById(R.id.albumNameLbl);

			TextView lblPhotoCount = (TextView) convertView
					.findViewById(R.id.lblPhotoCount);

			ImageView privacyBtn = (ImageView) convertView
					.findViewById(R.id.privacyBtn);

			TextView lbl_UserName = (TextView) convertView
					.findViewById(R.id.lbl_UserName);

			String albumName = "" + album.getAlbumName();

			String numberOfPhotos = album.getNumberOfPhotos() + " photo(s)";

			albumTitle.setText(albumName);
			lblPhotoCount.setText(numberOfPhotos);

			// Private-only gets the private icon and discoverable-only gets the public icon. Both
			// flags set, or neither, falls through to the permission icon.
			if (album.getIsPrivateAlbum() && !album.getIsDiscoverable()) {
				privacyBtn.setImageResource(R.drawable.album_private);

			} else if (!album.getIsPrivateAlbum() && album.getIsDiscoverable()) {
				privacyBtn.setImageResource(R.drawable.album_public);
			} else {
				privacyBtn.setImageResource(R.drawable.album_permission);
			}

			// This list never shows the owner name.
			lbl_UserName.setVisibility(View.GONE);

		}
		return convertView;
	}
}
