/*
 * Binds albums to cards in a list, followed by a trailing placeholder row while more albums may
 * load. Album rows are built as in AlbumAdapter, with two differences: the banner comes from the
 * network when Global reports a connection and from the album's local file otherwise, and
 * Picasso's caches are not bypassed. The trailing row, counted by loadMore, shows six shimmer
 * tiles. The constructor registers a receiver for paging broadcasts, and once that receiver sets
 * loadMore to 0 the row count drops by one and the list is refreshed.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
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
import com.garsanor.dropp.Util.Global;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Album cards like AlbumAdapter, plus loadMore trailing rows (1 or 0) showing a six-tile shimmer
 * while another page may arrive. Listens for "com.garsanor.dropp.LoadMore" to stop paging.
 */
public class AlbumListWithSixImagesAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Not copied; the adapter reads this list on each call, so outside changes show after a
     * refresh.
     */
    private List<Album> albumsList;
    Context context;
    boolean isMyAlbum = false;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * The number of trailing placeholder rows, 1 or 0; the receiver only ever lowers it.
     */
    int loadMore = 1;




    public AlbumListWithSixImagesAdapter(Activity activity, List<Album> albumItems, boolean isMyAlbum, int loadMore) {
        this.activity = activity;
        this.albumsList = albumItems;
         // The application context is used for Picasso and for registering and unregistering the
         // broadcast receiver.
         this.context = activity.getApplicationContext();
        this.isMyAlbum = isMyAlbum;
        this.loadMore = loadMore;

        // The receiver object must exist before it is registered, and unregisterReceiver later
        // removes this same object.
        setBroadCast();
        LocalBroadcastManager.getInstance(context).
                registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("com.garsanor.dropp.LoadMore"));

    }

    @Override
    public int getCount() {
        // Three albums with loadMore 1 give four rows, the fourth being the shimmer row.
        return albumsList.size() + loadMore;
    }

    @Override
    public Object getItem(int location) {
        // Returns null for the shimmer row, which has no album behind it.
        if(location < albumsList.size())
            return albumsList.get(location);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(position < albumsList.size()) {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new card is inflated on each call and the incoming convertView is overwritten, so
            // no earlier row's state carries over.
            convertView = inflater.inflate(R.layout.new_album_design, null);

            Album album = albumsList.get(position);

            // Banner
            ImageView bannerIV = (ImageView) convertView.findViewById(R.id.albumBackgroundIV);
            // When offline, the banner is read from the album's local file path instead of its
            // URL, with the same rounding and placeholder.
            if (Global.isConnected()) {
                Picasso.with(context)
                        .load(album.getBackgroundImageURL())
                        .config(Bitmap.Config.RGB_565)
                        .transform(new CustomRound(16, CustomRound.Corners.TOP))
                        .placeholder(R.drawable.bluebackground)
                        .into(bannerIV);
            } else {
                Picasso.with(context)
                        .load(new File(album.getBackgroundImageLocalPath()))
                        .config(Bitmap.Config.RGB_565)
                        .transform(new CustomRound(16, CustomRound.Corners.TOP))
                        .placeholder(R.drawable.bluebackground)
                        .into(bannerIV);

            }

            TextView albumTitle = (TextView) convertView.findViewById(R.id.albumNameLbl);
            TextView lblPhotoCount = (TextView) convertView.findViewById(R.id.lblPhotoCount);
            TextView lbl_date = (TextView) convertView.findViewById(R.id.lbl_date);
            ImageView privacyBtn = (ImageView) convertView.findViewById(R.id.privacyBtn);
            TextView lbl_UserName = (TextView) convertView.findViewById(R.id.lbl_UserName);


            String lblTitle = "" + album.getAlbumName();
            String lblPhotoCount_s = album.getNumberOfPhotos() + " photo(s)";


            // Server dates carry fractional seconds after a '.', which are dropped
            String serverDateS = album.getAlbumDate().split("\\.")[0];

            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            Date albumDate;

            try {
                // If the trimmed text does not match the pattern, the card shows the current date
                // rather than failing to bind.
                albumDate = simpleDate.parse(serverDateS);
            } catch (Exception e) {
                albumDate = new Date();
                e.printStackTrace();
            }

            String stringMonth = (String) DateFormat.format("MMM", albumDate); //Jun
            String day = (String) DateFormat.format("dd", albumDate); //20
            // The day number, a space, then the short month name; the year and time are not shown.
            String lblDate = day + " " + stringMonth;

            albumTitle.setText(lblTitle);
            lblPhotoCount.setText(lblPhotoCount_s);
            lbl_date.setText(lblDate);

            // Only the two consistent combinations get their own icon. Private but discoverable,
            // and public but not discoverable, both fall through to the permission icon.
            if (album.getIsPrivateAlbum() && !album.getIsDiscoverable()) {
                privacyBtn.setImageResource(R.drawable.album_private);
            } else if (!album.getIsPrivateAlbum() && album.getIsDiscoverable()) {
                privacyBtn.setImageResource(R.drawable.album_public);
            } else {
                privacyBtn.setImageResource(R.drawable.album_permission);
            }


            // Own albums show the date; other users' albums show the owner's name in its place.
            if (isMyAlbum) {
                lbl_date.setVisibility(View.VISIBLE);
                lbl_UserName.setVisibility(View.GONE);
            } else {
                lbl_date.setVisibility(View.GONE);
                lbl_UserName.setText(album.getUserName());
                lbl_UserName.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);





            convertView = inflater.inflate(R.layout.album_shimmer_item, null);
            // When paging has ended, the row is hidden in case the list still requests it from an
            // earlier count.
            if(loadMore == 0)
            {
                convertView.setVisibility(View.GONE);
            }
            final View finalConvertView = convertView;
            // The thread only posts the work back to the UI thread, so the shimmers start after
            // this row has been returned to the list.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ShimmerFrameLayout container =
                                    (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container);

                            ShimmerFrameLayout container1 =
                                    (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container1);
                            ShimmerFrameLayout container2 =
                                    (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container2);
                            ShimmerFrameLayout container3 =
                                    (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container3);
                            ShimmerFrameLayout container4 =
                                    (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container4);
                            ShimmerFrameLayout container5 =
                                    (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container5);

                            // All six tiles are stopped and then started, so each one restarts its
                            // shimmer from the beginning even if it was already running.
                            container.stopShimmerAnimation();
                            container1.stopShimmerAnimation();
                            container2.stopShimmerAnimation();
                            container3.stopShimmerAnimation();
                            container4.stopShimmerAnimation();
                            container5.stopShimmerAnimation();

                            container.startShimmerAnimation();
                            container1.startShimmerAnimation();
                            container2.startShimmerAnimation();
                            container3.startShimmerAnimation();
                            container4.startShimmerAnimation();
                            container5.startShimmerAnimation();


                        }
                    });
                }
            }).start();



        }




        return convertView;
    }


    /** The screen that shows this adapter calls this when it replaces it or is destroyed. */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    public void setBroadCast()
    {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A broadcast without the extra counts as false and ends paging. loadMore never
                // returns to 1 here. The list is told at once, so it never lays out a row that is
                // gone.
                boolean isLoadMore    = intent.getBooleanExtra("isLoadMore",false);

                if(!isLoadMore) {
                    loadMore = 0;
                    notifyDataSetChanged();
                }

            }
        };
    }
}
