/*
 * Renders merchandise types in a grid, each cell showing a picture, a name and an "RM" minimum
 * price, followed by loadMore trailing shimmer cells. getCount adds loadMore to the list size, and
 * getItem and getView both treat any position at or past the list size as a shimmer slot. Pictures
 * come from the remote URL when Global reports a connection and from the saved local file
 * otherwise. The inflater is created lazily on first use, and no row view is recycled.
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

import com.garsanor.dropp.Model.MerchandiseType;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.Global;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrintShopGridAdapter extends BaseAdapter {

    List<MerchandiseType> merchandiseType;
    private LayoutInflater inflater;
    public List<String> selectedIndices = new ArrayList<String>();
    Activity activity;
    /**
     * The number of extra shimmer cells appended after the data; with 5 merchandise types and
     * loadMore 1, getCount is 6 and position 5 is the shimmer cell.
     */
    int loadMore = 1;
    public PrintShopGridAdapter(Activity activity,
                                List<MerchandiseType> merchandiseType, int loadMore) {
        this.merchandiseType = merchandiseType;
        this.activity = activity;
        this.loadMore = loadMore;

    }

    @Override
    public int getCount() {
        return merchandiseType.size() + loadMore;
    }

    @Override
    public Object getItem(int location) {
        // Shimmer positions have no backing model, so they yield null instead of reading past the
        // end of the list.
        return location < merchandiseType.size() ? merchandiseType.get(location) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        // The list size is the boundary between real cells and shimmer cells, matching the test in
        // getItem.
        if (position < merchandiseType.size()) {

            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.activity_print_shop_cell, null);
            MerchandiseType _merchandiseType = merchandiseType.get(position);
            String imageUrl = _merchandiseType.getPictureURL();

            ImageView imageView = (ImageView) rowView.findViewById(R.id.imgType);

            // Connectivity is checked per cell, so cells built before and after a connection
            // change can load from different sources.
            if (Global.isConnected()) {
                // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory
                // at the cost of transparency.
                Picasso.with(activity).
                        load(imageUrl).config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholderimage)
                        .into(imageView);
            } else {
                // Offline cells load from getPictureLocalPath; the File is built directly from
                // that path, so a null path would fail here.
                Picasso.with(activity).
                        load(new File(_merchandiseType.getPictureLocalPath())).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(imageView);

            }


            TextView txtMarcName = (TextView) rowView.findViewById(R.id.txtMarcName);
            txtMarcName.setText(_merchandiseType.getPictureName());

            TextView txt_price = (TextView) rowView.findViewById(R.id.txt_price);
            // The price is shown with a fixed "RM " prefix, using Java's default text form of the
            // number.
            txt_price.setText("RM " + String.valueOf(_merchandiseType.getMinimum_price()));
        } else {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.activity_print_shop_cell_shimmer_effect, null);
            if (loadMore == 0) {
                rowView.setVisibility(View.GONE);
            }


            // Final copy so the anonymous Runnable can reach the freshly inflated shimmer cell.
            final View finalConvertView = rowView;
            // The worker thread only posts back to the UI thread, so both shimmer animations start
            // after getView has returned.
            Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ShimmerFrameLayout shimmer_view_container =  (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container);
                            ShimmerFrameLayout shimmer_view_container1 =  (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container1);

                            // Each animation is stopped before it is started, so it restarts
                            // cleanly whatever state the layout began in.
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container1.stopShimmerAnimation();
                            shimmer_view_container.startShimmerAnimation();
                            shimmer_view_container1.startShimmerAnimation();
                        }
                    });
                }
            });
            thread.start();

        }
        return rowView;
    }
}
