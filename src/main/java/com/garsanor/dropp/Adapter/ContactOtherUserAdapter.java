/*
 * Lists contacts to invite, one row each with the contact's name, the mission's point value and an
 * invite button. The button opens an SMS draft to the contact's value with a fixed invitation
 * text, then plays a points animation for the configured invite reward. Unlike the other adapters
 * here, it reuses convertView.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garsanor.dropp.Model.ContactOtherUser;
import com.garsanor.dropp.Model.ContactUser;
import com.garsanor.dropp.Model.UserMission;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;

import java.util.ArrayList;

public class ContactOtherUserAdapter extends BaseAdapter {

	Context context;
	private Activity activity;
	ArrayList<ContactOtherUser> _contactOtherUserArray;

	public ArrayList<ContactUser> selectedContacts = new ArrayList<ContactUser>();
	private LayoutInflater inflater;
	UserMission userMission;

	Utilities utility;

	public ContactOtherUserAdapter(Activity a,
			ArrayList<ContactOtherUser> contactAdapter,
			UserMission userMission, Context context) {
		activity = a;
		this.userMission = userMission;
		this.context = context;
		_contactOtherUserArray = contactAdapter;
	}

	@Override
	public int getCount() {
		// getCount and getItem read the caller's list directly, so it must be non-null and stay in
		// step with what is displayed.
		return _contactOtherUserArray.size();
	}

	@Override
	public Object getItem(int location) {
		return _contactOtherUserArray.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// populating cell with contact name, points and invite button
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Every position uses the same layout, so any recycled row fits, and its texts and
		// listener are all reset below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.suggestion_to_invite_cell,
					null);

		final ContactOtherUser contactOtherUser = _contactOtherUserArray
				.get(position);
		final TextView lbl_name = (TextView) convertView
				.findViewById(R.id.lbl_name);
		final TextView lbl_points = (TextView) convertView
				.findViewById(R.id.lbl_points);

		final Button btnInvite = (Button) convertView
				.findViewById(R.id.btnInvite);
		// A new listener is attached on each bind, so a recycled row's button always acts on the
		// contact now at that position.
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:"
						+ contactOtherUser.getValue()));
				sendIntent
						.putExtra(
								"sms_body",
								"CAMDY - Snap.Share.Print !\nYou can now easily share and print photos on anything you like. Download CAMDY now! \niOS: http://ios.example \nAndroid: http://android.example \nWebsite: http://website.example");
				context.startActivity(sendIntent);

				// The Utilities instance is created on the first click and kept in the field for
				// later clicks.
				if (utility==null) utility = new Utilities();
				// The reward is the "invite_friends" entry of Global.points when the map exists
				// and holds that key, otherwise 30. Integer.parseInt throws on a non-numeric
				// value.
				utility.pointsAnimation(context, Integer.parseInt(Global.points!=null && Global.points.containsKey("invite_friends")?Global.points.get("invite_friends"):"30"));
			}
		});

		lbl_name.setText(contactOtherUser.getName());
		// The points text comes from the mission, so every row shows the same value.
		lbl_points.setText(userMission.getPoint() + " pts");

		return convertView;
	}
}
