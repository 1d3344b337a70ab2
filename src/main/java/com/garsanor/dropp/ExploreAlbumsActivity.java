/*
 * Lists albums found near the device's location beneath a header of featured albums, both fetched
 * from the server into lists shared with one adapter. The nearby search first asks MyLocation for
 * a location and only then sends the request, keeping a loader up across both steps. The flags
 * refreshAvatar and refreshData make onResume reload the avatar or both lists, and onCreate clears
 * them after its own first load. Tapping an album saves it as the current album and opens
 * AlbumDetailActivity with viewFlag 99.
 */
package com.garsanor.dropp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garsanor.dropp.Adapter.ExploreAlbumListAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.MyLocation;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Albums near the user's location, under a header of featured (public) albums.
 */
public class ExploreAlbumsActivity extends BaseActivity {

    public static boolean refreshData = false;
    public static boolean refreshAvatar = false;

    ListView albumsListView;
    ImageView avatarIV;
    private ExploreAlbumListAdapter albumArrayAdapter;
    /**
     * Both lists are handed to the adapter once and refilled in place, so notifyDataSetChanged is
     * enough to redraw them.
     */
    private List<Album> albums = new ArrayList<Album>();
    private List<Album> featuredAlbums = new ArrayList<Album>();
    Utilities utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_albums);

        avatarIV = (ImageView) findViewById(R.id.avatarIV);
        albumsListView = (ListView) findViewById(R.id.albumsListView);
        albumArrayAdapter = new ExploreAlbumListAdapter(this, albums, featuredAlbums, this);
        albumsListView.setAdapter(albumArrayAdapter);
        albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // rows: header, empty row, then albums with an ad row at every fifth place
                int pos = position - 1;
                // Example: positions 0 and 1 are skipped, positions 2 to 5 give albums 0 to 3,
                // position 6 (pos 5) is an ad and is skipped, and position 7 gives pos 6, then 5,
                // then 5 - 1 = 4, album 4.
                if (pos <= 0 || pos % 5 == 0)
                    return;
                pos = pos - 1;
                pos = pos - pos / 5;
                Album selectedAlbum = albums.get(pos);

                Intent myIntent = new Intent(ExploreAlbumsActivity.this, AlbumDetailActivity.class);
                // Set before starting, since AlbumDetailActivity reads the saved album and these
                // static fields when it resumes.
                AlbumDetailActivity.isUploadFromExplore = false;
                Global.currentAlbum = selectedAlbum;
                Album.saveAlbum(selectedAlbum, getApplicationContext());
                AlbumDetailActivity.viewFlag = 99;
                startActivity(myIntent);
            }
        });

        loadAvatar();
        getFeaturedAlbums();
        getNearbyAlbums();
        // Cleared after the first load so a flag set before this screen opened does not reload
        // again on its first onResume.
        refreshData = false;
        refreshAvatar = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshAvatar) {
            refreshAvatar = false;
            loadAvatar();
        }
        if (refreshData) {
            refreshData = false;
            getFeaturedAlbums();
            getNearbyAlbums();
        }
    }

    private void loadAvatar() {
        User currentUser = User.getUser(this);
        // Without a stored avatar URL the image view keeps whatever it already shows.
        if (currentUser != null && currentUser.avatarURL != null && currentUser.avatarURL.length() > 0) {
            Picasso.with(this).load(currentUser.avatarURL).placeholder(R.drawable.circularavatar)
                    .transform(new CircularImageTransformation()).into(avatarIV);
        }
    }

    /**
     * The public albums shown in the header row.
     */
    public void getFeaturedAlbums() {
        if (Global.isConnected()) {
            AsyncHttpClient client = new AsyncHttpClient(80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            client.get("https://api.photoapp.example/v2/search/public/?name=&skip=0&limit=10", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String sResponse = new String(response);
                    // The list is cleared before parsing, so a parse error leaves only the albums
                    // read before it; a failed request keeps the old list and shows nothing.
                    featuredAlbums.clear();
                    try {
                        JSONArray mainObject = new JSONArray(sResponse);
                        for (int i = 0; i < mainObject.length(); i++) {
                            featuredAlbums.add(new Album(mainObject.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    albumArrayAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        }
    }

    public void getNearbyAlbums() {
        if (!Global.isConnected()) {
            Global.ShowToastNoInternet();
            return;
        }
        // The loader goes up before the location lookup and is taken down on each exit: no
        // location, getLocation returning false, or the request finishing.
        utility = new Utilities();
        utility.addLoader(ExploreAlbumsActivity.this);
        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location == null) {
                    utility.removeLoader();
                    Global.ShowToast("Oops :( Could not find your location.");
                    return;
                }
                AsyncHttpClient client = new AsyncHttpClient(80, 443);
                PersistentCookieStore myCookieStore = new PersistentCookieStore(ExploreAlbumsActivity.this);
                client.setCookieStore(myCookieStore);
                client.setTimeout(Global.TIME_OUT);
                client.get("https://api.sharing-service.example/v2/search/album/?location=1&lng=" + location.getLongitude() + "&lat=" + location.getLatitude() + "&distance=2000", new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String sResponse = new String(response);
                        // Cleared before parsing, so bad JSON shows the albums read up to the
                        // error together with a toast.
                        albums.clear();
                        try {
                            JSONArray mainObject = new JSONArray(sResponse);
                            for (int i = 0; i < mainObject.length(); i++) {
                                albums.add(new Album(mainObject.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Global.ShowToast("Oops :( Could not find any albums near you.");
                        }
                        albumArrayAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                            Global.ShowToastWeakInternet();
                        else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                            Global.ShowToastNoInternet();
                        else
                            Global.ShowToast("Oops :( Could not find any albums near you.");
                    }

                    @Override
                    public void onFinish() {
                        utility.removeLoader();
                    }
                });
            }
        };
        // On false the loader is removed here and the user is asked to turn on location services;
        // the dialog's OK button only closes it.
        if (!new MyLocation().getLocation(this, locationResult)) {
            utility.removeLoader();
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Please turn on location services for the app to function properly. Thank you")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }
}
