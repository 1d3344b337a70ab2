/*
 * Shows image files in a grid, with a selection frame on each cell. selectedIndices holds the
 * selected positions as strings. A caller edits it and then calls updateView to refresh just that
 * cell if it is on screen, while getView applies the same rule whenever a cell is built.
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

import com.garsanor.dropp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureGalleryGridAdapter extends ArrayAdapter<File> {

    private GridView gridView;

    /**
     * Positions are stored as decimal strings, so position 7 is held as "7" and every lookup uses
     * "" + position.
     */
    public List<String> selectedIndices = new ArrayList<String>();

    public PictureGalleryGridAdapter(Activity context, List<File> pictures, GridView gridV) {
        super(context, 0, pictures);

        this.gridView  = gridV;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();

        // convertView is ignored, so each call builds a new cell.
        View rowView = inflater.inflate(R.layout.picture_gridview_item, null);

        File picture = getItem(position);

        ImageView imgView = (ImageView) rowView.findViewById(R.id.image);
        ImageView selected_View = (ImageView) rowView.findViewById(R.id.selectorFrame);
        // ARGB_4444 uses 2 bytes per pixel while keeping some alpha.
        Picasso.with(activity).load(picture).config(Bitmap.Config.ARGB_4444)
                .placeholder(R.drawable.placeholderimage)
                .into(imgView);

        // Every newly built cell shows its selection frame only if its position is selected.
        selected_View.setVisibility(selectedIndices.contains(""+position) ? View.VISIBLE : View.GONE);

        return rowView;
    }

    public void updateView(int index) {

        // The adapter index is turned into a child index by subtracting the first visible
        // position. For example, index 12 with first visible 9 gives child 3.
        View v = gridView.getChildAt(index - gridView.getFirstVisiblePosition());

        // A cell that is off screen has no child, and getView sets its frame when the cell scrolls
        // back into view.
        if(v == null){
            return;
        }

        ImageView selected_View = (ImageView) v.findViewById(R.id.selectorFrame);

        if (selectedIndices.contains(""+index)) {
            selected_View.setVisibility(View.VISIBLE);
        }
        else {
            selected_View.setVisibility(View.GONE);
        }
    }

}
