/*
 * Shows remote pictures in a grid and lets the user tick them, keeping each tick as the selected
 * flag on the Picture itself. getView builds a fresh cell on every call, loads the full picture
 * URL with Picasso and shows the selector frame only for selected pictures. A tap on the picture
 * or on the frame flips the flag, within the shared Global limit, and broadcasts the change.
 * updateView flips a visible cell's flag and frame directly, with no broadcast and no limit check.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of pictures in which each Picture carries its own selected flag. Every tap is announced
 * through a local "com.garsanor.dropp.AddPhotoCount" broadcast.
 */
public class PictureSelectIllustrationGridAdapter extends ArrayAdapter<Picture> {

    public List<String> selectedIndices = new ArrayList<>();
    /**
     * Kept only so updateView can find the on-screen cell for an adapter position.
     */
    private GridView gridView;


    /**
     * Passing 0 as the layout resource works because getView inflates its own layout and never
     * falls back to ArrayAdapter's default view.
     */
    public PictureSelectIllustrationGridAdapter(Activity activity, List<Picture> imageUrls, GridView listView) {
        super(activity, 0, imageUrls);
        this.gridView = listView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Activity activity = (Activity) getContext();
        // convertView is ignored, so every call inflates a new cell, and the frame state has to
        // come from the Picture rather than from a recycled view.
        View rowView = activity.getLayoutInflater().inflate(R.layout.picture_select_gridview_item, null);

        final Picture picture = getItem(position);
        String imageUrl = picture.getPictureURL();
        final ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
        final ImageView selectorFrame = (ImageView) rowView.findViewById(R.id.selectorFrame);
        imageView.setBackground(null);
        // RGB_565 uses two bytes per pixel instead of ARGB_8888's four by dropping alpha, and the
        // placeholder stays until the load finishes.
        Picasso
                .with(activity)
                .load(imageUrl)
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.placeholderimage)
                .into(imageView);

        // Visibility is recomputed from the flag on every bind so that a rebuilt cell matches the
        // current selection.
        if(picture.getIsSelected())
        {
            selectorFrame.setVisibility(View.VISIBLE);
        }
        else
        {
            selectorFrame.setVisibility(View.GONE);
        }

        // Same toggle as the picture click handler below, so a tap on either area has the same
        // effect.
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
                    // A new selection is allowed only while the global count is under the global
                    // limit: with a limit of 5 and 5 already selected, the tap changes nothing.
                    // This adapter reads the count but never updates it.
                    if(Global.photo_selected < Global.photo_quanity)
                    {
                        selectorFrame.setVisibility(View.VISIBLE);
                        picture.setIsSelected(true);
                        registrationComplete.putExtra("isAdd",true);
                        registrationComplete.putExtra("index",position);
                    }

                }

                // The intent is sent even when the limit blocked the tap, and in that case it
                // carries neither "isAdd" nor "index".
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
        // Child views exist only for on-screen cells, so the adapter position is shifted by the
        // first visible position: position 15 with first visible 12 is child 3.
        View v = gridView.getChildAt(position - gridView.getFirstVisiblePosition());

        // A position scrolled off screen gives null, so its flag is left unchanged as well.
        if(v == null)
        {
            return;
        }

        final ImageView selectorFrame = (ImageView) v.findViewById(R.id.selectorFrame);
        final Picture picture = getItem(position);

        // Flips the flag without the limit check or broadcast that a tap performs, which leaves
        // any count bookkeeping to the caller.
        if (picture.getIsSelected()) {
            selectorFrame.setVisibility(View.GONE);
            picture.setIsSelected(false);

        } else {
            selectorFrame.setVisibility(View.VISIBLE);
            picture.setIsSelected(true);

        }
    }

}
