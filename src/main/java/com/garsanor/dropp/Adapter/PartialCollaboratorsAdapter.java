/*
 * Shows a participant list: a header row, then one row per ContactUser taken from the first
 * element of the list passed in. When isAdmin is true the header uses new_contact_group_header and
 * reads "Add Participants"; otherwise it reads "Participants". getCount, getItem and getView all
 * shift positions by one for the header. The first participant row is labelled as admin, and every
 * getView call inflates a new row.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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

public class PartialCollaboratorsAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Only element 0 is read, and it is expected to be an ArrayList of ContactUser.
     */
    private ArrayList<Object> contactAdapter;

    ArrayList<ContactUser> _accessorsArray;


    Context context;
    boolean isAdmin;

    public ArrayList<ContactUser> selectedContacts = new ArrayList<>();
    public PartialCollaboratorsAdapter(Activity activity, ArrayList<Object> contactAdapter, Context context, boolean isAdmin){
        this.activity = activity;
        this.contactAdapter = contactAdapter;
        this.context = context;
        this.isAdmin = isAdmin;

        // The list needs at least one element, since ArrayList.get(0) throws on an empty list. The
        // raw cast is unchecked, so an element of another type fails only later, when rows are
        // read.
        _accessorsArray = (ArrayList)contactAdapter.get(0);
    }

    @Override
    public int getCount() {
        // An empty source list gives a header-only count; otherwise it is one header plus each
        // accessor, so 3 accessors give 4 rows.
        if(contactAdapter.size() <= 0) {
            return 1;
        }
        return _accessorsArray.size() + 1;
    }

    @Override
    public Object getItem(int location) {
        // Position 0 returns the header string, and position p returns accessor p - 1.
        return (location == 0) ? "Participants" : _accessorsArray.get(location - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (position == 0) {
            // Admins get the new_contact_group_header layout with an add prompt; others get the
            // plain group header.
            if(isAdmin) {
                view = inflater.inflate(R.layout.new_contact_group_header, null);
                TextView lbl_name = (TextView)view.findViewById(R.id.lbl_name);
                lbl_name.setText("Add Participants");
            } else {
                view = inflater.inflate(R.layout.contact_group_header, null);
                TextView lbl_name = (TextView)view.findViewById(R.id.lbl_name);
                lbl_name.setText("Participants");
            }
        } else {
            view = inflater.inflate(R.layout.contact_on_camdy_cell , null);

            ContactUser contactUser = _accessorsArray.get(position - 1);

            ImageView avatarIV = (ImageView)view.findViewById(R.id.avatarIV);
            TextView lbl_name = (TextView)view.findViewById(R.id.lbl_name);
            TextView lbl_admin = (TextView)view.findViewById(R.id.adminLbl);

            Picasso.with(context)
                    .load(contactUser.getAvatar_url())
                    .config(Bitmap.Config.ARGB_4444)
                    .placeholder(R.drawable.circularavatar)
                    .transform(new CircularImageTransformation())
                    .into(avatarIV);

            lbl_name.setText(contactUser.getName());

            // Position 1 is the first accessor and is labelled Admin; every other row gets empty
            // text, set explicitly.
            if (position == 1) {
                lbl_admin.setText("Admin");
            } else {
                lbl_admin.setText("");
            }
        }

        return view;
    }
}
