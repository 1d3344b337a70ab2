/*
 * Builds the rows of an album explore list: one heading row showing headingText, one card per
 * Album, then loadMore shimmer placeholder rows. getCount, getItem and getView share the same
 * offset, so list position p maps to albumsList index p - 1, and positions past the albums are
 * placeholders with no item. getView picks the layout from that position and inflates a fresh view
 * on every call. The LayoutInflater is created from the activity on first use. Album cards load
 * their banner through Picasso and fill in the title, photo count, privacy icon and owner name.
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewExploreAlbumsListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Album> albumsList;
    Context context;
    String headingText;
    /**
     * Number of placeholder rows added after the albums; the constructor always overwrites this
     * default of 1.
     */
    int loadMore = 1;

    public NewExploreAlbumsListAdapter(Activity activity, List<Album> albumItems, Context context, String headingText, int loadMore) {
        this.activity = activity;
        this.albumsList = albumItems;
        this.context = context;
        this.headingText = headingText;
        this.loadMore = loadMore;
    }

    @Override
    public int getCount() {
        // One heading row plus the albums plus loadMore placeholders; for 3 albums and loadMore 1
        // that is 5 rows, with album cards at positions 1 to 3 and a placeholder at 4.
        return albumsList.size() + 1 + loadMore;
    }

    @Override
    public Object getItem(int location) {
        Object item = null;
        // Position 0 is the heading and positions at or beyond albumsList.size() + 1 are
        // placeholders, so both return null; position 2 returns albumsList.get(1).
        if (location != 0 && (location - 1) < albumsList.size()) {
            item = albumsList.get(location - 1);
        }
        return item;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Position 0 always uses the heading layout with headingText, whatever the album count.
        if (position == 0) {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.explore_album_heading_item, null);

            TextView lbl_numberOfAlbum = (TextView)view.findViewById(R.id.lbl_numberOfAlbum);

            lbl_numberOfAlbum.setText(headingText);

        } else {
            // Subtracting 1 skips the heading row, so this test separates album cards from the
            // trailing placeholder rows.
            if (position - 1 < albumsList.size()) {
                if (inflater == null)
                    inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.new_collection_album_item, null);


                Album album = albumsList.get(position - 1);

                ImageView bannerIV = (ImageView) view.findViewById(R.id.albumBackgroundIV);

                // The banner bypasses both Picasso's memory cache and the network cache, so each
                // bind fetches the image again. RGB_565 drops the alpha channel to halve bitmap
                // memory, and the bluebackground drawable shows until the load finishes.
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
                TextView lbl_date = (TextView) view.findViewById(R.id.lbl_date);
                ImageView privacyBtn = (ImageView) view.findViewById(R.id.privacyBtn);
                TextView lbl_UserName = (TextView) view.findViewById(R.id.lbl_UserName);


                // Prefixing an empty string turns a null album name into the text "null" rather
                // than passing null to setText.
                String albumName = "" + album.getAlbumName();
                String numberOfPhotos = album.getNumberOfPhotos() + " photo(s)";
                // Everything from the first dot on, such as fractional seconds, is cut so that the
                // rest matches the pattern below; a value with no dot is kept whole.
                String serverDateS = album.getAlbumDate().split("\\.")[0];

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                // If parsing fails, the exception is printed and d keeps the current time, so the
                // card falls back to today's day and month instead of failing the bind.
                Date d = new Date();
                try {
                    d = sdf.parse(serverDateS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CharSequence stringMonth  = DateFormat.format("MMM",d) ;
                CharSequence stringDay  = DateFormat.format("dd",d) ;

                // Day first, then the short month name in the default locale, separated by one
                // space.
                String lblDate = stringDay.toString() + " " + stringMonth.toString();

                albumTitle.setText(albumName);
                lblPhotoCount.setText(numberOfPhotos);
                lbl_date.setText(lblDate);


                // Only private-and-not-discoverable gets the private icon and only
                // public-and-discoverable gets the public icon; both mixed combinations get the
                // permission icon.
                if (album.getIsPrivateAlbum()==true && album.getIsDiscoverable()==false) {
                    privacyBtn.setImageResource(R.drawable.album_private);
                } else if (album.getIsPrivateAlbum()==false && album.getIsDiscoverable()==true) {
                    privacyBtn.setImageResource(R.drawable.album_public);
                } else {
                    privacyBtn.setImageResource(R.drawable.album_permission);
                }


                // The date label is filled but hidden, and the owner's name is shown in its place.
                lbl_date.setVisibility(View.GONE);

                lbl_UserName.setText(album.getUserName());

                lbl_UserName.setVisibility(View.VISIBLE);

            } else {
                if (inflater == null)
                    inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.album_shimmer_item, null);

                // With loadMore 0, the placeholder view is still inflated and returned, but it is
                // hidden.
                if (loadMore == 0) {
                    view.setVisibility(View.GONE);
                }

                final View finalConvertView = view;
                // The worker thread only posts the Runnable back to the UI thread, where the
                // shimmer views are touched.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        NewExploreAlbumsListAdapter.this.activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                ShimmerFrameLayout shimmer_view_container = (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container);
                                ShimmerFrameLayout shimmer_view_container1 = (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container1);
                                ShimmerFrameLayout shimmer_view_container2 = (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container2);
                                ShimmerFrameLayout shimmer_view_container3 = (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container3);
                                ShimmerFrameLayout shimmer_view_container4 = (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container4);
                                ShimmerFrameLayout shimmer_view_container5 = (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container5);


                                // Stopping each of the six shimmer containers before starting it
                                // again restarts the animation on every bind.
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
        }
        return view;
    }

}
