/*
 * Turns a list of ContactUser into grid cells, each with an avatar and a name. When an avatar URL
 * is present, Picasso loads it as a circle. Without a URL, an entry whose pk equals "add" shows an
 * add icon and any other entry shows a default circular avatar.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsanor.dropp.Model.ContactUser;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CollaboratorAvatarsAdapter extends ArrayAdapter<ContactUser>{
	
	private GridView gridView;
	
	public CollaboratorAvatarsAdapter(Activity context, ArrayList<ContactUser> contactUsers, GridView gridView) {
	   super(context, 0, contactUsers);
	   this.gridView = gridView;
	}

	@Override   
	public View getView(int position, View convertView, ViewGroup parent) { 
	    // getContext is cast to Activity, which holds because the constructor only accepts an
	    // Activity.
	    Activity activity = (Activity) getContext();
	    View rowView = activity.getLayoutInflater().inflate(R.layout.collaborator_avatar_list_item, null);
	    ContactUser contactUser = getItem(position);
	    
	    final ImageView avatarIV = (ImageView)rowView.findViewById(R.id.avatarIV);
		final TextView lbl_name = (TextView)rowView.findViewById(R.id.lbl_name);
		lbl_name.setText(contactUser.getName());
		if (contactUser.getAvatar_url() != null) {
			Picasso.with(activity).load(contactUser.getAvatar_url()).config(Bitmap.Config.ARGB_4444).placeholder(R.drawable.placeholderimage).transform(new CircularImageTransformation()).into(avatarIV);
		} else {
			// This branch runs only for a null avatar URL, and getPk must then be non-null because
			// equals is called on it.
			if (contactUser.getPk().equals("add")) {
				avatarIV.setImageResource(R.drawable.new_contribution_add);
			} else {
				avatarIV.setImageResource(R.drawable.circularavatar);
			}
		}
		
		return rowView;
	}
}
