/*
 * Builds the rows of the explore album list, where every row is a freshly inflated view of one of
 * four kinds. Position 0 is a header holding a horizontal TwoWayView of featured albums, backed by
 * an ExploreHeaderListAdapter. Position 1 is an empty spacer row. After that, albums are shown
 * with a banner ad row in every fifth slot. getCount and getView share one position scheme:
 * getView subtracts the header offset, picks ad rows by modulo 5, and maps the remaining rows back
 * to album indexes. Tapping a featured album stores it in Global.currentAlbum, saves it through
 * Album.saveAlbum and then opens AlbumDetailActivity.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsanor.dropp.AlbumDetailActivity;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.garsanor.dropp.Util.Global;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class ExploreAlbumListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Albums for the main vertical rows, indexed after the header, spacer and ad rows are taken
     * out of the position.
     */
    private List<Album> albumsList;
    /**
     * Albums for the horizontal header strip, also read by the header's click listener to resolve
     * a tapped item.
     */
    private List<Album> featureAlbumsList;
    Context context;
    /**
     * Keeps the caller's list references rather than copies, so counts and rows always reflect the
     * lists' current contents.
     */
    public ExploreAlbumListAdapter(Activity activity, List<Album> albumItems, List<Album> featureAlbumsList, Context context) {
        this.activity = activity;
        this.albumsList = albumItems;
        this.context = context;
        this.featureAlbumsList = featureAlbumsList;
    }

    /**
     * Example: 9 albums give 9 + 2 + (8 / 4) = 13 rows, which is two ad rows; 4 albums give 4 + 2
     * + 0 = 6 rows, with no ad, because an ad is only counted once a further album follows it.
     */
    @Override
    public int getCount() {
        // header row, empty row, albums and an ad row after every four albums that more follow
        return albumsList.size() + 2 + Math.max(albumsList.size() - 1, 0)/4;
    }

    @Override
    public Object getItem(int location) {
        // Position 0 is the featured header and has no item of its own.
        if(location == 0)
            return null;
        else
            return albumsList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The header is rebuilt on every bind, together with a new inner adapter, so it always
        // shows the current contents of featureAlbumsList.
        if (position == 0)
        {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.explore_header_listview, null);

            TwoWayView lvTest = (TwoWayView) convertView.findViewById(R.id.lvItems);
            TextView lbl_feature = (TextView) convertView.findViewById(R.id.lbl_feature);

            ExploreHeaderListAdapter albumArrayAdapter =
                    new ExploreHeaderListAdapter(activity,featureAlbumsList,context);

            // Set adapter
            lvTest.setAdapter(albumArrayAdapter);

            // INVISIBLE rather than GONE keeps the label's space in the layout when there are no
            // featured albums.
            if(featureAlbumsList.size()>0)
                lbl_feature.setVisibility(View.VISIBLE);
            else
                lbl_feature.setVisibility(View.INVISIBLE);

            lvTest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // This position belongs to the inner TwoWayView, so it indexes
                    // featureAlbumsList directly with no header offset.
                    Album selectedAlbum = featureAlbumsList.get(position);

                    Intent myIntent = new Intent(context, AlbumDetailActivity.class);

                    // The global album, the saved copy and viewFlag are all set before
                    // startActivity, so they already hold the selected album when the detail
                    // screen is launched.
                    Global.currentAlbum = selectedAlbum;
                    Album.saveAlbum(selectedAlbum,context);
                    AlbumDetailActivity.viewFlag = 99;

                    context.startActivity(myIntent);


                }
            });

        }
        else {
            // Removes the header row, so position 0 is now the spacer and albums and ads start at
            // 1.
            position = position - 1;
            if (position == 0)
            {
                if (inflater == null)
                    inflater = (LayoutInflater) activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.empty_list_item, null);
            }
            else {

                // Counting from 1 after the header shift, slots 5, 10, 15… are ads, so each ad is
                // preceded by four albums.
                boolean decidedShowAdORNot = position % 5 == 0;

                if (decidedShowAdORNot) {
                    if (inflater == null)
                        inflater = (LayoutInflater) activity
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // convertView is never reused in this adapter, because a recycled view could
                    // belong to a different row kind than the one needed here.
                    convertView = inflater.inflate(R.layout.facebook_ad_list_item, null);


                    LinearLayout fbAdView = (LinearLayout)convertView.findViewById(R.id.fbAdView);


                            // Instantiate an AdView view
                             AdView adView =
                                     new AdView(context,"YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

                    // The banner AdView is created in code and placed inside the inflated
                    // container before the load request is made.
                    fbAdView.addView(adView);

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Ad loaded callback
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                        }
                    });

                    // Initiate a request to load an ad.
                    adView.loadAd();


                } else {

                    // Example: shifted position 11 gives pos 10, and 10 - 10/5 = 8, which is album
                    // index 8. The ad rows at slots 5 and 10 are skipped.
                    int pos = position - 1;

                    // skip the ad rows that come before this album
                    pos = pos - pos / 5;

                    if (inflater == null)
                        inflater = (LayoutInflater) activity
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    convertView = inflater.inflate(R.layout.album_listview_item, null);

                    ImageView bannerIV = (ImageView) convertView.findViewById(R.id.albumBackgroundIV);
                    // Shows the default blue background until Picasso delivers the banner image.
                    bannerIV.setImageResource(R.drawable.bluebackground);
                    ImageView avatarIV = (ImageView) convertView.findViewById(R.id.avatarIV);

                    TextView albumTitle = (TextView) convertView.findViewById(R.id.albumNameLbl);
                    TextView userName = (TextView) convertView.findViewById(R.id.publisherNameLbl);
                    TextView location = (TextView) convertView.findViewById(R.id.locationNameLbl);
                    ImageView privacyBtn = (ImageView) convertView.findViewById(R.id.privacyBtn);


                    Album album = albumsList.get(pos);
                    // Albums from the local database load their images from device paths. Other
                    // albums load them from remote URLs.
                    if(album.getIsFromDataBase()){
                        if(album.getBackgroundImageLocalPath() != null){
                            // Banners bypass Picasso's memory and network caches and decode as
                            // RGB_565, which uses two bytes per pixel and has no alpha channel.
                            Picasso.with(context).load(new File(album.getBackgroundImageLocalPath())).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.bluebackground).into(bannerIV);
                        }
                        else{
                            Picasso.with(context).load(R.drawable.bluebackground).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.bluebackground).into(bannerIV);
                        }
                        if(album.getUserAvatarLocalPath() != null){
                            // Avatars decode as ARGB_4444, keeping alpha for the transparent
                            // corners left by the circular crop.
                            Picasso.with(context).load(album.getUserAvatarLocalPath()).config(Bitmap.Config.ARGB_4444)
                                    .placeholder(R.drawable.circularavatar).transform(new CircularImageTransformation()).into(avatarIV);

                        }
                        else{
                            // With no local avatar, the bundled circular placeholder is loaded
                            // without the crop transform.
                            Picasso.with(context).load(R.drawable.circularavatar).config(Bitmap.Config.ARGB_4444)
                                    .placeholder(R.drawable.circularavatar).into(avatarIV);
                        }

                    }else{
                        Picasso.with(context).load(album.getBackgroundImageURL()).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.bluebackground).into(bannerIV);
                        Picasso.with(context).load(album.getUserAvatarURL()).config(Bitmap.Config.ARGB_4444)
                                .placeholder(R.drawable.circularavatar).transform(new CircularImageTransformation()).into(avatarIV);
                    }

                    // Each label's text is padded with one space on both sides.
                    String albumName = " " + album.getAlbumName() + " ";
                    String publisherName = " " + album.getUserName() + " ";
                    String locationName = " " + album.getAlbumLocation() + " ";

                    albumTitle.setText(albumName);
                    userName.setText(publisherName);
                    location.setText(locationName);

                    // The privacy icon is shown only for private albums. GONE removes its space
                    // for public ones.
                    if(!album.getIsPrivateAlbum()){
                        privacyBtn.setVisibility(View.GONE);
                    }else{
                        privacyBtn.setVisibility(View.VISIBLE);
                    }

                }
            }

        }
        return convertView;
    }

}
