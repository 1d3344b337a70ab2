/*
 * Shows albums as cards with a rounded-top background image, the album name, a "dd MMM" label
 * taken from the server timestamp, a privacy icon chosen from two flags, and the owner's user
 * name. Each call inflates a new card and reads the Album at that position, and the inflater is
 * created lazily. Background images skip Picasso's memory cache and the HTTP cache, so each card
 * load fetches its image again.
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

public class PublicAlbumAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Album> albumsList;
    /**
     * The application context is what Picasso is given, while inflation goes through the activity.
     */
    Context context;

    public PublicAlbumAdapter(Activity activity, List<Album> albumItems) {
        this.activity = activity;
        this.albumsList = albumItems;
        this.context = activity.getApplicationContext();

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.new_album_design, null);

        Album album = albumsList.get(position);

        ImageView bannerIV = (ImageView) view.findViewById(R.id.albumBackgroundIV);
        // MemoryPolicy.NO_CACHE skips both reading and storing in the memory cache, and
        // NetworkPolicy.NO_CACHE bypasses the disk HTTP cache, so the image is requested again
        // every time a card is drawn.
        Picasso.with(this.context).
                load(album.getBackgroundImageURL()).config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE).transform(new CustomRound(16, CustomRound.Corners.TOP))
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.bluebackground)
                .into(bannerIV);


        TextView albumTitle = (TextView) view.findViewById(R.id.albumNameLbl);
        TextView lblPhotoCount = (TextView) view.findViewById(R.id.lblPhotoCount);
        TextView lbl_date = (TextView) view.findViewById(R.id.lbl_date);

        ImageView privacyBtn = (ImageView) view.findViewById(R.id.privacyBtn);
        TextView lbl_UserName = (TextView) view.findViewById(R.id.lbl_UserName);

        String albumName = "" + album.getAlbumName();

        String s = album.getNumberOfPhotos() + " photo(s)";

        String serverDateS = album.getAlbumDate();
        // The dot is escaped because split takes a regex; keeping element 0 drops any fractional
        // seconds so the text fits the pattern below, and a value with no dot passes through
        // unchanged.
        String[] dateTime = serverDateS.split("\\.");
        serverDateS = dateTime[0];
        SimpleDateFormat serverDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        // Starts as the current time, so if parsing fails the stack trace is printed and the card
        // shows today's day and month.
        Date serverDate = new Date();

        try {
            serverDate = serverDF.parse(serverDateS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        String stringMonth = (String) android.text.format.DateFormat
                .format("MMM", serverDate); //Jun
        // With the day as the 5th and the month June, lblDate becomes "05 Jun", the month
        // abbreviated in the device's default locale.
        String day = (String) android.text.format.DateFormat
                .format("dd", serverDate);
        String lblDate = day + " " + stringMonth;

        albumTitle.setText(albumName);
        lblPhotoCount.setText(lblDate);
        lbl_date.setText(lblDate);
        lbl_date.setVisibility(View.GONE);

        // Private and not discoverable gives the private icon, not private and discoverable gives
        // the public icon, and the other two combinations fall through to the permission icon.
        if (album.getIsPrivateAlbum() && !album.getIsDiscoverable()) {
            privacyBtn.setImageResource(R.drawable.album_private);
        } else if (album.getIsPrivateAlbum() == false && album.getIsDiscoverable() == true) {
            privacyBtn.setImageResource(R.drawable.album_public);
        } else {
            privacyBtn.setImageResource(R.drawable.album_permission);
        }
        lbl_date.setVisibility(View.GONE);

        lbl_UserName.setText(album.getUserName());
        lbl_UserName.setVisibility(View.VISIBLE);

        return view;
    }
}
