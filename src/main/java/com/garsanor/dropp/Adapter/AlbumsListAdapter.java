/*
 * Binds albums to list rows. Each row shows a banner, a round owner avatar, the album name, owner
 * name and location, and a privacy badge that appears only for private albums. Albums loaded from
 * the local database take their images from local paths, falling back to bundled drawables when a
 * path is null; other albums load both images from their URLs through Picasso. Unlike the other
 * album adapters, this one reuses convertView, so every field a row shows is set again on each
 * call.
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

public class AlbumsListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Album> albumsList;
    Context context;

    public AlbumsListAdapter(Activity activity, List<Album> albumItems, Context context) {
        this.activity = activity;
        this.albumsList = albumItems;
         // The caller supplies the context used for Picasso; the activity is used only to obtain
         // the inflater.
         this.context = context;
    }

    @Override
    public int getCount() {
        return albumsList.size();
    }

    @Override
    public Object getItem(int location) {
        return albumsList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an album's id shifts when items before it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are recycled: a passed-in view is rebound rather than inflated again.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.album_listview_item, null);

        ImageView bannerIV = (ImageView) convertView.findViewById(R.id.albumBackgroundIV);
        // Resetting the banner first keeps a recycled row from showing the previous album's banner
        // while the new one loads.
        bannerIV.setImageResource(R.drawable.bluebackground);

        ImageView avatarIV = (ImageView) convertView.findViewById(R.id.avatarIV);
        TextView albumTitle = (TextView) convertView.findViewById(R.id.albumNameLbl);
        TextView userName = (TextView) convertView.findViewById(R.id.publisherNameLbl);
        TextView location = (TextView) convertView.findViewById(R.id.locationNameLbl);
        ImageView privacyBtn = (ImageView) convertView.findViewById(R.id.privacyBtn);


        Album album = albumsList.get(position);


        // Database albums read both images from local storage; all other albums fetch them from
        // their URLs.
        if(album.getIsFromDataBase())
        {
            if(album.getBackgroundImageLocalPath() != null){
                Picasso.with(context)
                        .load(new File(album.getBackgroundImageLocalPath()))
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.bluebackground)
                        .into(bannerIV);
            }
            else
            {
                // With no local banner path, the bundled blue background is loaded into the view;
                // this Picasso request also replaces any load still pending on the recycled view.
                Picasso.with(context)
                        .load(R.drawable.bluebackground)
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.bluebackground)
                        .into(bannerIV);
            }




            if(album.getUserAvatarLocalPath() != null){
                // ARGB_4444 keeps an alpha channel for the avatar, unlike the RGB_565 used for
                // banners.
                Picasso.with(context)
                        .load(album.getUserAvatarLocalPath())
                        .config(Bitmap.Config.ARGB_4444)
                        .placeholder(R.drawable.circularavatar)
                        .transform(new CircularImageTransformation())
                        .into(avatarIV);
            }
            else
            {
                // The fallback avatar drawable is shown without the circular transform.
                Picasso.with(context)
                        .load(R.drawable.circularavatar)
                        .config(Bitmap.Config.ARGB_4444)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.circularavatar)
                        .into(avatarIV);
            }

        }
        else
        {
            Picasso.with(context)
                    .load(album.getBackgroundImageURL())
                    .config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.bluebackground)
                    .into(bannerIV);

            Picasso.with(context)
                    .load(album.getUserAvatarURL())
                    .config(Bitmap.Config.ARGB_4444)
                    .placeholder(R.drawable.circularavatar)
                    .transform(new CircularImageTransformation())
                    .into(avatarIV);
        }

        // Each label is padded with one space on each side, and null values print as "null".
        String lblTitle = " "+album.getAlbumName()+" ";
        String  lblUserName = " "+album.getUserName()+" ";
        String lblLocation = " "+album.getAlbumLocation()+" ";

        albumTitle.setText(lblTitle);
        userName.setText(lblUserName);
        location.setText(lblLocation);


        // Both branches are needed because rows are recycled: a public album must hide a badge
        // left visible by a private one.
        if(!album.getIsPrivateAlbum()){
            privacyBtn.setVisibility(View.GONE);
        }else{
            privacyBtn.setVisibility(View.VISIBLE);
        }

        return convertView;
    }



}
