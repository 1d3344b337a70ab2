/*
 * Shows an album's members, followed by loadMore placeholder rows that play a shimmer animation
 * while more members load. Member rows show the avatar and name, plus a cancel icon whose tap
 * sends a local broadcast with the row index, for some other component to remove that member.
 * Whether the cancel icon is visible depends on isAdmin and on whether the row belongs to the user
 * identified by userPk.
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
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MembersAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    ArrayList<ContactUser> _accessorsArray;
    boolean isLikeMember;

    Context context;
    boolean isAdmin;
    String userPk;
    /**
     * The number of shimmer placeholder rows added after the real members.
     */
    int loadMore = 0;

    public MembersAdapter(Activity activity, ArrayList<ContactUser> _accessorsArray, Context context, boolean isLikeMember, boolean isAdmin, String userPk, int loadMore) {
        this.activity = activity;
        this.context = context;
        this.isLikeMember = isLikeMember;
        this._accessorsArray = _accessorsArray;
        this.isAdmin = isAdmin;
        this.userPk = userPk;
        this.loadMore = loadMore;
    }

    @Override
    public int getCount() {
        // extra placeholder rows while more members are loading
        return _accessorsArray.size() + loadMore;
    }

    @Override
    public Object getItem(int location) {
        // Placeholder positions have no member, so they return null.
        return location < _accessorsArray.size() ? _accessorsArray.get(location) : null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position < _accessorsArray.size()) {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled view is reused only if it has a name label, which means it is a member
            // row and not a shimmer placeholder.
            if (convertView == null || convertView.findViewById(R.id.lbl_name) == null)
                convertView = inflater.inflate(R.layout.member_item, null);

            ContactUser contactUser = _accessorsArray.get(position);
            ImageView avatarIV = (ImageView) convertView.findViewById(R.id.avatarIV);
            TextView lbl_name = (TextView) convertView.findViewById(R.id.lbl_name);
            ImageView img_cancel = (ImageView) convertView.findViewById(R.id.img_cancel);

            Picasso.with(context).load(contactUser.getAvatar_url()).config(Bitmap.Config.ARGB_4444)
                    .placeholder(R.drawable.circularavatar).transform(new CircularImageTransformation()).into(avatarIV);


            lbl_name.setText(contactUser.getName());

            img_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The broadcast carries this row's position as "index", so the receiver must
                    // read it against the same list order this adapter shows.
                    Intent registrationComplete = new Intent("com.garsanor.dropp.remove_member");
                    registrationComplete.putExtra("isRemoveFromMember", true);
                    registrationComplete.putExtra("index", position);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(registrationComplete);

                }
            });

            // When isAdmin is true, no row shows the cancel icon.
            if (isAdmin) {
                img_cancel.setVisibility(View.GONE);
            } else {

                // For other users, only the row whose pk matches userPk shows the icon, so a
                // member can remove only themselves. userPk must be non-null here.
                if (userPk.equals(contactUser.getPk()))
                    img_cancel.setVisibility(View.VISIBLE);
                else
                    img_cancel.setVisibility(View.GONE);
            }
        } else {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Placeholder rows are always inflated fresh and never reused.
            convertView = inflater.inflate(R.layout.member_shimmer_item, null);
            if (loadMore == 0)
                convertView.setVisibility(View.GONE);
            final View finalConvertView = convertView;
            // The background thread only posts work back to the UI thread. Because the post comes
            // from another thread, runOnUiThread queues the runnable, so the shimmer is started
            // after getView has returned the view.
            Thread th = new Thread(new Runnable() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            ShimmerFrameLayout shimmer_view_container = (ShimmerFrameLayout)
                                    finalConvertView.findViewById(R.id.shimmer_view_container);
                            // Stopping before starting restarts the animation from the beginning
                            // on every bind.
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.startShimmerAnimation();

                        }
                    });
                }
            });
            th.start();
        }

        return convertView;
    }

}
