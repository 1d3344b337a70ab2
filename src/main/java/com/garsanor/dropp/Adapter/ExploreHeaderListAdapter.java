/*
 * Binds featured albums into the items of the horizontal strip that ExploreAlbumListAdapter places
 * in its header row. Each position maps straight to albumsList. getView reuses a recycled item
 * view when one is given, resets its banner, loads banner and avatar images with Picasso from
 * local paths or remote URLs, fills the labels, and shows the privacy icon only for private
 * albums.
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
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ExploreHeaderListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Album> albumsList;

    Context context;

    /**
     * Stores the given list reference, so later changes to that list are seen on the next count or
     * bind.
     */
    public ExploreHeaderListAdapter(Activity activity, List<Album> albumItems, Context context) {
        this.activity = activity;
        this.albumsList = albumItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        // One item per featured album, with no header or ad rows in this strip.
        return albumsList.size();
    }

    @Override
    public Object getItem(int location) {
        return albumsList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is looked up from the activity only once, on the first bind, and then kept.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every item in this strip uses the same layout, so any recycled view can be rebound as it
        // is.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.explore_header_listveiw_item, null);

        ImageView bannerIV = (ImageView) convertView.findViewById(R.id.albumBackgroundIV);
        // Clears any banner left over from the album the recycled view showed before, until the
        // new image arrives.
        bannerIV.setImageResource(R.drawable.bluebackground);
        ImageView avatarIV = (ImageView) convertView.findViewById(R.id.avatarIV);

        TextView albumTitle = (TextView) convertView.findViewById(R.id.albumNameLbl);
        TextView userName = (TextView) convertView.findViewById(R.id.publisherNameLbl);
        TextView location = (TextView) convertView.findViewById(R.id.locationNameLbl);
        ImageView privacyBtn = (ImageView) convertView.findViewById(R.id.privacyBtn);


        Album album = albumsList.get(position);
        // Database albums read from local paths, falling back to bundled drawables when a path is
        // null. Other albums use their remote URLs.
        if (album.getIsFromDataBase()) {
            if (album.getBackgroundImageLocalPath() != null) {
                // Banners skip both the memory and network caches and decode as RGB_565 to save
                // memory.
                Picasso.with(context).load(new File(album.getBackgroundImageLocalPath())).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.bluebackground).into(bannerIV);
            } else {
                Picasso.with(context).load(R.drawable.bluebackground).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.bluebackground).into(bannerIV);

            }
            if (album.getUserAvatarLocalPath() != null) {
                // The circular transform is applied only to real avatars. The placeholder drawable
                // is already round.
                Picasso.with(context).load(album.getUserAvatarLocalPath()).config(Bitmap.Config.ARGB_4444)
                        .placeholder(R.drawable.circularavatar).transform(new CircularImageTransformation()).into(avatarIV);

            } else {
                Picasso.with(context).load(R.drawable.circularavatar).config(Bitmap.Config.ARGB_4444)
                        .placeholder(R.drawable.circularavatar).into(avatarIV);

            }

        } else {
            Picasso.with(context).load(album.getBackgroundImageURL()).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.bluebackground).into(bannerIV);
            Picasso.with(context).load(album.getUserAvatarURL()).config(Bitmap.Config.ARGB_4444)
                    .placeholder(R.drawable.circularavatar).transform(new CircularImageTransformation()).into(avatarIV);
        }

        // A space is added on each side of every label's text.
        String albumName = " " + album.getAlbumName() + " ";
        String publisherName = " " + album.getUserName() + " ";
        String locationName = " " + album.getAlbumLocation() + " ";
        albumTitle.setText(albumName);
        userName.setText(publisherName);
        location.setText(locationName);

        // GONE hides the privacy icon for public albums and frees its space in the layout.
        if (!album.getIsPrivateAlbum()) {
            privacyBtn.setVisibility(View.GONE);
        } else {
            privacyBtn.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
