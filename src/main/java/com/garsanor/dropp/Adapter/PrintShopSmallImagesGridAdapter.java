/*
 * Shows a grid of image URLs as thumbnails through an ArrayAdapter, marking with a check icon only
 * the cell whose position equals the index given to the constructor. The activity passed to the
 * constructor doubles as the ArrayAdapter context, which getView casts back to reach the layout
 * inflater. Each cell is inflated fresh, so the check state is recomputed on every call.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garsanor.dropp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PrintShopSmallImagesGridAdapter extends ArrayAdapter<String> {

    public List<String> selectedIndices = new ArrayList<String>();
    /**
     * Set only in the constructor, so the checked cell stays the same for the adapter's lifetime.
     */
    private int selectIndex = 0;
    private GridView gridView;

    public PrintShopSmallImagesGridAdapter(Activity activity,
                                           ArrayList<String> images, GridView gridView, int selectIndex) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(activity, 0, images);
        this.gridView = gridView;
        this.selectIndex = selectIndex;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast holds because the context given to super is the Activity passed to the
        // constructor.
        Activity activity = (Activity) getContext();

        View rowView = null;

        rowView = activity.getLayoutInflater().inflate(R.layout.activity_print_shop_select_item_cell, null);
        // Get the data item for this position
        String imageUrl = getItem(position);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.img_small_1);
        Picasso.with(activity).
                load(imageUrl).config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.placeholderimage)
                .into(imageView);
        ImageView img_small_check = (ImageView) rowView.findViewById(R.id.img_small_check);
        // With selectIndex 2, only position 2 shows the check; the check on every other cell is
        // hidden.
        if (selectIndex == position) {
            img_small_check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, so checked and unchecked cells keep
            // the same size.
            img_small_check.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    public void updateView(int indexS) {
        View v = gridView.getChildAt(indexS -
                gridView.getFirstVisiblePosition());


    }

}
