/*
 * Shows missions held as JSON objects, one row per object, with the mission's name, its points
 * followed by " pts", and a coin icon picked by the size of the points. getView reads the "name"
 * and "point" keys from the object at the row's position. If a key is missing, the JSONException
 * is printed and the labels keep whatever was read before the failure.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsanor.dropp.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionsAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	Context context;
	private List<JSONObject> missions;

	public MissionsAdapter(Activity activity,
			List<JSONObject> missions, Context context) {
		this.activity = activity;
		this.missions = missions;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.missions.size();
	}

	@Override
	public Object getItem(int location) {
		return this.missions.get(location);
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

		if (convertView == null)
			convertView = inflater.inflate(R.layout.missions_listview_item, null);

		TextView descriptionLbl = (TextView) convertView
				.findViewById(R.id.descriptionLbl);

		TextView pointsLbl = (TextView) convertView
				.findViewById(R.id.pointsLbl);
		
		ImageView img_coin = (ImageView) convertView
				.findViewById(R.id.img_coin);
		
		// Empty defaults make sure both labels are set even when the JSON read fails, so a
		// recycled row never keeps the previous mission's text.
		String desc = "";
		String points = "";
		
		JSONObject mission = missions.get(position);
		try {
			
			desc = mission.getString("name").toString();
			// Calling get(...).toString() takes the point value whether the JSON holds it as a
			// number or as a string.
			points = mission.get("point").toString();
			
			// coin icon grows with the mission's points
			if(Integer.parseInt(points)<=50)
				img_coin.setImageResource(R.drawable.coins1);
			else if(Integer.parseInt(points)<=100)
				img_coin.setImageResource(R.drawable.coins2);
			else if(Integer.parseInt(points)<=250)
				img_coin.setImageResource(R.drawable.coins3);
			else 
				img_coin.setImageResource(R.drawable.coins4);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		descriptionLbl.setText(desc);
		// If "point" could not be read, the label shows only " pts".
		pointsLbl.setText(points + " pts");

		return convertView;
	}
}
