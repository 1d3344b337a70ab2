/*
 * Shows the signed-in user's albums as a list or their uploads as a grid, one tab at a time, from
 * a single shared album list. getMyAlbums and getMyUploads each clear that list, show their panel
 * and fetch a JSON array from the server. The response is appended to the list only if no newer
 * tab request has started. The static selectedOption remembers the last tab so onResume can select
 * it again. Tapping an entry in either view stores the album in Global.currentAlbum, saves it and
 * opens AlbumDetailActivity.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garsanor.dropp.Adapter.AlbumsListAdapter;
import com.garsanor.dropp.Adapter.MyUploadsGridAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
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

public class MyAlbumsActivity extends BaseActivity {

    Button myAlbumsBtn;
    Button myUploadsBtn;
    LinearLayout contributedPicturesView;
    LinearLayout myAlbumsView;
    FrameLayout addAlbumView;
    FrameLayout emptyUploadsView;
    GridView myUploadsGridView;
    ListView albumsListView;
    private MyUploadsGridAdapter myUploadsGridAdapter;
    private AlbumsListAdapter albumArrayAdapter;
    /**
     * The one list passed to both the grid adapter and the list adapter, so each tab refills the
     * same list; both item-click handlers index into it by position.
     */
    private List<Album> albums = new ArrayList<Album>();
    /**
     * Counts tab requests, so only the latest one fills the shared list.
     */
    private int requestCount;
    /**
     * 0 means the albums tab and 1 the uploads tab. It is static, so the choice outlives this
     * activity instance and onResume reopens the same tab; its default of 0 selects albums on
     * first open.
     */
    public static int selectedOption;

    Utilities utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_albums);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        myAlbumsBtn = (Button) findViewById(R.id.myAlbumsBtn);
        myUploadsBtn = (Button) findViewById(R.id.myUploadsBtn);
        contributedPicturesView = (LinearLayout) findViewById(R.id.contributedPicturesView);
        myAlbumsView = (LinearLayout) findViewById(R.id.myAlbumsView);
        addAlbumView = (FrameLayout) findViewById(R.id.emptyPanelView);
        emptyUploadsView = (FrameLayout) findViewById(R.id.emptyUploadsView);
        myUploadsGridView = (GridView) findViewById(R.id.contributedPicturesGrid);

        myUploadsGridAdapter = new MyUploadsGridAdapter(MyAlbumsActivity.this, albums, myUploadsGridView);
        myUploadsGridView.setAdapter(myUploadsGridAdapter);

        myUploadsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Get the data item for this position
                Album selectedAlbum = albums.get(position);

                //Here we move to the album detail page
                Intent myIntent = new Intent(MyAlbumsActivity.this, AlbumDetailActivity.class);
                // Sets Global.currentAlbum and persists the album before launch; viewFlag is set
                // to 88 on the static field of AlbumDetailActivity. The list handler below repeats
                // these same steps.
                Global.currentAlbum = selectedAlbum;
                Album.saveAlbum(selectedAlbum, getApplicationContext());
                AlbumDetailActivity.viewFlag = 88;
                MyAlbumsActivity.this.startActivity(myIntent);
            }
        });

        // Both tab panels start hidden; the tab handler run from onResume makes one of them
        // visible.
        contributedPicturesView.setVisibility(View.GONE);
        myAlbumsView.setVisibility(View.GONE);

        albumsListView = (ListView) findViewById(R.id.albumsListView);
        albumArrayAdapter = new AlbumsListAdapter(MyAlbumsActivity.this, albums, MyAlbumsActivity.this);
        albumsListView.setAdapter(albumArrayAdapter);
        albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Get the data item for this position
                Album selectedAlbum = albums.get(position);

                //Here we move to the album detail page
                Intent myIntent = new Intent(MyAlbumsActivity.this, AlbumDetailActivity.class);
                Global.currentAlbum = selectedAlbum;
                Album.saveAlbum(selectedAlbum, getApplicationContext());
                AlbumDetailActivity.viewFlag = 88;
                MyAlbumsActivity.this.startActivity(myIntent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any value other than 0 or 1 selects no tab here, leaving both panels hidden.
        if(selectedOption == 0)
        {
            Button chosenButton = (Button)MyAlbumsActivity.this.findViewById(R.id.myAlbumsBtn);
            // performClick runs the button's click handling as a real tap would, then the button
            // colours are set again directly.
            chosenButton.performClick();

            myAlbumsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
            myAlbumsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
            myUploadsBtn.setBackgroundResource(R.drawable.loginbutton);
            myUploadsBtn.setTextColor(Color.parseColor("#767676"));
        }
        else if(selectedOption == 1)
        {
            Button chosenButton = (Button)MyAlbumsActivity.this.findViewById(R.id.myUploadsBtn);
            chosenButton.performClick();

            myUploadsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
            myUploadsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
            myAlbumsBtn.setBackgroundResource(R.drawable.loginbutton);
            myAlbumsBtn.setTextColor(Color.parseColor("#767676"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_albums, menu);
        // Returning false keeps the inflated menu from being displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can serve as the albums button's click handler. With no connection it
     * only shows the no-internet toast and leaves the list and panels as they were.
     */
    public void getMyAlbums(View v)
    {
        if(Global.isConnected()) {
            selectedOption = 0;
            // Pre-incremented, so this call's number equals requestCount until another tab request
            // starts.
            final int request = ++requestCount;

            // Cleared before the request so no entries from the other tab remain. The adapter is
            // notified at once, so the list never shows rows that are gone.
            albums.clear();
            albumArrayAdapter.notifyDataSetChanged();
            myAlbumsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
            myAlbumsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
            myUploadsBtn.setBackgroundResource(R.drawable.loginbutton);
            myUploadsBtn.setTextColor(Color.parseColor("#767676"));

            // The empty-albums panel is hidden at the start of each request and shown again only
            // if the server returns an empty array.
            addAlbumView.setVisibility(View.GONE);

            contributedPicturesView.setVisibility(View.GONE);
            myAlbumsView.setVisibility(View.VISIBLE);
            emptyUploadsView.setVisibility(View.GONE);

            AsyncHttpClient client = new AsyncHttpClient();
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            // Each call builds a new client that shares the persistent cookie store, so requests
            // carry the cookies saved there.
            client.setTimeout(Global.TIME_OUT);

            User currentUser = User.getUser(this);
            client.get("https://api.photoapp.example/v2/album/?user_id=" + currentUser.userId, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    utility = new Utilities();
                    utility.addLoader(MyAlbumsActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Drops a reply from an older request. Example: Albums is tapped (request 1),
                    // then Uploads (request 2); when reply 1 arrives, 1 != 2, so its albums never
                    // enter the list now feeding the uploads grid.
                    if (request != requestCount) {
                        return;
                    }
                    // Decodes the body with the platform default charset.
                    String sResponse = new String(response);

                    try {
                        JSONArray mainObject = new JSONArray(sResponse);

                        // An empty array shows the add-album panel; otherwise each element becomes
                        // one Album appended in server order.
                        if (mainObject.length() > 0) {
                            new HashMap<String, Object>();

                            for (int idx = 0; idx < mainObject.length(); idx++) {
                                JSONObject albumObject = mainObject.getJSONObject(idx);
                                Album album = new Album(albumObject);
                                albums.add(album);
                            }
                        }
                        else{
                            addAlbumView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // If parsing fails partway, albums already appended stay in the list and
                        // are still shown by the notify call below.
                        e.printStackTrace();
                    }

                    // Runs after both the success and the parse-error paths so the list redraws
                    // with what was appended.
                    albumArrayAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // A failed request leaves the list cleared and shows no empty panel.
                    if (errorResponse != null) {
                        String sErrorResponse = new String(errorResponse);

                    }
                }

                @Override
                public void onFinish() {
                    // onFinish runs after success or failure, including for stale replies, and
                    // removes the loader that onStart added through the shared utility field.
                    utility.removeLoader();
                }
            });
        }
        else{
            Global.ShowToastNoInternet();
        }
    }

    /**
     * The uploads counterpart of getMyAlbums: it sets selectedOption to 1, shows the grid panel
     * and feeds the grid adapter from the same shared list.
     */
    public void getMyUploads(View v)
    {
        if(Global.isConnected()) {
            selectedOption = 1;
            final int request = ++requestCount;

            albums.clear();
            myUploadsGridAdapter.notifyDataSetChanged();
            myUploadsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
            myUploadsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
            myAlbumsBtn.setBackgroundResource(R.drawable.loginbutton);
            myAlbumsBtn.setTextColor(Color.parseColor("#767676"));

            addAlbumView.setVisibility(View.GONE);
            myAlbumsView.setVisibility(View.GONE);
            contributedPicturesView.setVisibility(View.VISIBLE);
            emptyUploadsView.setVisibility(View.GONE);

            AsyncHttpClient client = new AsyncHttpClient();
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            User currentUser = User.getUser(this);
            // No user id goes into this query; the request carries only the cookies from the store
            // set above.
            client.get("https://api.photoapp.example/v2/album/collection/", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    utility = new Utilities();
                    utility.addLoader(MyAlbumsActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (request != requestCount) {
                        return;
                    }
                    String sResponse = new String(response);

                    try {
                        JSONArray mainObject = new JSONArray(sResponse);

                        if (mainObject.length() > 0) {
                            new HashMap<String, Object>();

                            for (int idx = 0; idx < mainObject.length(); idx++) {
                                JSONObject albumObject = mainObject.getJSONObject(idx);
                                Album album = new Album(albumObject);
                                albums.add(album);
                            }
                        }
                        else{
                            // An empty array shows the empty-uploads panel instead of the
                            // add-album panel.
                            emptyUploadsView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    myUploadsGridAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String sErrorResponse = new String(errorResponse);

                    }
                }

                @Override
                public void onFinish() {
                    utility.removeLoader();
                }
            });
        }
        else{
            Global.ShowToastNoInternet();
        }
    }

    public void createAlbum(View v)
    {
        // editingAlbum is reset to null before the new activity starts.
        CreateNewAlbumActivity.editingAlbum = null;
        Intent myIntent = new Intent(MyAlbumsActivity.this, CreateNewAlbumActivity.class);
        MyAlbumsActivity.this.startActivity(myIntent);
        // Finishing removes this screen from the back stack, so leaving the create screen does not
        // return here.
        this.finish();
    }

    public void goBack(View v)
    {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        this.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
