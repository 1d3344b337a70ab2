/*
 * Shows Picture objects as a grid of images that Picasso loads by URL. The selection frame on
 * every cell is hidden.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PictureIllustrationGridAdapter extends ArrayAdapter<Picture> {

    private GridView gridView;

    public List<String> selectedIndices = new ArrayList<String>();

    public PictureIllustrationGridAdapter(Activity context, List<Picture> pictures, GridView gridV) {
        super( context, 0, pictures );
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();

        // convertView is not reused, so every call inflates a new cell.
        View rowView = inflater.inflate(R.layout.illistration_gridview_item, null);

        Picture picture = getItem(position);

        // The picture's URL is passed unchanged to Picasso.
        String imageUrl = picture.getPictureURL();

        ImageView imgView = (ImageView) rowView.findViewById(R.id.image);
        ImageView selected_View = (ImageView) rowView.findViewById(R.id.selectorFrame);
        // Clearing the background leaves only the placeholder or the loaded image visible.
        imgView.setBackground(null);
        Picasso.with(activity).load(imageUrl).config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.placeholderimage)
                .into(imgView);
        // The frame is hidden for every cell whatever selectedIndices holds.
        selected_View.setVisibility(View.GONE);

        return rowView;
    }

}
