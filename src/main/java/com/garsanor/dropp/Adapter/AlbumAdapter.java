/*
 * Binds a list of albums to album cards in a list view. getView inflates the card layout, loads
 * the album's banner with rounded top corners through Picasso, fills in the name, photo count and
 * a short date, and picks a privacy icon. The isMyAlbum flag given to the constructor decides
 * whether each card shows the date or the owner's name. The adapter keeps the list it was given
 * and reads it on every call, so changes to that list appear once the list view refreshes.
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

public class AlbumAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Album> albumsList;
    Context context;
    boolean isMyAlbum = false;



    public AlbumAdapter(Activity activity, List<Album> albumItems,boolean isMyAlbum) {
        this.activity = activity;
        this.albumsList = albumItems;
         // The application context is what Picasso receives below; the activity itself is used
         // only to obtain the layout inflater.
         this.context = activity.getApplicationContext();
        this.isMyAlbum = isMyAlbum;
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
        // Ids are simply positions, so an album's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new card is inflated on every call and convertView is not reused, so no banner, icon
        // or visibility state from an earlier row can carry over.
        View view = inflater.inflate(R.layout.new_album_design, null);

        Album album = albumsList.get(position);

        // Banner
        ImageView bannerIV = (ImageView) view.findViewById(R.id.albumBackgroundIV);
        // Both no-cache policies make Picasso skip its memory cache lookup and the disk cache, so
        // the banner is requested again each time a card is bound.
        Picasso.with(context)
                    .load(album.getBackgroundImageURL())
                    .config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(new CustomRound(16, CustomRound.Corners.TOP))
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.bluebackground)
                    .into(bannerIV);

        TextView albumTitle = (TextView) view.findViewById(R.id.albumNameLbl);
        TextView lblPhotoCount = (TextView) view.findViewById(R.id.lblPhotoCount);
        TextView  lbl_date = (TextView) view.findViewById(R.id.lbl_date);
        ImageView privacyBtn = (ImageView) view.findViewById(R.id.privacyBtn);
        TextView lbl_UserName = (TextView) view.findViewById(R.id.lbl_UserName);


        String lblTitle = ""+album.getAlbumName();
        String  lblPhotoCount_s = album.getNumberOfPhotos()+" photo(s)";


        // Server dates carry fractional seconds after a '.', which are dropped
        String serverDateS = album.getAlbumDate().split("\\.")[0];

        SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date albumDate;

        try {
            // If the trimmed text does not match the pattern, the card falls back to the current
            // date instead of failing to bind.
            albumDate = simpleDate.parse(serverDateS);
        } catch (Exception e) {
            albumDate = new Date();
            e.printStackTrace();
        }

        String stringMonth = (String) DateFormat.format("MMM",   albumDate); //Jun
        String day = (String) DateFormat.format("dd",   albumDate); //20
        // The label is the day number, a space, then the short month name; the year and time are
        // not shown.
        String lblDate = day + " " + stringMonth;

        albumTitle.setText(lblTitle);
        lblPhotoCount.setText(lblPhotoCount_s);
        lbl_date.setText(lblDate);

        // Only the two consistent combinations get their own icon. Private but discoverable, and
        // public but not discoverable, both fall through to the permission icon.
        if(album.getIsPrivateAlbum() && !album.getIsDiscoverable() )
        {
            privacyBtn.setImageResource(R.drawable.album_private);
        }
        else if( !album.getIsPrivateAlbum() && album.getIsDiscoverable() )
        {
            privacyBtn.setImageResource(R.drawable.album_public);
        }
        else
        {
            privacyBtn.setImageResource(R.drawable.album_permission);
        }


        // Own albums show the date and hide the owner's name; other users' albums show the owner's
        // name in its place.
        if(isMyAlbum)
        {
            lbl_date.setVisibility(View.VISIBLE);
            lbl_UserName.setVisibility(View.GONE);
        }
        else
        {
            lbl_date.setVisibility(View.GONE);
            lbl_UserName.setText(album.getUserName());
            lbl_UserName.setVisibility(View.VISIBLE);
        }

        return view;
    }



}
