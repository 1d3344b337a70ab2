/*
 * Supplies a notification list with one row per Notification, followed by loadMore shimmer
 * placeholder rows. getView recycles convertView and tells the two row layouts apart by looking
 * for titleLbl: a view that has it is treated as a notification row, and any other view as a
 * shimmer row. Images come through Picasso. Each bind either starts a load or cancels a pending
 * one, so a recycled row does not keep another notification's picture.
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

import com.garsanor.dropp.Model.Notification;
import com.garsanor.dropp.R;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationsAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Notification> notifications;
    Context context;
    /**
     * Count of placeholder rows after the notifications; 0 means none.
     */
    int loadMore = 0;

    public NotificationsAdapter(Activity activity, List<Notification> notifications, Context context, int loadMore) {
        this.activity = activity;
        this.notifications = notifications;
        this.context = context;
        this.loadMore = loadMore;
    }

    @Override
    public int getCount() {
        // For 4 notifications and loadMore 2 this gives 6 rows, with positions 4 and 5 as
        // placeholders.
        return notifications.size() + loadMore;
    }

    @Override
    public Object getItem(int location) {
        // Placeholder positions have no item and return null.
        return location < notifications.size() ? notifications.get(location) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (position < notifications.size()) {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Recycled notification rows are reused here, so every field is set below.
            if (convertView == null || convertView.findViewById(R.id.titleLbl) == null)
                convertView = inflater.inflate(R.layout.notification_listview_item, null);

            ImageView avatarIV = (ImageView) convertView.findViewById(R.id.avatarIV);
            ImageView imgIV = (ImageView) convertView.findViewById(R.id.imgIV);
            TextView titleLbl = (TextView) convertView.findViewById(R.id.titleLbl);
            TextView descriptionLbl = (TextView) convertView.findViewById(R.id.descriptionLbl);


            Notification notification = notifications.get(position);

            // The avatar is loaded only when a URL is present. Otherwise avatarIV shows the
            // placeholder.
            if (notification.getUser_avatar_url() != null) {
                // ARGB_4444 keeps transparency for the circular crop at half the memory of
                // ARGB_8888.
                Picasso.with(context)
                        .load(notification.getUser_avatar_url())
                        .config(Bitmap.Config.ARGB_4444)
                        .transform(new CircularImageTransformation())
                        .placeholder(R.drawable.circularavatar)
                        .into(avatarIV);
            } else {
                // Cancelling first stops an earlier load aimed at this recycled ImageView from
                // overwriting the default avatar.
                Picasso.with(context).cancelRequest(avatarIV);
                avatarIV.setImageResource(R.drawable.circularavatar);
            }

            // Rows without an album clear imgIV so that no earlier album picture stays visible.
            if (notification.getAlbum() != null) {
                Picasso.with(context)
                        .load(notification.getAlbum().getBackgroundImageURL())
                        .config(Bitmap.Config.ARGB_4444)
                        .placeholder(R.drawable.placeholderimage)
                        .into(imgIV);
            } else {
                Picasso.with(context).cancelRequest(imgIV);
                imgIV.setImageDrawable(null);
            }

            titleLbl.setText(notification.getTitle());
            descriptionLbl.setText(notification.getMessage());
        } else {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A null view or a notification row (one with titleLbl) is replaced by a fresh shimmer
            // layout; an existing shimmer view is reused as it is.
            convertView = convertView == null || convertView.findViewById(R.id.titleLbl) != null ? inflater.inflate(R.layout.notification_listview_item_with_shimmer, null) : convertView;
        }
        return convertView;
    }
}
