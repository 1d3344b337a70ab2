/*
 * Builds list rows for an album collection: a card for each album, followed by loadMore
 * placeholder shimmer rows. getCount adds loadMore to the album count, so getItem and getView both
 * split positions at albumsList.size(). Positions past that point have no item and get the shimmer
 * layout. Each album card loads its banner through Picasso, formats the server date, picks a
 * privacy icon and shows the owner name only when isMyAlbum is false. The inflater is created on
 * the first getView call and reused after that.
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
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AlbumsListAdapterCollection extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Album> albumsList;
    Context context;
    /**
     * When true, the owner name label is hidden on every album card.
     */
    boolean isMyAlbum = false;
    /**
     * Number of placeholder rows added after the albums; for example 10 albums with loadMore 1
     * give a count of 11, and position 10 becomes a shimmer row.
     */
    int loadMore = 0;

    public AlbumsListAdapterCollection(Activity activity, List<Album> albumItems, boolean isMyAlbum, int loadMore) {
        this.activity = activity;
        this.albumsList = albumItems;
        context = activity.getApplicationContext();
        this.isMyAlbum = isMyAlbum;
        this.loadMore = loadMore;
    }

    @Override
    public int getCount() {
        return albumsList.size() + loadMore;
    }

    @Override
    public Object getItem(int location) {
        // Positions at or past the album count belong to placeholder rows, which have no backing
        // item.
        return location < albumsList.size() ? albumsList.get(location) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < albumsList.size()) {

            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call instead of reusing convertView, so a recycled
            // shimmer row can never be filled as an album card.
            convertView = inflater.inflate(R.layout.new_collection_album_item, null);

            Album album = albumsList.get(position);

            ImageView bannerIV = convertView.findViewById(R.id.albumBackgroundIV);
            // RGB_565 stores no alpha and uses less memory per pixel than ARGB_8888; CustomRound
            // rounds only the top corners, with the value 16; the placeholder drawable shows until
            // the image arrives.
            Picasso.with(context).load(album.getBackgroundImageURL()).
                    config(Bitmap.Config.RGB_565).
                    transform(new CustomRound(16, CustomRound.Corners.TOP)).
                    placeholder(R.drawable.bluebackground).into(bannerIV);

            TextView albumTitle = convertView.findViewById(R.id.albumNameLbl);
            TextView lblPhotoCount = convertView.findViewById(R.id.lblPhotoCount);
            TextView lbl_date = convertView.findViewById(R.id.lbl_date);
            ImageView privacyBtn = convertView.findViewById(R.id.privacyBtn);
            TextView lbl_UserName = convertView.findViewById(R.id.lbl_UserName);

            // Concatenating with "" turns a null name into the text "null" instead of throwing.
            String albumName = "" + album.getAlbumName();
            String numberOfPhotos = album.getNumberOfPhotos() + " photo(s)";

            // Everything from the first dot on is dropped, so a value shaped like
            // yyyy-MM-ddTHH:mm:ss.fff keeps only the part that the pattern below can parse.
            String serverDateS = album.getAlbumDate().split("\\.")[0];
            SimpleDateFormat serverSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Defaults to the current time, so a failed parse still leaves a date to format.
            Date serverDate = new Date();
            try {
                serverDate = serverSDF.parse(serverDateS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String stringMonth = (String) DateFormat.format("MMM", serverDate);
            String day = (String) DateFormat.format("dd", serverDate);

            // For example, day "05" and month "Mar" give "05 Mar"; the month abbreviation follows
            // the device locale.
            String lblDate = day + " " + stringMonth;

            albumTitle.setText(albumName);
            lblPhotoCount.setText(numberOfPhotos);
            lbl_date.setText(lblDate);

            // Private and not discoverable gets the private icon, and public and discoverable gets
            // the public icon; both mixed cases get the permission icon.
            if (album.getIsPrivateAlbum() && !album.getIsDiscoverable()) {
                privacyBtn.setImageResource(R.drawable.album_private);
            } else if (!album.getIsPrivateAlbum() && album.getIsDiscoverable()) {
                privacyBtn.setImageResource(R.drawable.album_public);
            } else {
                privacyBtn.setImageResource(R.drawable.album_permission);
            }

            // The date label is filled above but hidden here.
            lbl_date.setVisibility(View.GONE);

            if (isMyAlbum) {
                lbl_UserName.setVisibility(View.GONE);
            } else {
                lbl_UserName.setText(album.getUserName());
                lbl_UserName.setVisibility(View.VISIBLE);
            }

        } else {

            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.album_shimmer_item, null);
            // With no placeholder rows requested, the row is inflated but hidden.
            if (loadMore == 0) {
                convertView.setVisibility(View.GONE);
            }
            View finalConvertView = convertView;
            // The background thread only posts work back to the UI thread, where the six shimmer
            // containers are looked up and animated.
            new Thread(new Runnable() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShimmerFrameLayout shimmer_view_container = finalConvertView.findViewById(R.id.shimmer_view_container);
                            ShimmerFrameLayout shimmer_view_container1 = finalConvertView.findViewById(R.id.shimmer_view_container1);
                            ShimmerFrameLayout shimmer_view_container2 = finalConvertView.findViewById(R.id.shimmer_view_container2);
                            ShimmerFrameLayout shimmer_view_container3 = finalConvertView.findViewById(R.id.shimmer_view_container3);
                            ShimmerFrameLayout shimmer_view_container4 = finalConvertView.findViewById(R.id.shimmer_view_container4);
                            ShimmerFrameLayout shimmer_view_container5 = finalConvertView.findViewById(R.id.shimmer_view_container5);

                            // Every container is stopped first and then all six are started, so
                            // the group restarts together.
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container1.stopShimmerAnimation();
                            shimmer_view_container2.stopShimmerAnimation();
                            shimmer_view_container3.stopShimmerAnimation();
                            shimmer_view_container4.stopShimmerAnimation();
                            shimmer_view_container5.stopShimmerAnimation();

                            shimmer_view_container.startShimmerAnimation();
                            shimmer_view_container1.startShimmerAnimation();
                            shimmer_view_container2.startShimmerAnimation();
                            shimmer_view_container3.startShimmerAnimation();
                            shimmer_view_container4.startShimmerAnimation();
                            shimmer_view_container5.startShimmerAnimation();
                        }
                    });
                }
            }).start();
        }
        // Both branches replace convertView, so this is always a newly inflated album card or
        // placeholder row.
        return convertView;
    }
}
