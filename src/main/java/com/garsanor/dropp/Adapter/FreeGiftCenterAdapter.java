/*
 * Lists GameCenter entries, one row per entry. Each row is inflated fresh from
 * activity_game_center_item, and its title is set to the fixed text "Referral".
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsanor.dropp.Model.GameCenter;
import com.garsanor.dropp.R;

import java.util.List;

public class FreeGiftCenterAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
private List<GameCenter> gameCenterAdapterList;
    Context context;
    public FreeGiftCenterAdapter(Activity activity, List<GameCenter> gameCenterAdapterList, Context context) {
        this.activity = activity;
        this.gameCenterAdapterList = gameCenterAdapterList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return gameCenterAdapterList.size();
    }

    @Override
    public Object getItem(int location) {
        return gameCenterAdapterList.get(location);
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


        GameCenter center = gameCenterAdapterList.get(position);
        // convertView is ignored and a new row is inflated on every call.
        convertView = inflater.inflate(R.layout.activity_game_center_item, null);
        TextView lbltitle = (TextView) convertView
                .findViewById(R.id.lbltitle);

        TextView lbldescription = (TextView) convertView
                .findViewById(R.id.lbldescription);
        // The title is the same literal text for every entry, and the description label keeps
        // whatever the layout defines.
        lbltitle.setText("Referral");

        return convertView;
    }


}
