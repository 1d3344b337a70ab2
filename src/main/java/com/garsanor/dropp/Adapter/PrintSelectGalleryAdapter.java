/*
 * Shows Picture items in a selectable grid: each cell loads a thumbnail file when one exists, else
 * the full file, and shows a frame when the picture's selected flag is set. Tapping the image or
 * the frame toggles that flag and sends a local broadcast on the AddPhotoCount action, with isAdd
 * and index extras describing the change. New selections are allowed only while
 * Global.photo_selected is below Global.photo_quanity; this adapter reads that count but never
 * changes it. updateView toggles a visible cell directly, without the limit check or a broadcast.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PrintSelectGalleryAdapter extends ArrayAdapter<Picture> {

    /**
     * Refers to the same list the grid displays, so it holds every picture; selection is kept as
     * the flag on each Picture.
     */
    public List<Picture> selectedIndices ;
    private GridView gridView;
    Activity activity;
    ImageLoader imageLoader = ImageLoader.getInstance();
    public PrintSelectGalleryAdapter(Activity activity, List<Picture> files, GridView gridView) {
        super(activity, 0, files);
        this.gridView=gridView;

        this.selectedIndices=files;
        this.activity=activity;
        // Initializes the shared ImageLoader, while getView itself loads images with Picasso.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext()).build();
        ImageLoader.getInstance().init(config);

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Activity activity = (Activity) getContext();
        // A fresh row on every call means the click listeners below capture only this position and
        // picture.
        View rowView = activity.getLayoutInflater().inflate(R.layout.picture_select_gridview_item, null);
        final Picture picture = getItem(position);
        ImageView imageView = (ImageView)rowView.findViewById(R.id.image);
        final ImageView selectorFrame = (ImageView)rowView.findViewById(R.id.selectorFrame);

        String paths=picture.getfile().getPath();
        // Falls back to the full-size file when the thumbnail is null or not on disk.
        if(picture.getThumbnil_File()!=null && picture.getThumbnil_File().exists())
        {
            paths=picture.getThumbnil_File().getPath();
        }

        // RGB_565 takes 2 bytes per pixel and has no alpha channel, half the memory of ARGB_8888.
        Picasso.with(activity).load(new File(paths)).config(
                Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(imageView);

        if(picture.getIsSelected())
        {
            selectorFrame.setVisibility(View.VISIBLE);
        }
        else
        {
            selectorFrame.setVisibility(View.GONE);
        }


        selectorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent registrationComplete = new Intent("com.garsanor.dropp.AddPhotoCount");
                // Deselecting is always allowed. Selecting needs photo_selected < photo_quanity:
                // at 2 of 3, one more is accepted; at 3 of 3, the flag stays off and the intent is
                // broadcast with no extras.
                if(picture.getIsSelected())
                {
                    selectorFrame.setVisibility(View.GONE);
                    picture.setIsSelected(false);
                    registrationComplete.putExtra("isAdd", false);
                    registrationComplete.putExtra("index", position);
                }
                else
                {
                    if(Global.photo_selected<Global.photo_quanity) {
                        selectorFrame.setVisibility(View.VISIBLE);
                        picture.setIsSelected(true);
                        registrationComplete.putExtra("isAdd", true);
                        registrationComplete.putExtra("index", position);
                    }

                }
                LocalBroadcastManager.getInstance(activity).sendBroadcast(registrationComplete);
            }
        });

        // Repeats the frame's toggle, so tapping either view has the same effect.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent registrationComplete = new Intent("com.garsanor.dropp.AddPhotoCount");
                if(picture.getIsSelected())
                {
                    selectorFrame.setVisibility(View.GONE);
                    picture.setIsSelected(false);
                    registrationComplete.putExtra("isAdd", false);
                    registrationComplete.putExtra("index", position);
                }
                else
                {
                    if(Global.photo_selected<Global.photo_quanity) {
                        selectorFrame.setVisibility(View.VISIBLE);
                        picture.setIsSelected(true);
                        registrationComplete.putExtra("isAdd", true);
                        registrationComplete.putExtra("index", position);
                    }

                }
                LocalBroadcastManager.getInstance(activity).sendBroadcast(registrationComplete);
            }

        });


        return rowView;
    }

    public void updateView(int p) {
        // Maps the adapter position to a visible child; null means the cell is off-screen and
        // nothing changes.
        View v = gridView.getChildAt(
                p - gridView.getFirstVisiblePosition());

        if(v == null) {
            return;
        }

        ImageView selectorFrame = (ImageView) v.findViewById(R.id.selectorFrame);
        Picture picture= getItem(p);
        // Flips the flag and the frame together, without checking the photo limit or broadcasting,
        // unlike the click handlers.
        if(picture.getIsSelected())
        {
            selectorFrame.setVisibility(View.GONE);
            picture.setIsSelected(false);
        }
        else
        {
            selectorFrame.setVisibility(View.VISIBLE);
            picture.setIsSelected(true);
        }
    }


}
