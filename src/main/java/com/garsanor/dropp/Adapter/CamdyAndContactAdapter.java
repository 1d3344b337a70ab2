/*
 * Backs a list with two sections joined end to end: registered contacts (ContactUser) first, then
 * contacts who can be invited (ContactOtherUser). A position below the size of the first list maps
 * into it directly, and any later position is shifted down by that size into the second list.
 * First-section rows show an avatar plus either an add button or a checkmark, and tapping add
 * posts a local broadcast carrying the row position. Second-section rows show the mission's point
 * value and an invite button that opens the share screen.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsanor.dropp.Model.ContactOtherUser;
import com.garsanor.dropp.Model.ContactUser;
import com.garsanor.dropp.Model.UserMission;
import com.garsanor.dropp.NewShareLinkToFriendActivity;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.garsanor.dropp.Util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CamdyAndContactAdapter extends BaseAdapter {

	Context context;
	private Activity activity;
	/**
	 * Both lists are kept by reference and read on every getCount, getItem and getView call, so
	 * neither may be null.
	 */
	ArrayList<ContactUser> _contactUserArray;
	ArrayList<ContactOtherUser> _contactOtherUserArray;

	public ArrayList<ContactUser> selectedContacts = new ArrayList<ContactUser>();
	private LayoutInflater inflater;
	UserMission userMission;

	Utilities utility;

	public CamdyAndContactAdapter(Activity a,
			ArrayList<ContactUser> contactAdapter,
			ArrayList<ContactOtherUser> contactAdapter1,
			UserMission userMission, Context context) {
		activity = a;
		_contactUserArray = contactAdapter;
		this.context = context;
		_contactOtherUserArray = contactAdapter1;
		this.userMission = userMission;
	}

	public int getCount() {
		// The row count is the sum of both lists, e.g. 3 users and 5 invitees give 8 rows.
		return _contactUserArray.size() + _contactOtherUserArray.size();
	}

	public Object getItem(int location) {

		// With 3 users, location 2 returns the third user and location 3 returns the first invitee
		// (3 − 3 = 0).
		if (location < _contactUserArray.size()) {
			return _contactUserArray.get(location);
		} else {
			return _contactOtherUserArray.get(location
					- _contactUserArray.size());
		}

	}

	public long getItemId(int position) {
		return position;
	}

	// Camdy users first, then contacts to invite
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The inflater is looked up on the first call and kept for later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View vi;
		if (position < _contactUserArray.size()) {
			// Each call inflates a new row instead of using convertView, so the listener and the
			// visibility below are set from scratch every time.
			vi = inflater.inflate(R.layout.camdyusers_non_accessors, null);
			final ContactUser contactUser = _contactUserArray.get(position);
			final ImageView avatarIV = (ImageView) vi
					.findViewById(R.id.avatarIV);
			final TextView lbl_name = (TextView) vi.findViewById(R.id.lbl_name);
			ImageView checkmark = (ImageView) vi.findViewById(R.id.checkmark);

			// Picasso loads the avatar in ARGB_4444, shows the circular placeholder while loading
			// and crops the result to a circle.
			Picasso.with(context).load(contactUser.getAvatar_url())
					.config(Bitmap.Config.ARGB_4444)
					.placeholder(R.drawable.circularavatar)
					.transform(new CircularImageTransformation()).into(avatarIV);

			lbl_name.setText(contactUser.getName());

			Button btnAdd = (Button) vi.findViewById(R.id.btnAdd);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Because this section starts at position 0, the "index" extra equals the
					// user's index in _contactUserArray, and a receiver registered on this action
					// can use it to find the user to add.
					Intent registrationComplete = new Intent(
							"com.garsanor.dropp.add_participate");
					registrationComplete.putExtra("isAddMember", true);
					registrationComplete.putExtra("index", position);
					// send broadcast
					LocalBroadcastManager.getInstance(activity).sendBroadcast(
							registrationComplete);

				}
			});
			// Both branches set both views, so an added user shows only the checkmark and any
			// other user shows only the add button.
			if (contactUser.getIsAdded()) {
				checkmark.setVisibility(View.VISIBLE);
				btnAdd.setVisibility(View.GONE);
			} else {
				checkmark.setVisibility(View.GONE);
				btnAdd.setVisibility(View.VISIBLE);
			}
		} else {
			vi = inflater.inflate(R.layout.suggestion_to_invite_cell, null);
			// Invitee positions are offset by the user count, matching getItem.
			final ContactOtherUser contactOtherUser = _contactOtherUserArray
					.get(position - _contactUserArray.size());
			final TextView lbl_name = (TextView) vi.findViewById(R.id.lbl_name);
			final TextView lbl_points = (TextView) vi
					.findViewById(R.id.lbl_points);

			final Button btnInvite = (Button) vi.findViewById(R.id.btnInvite);
			btnInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The share screen is opened with no extras, so it gets nothing about which
					// contact was tapped.
					Intent myIntent = new Intent(context,
							NewShareLinkToFriendActivity.class);
					context.startActivity(myIntent);

				}
			});

			lbl_name.setText(contactOtherUser.getName());
			// The points text comes from the mission, so every invite row shows the same value.
			lbl_points.setText(userMission.getPoint() + " pts");
		}

		return vi;
	}

}
