/*
 * Lists phone cover types as grid cells, each built from the first SizesWithDetail entry of its
 * key: that entry's first image, its key as the label and its price after "RM ". Each position
 * maps straight to the list element, and every call inflates a new cell with a lazily created
 * inflater.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsanor.dropp.Model.SizesWithDetail;
import com.garsanor.dropp.Model.SizesWithDetailKey;
import com.garsanor.dropp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PrintShopPhotoCoverTypeSelectionAdapter extends BaseAdapter {

    ArrayList<SizesWithDetailKey> sizesWithDetailKeys;
    private LayoutInflater inflater;
    Activity activity;

    public PrintShopPhotoCoverTypeSelectionAdapter(Activity activity,
                                                   ArrayList<SizesWithDetailKey> sizesWithDetailKeys) {
        this.sizesWithDetailKeys = sizesWithDetailKeys;
        this.activity = activity;

    }

    @Override
    public int getCount() {
        return sizesWithDetailKeys.size();
    }

    @Override
    public Object getItem(int location) {
        // Returns the key object itself, so callers get the whole size list and not just the first
        // entry shown in the cell.
        return sizesWithDetailKeys.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_print_shop_phone_cover_type_cell, null);
        SizesWithDetailKey _sizesWithDetailKey = sizesWithDetailKeys.get(position);
        // Every key must hold at least one detail, and that detail at least one image; an empty
        // list or array throws here instead of producing a cell.
        String imageUrl = _sizesWithDetailKey.getSizesWithDetail().get(0).getImages()[0];

        ImageView imageView = (ImageView) view.findViewById(R.id.imgType);


        Picasso.with(activity).
                load(imageUrl).config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.placeholderimage)
                .into(imageView);


        TextView txtMarcName = (TextView) view.findViewById(R.id.txtMarcName);
        // The label is the first detail's key and not a name field, so all sizes under one key
        // share the cell's label.
        txtMarcName.setText(_sizesWithDetailKey.getSizesWithDetail().get(0).getkey());

        TextView txt_price = (TextView) view.findViewById(R.id.txt_price);
        // Price is joined by string concatenation, so it shows exactly as getPrice formats it.
        txt_price.setText("RM " + _sizesWithDetailKey.getSizesWithDetail().get(0).getPrice());

        return view;
    }
}
