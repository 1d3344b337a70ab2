/*
 * Shows each past order as one row that summarises only its first item: name, price, quantity and
 * first image. Rows are recycled through convertView. The Order button on every row starts
 * BillingInfoActivity with a plain intent that carries no extras.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsanor.dropp.BillingInfoActivity;
import com.garsanor.dropp.Model.ShoppingHistory;
import com.garsanor.dropp.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShoppingHistoryAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ShoppingHistory> shoppingHistories;

    public ShoppingHistoryAdapter(Activity activity,ArrayList<ShoppingHistory> shoppingHistories) {
        this.activity = activity;
        this.shoppingHistories = shoppingHistories;
    }

    @Override
    public int getCount() {
        return shoppingHistories.size();
    }

    @Override
    public Object getItem(int location) {
        return shoppingHistories.get(location);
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

        // Only one layout is used, so any non-null convertView is reused directly.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.shopping_history_item, null);

        TextView txt_item_name = (TextView)convertView.findViewById(R.id.txt_item_name);
        TextView txt_price = (TextView)convertView.findViewById(R.id.txt_price);
        TextView txt_quantity = (TextView)convertView.findViewById(R.id.txt_quantity);
        ImageView img_template = (ImageView)convertView.findViewById(R.id.img_template);
        Button btn_Order = (Button)convertView.findViewById(R.id.btn_Order);

        ShoppingHistory shoppingHistory = shoppingHistories.get(position);

        // With an empty item list nothing below runs, so the labels and image stay as inflated or
        // as last bound to a recycled view.
        if(shoppingHistory.getItems().size()>0){
            txt_item_name.setText(shoppingHistory.getItems().get(0).getName());
            // Values are joined by string concatenation; for example, price 12.5 gives "Price :
            // 12.5" and quantity 2 gives "Quantity : 2".
            txt_price.setText("Price : "+shoppingHistory.getItems().get(0).getPrice());
            txt_quantity.setText("Quantity : "+shoppingHistory.getItems().get(0).getQuantity());

            // An item without images leaves the image view unchanged.
            if(shoppingHistory.getItems().get(0).getImages().size()>0){
                // Both Picasso caches are skipped, so the image is fetched again on each bind;
                // RGB_565 drops alpha and uses two bytes per pixel.
                Picasso.with(activity)
                        .load(shoppingHistory.getItems().get(0).getImages().get(0).getReference()).config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.bluebackground)
                        .into(img_template);
            }
        }
        // The same listener is set on every row, so the tapped position makes no difference to
        // what opens.
        btn_Order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(activity, BillingInfoActivity.class);
                activity.startActivity(myIntent);
            }
        });
        return convertView;
    }
}
