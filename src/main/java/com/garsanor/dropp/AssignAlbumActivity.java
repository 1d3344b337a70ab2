/*
 * Shows a list of albums the user can put picked images into. The list is either the current
 * user's own albums, paged five at a time, or albums near the device, chosen by the static
 * albumsType before onCreate runs. Both lists start with a local "Create New Album" entry at row
 * 0, so list positions map straight onto indexes of albums. Callers hand over the pending images
 * through the static imageDetail and imagesUri fields, which are passed on to whichever screen a
 * tap opens. Requests use AsyncHttpClient with a persistent cookie store, and a loader from
 * Utilities covers the first page or the nearby lookup.
 */
package com.garsanor.dropp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsanor.dropp.Adapter.NewAlbumListAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.MyLocation;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AssignAlbumActivity extends BaseActivity {

    ListView albumsListView;
    User currentUser;
    /**
     * A value of 1 loads the user's own albums with paging and 2 loads nearby albums. With any
     * other value neither loader runs, and the list stays empty without even the placeholder row.
     */
    public static int albumsType;
    /**
     * Backing list shared with albumArrayAdapter; every change is followed by notifyDataSetChanged
     * so the list shows it.
     */
    private List<Album> albums = new ArrayList<Album>();
    private NewAlbumListAdapter albumArrayAdapter;
    Album selectedAlbum;

    /**
     * Set from outside before this screen starts, and read here only to forward to
     * CreateNewAlbumActivity or AlbumDetailActivity.
     */
    public static ArrayList<HashMap<String, String>> imageDetail;
    public static List<Uri> imagesUri;

    /**
     * utilty holds the loader for the album list requests and utility the one for the
     * private-album check. Each is created on first need and reused.
     */
    Utilities utilty;
    Utilities utility;

    MyLocation myLocation;
    /**
     * Paging state: fIndex is the skip value sent to the server and grows by fSize per page.
     * isLoading blocks a new page request until the previous one returns a non-empty page.
     */
    boolean isLoading = false;
    int fSize = 5;
    int fIndex = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_album);
        if (currentUser == null) {
            // Its userId drives both the ownership check on tap and the own-albums query.
            currentUser = User.getUser(AssignAlbumActivity.this);
        }
        albumsListView = (ListView) findViewById(R.id.albumsListView);
        albumArrayAdapter =  new NewAlbumListAdapter(this, albums, this);
        albumsListView.setAdapter(albumArrayAdapter);
        albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0 is the "Create New Album" placeholder that both lists put first; tapping
                // it opens album creation.
                if(position == 0){

                    CreateNewAlbumActivity.editingAlbum = null;

                    Intent i = new Intent(AssignAlbumActivity.this, CreateNewAlbumActivity.class);
                    CreateNewAlbumActivity.imageDetail = imageDetail;
                    CreateNewAlbumActivity.imagesUri   = imagesUri;
                    startActivity(i);
                }else {
                    // position equals the index in albums because the placeholder occupies index 0
                    // in both lists.
                    selectedAlbum = albums.get(position);

                    // Global.currentAlbum, the saved album and viewFlag are set before branching.
                    // They therefore hold the tapped album whichever branch follows, even when the
                    // private check ends in a toast.
                    Global.currentAlbum = selectedAlbum;
                    Album.saveAlbum(selectedAlbum, getApplicationContext());
                    AlbumDetailActivity.viewFlag = 102;
                    AlbumDetailActivity.imageDetail = imageDetail;

                    // Albums owned by the current user open directly. Only this branch hands over
                    // imagesUri and sets isUploadFromExplore.
                    if (selectedAlbum.getUserPK().equals(currentUser.userId)) {
                        Intent myIntent = new Intent(AssignAlbumActivity.this, AlbumDetailActivity.class);
                        AlbumDetailActivity.imagesUri                 = imagesUri;
                        AlbumDetailActivity.isUploadFromExplore       = true;
                        startActivity(myIntent);
                    } else if(selectedAlbum.getIsPrivateAlbum()) {
                        // For another user's private album, fetching its images tests access
                        // before the detail screen opens.
                        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(AssignAlbumActivity.this);
                        client.setCookieStore(myCookieStore);
                        client.setTimeout(Global.TIME_OUT);

                        client.get("https://api.sharing-service.example/v2/album/" + selectedAlbum.getAlbumPK() +"/images", new AsyncHttpResponseHandler() {

                            @Override
                            public void onStart() {
                                if (utility == null) {
                                    utility = new Utilities();
                                }
                                utility.addLoader(AssignAlbumActivity.this);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                String sResponse = new String(response);
                                try {
                                    // an object means access was refused, an array holds the album's images
                                    Object json = new JSONTokener(sResponse).nextValue();
                                    if (json instanceof JSONObject)
                                    {
                                        Global.ShowToast("This is a private album, Please request for album access to upload photos in it.");
                                    }
                                    else if (json instanceof JSONArray)
                                    {
                                        Intent myIntent = new Intent(AssignAlbumActivity.this, AlbumDetailActivity.class);
                                        startActivity(myIntent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                String response = "";
                                if (errorResponse != null)
                                    response = new String(errorResponse);
                                // Failures are sorted by exception class name or message. SSL
                                // errors, socket timeouts or a message containing "timed out"
                                // count as a weak connection, and a message mentioning
                                // UnknownHostException counts as no connection. Anything else is
                                // reported as refused access. String.valueOf turns a null message
                                // into "null", so the contains checks never throw.
                                if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                                    Global.ShowToastWeakInternet();
                                } else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                                    Global.ShowToastNoInternet();
                                }
                                else
                                    Global.ShowToast("This is a private album, Please request for album access to upload photos in it.");
                            }

                            @Override
                            public void onFinish() {
                                // Created in onStart, so normally present here; the check keeps
                                // onFinish from throwing if it is not.
                                if (utility != null){
                                    utility.removeLoader();
                                }
                            }
                        });
                    }
                    else {
                        // Public albums of other users open without an access check.
                        Intent myIntent = new Intent(AssignAlbumActivity.this, AlbumDetailActivity.class);
                        startActivity(myIntent);
                    }
                }
            }
        });

        albumsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires when the last row is visible, e.g. firstVisibleItem 3 plus 3 visible rows
                // equals 6 in total. The zero check skips the list before anything is loaded, and
                // isLoading stops repeated scroll events from starting overlapping requests.
                if((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0) && !isLoading) {

                    // Only the own-albums list (albumsType 1) is paged, and only once it holds a
                    // full page; with fewer than 5 entries no more are requested.
                    if(albumsType == 1 && albums.size() >= 5) {
                        isLoading = true;
                        // Example: after a first page of 5 albums the list holds 6 entries, fIndex
                        // goes from 0 to 5, and loadMore asks for skip=5&limit=5.
                        fIndex = fIndex + fSize;
                        loadMore();

                    }
                 }
            }
        });


        // Only the first load happens here; later pages come from the scroll listener.
        if(albumsType == 1) {
            getMyAlbums();
        } else if(albumsType == 2) {
            getNearbyAlbums();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_picture, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The loader is added before the location lookup and removed in the request's onFinish, or
     * at once when no location comes.
     */
    public void getNearbyAlbums(){

            /// hit the webservice and get the nearby albums list
            if (utilty == null) {
                utilty = new Utilities();
            }

            utilty.addLoader(AssignAlbumActivity.this);
            MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
                @Override
                public void gotLocation(Location location){
                    // A null location ends the lookup with no request, so only the loader has to
                    // be removed.
                    if (location != null) {
                        final String lng = "" + location.getLongitude();
                        final String lat = "" + location.getLatitude();

                        // The list is cleared only once a location arrives, so a lookup without a
                        // location keeps the list as it was.
                        albums.clear();
                        // The same "Create New Album" entry as getMyAlbums, at row 0
                        Album create = new Album();
                        create.setAlbumName("Create New Album");
                        albums.add(create);

                        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(AssignAlbumActivity.this);
                        client.setCookieStore(myCookieStore);
                        client.setTimeout(Global.TIME_OUT);

                        // The coordinates are sent in their default decimal string form, with a
                        // fixed distance of 2000.
                        client.get("https://api.sharing-service.example/v2/search/album/?location=1&lng="+lng+"&lat="+lat+"&distance=2000", new AsyncHttpResponseHandler() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                String sResponse = new String(response);

                                try {
                                    // The response must be a JSON array of album objects; anything
                                    // else lands in the catch and shows the not-found toast.
                                    JSONArray mainObject = new JSONArray(sResponse);
                                    HashMap<String, Object> j_object = new HashMap<String, Object>();

                                    for (int idx = 0; idx < mainObject.length(); idx++) {

                                        JSONObject albumObject = mainObject.getJSONObject(idx);
                                        Album album = new Album(albumObject);
                                        albums.add(album);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Global.ShowToast("Oops :( Could not find any albums near you.");
                                }
                                // Notified even after a parse error, so the placeholder row still
                                // appears.
                                albumArrayAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                String response = "";
                                if (errorResponse != null)
                                    response = new String(errorResponse);
                                // Same failure sorting as the private-album check, with the
                                // not-found message as the fallback.
                                if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                                    Global.ShowToastWeakInternet();
                                } else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                                    Global.ShowToastNoInternet();
                                }
                                else
                                    Global.ShowToast("Oops :( Could not find any albums near you.");
                            }

                            @Override
                            public void onFinish() {
                                if (utilty != null)
                                    utilty.removeLoader();
                            }
                        });

                    } else {
                        // Posted with runOnUiThread so the loader is removed on the UI thread,
                        // whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (utilty != null)
                                    utilty.removeLoader();
                            }
                        });
                    }
                }
            };
            myLocation = new MyLocation();
            // When getLocation returns false, the loader added above is removed at once and a
            // dialog asks the user to turn on location services.
            if (!myLocation.getLocation(this, locationResult)) {
                Log.e("error", "No location service");
                utilty.removeLoader();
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

    /**
     * Rebuilds the list from scratch: the placeholder entry first, then the page at fIndex with
     * limit 5. On a new screen fIndex is 0; loadMore appends the later pages.
     */
    public void getMyAlbums(){
        //hard code the create album
        albums.clear();
        Album album = new Album();
        album.setAlbumName("Create New Album");
        album.setBackgroundImageURL(null);
        album.setIsFromDataBase(false);
        albums.add(album);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);
        client.setTimeout(Global.TIME_OUT);

        client.get("https://api.sharing-service.example/v2/album/?user_id="+currentUser.userId+"&skip="+fIndex+"&limit=5", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (utilty == null) {
                    utilty = new Utilities();
                }
                utilty.addLoader(AssignAlbumActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String sResponse = new String(response);
                try {
                    // A parse error leaves only the placeholder, which the notify below still
                    // shows.
                    JSONArray mainObject = new JSONArray(sResponse);

                    for (int idx = 0; idx < mainObject.length(); idx++) {
                        JSONObject albumObject = mainObject.getJSONObject(idx);

                        Album album = new Album(albumObject);
                        albums.add(album);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                albumArrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                String response = "";
                if (errorResponse != null)
                    response = new String(errorResponse);
                // Same failure sorting as above, with a generic not-found message as the fallback.
                if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                    Global.ShowToastWeakInternet();
                } else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                    Global.ShowToastNoInternet();
                }
                else
                    Global.ShowToast("Oops :( Could not find any albums");
            }

            @Override
            public void onFinish() {
                if (utilty != null)
                    utilty.removeLoader();
            }
        });


    }

    /**
     * Fetches the page at the already advanced fIndex and appends it without clearing, so the
     * placeholder and earlier pages stay in place.
     */
    public void loadMore(){
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);
        client.setTimeout(Global.TIME_OUT);

        client.get("https://api.sharing-service.example/v2/album/?user_id="+currentUser.userId+"&skip="+fIndex+"&limit=5", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Only makes sure utilty exists. No loader is added for later pages, and onFinish
                // removes none.
                if (utilty == null) {
                    utilty = new Utilities();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String sResponse = new String(response);
                try {
                    final JSONArray mainObject = new JSONArray(sResponse);

                    for (int idx = 0; idx < mainObject.length(); idx++) {
                        JSONObject albumObject = mainObject.getJSONObject(idx);

                        Album album = new Album(albumObject);
                        albums.add(album);
                    }

                    // The adapter refresh and the isLoading reset run together on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            albumArrayAdapter.notifyDataSetChanged();
                            // an empty page keeps loading blocked, so no further pages are requested
                            if (mainObject.length()  > 0)
                                isLoading = false;
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Neither this path nor a parse error resets isLoading. After either one,
                // scrolling requests no further pages on this screen.
                String response = "";
                if (errorResponse != null)
                    response = new String(errorResponse);
                if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                    Global.ShowToastWeakInternet();
                } else if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                    Global.ShowToastNoInternet();
                }
                else
                    Global.ShowToast("Oops :( Could not find any albums");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public void uploadImages(View v) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void goBack(View v) {
        // Plays the click sound before closing; the back key closes without it.
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);

        this.finish();
    }

    @Override
    public void onBackPressed () {
        this.finish();
    }

}
