/*
 * Shows pictures in a grid by their thumbnails, taken either from a local file or from a remote
 * URL, with a selector frame over each picture whose selected flag is set. Selection state lives
 * on each Picture. A tap on a cell's image or frame flips it within the shared Global limit and
 * announces the change through a local "com.garsanor.dropp.AddPhotoCount" broadcast carrying
 * "isAdd" and "index". updateView flips a visible cell's flag and frame in place without
 * broadcasting.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.Global;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PictureSelectedGridAdapter extends ArrayAdapter<Picture> {

    private GridView gridView;
    /**
     * Refers to the same list object given to the constructor, so it holds every picture shown,
     * not only the selected ones.
     */
    public List<Picture> selectedIndices ;

    /**
     * Layout resource 0 is never used because getView inflates its own cell.
     */
    public PictureSelectedGridAdapter(Activity activity, List<Picture> imageUrls, GridView listView) {
        super(activity, 0, imageUrls);
        this.gridView = listView;
        this.selectedIndices =  imageUrls;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Activity activity = (Activity) getContext();

        // A new cell is inflated on every call and convertView is ignored, so all cell state is
        // rebuilt from the Picture.
        View rowView = activity.getLayoutInflater().inflate(R.layout.picture_select_gridview_item, null);
        final ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
        final ImageView selectorFrame = (ImageView) rowView.findViewById(R.id.selectorFrame);
        final Picture picture = getItem(position);

        // Local pictures load their thumbnail file directly, while remote ones derive a thumbnail
        // URL from the picture URL.
        if(picture.getIsFromFile())
        {
            String imageUrl = picture.getFilePathThumbnil();
            Picasso
                    .with(activity)
                    .load(new File(imageUrl))
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholderimage)
                    .into(imageView);
        }else
        {
            String imageUrl = picture.getPictureURL();
            // Drops the last four characters, expected to be an extension such as ".jpg", and
            // appends the suffix, so "photo.png" becomes "photo_thumbnail.jpg". A URL shorter than
            // four characters makes substring throw.
            imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";

            Picasso
                    .with(activity)
                    .load(imageUrl)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholderimage)
                    .into(imageView);

        }

        // Visibility follows the flag on each bind, since the cell is always new.
        if(picture.getIsSelected())
        {
            selectorFrame.setVisibility(View.VISIBLE);
        }
        else
        {
            selectorFrame.setVisibility(View.GONE);
        }

        // Identical to the image click handler below, so either area toggles the same picture.
        selectorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registrationComplete = new Intent("com.garsanor.dropp.AddPhotoCount");

                if (picture.getIsSelected()) {
                    selectorFrame.setVisibility(View.GONE);
                    picture.setIsSelected(false);
                    registrationComplete.putExtra("isAdd",false);
                    registrationComplete.putExtra("index",position);

                } else {
                    // A new selection needs the global count to be below the global limit. With a
                    // limit of 3 and 3 selected, the tap changes nothing, yet the broadcast below
                    // is still sent with no extras.
                    if(Global.photo_selected < Global.photo_quanity)
                    {
                        selectorFrame.setVisibility(View.VISIBLE);
                        picture.setIsSelected(true);
                        registrationComplete.putExtra("isAdd",true);
                        registrationComplete.putExtra("index",position);

                    }

                }

                LocalBroadcastManager.getInstance(activity).sendBroadcast(registrationComplete);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registrationComplete = new Intent("com.garsanor.dropp.AddPhotoCount");

                if (picture.getIsSelected()) {
                    selectorFrame.setVisibility(View.GONE);
                    picture.setIsSelected(false);
                    registrationComplete.putExtra("isAdd",false);
                    registrationComplete.putExtra("index",position);

                } else {
                    if(Global.photo_selected < Global.photo_quanity)
                    {
                        selectorFrame.setVisibility(View.VISIBLE);
                        picture.setIsSelected(true);
                        registrationComplete.putExtra("isAdd",true);
                        registrationComplete.putExtra("index",position);

                    }

                }

                LocalBroadcastManager.getInstance(activity).sendBroadcast(registrationComplete);
            }
        });

        return rowView;
    }

    public void updateView(int position)
    {
        // Converts the adapter position to an index among the visible cells: position 20 with
        // first visible 16 is child 4. An off-screen position yields null and nothing changes.
        View v = gridView.getChildAt(position - gridView.getFirstVisiblePosition());

        if(v == null)
        {
            return;
        }

        final ImageView selectorFrame = (ImageView) v.findViewById(R.id.selectorFrame);
        final Picture picture = getItem(position);

        // Toggles without the limit check or broadcast used by taps, so counting is left to the
        // caller.
        if (picture.getIsSelected()) {
            selectorFrame.setVisibility(View.GONE);
            picture.setIsSelected(false);

        } else {
            selectorFrame.setVisibility(View.VISIBLE);
            picture.setIsSelected(true);

        }
    }
}
