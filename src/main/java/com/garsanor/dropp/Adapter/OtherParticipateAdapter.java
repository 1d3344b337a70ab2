/*
 * Lists contacts as rows with a circular avatar, a name and a checkmark, marking those found in
 * selectedContacts. Each getView call inflates a new row and reads the selection state at bind
 * time. Changes to the public selectedContacts list therefore show only after the list redraws,
 * such as after notifyDataSetChanged.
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

public class OtherParticipateAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    ArrayList<ContactUser> _contactUserArray;
    Context context;

    /**
     * Public so that other code can change the selection; membership is tested with ContactUser's
     * equals through ArrayList.contains.
     */
    public ArrayList<ContactUser> selectedContacts = new ArrayList<>();

    public OtherParticipateAdapter(Activity activity, ArrayList<ContactUser> contactAdapter, Context context){
        this.activity = activity;
        this._contactUserArray = contactAdapter;
        this.context = context;
    }

    @Override
    public int getCount() {
        return _contactUserArray.size();
    }

    @Override
    public Object getItem(int location) {
        // Delegates to ArrayList.get, so an index outside 0 to size - 1 throws
        // IndexOutOfBoundsException.
        return _contactUserArray.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.camdyusers_non_accessors , null);

        ContactUser contactUser = _contactUserArray.get(position);

        ImageView avatarIV = (ImageView)view.findViewById(R.id.avatarIV);
        TextView lbl_name = (TextView)view.findViewById(R.id.lbl_name);
        ImageView checkMark = (ImageView)view.findViewById(R.id.checkmark);

        // The circular avatar placeholder shows while the image loads; ARGB_4444 keeps
        // transparency for the circular crop.
        Picasso.with(context)
                .load(contactUser.getAvatar_url())
                .config(Bitmap.Config.ARGB_4444)
                .placeholder(R.drawable.circularavatar)
                .transform(new CircularImageTransformation())
                .into(avatarIV);

        lbl_name.setText(contactUser.getName());

        // Visibility is set in both branches so that each bind reflects the current selection.
        if(selectedContacts.contains(contactUser)){
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.GONE);
        }

        return view;
    }
}
