/*
 * Shows album cards with a banner, an owner avatar, the album name, the owner name, a photo count,
 * and a privacy icon that is visible only for private albums. getView reuses recycled rows. It
 * first resets the banner to the default background, then starts Picasso loads whose source
 * depends on whether the album came from the local database. Local albums load from their stored
 * paths, or from bundled drawables when a path is null. All other albums load from their URLs.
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
import com.garsanor.dropp.Util.CustomRound;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class NewAlbumsListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Album> albumsList;
    Context context;

    public NewAlbumsListAdapter(Activity activity, List<Album> albumItems, Context context) {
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

        // The inflater is looked up once and kept for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A row is inflated only when no recycled view is given, so every view set below must be
        // fully reset for the new album.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.new_album_item, null);

        ImageView bannerIV = (ImageView) convertView
                .findViewById(R.id.albumBackgroundIV);
        // The banner is reset straight away, so a recycled row drops the previous album's image
        // before the new load starts.
        bannerIV.setImageResource(R.drawable.bluebackground);

        ImageView avatarIV = (ImageView) convertView
                .findViewById(R.id.avatarIV);

        TextView albumTitle = (TextView) convertView
                .findViewById(R.id.albumNameLbl);

        TextView userName = (TextView) convertView
                .findViewById(R.id.publisherNameLbl);
        TextView location = (TextView) convertView
                .findViewById(R.id.locationNameLbl);
        ImageView privacyBtn = (ImageView) convertView
                .findViewById(R.id.privacyBtn);

        Album album = albumsList.get(position);

        // albums stored locally load their images from disk, the rest from their URLs
        if (album.getIsFromDataBase()) {
            // A null banner path falls back to loading the bundled blue background through Picasso
            // with the same rounding, so the card keeps its rounded top corners.
            if (album.getBackgroundImageLocalPath() != null) {
                // The path is wrapped in a File so that Picasso reads the banner from disk.
                Picasso.with(context).load(new File(album.getBackgroundImageLocalPath()))
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .transform(new CustomRound(16, CustomRound.Corners.TOP))
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.bluebackground).into(bannerIV);
            } else {
                Picasso.with(context).load(R.drawable.bluebackground)
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .transform(new CustomRound(16, CustomRound.Corners.TOP))
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.bluebackground).into(bannerIV);

            }
            // Unlike the banner, the avatar path is passed to load as a String, which Picasso
            // parses as a URI instead of wrapping it in a File.
            if (album.getUserAvatarLocalPath() != null) {
                Picasso.with(context)
                        .load(album.getUserAvatarLocalPath())
                        .config(Bitmap.Config.ARGB_4444)
                        .placeholder(R.drawable.circularavatar)
                        .transform(new CircularImageTransformation())
                        .into(avatarIV);
            } else {
                // With no stored avatar path, the bundled circular avatar is loaded through the
                // same transformation so that it matches loaded avatars.
                Picasso.with(context).load(R.drawable.circularavatar)
                        .config(Bitmap.Config.ARGB_4444)
                        .placeholder(R.drawable.circularavatar)
                        .transform(new CircularImageTransformation())
                        .into(avatarIV);
            }
        } else {
            // Remote albums load the banner from its URL with the same no-cache settings and
            // top-corner rounding as the local branch.
            Picasso.with(context).load(album.getBackgroundImageURL())
                    .config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(new CustomRound(16, CustomRound.Corners.TOP))
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.bluebackground).into(bannerIV);
            // Unlike the banner, the remote avatar load sets no cache policy, so Picasso's default
            // caching applies.
            Picasso.with(context)
                    .load(album.getUserAvatarURL())
                    .config(Bitmap.Config.ARGB_4444)
                    .placeholder(R.drawable.circularavatar)
                    .transform(new CircularImageTransformation())
                    .into(avatarIV);
        }

        // String concatenation turns a null name into the text "null" instead of passing null to
        // setText.
        String albumName = "" + album.getAlbumName();
        String publisherName = "" + album.getUserName();
        String numberOfPhotos = album.getNumberOfPhotos() + " photo(s)";

        albumTitle.setText(albumName);
        userName.setText(publisherName);
        // The photo count goes into the view with id locationNameLbl, held here in the variable
        // named location.
        location.setText(numberOfPhotos);

        // Visibility is set in both branches because a recycled row may still carry the previous
        // album's setting.
        if (!album.getIsPrivateAlbum()) {
            privacyBtn.setVisibility(View.GONE);
        } else {
            privacyBtn.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
