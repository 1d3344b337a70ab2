/*
 * Renders trending merchandise types in a grid, each cell showing a picture, a name and an "RM"
 * minimum price, then loadMore shimmer cells at the end. getCount is the list size plus loadMore,
 * and positions at or beyond the list size take the shimmer branch in getView and get null from
 * getItem. The picture is fetched by URL when Global reports a connection and read from the stored
 * local file otherwise. One inflater is created lazily and shared by both branches, and
 * convertView is never reused.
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

public class PrintShopTrendingGridAdapter extends BaseAdapter {

    List<MerchandiseType> merchandiseType;
    private LayoutInflater inflater;
    public List<String> selectedIndices = new ArrayList<String>();
    Activity activity;
    /**
     * Count of trailing shimmer cells; with 8 types and loadMore 1, getCount returns 9 and only
     * position 8 is a shimmer cell.
     */
    int loadMore = 1;
    public PrintShopTrendingGridAdapter(Activity activity,
                                        List<MerchandiseType> merchandiseType,int loadMore) {
        this.merchandiseType = merchandiseType;
        this.activity = activity;
        this.loadMore=loadMore;

    }

    @Override
    public int getCount() {
        return merchandiseType.size() +
                loadMore;
    }

    @Override
    public Object getItem(int location) {
        // Positions past the data have no model, so null is returned instead of an index error.
        return location < merchandiseType.size() ? merchandiseType.get(location) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView=null;
        // The list size divides data cells from shimmer cells, the same test getItem uses.
        if (position < merchandiseType.size()) {

            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Data cells use the trending item layout, while shimmer cells below use the print
            // shop shimmer cell layout.
            rowView = inflater.inflate(R.layout.trending_gridview_item, null);
            MerchandiseType _merchandiseType = merchandiseType.get(position);
            String imageUrl = _merchandiseType.getPictureURL();

            ImageView imageView = (ImageView) rowView.findViewById(R.id.imgType);

            // Connectivity is read for each cell, so the image source can differ from cell to cell
            // if the connection changes while scrolling.
            if(Global.isConnected()) {
                // RGB_565 uses 2 bytes per pixel rather than 4, trading transparency for half the
                // bitmap memory.
                Picasso.with(activity).
                        load(imageUrl).config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholderimage)
                        .into(imageView);
            }
            else
            {
                // The offline source is a File built from getPictureLocalPath, so cells depend on
                // that path being set for each type.
                Picasso.with(activity).
                        load(new File(_merchandiseType.getPictureLocalPath())).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholderimage).into(imageView);

            }


            TextView txtMarcName = (TextView) rowView.findViewById(R.id.txtMarcName);
            txtMarcName.setText(_merchandiseType.getPictureName());

            TextView txt_price = (TextView) rowView.findViewById(R.id.txt_price);
            // Shown with a fixed "RM " prefix and Java's default text for the price value.
            txt_price.setText("RM " + String.valueOf(_merchandiseType.getMinimum_price()));
        }
        else
        {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.activity_print_shop_cell_shimmer_effect, null);
            if(loadMore==0) {
                rowView.setVisibility(View.GONE);
            }



            // Final copy needed so the anonymous Runnable can reach this freshly inflated view.
            final View finalConvertView = rowView;
            // The background thread exists only to post to the UI thread, so the shimmer starts
            // after the cell has been returned.
            Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ShimmerFrameLayout shimmer_view_container =  (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container);
                            ShimmerFrameLayout shimmer_view_container1 =  (ShimmerFrameLayout) finalConvertView.findViewById(R.id.shimmer_view_container1);

                            // Stop then start restarts each animation from the beginning
                            // regardless of its prior state.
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
