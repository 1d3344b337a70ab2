/*
 * Flattens four lists, handed in as one ArrayList<Object>, into a sectioned list: heading 0, the
 * accessors, heading 1, the registered contacts, then the contacts to invite. Each row's section
 * and index come from the accessor and contact list sizes, with offsets of 1 and 2 for the
 * headings placed before them. getItem and getView apply the same position ranges, so any change
 * to the layout has to be made in both. Contact rows show a checkmark when the contact is in the
 * public selectedContacts list. Invite rows open an SMS draft and play a points animation.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CollaboratorsAdapter extends BaseAdapter {

	Context context;
	private Activity activity;
	/**
	 * The entries must be accessors at index 0, contact users at 1, invitees at 2 and headings at
	 * 3. The constructor reads all four, so the outer list needs at least four entries, and the
	 * unchecked casts only fail later, with ClassCastException, when an element of the wrong type
	 * is read.
	 */
	private ArrayList<Object> contactAdapter;
	ArrayList<ContactUser> _accessorsArray;
	ArrayList<ContactUser> _contactUserArray;
	ArrayList<ContactOtherUser> _contactOtherUserArray;
	/**
	 * Only headings 0 and 1 are ever displayed.
	 */
	ArrayList<String> _headingsArray;
	/**
	 * Membership is tested in getView with contains, which relies on ContactUser.equals.
	 */
	public ArrayList<ContactUser> selectedContacts = new ArrayList<ContactUser>();
	private LayoutInflater inflater;
	UserMission userMission;

	public CollaboratorsAdapter(Activity a,
			ArrayList<Object> contactAdapter, UserMission userMission, Context context) {
		activity = a;
		this.userMission = userMission;
		this.contactAdapter = contactAdapter;
		this.context = context;
		_accessorsArray = (ArrayList<ContactUser>)contactAdapter.get(0);
		_contactUserArray = (ArrayList<ContactUser>)contactAdapter.get(1);
		_contactOtherUserArray = (ArrayList<ContactOtherUser>)contactAdapter.get(2);
		_headingsArray = (ArrayList<String>)contactAdapter.get(3);
	}
	
	public int getCount() {
		// An empty outer list yields no rows.
		if (contactAdapter.size() <= 0) return 0;
		// For example, 2 accessors, 3 users, 4 invitees and 2 headings give 11 rows.
		return _contactUserArray.size()+_contactOtherUserArray.size()+_headingsArray.size()+_accessorsArray.size();
	}
	
	public Object getItem(int location) {
		Object o = null;
		
		// Trace with 2 accessors and 3 users: 0 is heading 0, 1–2 are accessors (index
		// position−1), 3 is heading 1, 4–6 are users (4−2−2=0), and from 7 on are invitees
		// (7−2−3−2=0).
		if (location == 0) {
			o = _headingsArray.get(0);
		} else if (location == _accessorsArray.size() + 1) {
			o = _headingsArray.get(1);
		} else if (location < _accessorsArray.size() + 1) {
			o = _accessorsArray.get(location-1);
		} else if (location < _accessorsArray.size() + _contactUserArray.size() + 2) {
			int poition=location-_accessorsArray.size()-2;
			o = _contactUserArray.get(poition);
		} else if (location < _accessorsArray.size() + _contactOtherUserArray.size() + _contactUserArray.size() + 2){
			int poition=location-_accessorsArray.size()-_contactUserArray.size()-2;
			o = _contactOtherUserArray.get(poition);
		}
		
		return o;
		
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	// heading, accessors, heading, Camdy users, then contacts to invite
	public View getView(int position, View convertView, ViewGroup parent) {

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View vi; 
			// Position 0 must be tested before the accessor range, which also contains 0 and would
			// otherwise read accessor index −1.
			if (position == 0) {
				vi = inflater.inflate(R.layout.contact_group_header, null);
				TextView albumTitle = (TextView)vi.findViewById(R.id.lbl_name);
				albumTitle.setText(_headingsArray.get(0));
			} else if (position == _accessorsArray.size() + 1) {
				vi = inflater.inflate(R.layout.contact_group_header, null);
				TextView albumTitle = (TextView)vi.findViewById(R.id.lbl_name);
				albumTitle.setText(_headingsArray.get(1));
			} else if (position < _accessorsArray.size() + 1) {
				vi = inflater.inflate(R.layout.contact_on_camdy_cell, null);

				final ContactUser contactUser = _accessorsArray.get(position-1);
				final ImageView avatarIV = (ImageView)vi.findViewById(R.id.avatarIV);
				final TextView lbl_name = (TextView)vi.findViewById(R.id.lbl_name);
				final TextView lbl_admin = (TextView)vi.findViewById(R.id.adminLbl);
				
				Picasso.with(context).load(contactUser.getAvatar_url()).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.circularavatar).transform(new CircularImageTransformation()).into(avatarIV);
				
				lbl_name.setText(contactUser.getName());
				// Only the first accessor, at position 1, is labelled Admin, and every other
				// accessor gets empty text.
				if (position == 1) {
					lbl_admin.setText("Admin");
				} else {
					lbl_admin.setText("");
				}
			} else if (position < _accessorsArray.size() + _contactUserArray.size() + 2) {
				vi = inflater.inflate(R.layout.camdyusers_non_accessors, null);

				final ContactUser contactUser = _contactUserArray.get(position-_accessorsArray.size()-2);
				final ImageView avatarIV = (ImageView)vi.findViewById(R.id.avatarIV);
				final TextView lbl_name = (TextView)vi.findViewById(R.id.lbl_name);
				ImageView checkMark = (ImageView)vi.findViewById(R.id.checkmark);
				
				Picasso.with(context).load(contactUser.getAvatar_url()).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.circularavatar).transform(new CircularImageTransformation()).into(avatarIV);
				
				lbl_name.setText(contactUser.getName());
				// The checkmark reflects selectedContacts at bind time, so a caller that changes
				// the list must refresh the view to update it.
				if (selectedContacts.contains(contactUser)) {
					checkMark.setVisibility(View.VISIBLE);
				} else {
					checkMark.setVisibility(View.GONE);
				}
			} else {
				vi = inflater.inflate(R.layout.suggestion_to_invite_cell, null);
				final ContactOtherUser contactOtherUser = _contactOtherUserArray.get(position-_accessorsArray.size()-_contactUserArray.size()-2);
				final TextView lbl_name = (TextView)vi.findViewById(R.id.lbl_name);
				final TextView lbl_points = (TextView)vi.findViewById(R.id.lbl_points);
		
				final Button btnInvite = (Button)vi.findViewById(R.id.btnInvite);
				btnInvite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_VIEW with an sms: URI and an sms_body extra opens a messaging app
						// addressed to the contact's value, with the invitation text filled in.
						Intent sendIntent = new Intent(Intent.ACTION_VIEW); 
						sendIntent.setData(Uri.parse("sms:"+contactOtherUser.getValue()));
						sendIntent.putExtra("sms_body", "CAMDY - Snap.Share.Print !\nYou can now easily share and print photos on anything you like. Download CAMDY now! \niOS: http://ios.example \nAndroid: http://android.example \nWebsite: http://website.example");
						context.startActivity(sendIntent);

						Utilities utility = new Utilities();
						// The reward is the "invite_friends" entry of Global.points when the map
						// exists and holds that key, otherwise 30. Integer.parseInt throws
						// NumberFormatException inside the click handler if the stored value is
						// not numeric.
						utility.pointsAnimation(context, Integer.parseInt(Global.points!=null && Global.points.containsKey("invite_friends")?Global.points.get("invite_friends"):"30"));
					}
				});

				lbl_name.setText(contactOtherUser.getName());
				lbl_points.setText(userMission.getPoint()+" pts");
			}
			
			return vi;
	}
}
