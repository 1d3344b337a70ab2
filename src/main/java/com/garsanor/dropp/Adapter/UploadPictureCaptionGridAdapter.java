/*
 * Displays pictures in a GridView with a selector frame over selected cells. getView draws the
 * frame from each Picture's own selected flag, while updateView redraws a single visible cell from
 * selectedIndices without rebuilding the grid. These are two separate sources, so callers must
 * keep the Picture flags and selectedIndices in step for the two paths to agree.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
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

public class UploadPictureCaptionGridAdapter extends ArrayAdapter<Picture> {

    /**
     * Positions are stored as decimal strings such as "3", matched in updateView with "" +
     * position.
     */
    public List<String> selectedIndices = new ArrayList<String>();
    private GridView gridView;
    public UploadPictureCaptionGridAdapter(Activity activity, List<Picture> files,GridView gridView1) {
        super(activity, 0,files);
        gridView = gridView1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Activity activity = (Activity) getContext();
        // A fresh cell is inflated on every call and convertView is ignored.
        View rowView = activity.getLayoutInflater().inflate(R.layout.upload_picture_caption_gridview_item, null);
        final Picture picture = getItem(position);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
        ImageView selectorFrame = (ImageView) rowView.findViewById(R.id.selectorFrame);
        // Whatever getfile returns is passed straight to Picasso's load and decoded as ARGB_4444.
        Picasso.with(activity)
                .load(picture.getfile()).config(Bitmap.Config.ARGB_4444)
                .placeholder(R.drawable.placeholderimage)
                .into(imageView);

        if(picture.getIsSelected()){
            selectorFrame.setVisibility(View.VISIBLE);
        }
        else {
            selectorFrame.setVisibility(View.GONE);
        }
        return rowView;
    }


    public void updateView(int position) {
        // getChildAt counts only the visible children, so the first visible position is
        // subtracted; for example, position 10 with first visible 8 gives child 2. An off-screen
        // position yields null and is skipped, and that cell picks up its state from getView when
        // it scrolls into view.
        View v = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
        if (v != null) {
            ImageView selectorFrame = (ImageView) v.findViewById(R.id.selectorFrame);

            if(selectedIndices.contains("" + position)) {
                selectorFrame.setVisibility(View.VISIBLE);
            }
            else {
                selectorFrame.setVisibility(View.GONE);
            }
        }
    }
}
