/*
 * Shows a grid of picture thumbnails whose highlighted cells are chosen from outside, through the
 * selectedIndices list of positions written as strings. For pictures from a local file, getView
 * runs a spinning loader over the cell the first time the picture is shown and stops it when
 * Picasso reports success or failure. Remote pictures get a derived thumbnail URL and no loader.
 * Callers change selectedIndices first and then call updateView to redraw that position's frame if
 * it is on screen.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.Global;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicturesGridAdapter extends ArrayAdapter<Picture> {

    /**
     * Positions are stored as decimal strings, so position 7 must be added as "7" for contains to
     * match.
     */
    public List<String> selectedIndices = new ArrayList<>();
    private GridView gridView;

    public PicturesGridAdapter(Activity activity, List<Picture> imageUrls, GridView listView) {
        super(activity, 0, imageUrls);
        this.gridView = listView;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Activity activity = (Activity) getContext();

        // Each call inflates a new cell and ignores convertView.
        View rowView = activity.getLayoutInflater().inflate(R.layout.picture_gridview_item, null);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
        ImageView selectorFrame = (ImageView) rowView.findViewById(R.id.selectorFrame);
        final ImageView loader = (ImageView) rowView.findViewById(R.id.loader);

        Picture p = getItem(position);
        if(p.getIsFromFile())
        {
            String imageUrl = p.getFilePathThumbnil();

            final Animation myRotation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.rotator);
            // The listener shows the loader when the rotation starts and hides it when it ends.
            myRotation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    loader.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loader.setVisibility(View.INVISIBLE);
                    myRotation.cancel();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The loader runs only once per Picture. The flag is set on this item and, when the
            // index is in range, on the same position in Global.pictures; the bounds check keeps
            // get from throwing when that list is shorter.
            if(!p.getIsLoaderRunOnces())
            {
                loader.startAnimation(myRotation);
                loader.setVisibility(View.VISIBLE);
                if(Global.pictures != null && position < Global.pictures.size())
                {
                    Global.pictures.get(position).setIsLoaderRunOnces(true);
                }
                p.setIsLoaderRunOnces(true);
            }

            // The spinner stops once the thumbnail has loaded or failed.
            Picasso
                .with(activity)
                .load(new File(imageUrl))
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.placeholderimage)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        loader.clearAnimation();
                        loader.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        loader.clearAnimation();
                        loader.setVisibility(View.INVISIBLE);
                    }
                });

        }else
        {
            String imageUrl = p.getPictureURL();
            // Replaces the last four characters with "_thumbnail.jpg", so "beach.jpg" becomes
            // "beach_thumbnail.jpg".
            imageUrl = imageUrl.substring(0, imageUrl.length() - 4) + "_thumbnail.jpg";

            Picasso
                    .with(activity)
                    .load(imageUrl)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholderimage)
                    .into(imageView);

            // Remote pictures never show the loader.
            loader.setVisibility(View.INVISIBLE);
        }

        // contains compares strings, so the position is turned into one with ""+position.
        if(selectedIndices.contains(""+position))
        {
            selectorFrame.setVisibility(View.VISIBLE);
        }
        else
        {
            selectorFrame.setVisibility(View.GONE);
        }

        return rowView;
    }

    public void updateView(int position)
    {
        // Finds the cell among the on-screen children: position 9 with first visible 6 is child 3.
        // A null child means the position is off screen, and nothing is done.
        View v = gridView.getChildAt(position - gridView.getFirstVisiblePosition());

        if(v == null)
        {
            return;
        }
        ImageView selectorFrame = (ImageView) v.findViewById(R.id.selectorFrame);

        // Unlike the other grid adapters, this only redraws the frame from selectedIndices and
        // changes no state.
        if(selectedIndices.contains(""+position))
        {
            selectorFrame.setVisibility(View.VISIBLE);
        }
        else
        {
            selectorFrame.setVisibility(View.GONE);
        }
    }
}
