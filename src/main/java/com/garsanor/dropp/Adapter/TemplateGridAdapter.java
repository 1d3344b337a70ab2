/*
 * Shows template thumbnails from a list of image URLs, using a portrait or landscape cell layout
 * chosen once at construction. A selector frame appears only over the cell at selectIndex. Both
 * branches bind the same way and differ only in the layout inflated.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.garsanor.dropp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TemplateGridAdapter extends ArrayAdapter<String> {

    private int selectIndex = 0;
    boolean isPortrait = true;
    public TemplateGridAdapter(Activity activity, ArrayList<String> keys,int selectIndex,boolean isPortrait) {
        // Resource id 0 is passed because getView inflates its own cell; the base class only
        // stores the URLs.
        super(activity, 0,keys);
        this.selectIndex = selectIndex;
        this.isPortrait = isPortrait;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        // convertView is ignored, so each call inflates a new cell in the orientation fixed by the
        // constructor.
        if(this.isPortrait){
            Activity activity = (Activity) getContext();
            rowView = activity.getLayoutInflater().inflate(R.layout.activity_print_shop_template_cell, null);
            final String imageUrl = getItem(position);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
            ImageView selectorFrame = (ImageView) rowView.findViewById(R.id.selectorFrame);

            // Clearing the layout's background leaves only the placeholder or the loaded image
            // visible.
            imageView.setBackground(null);

            // The thumbnail is decoded as RGB_565, with no alpha and two bytes per pixel, and the
            // placeholder shows until the URL loads.
            Picasso.with(activity).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(imageView);

            // Only the cell matching selectIndex shows the frame; the selection cannot change
            // without building a new adapter.
            if(selectIndex == position) {
                selectorFrame.setVisibility(View.VISIBLE);
            }
            else {
                selectorFrame.setVisibility(View.GONE);
            }
        }else{
            Activity activity = (Activity) getContext();
            rowView = activity.getLayoutInflater().inflate(R.layout.activity_print_shop_template_landscape_cell, null);
            final String imageUrl = getItem(position);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
            ImageView selectorFrame = (ImageView) rowView.findViewById(R.id.selectorFrame);

            imageView.setBackground(null);

            Picasso.with(activity).load(imageUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(imageView);

            if(selectIndex == position) {
                selectorFrame.setVisibility(View.VISIBLE);
            }
            else {
                selectorFrame.setVisibility(View.GONE);
            }
        }

        return rowView;
    }
}
