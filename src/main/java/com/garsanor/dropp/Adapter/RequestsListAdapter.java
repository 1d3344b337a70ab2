/*
 * Feeds a ListView with pending requests, each stored as a map holding a "request" JSON object and
 * an "albumName", followed by loadMore placeholder rows that use a shimmer layout. getCount adds
 * loadMore to the list size, and getItem returns null for those extra positions. Tapping Accept or
 * Reject sends a local broadcast carrying the row position and the choice, so the work happens in
 * whatever receiver listens for that action.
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

import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestsListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Object> requests;
    Context context;
    /**
     * Number of trailing placeholder rows; for example, 5 requests with loadMore 1 give 6 rows,
     * and the last one is a shimmer.
     */
    int loadMore=0;

    public RequestsListAdapter(Activity activity, List<Object> albumItems, Context context,int loadMore) {
        this.activity = activity;
        this.requests = albumItems;
        this.context = context;
        this.loadMore=loadMore;
    }

    @Override
    public int getCount() {
        return requests.size()+loadMore;
    }

    @Override
    public Object getItem(int location) {
        // Positions at or past the real list are placeholder rows, so null is returned instead of
        // indexing past the end.
        return location < requests.size() ? requests.get(location) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(position<requests.size()) {

            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled view may be a shimmer row, which has no requestNameLbl, so that case gets
            // a real row layout inflated as well.
            if (convertView == null || convertView.findViewById(R.id.requestNameLbl) == null)
                convertView = inflater.inflate(R.layout.requests_listview_item, null);

            // Each element must be a HashMap with a JSONObject under "request" and a non-null
            // "albumName"; otherwise the cast or toString throws.
            final HashMap<String, Object> requestMap = (HashMap<String, Object>)requests.get(position);


            final JSONObject request = (JSONObject) requestMap.get("request");
            final String albumName="Album: "+requestMap.get("albumName").toString();

            ImageView avatarIV = (ImageView) convertView.findViewById(R.id.avatarIV);
            TextView requestNameLbl = (TextView) convertView.findViewById(R.id.requestNameLbl);
            TextView albumNameLbl = (TextView) convertView.findViewById(R.id.albumNameLbl);

            albumNameLbl.setText(albumName);
            // Clearing the name and cancelling any pending Picasso load before binding keeps a
            // recycled view from showing the previous row's name, or from receiving that row's
            // avatar late.
            requestNameLbl.setText("");
            Picasso.with(context).cancelRequest(avatarIV);
            avatarIV.setImageResource(R.drawable.circularavatar);



            // If "name" or "avatar_url" is absent, the JSONException is only logged and the row
            // keeps the empty name and default avatar set above.
            try {

                requestNameLbl.setText(request.get("name").toString());

                Picasso.with(context)
                        .load(request.get("avatar_url").toString()).config(Bitmap.Config.ARGB_4444)
                        .transform(new CircularImageTransformation())
                        .placeholder(R.drawable.circularavatar)
                        .into(avatarIV);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Button acceptBtn = (Button) convertView.findViewById(R.id.button5);
            acceptBtn.setTag(position);

            // The listener captures the position at bind time and is replaced on every bind, so a
            // recycled button reports its current row.
            acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons use the same action; receivers tell them apart by the
                    // Request_Type extra.
                    Intent registrationComplete = new Intent("com.garsanor.dropp.RequestSent");
                    registrationComplete.putExtra("Request_Position", position);
                    registrationComplete.putExtra("Request_Type", "Accept");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
                }
            });

            Button rejectBtn = (Button) convertView.findViewById(R.id.button6);
            rejectBtn.setTag(position);
            rejectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent registrationComplete = new Intent("com.garsanor.dropp.RequestSent");
                    registrationComplete.putExtra("Request_Position", position);
                    registrationComplete.putExtra("Request_Type", "Reject");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
                }
            });

        }else{
            // Placeholder rows carry no data. A missing view or a recycled request row is
            // replaced by a new shimmer view.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only a view without requestNameLbl, which is an existing shimmer row, is reused
            // here.
            convertView = convertView == null || convertView.findViewById(R.id.requestNameLbl) != null
                    ? inflater.inflate(R.layout.requests_listview_item_with_shimmer, null)
                    : convertView;
        }

        return convertView;
    }

}
