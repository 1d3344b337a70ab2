/*
 * Feeds a fixed array of menu labels to a list view, one row per array entry. getView gets the
 * inflater from the activity on first use and reuses a recycled row when one is passed in. It
 * picks each row's icon by the row's index, not by its label, so the label array must be in the
 * same order as the icons. Rows 0 to 6 each get an icon. Row 7 hides its text, icon and divider.
 * Any row past 7 keeps whatever icon its recycled view last had.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsanor.dropp.R;

public class MenuListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private String[] menuList;

	public MenuListAdapter(Activity activity, String[] menuList) {
		this.activity = activity;
		this.menuList = menuList;
	}

	@Override
	public int getCount() {
		return menuList.length;
	}

	@Override
	public Object getItem(int location) {
		return menuList[location];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is looked up only on the first call and kept in the field for every later
		// row.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null)
			convertView = inflater.inflate(R.layout.new_menu_listview_item, null);

		TextView menuTitle = (TextView) convertView
				.findViewById(R.id.rowTextView);

		ImageView menuImage = (ImageView) convertView
				.findViewById(R.id.menuIV);

		LinearLayout ll_line = (LinearLayout) convertView
				.findViewById(R.id.ll_line);

		String menuItem = menuList[position];

		menuTitle.setText(menuItem);
		// All three views are made visible before the icon is chosen, because a recycled row may
		// come from position 7, which hid them.
		ll_line.setVisibility(View.VISIBLE);
		menuTitle.setVisibility(View.VISIBLE);
		menuImage.setVisibility(View.VISIBLE);

		// Icons are fixed by position, so inserting a label into the array shifts every later
		// label onto the wrong icon.
		if (position == 0) {
			menuImage.setBackgroundResource(R.drawable.new_explore_menu);
		} else if (position == 1) {
			menuImage.setBackgroundResource(R.drawable.new_camdy_share);
		} else if (position == 2) {
			menuImage.setBackgroundResource(R.drawable.new_setting);
		} else if (position == 3) {
			menuImage.setBackgroundResource(R.drawable.new_feedback);
		} else if (position == 4) {
			menuImage.setBackgroundResource(R.drawable.new_privacy_policy);
		} else if (position == 5) {
			menuImage.setBackgroundResource(R.drawable.new_termofuse);
		} else if (position == 6) {
			menuImage.setBackgroundResource(R.drawable.new_logout);
		} else if (position == 7) {
			// the last row is kept as an invisible spacer
			menuTitle.setVisibility(View.INVISIBLE);

			menuImage.setVisibility(View.INVISIBLE);
			ll_line.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
