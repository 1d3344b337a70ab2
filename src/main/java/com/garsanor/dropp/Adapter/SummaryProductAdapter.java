/*
 * Lists products in an order summary with a picture, name, size, quantity and price. The image
 * source is chosen per product: an in-memory bitmap, a URL, or otherwise a local file path. Both
 * Picasso paths bypass the memory and network caches.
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

import com.garsanor.dropp.Model.SummaryProduct;
import com.garsanor.dropp.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SummaryProductAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<SummaryProduct> summaryProducts;
    Context context;

    public SummaryProductAdapter(Activity activity, List<SummaryProduct> summaryProduct, Context context) {
        this.activity = activity;
        this.summaryProducts = summaryProduct;
        this.context = context;
    }

    @Override
    public int getCount() {
        return summaryProducts.size();
    }

    @Override
    public Object getItem(int location) {
        return summaryProducts.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A single layout is used, so any recycled view is reused directly and every field is
        // rebound.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.summary_product_list_item, null);

        ImageView img_custom = (ImageView)convertView.findViewById(R.id.img_custom);
        TextView lbl_productName = (TextView)convertView.findViewById(R.id.lbl_productName);
        TextView lblsize = (TextView)convertView.findViewById(R.id.lblsize);
        TextView lbl_quantity = (TextView)convertView.findViewById(R.id.lbl_quantity);
        TextView lblpoints = (TextView)convertView.findViewById(R.id.lblpoints);

        final SummaryProduct summaryProduct = summaryProducts.get(position);

        // The bitmap flag is checked first, so a product flagged as both bitmap and URL shows its
        // bitmap.
        if(summaryProduct.getIsBitmap()){
            img_custom.setImageBitmap(summaryProduct.getBitmapImg());
        }else if(summaryProduct.getIsUrl()){
            // Skipping both caches means an image changed under the same path or URL is loaded
            // again rather than served from cache.
            Picasso.with(context)
                    .load(summaryProduct.getPath()).config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.imageplaceholder)
                    .into(img_custom);
        }else{
            // When neither flag is set, getPath is treated as a filesystem path and wrapped in a
            // File.
            Picasso.with(context)
                    .load(new File(summaryProduct.getPath())).config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.imageplaceholder)
                    .into(img_custom);
        }

        lbl_productName.setText(summaryProduct.getProductName());
        lblsize.setText("Size : "+ summaryProduct.getSize());
        lbl_quantity.setText("QTY : "+ summaryProduct.getQuantity());
        // The currency code is prefixed with no space; for example, price 25.0 shows as "MYR25.0".
        lblpoints.setText("MYR"+summaryProduct.getPrice());

        return convertView;
    }
}
