/*
 * Renders size labels as cells for a TwoWayView, highlighting the cell at selectIndex with a
 * filled blue oval and white text, while other cells get gray text on a transparent background.
 * The selection is fixed when the adapter is built, and each cell is inflated fresh.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsanor.dropp.R;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

public class SizeGridAdapter extends ArrayAdapter<String> {

    private TwoWayView gridView;
    private int selectIndex = 0;
    public SizeGridAdapter(Activity activity, ArrayList<String> keys,int selectIndex) {
        // Resource id 0 is passed because getView inflates its own layout; the base class only
        // holds the keys and serves getItem.
        super(activity, 0,keys);
        this.selectIndex = selectIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getContext returns the Activity given to the constructor, so this cast holds.
        Activity activity = (Activity) getContext();
        // convertView is ignored and a new cell is inflated each time, so no highlight state
        // carries over between cells.
        View rowView = activity.getLayoutInflater().inflate(R.layout.activity_print_shop_size_cell, null);

        final String key = getItem(position);
        TextView txtSizeKey = (TextView) rowView.findViewById(R.id.txtSizeKey);
        txtSizeKey.setText(key);

        FrameLayout fl_cell = (FrameLayout) rowView.findViewById(R.id.fl_cell);

        // Only the one position equal to selectIndex is highlighted; changing the selection needs
        // a new adapter because the field has no setter.
        if(selectIndex==position){
            ShapeDrawable circle1 = new ShapeDrawable(new OvalShape());
            circle1.getPaint().setColor(activity.getResources().getColor(R.color.blue_button));
            circle1.getPaint().setStrokeWidth(20.0f);
            fl_cell.setBackgroundDrawable(circle1);
            txtSizeKey.setTextColor(getContext().getResources().getColor(R.color.white_));
        }else{
            txtSizeKey.setTextColor(getContext().getResources().getColor(R.color.gray_text));
            fl_cell.setBackgroundResource(R.drawable.transparent_img);
        }

        return rowView;
    }
}
