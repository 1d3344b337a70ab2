/*
 * Shows a grid of image files as 100×100 thumbnails, decoded asynchronously by Universal Image
 * Loader, and overlays a frame on selected cells. Callers edit selectedIndices and then call
 * updateView for the changed position to repaint just that cell.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of image files. Selection is kept as string positions in selectedIndices. getView and
 * updateView both show the frame for selected rows.
 */
public class PrintGalleryAdapter extends ArrayAdapter<File> {

    /**
     * Positions are stored as strings, so position 7 counts as selected only when "7" is in the
     * list.
     */
    public List<String> selectedIndices = new ArrayList<>();
    private GridView gridView;
   ImageLoader imageLoader = ImageLoader.getInstance();
    public PrintGalleryAdapter(Activity activity, List<File> files, GridView gridView) {
        super(activity, 0, files);

        this.gridView=gridView;

        // Initializes the shared ImageLoader singleton that the imageLoader field already points
        // to; this must happen before getView calls loadImage.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Activity activity = (Activity) getContext();
        // A new row is inflated on every call, so a cell never shows an image left over from
        // another position.
        View rowView = activity.getLayoutInflater().inflate(R.layout.picture_gridview_item, null);
        final File picture = getItem(position);
        final ImageView imageView = (ImageView)rowView.findViewById(R.id.image);
        final ImageView selectorFrame = (ImageView)rowView.findViewById(R.id.selectorFrame);

        ImageSize targetSize = new ImageSize(100, 100); // result Bitmap will be fit to this size

        // Loading is asynchronous; the listener sets the bitmap on this row's own imageView once
        // decoding completes.
        imageLoader.loadImage("file:///"+picture.getPath(), targetSize, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
            }
        });

        selectorFrame.setVisibility(selectedIndices.contains(""+position) ? View.VISIBLE : View.GONE);




        return rowView;
    }

    public void updateView(int p) {
        // Grid children cover only the visible cells: with first visible position 10, p = 12 maps
        // to child 2, and off-screen positions give null.
        View v = gridView.getChildAt(
                p - gridView.getFirstVisiblePosition());

        if(v == null) {
            // Off-screen cells get the right frame from getView when they scroll into view.
            return;
        }

        ImageView selectorFrame = (ImageView) v.findViewById(R.id.selectorFrame);
        if(selectedIndices.contains(""+p)) {
            selectorFrame.setVisibility(View.VISIBLE);
        }
        else
        {
            selectorFrame.setVisibility(View.GONE);
        }
    }
}
