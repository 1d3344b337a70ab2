/*
 * Fills a grid with one cell per album from the list given to ArrayAdapter. Each cell shows the
 * album's background image, loaded with Picasso, along with the album name and the owner's user
 * name.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyUploadsGridAdapter extends ArrayAdapter<Album> {

	private GridView gridView;

	public MyUploadsGridAdapter(Activity context, List<Album> albums,
			GridView gridView) {
		super(context, 0, albums);

		this.gridView = gridView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The cast works only because the constructor takes an Activity and passes it to
		// ArrayAdapter as its context.
		Activity activity = (Activity) getContext();

		// A new cell is inflated on every call and convertView is ignored, so recycled cells are
		// never reused.
		View rowView = activity.getLayoutInflater().inflate(
				R.layout.myuploads_gridview_item, null);

		Album album = getItem(position);

		ImageView imageView = (ImageView) rowView
				.findViewById(R.id.image);

		String imageUrl = album.getBackgroundImageURL();
		
		// RGB_565 drops the alpha channel and uses two bytes per pixel. The placeholder drawable
		// shows until the load finishes.
		Picasso.with(activity).load(imageUrl).config(Bitmap.Config.RGB_565)
		.placeholder(R.drawable.placeholderimage).into(imageView);

		TextView albumName = (TextView) rowView
				.findViewById(R.id.albumNameTxt);

		TextView authorName = (TextView) rowView
				.findViewById(R.id.authorNameLbl);

		albumName.setText(album.getAlbumName());
		authorName.setText(album.getUserName());

		return rowView;
	}

}
