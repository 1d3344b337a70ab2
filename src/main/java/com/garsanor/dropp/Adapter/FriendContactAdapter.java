/*
 * Shows a sectioned contact list built from one list of three sublists: contacts already on the
 * app, other contacts, and section heading strings. Positions are laid out as heading 0, then app
 * users, then heading 1, then other contacts, and getItem and getView both use this mapping. For
 * other contacts, the Invite button opens an SMS app with a prefilled message. It then plays a
 * points animation whose amount comes from Global.points, or 30 when that entry is missing.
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

public class FriendContactAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Index 0 holds the ArrayList of ContactUser, index 1 the ArrayList of ContactOtherUser, and
     * index 2 the ArrayList of heading strings. The casts depend on this order.
     */
    private ArrayList<Object> contactAdapter;
    Context context;
    UserMission userMission;

    public FriendContactAdapter(Activity activity, ArrayList<Object> contactAdapter,UserMission userMission, Context context) {
        this.activity = activity;
        this.userMission = userMission;
        this.contactAdapter = contactAdapter;
        this.context = context;
    }

    @Override
    public int getCount() {
        // contactAdapter holds: users on the app, other contacts, section headings
        int count = 0;
        // An empty outer list gives zero rows. A non-empty one must hold all three sublists, or
        // get(1) or get(2) throws.
        if(contactAdapter.size() > 0){
            ArrayList<ContactUser> _contactUserArray = (ArrayList<ContactUser>) contactAdapter.get(0);
            ArrayList<ContactOtherUser> _contactOtherUserArray = (ArrayList<ContactOtherUser>) contactAdapter.get(1);
            ArrayList<String> heading = (ArrayList<String>) contactAdapter.get(2);

            // Headings are counted as rows of their own. Example: 3 app users, 2 other contacts
            // and 2 headings make 7 rows.
            count = _contactUserArray.size() + _contactOtherUserArray.size() + heading.size() ;

            }

        return count;
    }

    @Override
    public Object getItem(int location) {
        ArrayList<ContactUser> _contactUserArray = (ArrayList<ContactUser>) contactAdapter.get(0);
        ArrayList<ContactOtherUser> _contactOtherUserArray = (ArrayList<ContactOtherUser>) contactAdapter.get(1);
        ArrayList<String> heading = (ArrayList<String>) contactAdapter.get(2);

        Object o = null;
        // Example with 3 app users and 2 others: 0 is heading 0, 1 to 3 are users 0 to 2, 4 is
        // heading 1, and 5 to 6 are others 0 to 1. Any position past these returns null.
        if (location == 0)
            o = heading.get(0);
        else if(location == _contactUserArray.size() + 1)
            o = heading.get(1);
        else if (location < _contactUserArray.size() + 1)
            o = _contactUserArray.get(location - 1);
        else if (location < _contactOtherUserArray.size() + _contactUserArray.size() + 2) {

            // Subtracts the user rows and both heading rows. Example: position 5 with 3 users
            // gives index 0.
            int poition = location - _contactUserArray.size() - 2;
            o = _contactOtherUserArray.get(poition);

        } else
            o = null;

        return o;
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

        ArrayList<ContactUser> _contactUserArray = (ArrayList<ContactUser>) contactAdapter.get(0);
        ArrayList<ContactOtherUser> _contactOtherUserArray = (ArrayList<ContactOtherUser>) contactAdapter.get(1);
        ArrayList<String> heading = (ArrayList<String>) contactAdapter.get(2);


        // Every row is inflated fresh, because the three row kinds use different layouts and a
        // recycled view may be the wrong kind.
        if (position == 0) {
            convertView = inflater.inflate(R.layout.contact_group_header, null);
            TextView albumTitle = (TextView) convertView.findViewById(R.id.lbl_name);
            albumTitle.setText(heading.get(0));
        }
        else if(position == _contactUserArray.size() + 1) {
            convertView = inflater.inflate(R.layout.contact_group_header, null);
            TextView albumTitle = (TextView) convertView.findViewById(R.id.lbl_name);
            albumTitle.setText(heading.get(1));
        }
        else if (position < _contactUserArray.size() + 1) {
            convertView = inflater.inflate(R.layout.contact_on_camdy_cell, null);
            ContactUser contactUser = _contactUserArray.get(position - 1);
            ImageView avatarIV = (ImageView) convertView.findViewById(R.id.avatarIV);
            TextView lbl_name = (TextView) convertView.findViewById(R.id.lbl_name);

            Picasso.with(context).load(contactUser.getAvatar_url()).config(Bitmap.Config.ARGB_4444)
                    .placeholder(R.drawable.circularavatar).transform(new CircularImageTransformation()).into(avatarIV);

            lbl_name.setText(contactUser.getName());
            TextView adminLbl = (TextView) convertView.findViewById(R.id.adminLbl);
            // The admin label is always blank in this list.
            adminLbl.setText("");
        } else {

            convertView = inflater.inflate(R.layout.suggestion_to_invite_cell, null);

            // Same mapping as in getItem: the position minus the user rows and the two heading
            // rows.
            int poition = position - _contactUserArray.size() - 2;

            final ContactOtherUser contactOtherUser = _contactOtherUserArray.get(poition);
            TextView lbl_name = (TextView) convertView.findViewById(R.id.lbl_name);
            TextView lbl_points = (TextView) convertView.findViewById(R.id.lbl_points);

            Button btnInvite = (Button) convertView.findViewById(R.id.btnInvite);
            btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An ACTION_VIEW intent with an sms: URI addressed to the contact's value
                    // opens an SMS app, and the sms_body extra prefills the message text.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("sms:" + contactOtherUser.getValue()));

                    sendIntent.putExtra("sms_body", "PICTORA - Snap.Share.Print !\nYou can now easily share and print photos on anything you like. " +
                            "Download PICTORA now! \n" +
                            "iOS: http://ios.pictora.example \n" +
                            "Android: http://android.pictora.example \n" +
                            "Website: http://pictora.example");



                    context.startActivity(sendIntent);


                    Utilities utility = new Utilities();
                    // The animated amount is read from Global.points under "invite_friends",
                    // defaulting to "30". parseInt throws if the stored value is not numeric. It
                    // plays right after startActivity, without waiting for a message to be sent.
                    utility.pointsAnimation(context, Integer.parseInt(Global.points != null && Global.points.containsKey("invite_friends") ? Global.points.get("invite_friends") : "30"));

                }
            });


            lbl_name.setText(contactOtherUser.getName());
            // The points label shows the mission's point value, which is separate from the amount
            // used for the animation.
            lbl_points.setText(userMission.getPoint() + " pts");

        }

        return convertView;
    }

}
