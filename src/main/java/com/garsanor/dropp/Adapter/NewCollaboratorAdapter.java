/*
 * Lists an album's collaborators, each with an avatar, a name and a cancel icon. Tapping the
 * cancel icon does not change the list here. Instead it sends a local broadcast with the action
 * "com.garsanor.dropp.add_participate", isRemoveFromMember set to true and the row's index, so
 * removal depends on whatever receiver listens for that action. Collaborators marked as admin get
 * no cancel icon.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.garsanor.dropp.Model.ContactUser;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewCollaboratorAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    ArrayList<ContactUser> _accessorsArray;
    Context context;
    /**
     * This flag is stored but not read in this class. The cancel icon follows each contact's own
     * getIsAdmin instead.
     */
    boolean isAdmin;

    public NewCollaboratorAdapter(Activity activity, ArrayList<ContactUser> accessorsArray, Context context, boolean isAdmin) {
        this.activity = activity;
        this.context = context;
        this.isAdmin = isAdmin;
        this._accessorsArray = accessorsArray;
    }

    @Override
    public int getCount() {
        return _accessorsArray.size();
    }

    @Override
    public Object getItem(int location) {
        return _accessorsArray.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are reused when possible, so the avatar, name, listener and icon visibility are all
        // set again below on every call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.collaborator_new_item, null);

        final ContactUser contactUser = _accessorsArray.get(position);
        final ImageView avatarIV = (ImageView) convertView.findViewById(R.id.avatarIV);
        TextView lbl_name = (TextView) convertView.findViewById(R.id.lbl_name);
        ImageView img_cancel = (ImageView) convertView.findViewById(R.id.img_cancel);

        // The avatar uses ARGB_4444 to keep an alpha channel, and the circular avatar drawable
        // stands in until the load finishes.
        Picasso.with(context).load(contactUser.getAvatar_url())
                .config(Bitmap.Config.ARGB_4444)
                .placeholder(R.drawable.circularavatar)
                .transform(new CircularImageTransformation())
                .into(avatarIV);


        lbl_name.setText(contactUser.getName());

        // A new listener replaces the old one on each getView, so a recycled row always sends the
        // position it was last drawn for.
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask the listening screen to remove the member at this index
                Intent registrationComplete = new Intent("com.garsanor.dropp.add_participate");
                registrationComplete.putExtra("isRemoveFromMember", true);
                // This index is the adapter position, which is also the index in _accessorsArray,
                // since getItem maps positions straight onto the list.
                registrationComplete.putExtra("index", position);
                // LocalBroadcastManager delivers the intent only to receivers registered within
                // this app's process.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(registrationComplete);
            }
        });

        // Both branches set visibility, so a recycled admin row does not leave the cancel icon
        // hidden for a non-admin.
        if (contactUser.getIsAdmin()) {
            img_cancel.setVisibility(View.GONE);
        }  else {
            img_cancel.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
