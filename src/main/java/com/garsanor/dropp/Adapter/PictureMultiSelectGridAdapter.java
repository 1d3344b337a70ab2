/*
 * Shows picked photos in a grid where each cell has a remove button. Local pictures are decoded
 * through Universal Image Loader at about 100x100, preferring a thumbnail file. Remote pictures go
 * through Picasso using a thumbnail URL built from the picture's URL. Pressing a cell's button
 * stores its position in static remove_index fields on two activities and sends a local
 * "com.garsanor.dropp.RemovePhoto" broadcast for a receiver to act on. updateView toggles a
 * picture's isSelected flag together with the button's visibility.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.PrintShopCreateMultipleActivity;
import com.garsanor.dropp.R;
import com.garsanor.dropp.SelectPhotoWithResultActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PictureMultiSelectGridAdapter extends ArrayAdapter<Picture> {

    private GridView gridView;

    /**
     * This is the library's process-wide singleton, so every adapter instance shares it.
     */
    ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance

    public PictureMultiSelectGridAdapter(Activity context, List<Picture> pictures, GridView gridV) {
        super( context, 0, pictures );

        this.gridView  = gridV;

        // init runs on every construction with a default configuration. Universal Image Loader
        // keeps the first configuration and ignores later calls.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build();
        ImageLoader.getInstance().init(config);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.picture_gridview_with_cancel_item, null);

        final ImageView imgView = (ImageView) rowView.findViewById(R.id.image);
        ImageView close_View = (ImageView) rowView.findViewById(R.id.selectorFrame);

        Picture picture = getItem(position);

        if(picture.getIsFromFile()){
            ImageSize targetSize = new ImageSize(100, 100); // result Bitmap will be fit to this size
            String paths = picture.getfile().getPath();
            // A thumbnail file is used when one exists. getfile() must still be non-null, because
            // its path is read before this check.
            if (picture.getThumbnil_File() != null){
                paths = picture.getThumbnil_File().getPath();
            }

            imageLoader.loadImage("file:///" + paths, targetSize, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imgView.setImageBitmap(loadedImage);
                }
            });
        } else {
            String imageUrl = picture.getPictureURL();
            // The last four characters are dropped and "_thumbnail.jpg" is appended, so
            // "photos/abc.jpg" becomes "photos/abc_thumbnail.jpg".
            imageUrl = imageUrl.substring(0, imageUrl.length()-4) + "_thumbnail.jpg";

            Picasso.with(activity).load(imageUrl).config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholderimage)
                    .into(imgView);
        }

        close_View.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent registrationComplete = new Intent("com.garsanor.dropp.RemovePhoto");
                // The position is fixed when the cell is built. Both static fields are set before
                // the broadcast so the receiver can read them.
                SelectPhotoWithResultActivity.remove_index = position;
                PrintShopCreateMultipleActivity.remove_index = position;
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(registrationComplete);
            }
        });
        // Every newly built cell shows its remove button, and updateView can hide it afterwards.
        close_View.setVisibility(View.VISIBLE);

        return rowView;
    }

    public void updateView(int index) {

        // The child index is the adapter index minus the first visible position. An off-screen
        // index finds no view and returns early.
        View v = gridView.getChildAt(index - gridView.getFirstVisiblePosition());

        if(v == null){
            return;
        }

        ImageView selected_View = (ImageView) v.findViewById(R.id.selectorFrame);
        Picture picture = getItem(index);

        // A selected picture has its button hidden and its flag cleared. An unselected one has its
        // button shown and its flag set.
        if (picture.getIsSelected()) {
            selected_View.setVisibility(View.GONE);
            picture.setIsSelected(false);
        }
        else {
            selected_View.setVisibility(View.VISIBLE);
            picture.setIsSelected(true);
        }
    }

}
