/*
 * Renders a grid of colour swatches from hex strings, with or without a leading "#". Each swatch
 * is a filled circle inside a larger oval: blue for the position chosen at construction, white for
 * the others. selectIndex is private and has no setter, so showing a different selection means
 * building a new adapter.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garsanor.dropp.R;

import java.util.ArrayList;

public class ColorGridAdapter extends ArrayAdapter<String> {

	private int selectIndex = 0;

	public ColorGridAdapter(Activity context, ArrayList<String> colors, int selectIndex) {
		super(context, 0, colors);
		this.selectIndex = selectIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = activity.getLayoutInflater().inflate(R.layout.activity_print_shop_color_cell, null);

		// Trimming and prefixing turn " 00ff00" into "#00ff00". Color.parseColor throws
		// IllegalArgumentException for any string it cannot parse.
		String colors = getItem(position).trim();
		if (!colors.contains("#")){
			colors = "#"+colors;
		}
		ImageView img_color = (ImageView)rowView.findViewById(R.id.img_color);
		img_color.setBackgroundColor(Color.parseColor(colors));

		// Creates a ShapeDrawable for your imageView //
		ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
		mDrawable.getPaint().setColor(Color.parseColor(colors));
		mDrawable.getPaint().setStrokeWidth(12);
		// The oval drawable replaces the flat background set just above, so the swatch shows as a
		// circle.
		img_color.setBackgroundDrawable(mDrawable);

		FrameLayout fl_cell = (FrameLayout)rowView.findViewById(R.id.fl_cell);
		// The frame behind the swatch gets its own oval, which reads as a ring because the frame
		// is drawn around the swatch.
		if (selectIndex == position){
			ShapeDrawable mDrawable2 = new ShapeDrawable(new OvalShape());
			mDrawable2.getPaint().setColor(activity.getResources().getColor(R.color.camdy_blue));
			mDrawable2.getPaint().setStrokeWidth(20);
			fl_cell.setBackgroundDrawable(mDrawable2);
		} else {
			ShapeDrawable mDrawable2 = new ShapeDrawable(new OvalShape());
			mDrawable2.getPaint().setColor(activity.getResources().getColor(R.color.white_));
			mDrawable2.getPaint().setStrokeWidth(20);
			fl_cell.setBackgroundDrawable(mDrawable2);
		}

		return rowView;
	}
}
