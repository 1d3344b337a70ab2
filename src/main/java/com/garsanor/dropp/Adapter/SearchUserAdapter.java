/*
 * Lists ContactUser search results with an avatar, a name, and either an add button or a check
 * mark, depending on whether the user is already added. The add button does not change the list
 * here; it sends a local broadcast with the row index and an isAddBySearch flag, and the receiver
 * handles the addition. Only one row layout exists, so any recycled view is reused as-is and every
 * field is rebound.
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

import com.garsanor.dropp.Model.ContactUser;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchUserAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    Context context;
    ArrayList<ContactUser> _accessorsArray;
    public ArrayList<ContactUser> selectedContacts = new ArrayList<ContactUser>();

    public SearchUserAdapter(Activity activity, ArrayList<ContactUser> contactAdapter, Context context) {
        this.activity = activity;
        this.context = context;
        this._accessorsArray = contactAdapter;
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
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.search_user_item, null);

        final ContactUser contactUser = _accessorsArray.get(position);
        ImageView avatarIV = (ImageView) convertView.findViewById(R.id.avatarIV);
        TextView lbl_name = (TextView) convertView.findViewById(R.id.lbl_name);
        Button btn_add = (Button) convertView.findViewById(R.id.btn_add);
        ImageView img_check = (ImageView) convertView.findViewById(R.id.img_check);
        // Both branches set both views, so a recycled row never keeps the other state; INVISIBLE
        // keeps the button's space, while GONE collapses the check mark.
        if(contactUser.getIsAdded()){
            img_check.setVisibility(View.VISIBLE);
            btn_add.setVisibility(View.INVISIBLE);
        }else{
            img_check.setVisibility(View.GONE);
            btn_add.setVisibility(View.VISIBLE);
        }

        // The index extra is this row's position in _accessorsArray, captured when the row was
        // bound.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registrationComplete = new Intent("com.garsanor.dropp.add_participate");
                registrationComplete.putExtra("isAddBySearch", true);
                registrationComplete.putExtra("index", position);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(registrationComplete);
            }
        });
        // The avatar is cropped to a circle and decoded as ARGB_4444, half the bytes per pixel of
        // ARGB_8888; the placeholder shows until the load finishes.
        Picasso.with(context)
                .load(contactUser.getAvatar_url()).config(Bitmap.Config.ARGB_4444)
                .placeholder(R.drawable.circularavatar)
                .transform(new CircularImageTransformation()).into(avatarIV);
        // The name is set last, but like every other field it is rewritten on each bind, so
        // recycled rows hold no stale text.
        lbl_name.setText(contactUser.getName());
        return convertView;

    }
}
