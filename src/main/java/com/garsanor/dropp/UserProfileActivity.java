/*
 * A profile screen that shows a user's avatar and name and two tabs over that user's albums: the
 * albums they own and the albums they have contributed pictures to. onCreate binds the views,
 * attaches a list adapter and a grid adapter to one shared albums list, and takes the profile
 * either from the saved album's owner or from the static currentUser, which sets currentUserId.
 * onResume simulates a tap on the button of the tab recorded in the static selectedOption.
 * getMyAlbums and getMyUploads each clear the shared list, send an HTTP GET keyed by
 * currentUserId, and refill the list from the JSON array only while their request is still the
 * latest.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsanor.dropp.Adapter.AlbumsListAdapter;
import com.garsanor.dropp.Adapter.MyUploadsGridAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.ContactUser;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both tabs read the same albums list, so whichever request filled it last decides what the
 * visible list or grid shows.
 */
public class UserProfileActivity extends BaseActivity {
    private AlbumsListAdapter albumArrayAdapter;
    ListView albumsListView;
    GridView myUploadsGridView;
    LinearLayout contributedPicturesView;
    LinearLayout myAlbumsView;
    FrameLayout addAlbumView,emptyUploadsView;
    Button myAlbumsBtn;
    Button myUploadsBtn;
    RelativeLayout rl_mycollection_arrow,rl_myalbum_arrow;
    ImageView avatarIV;
    TextView nameLbl;
    /**
     * Backs albumArrayAdapter and myUploadsGridAdapter at once; each tab load clears and refills
     * it in place, so the list object itself must never be replaced or the adapters would keep
     * showing the old one.
     */
    private List<Album> albums  = new ArrayList<>();
    /**
     * Counts tab requests, so only the latest one fills the shared list.
     */
    private int requestCount;
    private MyUploadsGridAdapter myUploadsGridAdapter;
    /**
     * Read in onCreate only when the album branch is not taken; if it is null, the name label and
     * currentUserId are left unset.
     */
    public static ContactUser currentUser;
    /**
     * When true and a saved album exists, the profile shown is that album's owner rather than
     * currentUser.
     */
    static public boolean isFromAlbum = false;
    public Album currentAlbum;
    /**
     * Static, so it outlives this activity: 0 reloads the albums tab on resume, 1 the uploads tab,
     * and any other value loads neither.
     */
    public static int selectedOption;
    /**
     * Appended to both request URLs; if neither branch in onCreate sets it, Java string
     * concatenation puts the text null into the query.
     */
    String currentUserId;



    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_activity);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        currentAlbum = Global.currentAlbum;
        // The album loaded by Album.getAlbum is the one used below; it is the same store the click
        // handlers write through Album.saveAlbum.
        currentAlbum = Album.getAlbum( getApplicationContext() );

        avatarIV = (ImageView) findViewById (R.id.avatarIV);
        nameLbl = (TextView) findViewById (R.id.titleLbl);
        myAlbumsBtn = (Button)findViewById(R.id.myAlbumsBtn);
        myUploadsBtn = (Button)findViewById(R.id.myUploadsBtn);
        contributedPicturesView = (LinearLayout)findViewById(R.id.contributedPicturesView);
        myAlbumsView = (LinearLayout)findViewById(R.id.myAlbumsView);
        addAlbumView = (FrameLayout)findViewById(R.id.emptyPanelView);
        emptyUploadsView = (FrameLayout)findViewById(R.id.emptyUploadsView);
        myUploadsGridView = (GridView)findViewById(R.id.contributedPicturesGrid);
        rl_mycollection_arrow = (RelativeLayout)findViewById(R.id.rl_mycollection_arrow);
        rl_myalbum_arrow = (RelativeLayout)findViewById(R.id.rl_myalbum_arrow);
        // Neither tab arrow shows until a tab load marks one of them.
        rl_mycollection_arrow.setVisibility(View.INVISIBLE);
        rl_myalbum_arrow.setVisibility(View.INVISIBLE);

        // The grid shares the albums list with the list adapter created further down.
        myUploadsGridAdapter = new MyUploadsGridAdapter(this,albums,myUploadsGridView);

        myUploadsGridView.setAdapter(this.myUploadsGridAdapter);

        myUploadsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // position indexes the shared list, which holds whatever the last accepted request
                // loaded.
                Album selectedAlbum = albums.get(position);
                Intent myIntent = new Intent(UserProfileActivity.this,AlbumDetailActivity.class);
                // The selection is published both in Global.currentAlbum and through
                // Album.saveAlbum before the detail screen starts.
                Global.currentAlbum = selectedAlbum;
                Album.saveAlbum( selectedAlbum, getApplicationContext() );
                AlbumDetailActivity.viewFlag = 99;
                UserProfileActivity.this.startActivity(myIntent);

            }
        });




        // Both panels stay hidden until onResume or a tab tap reveals one.
        contributedPicturesView.setVisibility(View.GONE);
        myAlbumsView.setVisibility(View.GONE);
        albumsListView = (ListView)findViewById(R.id.albumsListView);
        albumArrayAdapter = new AlbumsListAdapter(this, albums, this);

        albumsListView.setAdapter(albumArrayAdapter);

        // Same selection flow as the grid: the tapped album is stored globally and persisted, then
        // the detail screen opens.
        albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Album selectedAlbum = albums.get(position);
                Intent myIntent = new Intent(UserProfileActivity.this,AlbumDetailActivity.class);
                Global.currentAlbum = selectedAlbum;
                Album.saveAlbum( selectedAlbum, getApplicationContext() );
                AlbumDetailActivity.viewFlag = 99;
                UserProfileActivity.this.startActivity(myIntent);

            }
        });

        if ( isFromAlbum && currentAlbum != null ) {

            // An empty URL skips loading entirely, so the avatar keeps whatever the layout gives
            // it.
            if(currentAlbum.getUserAvatarURL().length()>0){
                // Clearing the bitmap and background first lets Picasso's circular placeholder
                // show alone; the NO_CACHE policies make every visit refetch the image, and
                // ARGB_4444 halves memory per pixel compared with ARGB_8888.
                avatarIV.setImageBitmap(null);
                avatarIV.setBackgroundResource(0);
                Picasso.with(this).load(currentAlbum.getUserAvatarURL())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .config(Bitmap.Config.ARGB_4444)
                        .placeholder(R.drawable.circularavatar)
                        .transform(new CircularImageTransformation())
                        .into(avatarIV);
            }

            nameLbl.setText( currentAlbum.getUserName() );

            // The album owner's key becomes the user whose albums and uploads the tabs request.
            currentUserId = currentAlbum.getUserPK();

        } else {
            if(currentUser != null) {
                if(currentUser.getAvatar_url().length()>0){
                    avatarIV.setImageBitmap(null);
                    avatarIV.setBackgroundResource(0);
                    Picasso.with(this).load(currentUser.getAvatar_url())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .config(Bitmap.Config.ARGB_4444)
                            .placeholder(R.drawable.circularavatar)
                            .transform(new CircularImageTransformation())
                            .into(avatarIV);
                }
            }

            if ( currentUser != null ) {
                nameLbl.setText( currentUser.getName() );
                currentUserId = currentUser.getPk();
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        if ((selectedOption == 0))
        {
            // This local looks up the same view id as the field, so the click and the styling
            // below act on one button.
            Button myAlbumsBtn = (Button)findViewById(R.id.myAlbumsBtn);
            myAlbumsBtn.performClick();
            this.myAlbumsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
            this.myAlbumsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
            this.myUploadsBtn.setBackgroundResource(R.drawable.loginbutton);
            this.myUploadsBtn.setTextColor(Color.parseColor("#767676"));

        }
        else if(selectedOption == 1)
        {
            Button myUploadsBtn =  (Button)findViewById(R.id.myUploadsBtn);
            myUploadsBtn.performClick();
            this.myUploadsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
            this.myUploadsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
            this.myAlbumsBtn.setBackgroundResource(R.drawable.loginbutton);
            this.myAlbumsBtn.setTextColor(Color.parseColor("#767676"));
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_albums, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed with no action taken.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getMyAlbums(View v) {

        // When offline only a toast appears; the list, tabs and selectedOption stay as they were.
        if ( Global.isConnected() ) {
            rl_mycollection_arrow.setVisibility(View.INVISIBLE);
            rl_myalbum_arrow.setVisibility(View.VISIBLE);

            UserProfileActivity.selectedOption = 0;
            // Example: tap the albums tab (request 1), then uploads (request 2); when response 1
            // arrives, 1 differs from 2 and it is dropped, so the uploads rows are not mixed with
            // album rows.
            final int request = ++requestCount;
            // Cleared before the request; the adapter is notified at once, so the list never
            // shows rows that are gone.
            albums.clear();
            albumArrayAdapter.notifyDataSetChanged();
            myUploadsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
            myUploadsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
            myAlbumsBtn.setBackgroundResource(R.drawable.loginbutton);
            myAlbumsBtn.setTextColor(Color.parseColor("#767676"));

            addAlbumView.setVisibility(View.GONE);
            contributedPicturesView.setVisibility(View.GONE);
            myAlbumsView.setVisibility(View.VISIBLE);
            emptyUploadsView.setVisibility(View.GONE);

            // Arguments are: no SSL workaround, port 80 for HTTP and 443 for HTTPS.
            AsyncHttpClient client = new AsyncHttpClient( false, 80, 443 );
            // Cookies kept by PersistentCookieStore in the app's shared preferences are sent with
            // the request, so any stored session applies.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            // currentUserId is concatenated without URL encoding.
            client.get("https://api.albums.example/v2/album/?user_id=" + currentUserId, new AsyncHttpResponseHandler() {
                // This request's own loader, so an overlapping request cannot take it over.
                Utilities utility;

                @Override
                public void onStart() {
                    // The loader shown here is removed in onFinish, which the library calls after
                    // both success and failure.
                    utility = new Utilities();
                    utility.addLoader( UserProfileActivity.this );
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] response) {
                    // A stale response returns early, yet onFinish still runs, so its loader is
                    // removed.
                    if (request != requestCount) {
                        return;
                    }

                    // With a null body the list stays empty from the earlier clear, and no
                    // empty-state panel appears.
                    if (response != null) {

                        String sResponse = new String(response);

                        JSONArray mainObject;

                        try {
                            // The body must be a top-level JSON array; anything else throws
                            // JSONException, which is only printed.
                            mainObject = new JSONArray(sResponse);

                            if(mainObject.length()>0){

                                Map <String, String> photoMap = new HashMap<String, String>();

                                // A malformed element stops the loop, but albums added before it
                                // stay and are shown by the notify below.
                                for(int idx = 0;idx<mainObject.length();idx++){
                                    JSONObject albumObject = mainObject.getJSONObject(idx);
                                    Album album = new Album(albumObject);

                                    albums.add(album);

                                }
                            }
                            else {
                                // An empty array reveals the add-album panel instead of an empty
                                // list.
                                addAlbumView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        albumArrayAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] errorResponse, Throwable e) {

                    // The error body is not shown to the user; the list simply stays cleared.
                    if (errorResponse != null) {

                        String sErrorResponse = new String(errorResponse);
                    }
                }

                @Override
                public void onFinish() {
                    utility.removeLoader();
                }

            });
        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Mirrors getMyAlbums for the contributions tab, sharing requestCount so a response from
     * either tab is dropped once the other tab is chosen.
     */
    public  void getMyUploads(View v) {

        if ( Global.isConnected() ) {
            rl_mycollection_arrow.setVisibility(View.VISIBLE);
            rl_myalbum_arrow.setVisibility(View.INVISIBLE);
            UserProfileActivity.selectedOption = 1;
            final int request = ++requestCount;
            albums.clear();
            // Only the grid adapter is told here, since the albums list view is hidden with
            // myAlbumsView below.
            myUploadsGridAdapter.notifyDataSetChanged();
            myAlbumsBtn.setBackgroundResource(R.drawable.whiteblockbtn);
            myAlbumsBtn.setTextColor(getResources().getColor(R.color.camdy_blue));
            myUploadsBtn.setBackgroundResource(R.drawable.loginbutton);
            myUploadsBtn.setTextColor(Color.parseColor("#767676"));
            addAlbumView.setVisibility(View.GONE);
            myAlbumsView.setVisibility(View.GONE);
            contributedPicturesView.setVisibility(View.VISIBLE);
            emptyUploadsView.setVisibility(View.GONE);

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            // This endpoint takes the key as user, not user_id as the albums request does.
            client.get("https://api.albums.example/v2/album/collection/?user=" + currentUserId, new AsyncHttpResponseHandler() {
                Utilities utility;

                @Override
                public void onStart() {
                    utility = new Utilities();
                    utility.addLoader(UserProfileActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] response) {
                    // Compared against the shared counter, so a later tap on either tab makes this
                    // response stale.
                    if (request != requestCount) {
                        return;
                    }

                    if (response != null) {

                        String sResponse = new String(response);

                        JSONArray mainObject;

                        try {
                            mainObject = new JSONArray(sResponse);

                            if (mainObject.length() > 0) {

                                Map<String, String> photoMap = new HashMap<String, String>();

                                for (int idx = 0; idx < mainObject.length(); idx++) {
                                    JSONObject albumObject = mainObject.getJSONObject(idx);
                                    Album album = new Album(albumObject);

                                    albums.add(album);

                                }
                            } else {
                                // An empty array reveals the empty-uploads panel over the grid.
                                emptyUploadsView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        myUploadsGridAdapter.notifyDataSetChanged();

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] errorResponse, Throwable e) {

                    if (errorResponse != null) {

                        String sErrorResponse = new String(errorResponse);
                    }
                }

                @Override
                public void onFinish() {
                    utility.removeLoader();
                }

            });
        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Clearing editingAlbum makes the next screen create a new album, and finishing here means
     * Back will not return to this profile.
     */
    public void createAlbum (View v) {

        CreateNewAlbumActivity.editingAlbum = null;

        Intent myIntent = new Intent(UserProfileActivity.this, CreateNewAlbumActivity.class);
        this.startActivity(myIntent);
        this.finish();
    }

    /**
     * Opens the print shop on top of this screen, which stays on the back stack.
     */
    public void redeemPoints(View v) {

        Intent myIntent = new Intent(UserProfileActivity.this, PrintShopActivity.class);
        this.startActivity(myIntent);

    }

    public void missions(View v) {

        Intent myIntent = new Intent(UserProfileActivity.this, MissionsActivity.class);
        this.startActivity(myIntent);

    }


    public void goBack(View v) {
        // The click sound is started before the activity finishes.
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        this.finish();
    }


    /**
     * Only delegates; requests already sent keep running and may still refill the list.
     */
    @Override
    public void onPause(){
        super.onPause();
    }

}
