/*
 * Renders albums as cards, each with a banner image rounded at the top corners, the album name, a
 * photo count and a privacy icon. The owner's name appears only when the adapter was built for a
 * collection. getView inflates a fresh card for every row and fills it from the Album at that
 * position. A day-and-month label is built from the album's date string, but it is then hidden.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewAlbumAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<Album> albumsList;
	Context context;
	/**
	 * This flag is set once in the constructor, so all rows either show or hide the owner name
	 * together.
	 */
	private boolean isCollection = false;

	public NewAlbumAdapter(Activity activity, List<Album> albumItems,
			boolean isCollection) {
		this.activity = activity;
		this.albumsList = albumItems;
		// Picasso is given the application context rather than the activity.
		this.context = activity.getApplicationContext();
		this.isCollection = isCollection;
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

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// convertView is overwritten on every call, so recycled rows are never reused.
		convertView = inflater.inflate(R.layout.new_album_design, null);

		Album album = albumsList.get(position);

		ImageView bannerIV = (ImageView) convertView
				.findViewById(R.id.albumBackgroundIV);
		// With both NO_CACHE policies, Picasso skips its memory cache and the disk cache, so the
		// banner is fetched again whenever a row is drawn. CustomRound with 16 rounds only the top
		// corners.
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
		TextView lbl_date = (TextView) convertView.findViewById(R.id.lbl_date);
		ImageView privacyBtn = (ImageView) convertView
				.findViewById(R.id.privacyBtn);

		TextView lbl_UserName = (TextView) convertView
				.findViewById(R.id.lbl_UserName);

		String albumName = "" + album.getAlbumName();

		String numberOfPhotos = album.getNumberOfPhotos() + " photo(s)";
		// ///////////////////DATE/////////////////
		String serverDateS = album.getAlbumDate().split("\\.")[0];
		// The text before the first dot, which drops any fractional seconds, must match this
		// pattern. If parsing fails, the exception is printed and date keeps the current time it
		// was created with.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = new Date();
		try {
			date = format.parse(serverDateS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String stringMonth = (String) DateFormat.format("MMM", date); // Jun
		String day = (String) DateFormat.format("dd", date);
		// The label is the two-digit day, a space, then the short month name in the device locale.
		String lblDate = day + " " + stringMonth;

		albumTitle.setText(albumName);
		lblPhotoCount.setText(numberOfPhotos);
		lbl_date.setText(lblDate);

		lbl_date.setVisibility(View.GONE);
		// Private and not discoverable gets the private icon. Not private and discoverable gets
		// the public icon. The two mixed cases, private and discoverable or neither, both get the
		// permission icon.
		if (album.getIsPrivateAlbum() && !album.getIsDiscoverable()) {
			privacyBtn.setImageResource(R.drawable.album_private);

		} else if (!album.getIsPrivateAlbum() && album.getIsDiscoverable()) {
			privacyBtn.setImageResource(R.drawable.album_public);
		} else {
			privacyBtn.setImageResource(R.drawable.album_permission);
		}

		lbl_date.setVisibility(View.GONE);
		
		// The owner name is set only for collections. Otherwise the view is removed from the
		// layout with GONE.
		if (isCollection) {
			lbl_UserName.setText(album.getUserName());
			lbl_UserName.setVisibility(View.VISIBLE);
		} else {
			lbl_UserName.setVisibility(View.GONE);
		}

		return convertView;
	}
}
