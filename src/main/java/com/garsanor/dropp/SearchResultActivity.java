/*
 * Shows album search results under three tabs (own albums, collection, public) and sends one HTTP
 * search per tab when the user submits a query from the keyboard. The submit handler clears the
 * three result lists, attaches a fresh adapter for the current tab, then calls the three per-tab
 * search methods. Each of those fetches a JSON array, fills only its own list, and redraws the
 * screen only when its tab is the selected one. Each method also bumps its own counter so replies
 * from an older query are ignored, and it marks its tab done in onFinish. The tab buttons read
 * those done flags to choose between the pending adapter, the filled list and the empty-results
 * message, and tapping a row passes the album to the detail screen through static fields.
 */
package com.garsanor.dropp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsanor.dropp.Adapter.AlbumsListAdapterCollection;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.FabricAnalytic;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row click handler, the tab buttons and the network callbacks all read and replace the same
 * adapter field and the same three lists, so any of them can change what the list view shows.
 */
public class SearchResultActivity extends BaseActivity {

    Button btnMyAlbum, btnCollective, btnPublicAlbum, btnCancel;
    ListView albumsListView;
    private AlbumsListAdapterCollection albumsListAdapterForCollective;
    public static String searchTerm = "";
    EditText searchTxt;
    LinearLayout ll_line_album, ll_line_collective, ll_line_nearBy, ll_empty;
    TextView lbl_empty;
    public static int selectedOption = 0;
    /**
     * One result list per tab. Each per-tab search method clears and refills only its own list,
     * and the row click handler indexes into whichever list matches selected_tab.
     */
    private List<Album> myCollectionAlbum = new ArrayList<Album>();
    private List<Album> myAlbum = new ArrayList<Album>();
    private List<Album> publicAlbum = new ArrayList<Album>();


    User currentUser;
    Utilities utility;
    /**
     * Holds the ordinal of a SelectionTab value, for example 2 for PublicAlbum. Every branch on
     * the current tab compares against these ordinals, so this value and the enum order must
     * agree.
     */
    int selected_tab = 0;
    boolean isLoading = false;
    int fSize = 15;
    /**
     * Sent as the skip parameter. Each search method resets it to 0 before building its URL, so
     * every request starts from the first result.
     */
    int fIndex = 0;
    /**
     * False from the moment a query is submitted until the newest request for that tab finishes,
     * whether it succeeds or fails. The tab buttons use it to tell a pending search from a
     * finished one.
     */
    boolean isPublicAlbumDone = false;
    boolean isMyAlbumDone = false;
    boolean isCollectionAlbumDone = false;
    /**
     * Per-tab request counters. Each search increments its counter and captures the new value. A
     * callback whose captured value no longer matches belongs to a superseded query: if "cat" gets
     * id 1 and "dog" gets id 2 before the first reply arrives, the "cat" reply sees 1 != 2 and is
     * dropped.
     */
    int publicSearchId = 0;
    int myAlbumSearchId = 0;
    int collectionSearchId = 0;
    /**
     * Used only through ordinal(), which is compared against selected_tab.
     */
    private enum SelectionTab {
        MyAlbum,
        CollectionAlbum,
        PublicAlbum
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_result_activity);

        // Loads the stored user only when the field is still unset.
        if(currentUser==null)
            currentUser = User.getUser(this);

        lbl_empty = (TextView)findViewById(R.id.lbl_empty);
        ll_empty = (LinearLayout)findViewById(R.id.ll_empty);
        searchTxt = (EditText) findViewById(R.id.searchTxt);

        ll_line_album = (LinearLayout)findViewById(R.id.ll_line_album);
        ll_line_collective = (LinearLayout)findViewById(R.id.ll_line_collective);
        ll_line_nearBy = (LinearLayout)findViewById(R.id.ll_line_nearBy);
        // At start only the public tab's underline is visible, which matches the tab chosen at the
        // end of onCreate.
        ll_line_album.setVisibility(View.GONE);
        ll_line_collective.setVisibility(View.GONE);
        ll_line_nearBy.setVisibility(View.VISIBLE);

        btnMyAlbum = (Button) findViewById(R.id.myAlbumsBtn);
        btnCollective = (Button) findViewById(R.id.btnCollective);
        btnPublicAlbum = (Button) findViewById(R.id.btnNearBy);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        albumsListView = (ListView) findViewById(R.id.albumsListView);
        // The first adapter wraps the public list with flags false and 0. That list stays empty
        // until a search is submitted.
        albumsListAdapterForCollective = new AlbumsListAdapterCollection(this,
                publicAlbum,false,0);
        albumsListView.setAdapter(albumsListAdapterForCollective);
        albumsListAdapterForCollective.notifyDataSetChanged();
        albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Album selectedAlbum;
                // Picks the list that belongs to the current tab. The position is only valid if
                // the adapter on screen was built over that same list, which every adapter swap in
                // this class keeps true.
                if (selected_tab == SelectionTab.MyAlbum.ordinal()) {
                    selectedAlbum = myAlbum.get(position);
                }
                else if (selected_tab == SelectionTab.CollectionAlbum.ordinal()) {
                    selectedAlbum = myCollectionAlbum.get(position);
                }
                else {
                    selectedAlbum = publicAlbum.get(position);
                }

                Intent myIntent = new Intent(SearchResultActivity.this, AlbumDetailActivity.class);
                // These static fields are set before startActivity so the detail screen can read
                // the chosen album and the flags when it opens. The album is also saved through
                // Album.saveAlbum with the application context.
                AlbumDetailActivity.isUploadFromExplore = false;
                Global.currentAlbum = selectedAlbum;
                Album.saveAlbum(selectedAlbum, getApplicationContext());
                AlbumDetailActivity.viewFlag = 88;
                startActivity(myIntent);

            }
        });

        final SwipeRefreshLayout mSwipeRefreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh only stops the spinner. It does not resend any search.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }
        );

        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Because && binds tighter than ||, this accepts either the search or done
                // keyboard action, or a key-down event for Enter. Any other action falls through
                // and returns false, so the system handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Resets all three done flags so that switching tabs while the new requests
                    // are in flight shows the pending adapter instead of the old results or an
                    // empty message.
                    isPublicAlbumDone = false;
                    isMyAlbumDone = false;
                    isCollectionAlbumDone = false;

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);


                    FabricAnalytic fabricAnalytic = FabricAnalytic.getInstance();
                    // Logs the raw query text as a custom analytics event before any request is
                    // sent.
                    fabricAnalytic.addCustomEventAndAttribute("Search","Albums Searched", searchTxt.getText().toString());

                    btnCancel.setVisibility(View.VISIBLE);
                    // Clears the lists before the new adapter is attached so results from the
                    // previous query vanish at once. Each search method clears its own list again
                    // before it sends its request.
                    publicAlbum.clear();
                    myCollectionAlbum.clear();
                    myAlbum.clear();
                    ll_empty.setVisibility(View.GONE);
                    albumsListView.setVisibility(View.VISIBLE);
                    // While the requests are pending, the current tab gets an adapter over its
                    // emptied list with a last argument of 2. Finished results are later shown
                    // with 0.
                    if (selected_tab == SelectionTab.MyAlbum.ordinal())
                        albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                myAlbum,false,2);
                    else if (selected_tab == SelectionTab.CollectionAlbum.ordinal())
                        albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                myCollectionAlbum,false,2);
                    else
                        albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                publicAlbum,false,2);

                    albumsListView.setAdapter(albumsListAdapterForCollective);
                    albumsListAdapterForCollective.notifyDataSetChanged();
                    // The three requests run at the same time. Their replies can arrive in any
                    // order, and each one only touches its own list and its own done flag.
                    searchMyAlbums();
                    searchMyCollection();
                    searchPublicAlbums();
                    // Returning true consumes the event, so the keyboard action is not handled a
                    // second time.
                    handled = true;
                }
                return handled;
            }
        });
        searchTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including one that empties the box, makes the cancel button visible.
                btnCancel.setVisibility(View.VISIBLE);

            }
        });


        // load public albums by default
        btnMyAlbum.setTextColor(getResources().getColor(R.color.black));
        btnCollective.setTextColor(getResources().getColor(R.color.black));
        btnPublicAlbum.setTextColor(getResources().getColor(R.color.camdy_blue));
        ll_line_album.setVisibility(View.GONE);
        ll_line_collective.setVisibility(View.GONE);
        ll_line_nearBy.setVisibility(View.VISIBLE);

        // The public tab starts selected. Nothing is fetched until the user submits a query.
        selected_tab = SelectionTab.PublicAlbum.ordinal();
    }

    /**
     * Selects the own-albums tab and moves the highlight and underline to it. It then shows the
     * pending adapter, the filled list or the empty-results message, depending on whether that
     * tab's newest search has finished.
     */
    public void btnClickMyAlbums(View view) {

        selected_tab = SelectionTab.MyAlbum.ordinal();
        btnMyAlbum.setTextColor(getResources().getColor(R.color.camdy_blue));
        btnCollective.setTextColor(getResources().getColor(R.color.black));
        btnPublicAlbum.setTextColor(getResources().getColor(R.color.black));
        ll_line_album.setVisibility(View.VISIBLE);
        ll_line_collective.setVisibility(View.GONE);
        ll_line_nearBy.setVisibility(View.GONE);

        // The search has not finished for this tab, or none has been submitted, so the list is
        // shown with the pending adapter instead of the empty message.
        if(!isMyAlbumDone) {
            ll_empty.setVisibility(View.GONE);
            albumsListView.setVisibility(View.VISIBLE);
            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                    myAlbum,false,2);
            albumsListView.setAdapter(albumsListAdapterForCollective);
            albumsListAdapterForCollective.notifyDataSetChanged();
        }
        else {
            // The search has finished. This tab shows finished results with flags true and 0, the
            // same flags its search callback uses. An empty list, including after a failed
            // request, shows the no-results message.
            if (myAlbum.size() > 0) {
                ll_empty.setVisibility(View.GONE);
                albumsListView.setVisibility(View.VISIBLE);
                albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                        myAlbum,true,0);
                albumsListView.setAdapter(albumsListAdapterForCollective);
                albumsListAdapterForCollective.notifyDataSetChanged();
            } else {
                lbl_empty.setText("Sorry, no results found.");
                ll_empty.setVisibility(View.VISIBLE);
                albumsListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same flow as the own-albums tab, for the collection list. Finished results use flags false
     * and 0.
     */
    public void btnClickCollective(View view) {

        selected_tab = SelectionTab.CollectionAlbum.ordinal();
        btnMyAlbum.setTextColor(getResources().getColor(R.color.black));
        btnCollective.setTextColor(getResources().getColor(R.color.camdy_blue));
        btnPublicAlbum.setTextColor(getResources().getColor(R.color.black));
        ll_line_album.setVisibility(View.GONE);
        ll_line_collective.setVisibility(View.VISIBLE);
        ll_line_nearBy.setVisibility(View.GONE);

        // Pending case: shows the collection list with the pending adapter until its newest
        // request finishes.
        if(!isCollectionAlbumDone) {
            ll_empty.setVisibility(View.GONE);
            albumsListView.setVisibility(View.VISIBLE);
            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                    myCollectionAlbum, false, 2);
            albumsListView.setAdapter(albumsListAdapterForCollective);
            albumsListAdapterForCollective.notifyDataSetChanged();
        }
        else {
            // Finished case: shows the collection list if it holds any albums, and otherwise the
            // no-results message.
            if (myCollectionAlbum.size() > 0) {
                ll_empty.setVisibility(View.GONE);
                albumsListView.setVisibility(View.VISIBLE);
                albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                        myCollectionAlbum, false, 0);
                albumsListView.setAdapter(albumsListAdapterForCollective);
                albumsListAdapterForCollective.notifyDataSetChanged();
            } else {
                lbl_empty.setText("Sorry, no results found.");
                ll_empty.setVisibility(View.VISIBLE);
                albumsListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same flow as the other tab handlers, for the public list. This is also the tab selected when
     * the screen opens.
     */
    public void btnClickNearBy(View view) {

        selected_tab = SelectionTab.PublicAlbum.ordinal();
        btnMyAlbum.setTextColor(getResources().getColor(R.color.black));
        btnCollective.setTextColor(getResources().getColor(R.color.black));
        btnPublicAlbum.setTextColor(getResources().getColor(R.color.camdy_blue));
        ll_line_album.setVisibility(View.GONE);
        ll_line_collective.setVisibility(View.GONE);
        ll_line_nearBy.setVisibility(View.VISIBLE);

        // Pending case for the public tab. This branch is also taken before any query has been
        // submitted, because the done flag starts false.
        if(!isPublicAlbumDone) {
            ll_empty.setVisibility(View.GONE);
            albumsListView.setVisibility(View.VISIBLE);
            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                    publicAlbum, false, 2);
            albumsListView.setAdapter(albumsListAdapterForCollective);
            albumsListAdapterForCollective.notifyDataSetChanged();
        }
        else {
            // Finished case: shows the public results if there are any, and otherwise the
            // no-results message.
            if (publicAlbum.size() > 0) {
                ll_empty.setVisibility(View.GONE);
                albumsListView.setVisibility(View.VISIBLE);
                albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                        publicAlbum, false, 0);
                albumsListView.setAdapter(albumsListAdapterForCollective);
                albumsListAdapterForCollective.notifyDataSetChanged();
            } else {
                lbl_empty.setText("Sorry, no results found.");
                ll_empty.setVisibility(View.VISIBLE);
                albumsListView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Clears the query, hides the button and closes the screen. Requests already sent are not
     * cancelled here.
     */
    public void onClickbtnCancel(View view) {
        searchTxt.setText("");
        btnCancel.setVisibility(View.GONE);
        finish();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }


    /**
     * Plays the click sound through the application context, then closes the screen.
     */
    public void goBack(View view) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    @Override
    public void onBackPressed() {finish();}

    /**
     * Fills all three lists from a single album-search request, adding each parsed Album to every
     * list. It shows a loader while the request runs and, unlike the per-tab methods, keeps no
     * request counter or done flag.
     */
    public void searchAlbums() {
        if (Global.isConnected()) {

            myCollectionAlbum.clear();
            myAlbum.clear();
            publicAlbum.clear();
            fIndex = 0;
            // A new client is built for every call. The constructor arguments are the library's
            // no-response fix flag and the HTTP and HTTPS ports. The persistent cookie store sends
            // cookies saved on the device with the request.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            // Uri.encode percent-encodes the query, so "red car" is sent as "red%20car". The skip
            // value is 0 and the limit is 100, so a single request asks for at most the first 100
            // matches.
            client.get("https://api.photoapp.example/v2/search/album/?name=" + Uri.encode(searchTxt.getText().toString()) + "&skip=" + fIndex + "&limit=100", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // Created on first use and reused afterwards. onFinish removes the loader only
                    // if this object exists.
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(SearchResultActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String sResponse = new String(response);
                    try {
                        // The reply must be a JSON array of album objects. If parsing fails
                        // partway, the albums added before the error stay in the lists and the
                        // adapter swap below is skipped.
                        JSONArray mainObject = new JSONArray(sResponse);
                        for (int i = 0; i < mainObject.length(); i++) {
                            JSONObject albumObject = mainObject.getJSONObject(i);
                            Album album = new Album(albumObject);
                            publicAlbum.add(album);
                            myCollectionAlbum.add(album);
                            myAlbum.add(album);
                        }

                        if (selected_tab == SelectionTab.MyAlbum.ordinal()) {
                            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                    myAlbum, true, 0);
                        }
                        else if (selected_tab == SelectionTab.CollectionAlbum.ordinal()) {
                            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                    myCollectionAlbum, false, 0);
                        }
                        else {
                            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                    publicAlbum, false, 0);
                        }
                        albumsListView.setAdapter(albumsListAdapterForCollective);
                        albumsListAdapterForCollective.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String sResponse = "";
                    if (errorResponse != null) {
                        sResponse = new String(errorResponse);
                    }
                    // Failures are sorted by exact class name and by message text. An SSL error, a
                    // socket timeout or a message containing "timed out" shows the weak-connection
                    // toast. A message mentioning an unknown host shows the no-internet toast, and
                    // anything else shows the no-albums toast. String.valueOf turns a null message
                    // into "null", so the contains checks do not throw.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                        Global.ShowToastWeakInternet();
                    else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                        Global.ShowToastNoInternet();
                    else
                        Global.ShowToast("Oops :( Could not find any albums with this name");

                }

                @Override
                public void onFinish() {
                    if (utility != null)
                        utility.removeLoader();

                }
            });
        }
        else {
            // With no connection, the lists are left as they are and only a toast is shown.
            Global.ShowToastNoInternet();
        }

    }

    /**
     * Searches public albums. It clears and refills only the public list and updates the views
     * only when the public tab is selected.
     */
    public void searchPublicAlbums() {
        if (Global.isConnected()) {
            publicAlbum.clear();
            fIndex = 0;
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            // Captures this request's id. The success and finish callbacks compare it with the
            // field to ignore replies from a query that has since been replaced.
            final int searchId = ++publicSearchId;
            client.get("https://api.photoapp.example/v2/search/public/?name=" + Uri.encode(searchTxt.getText().toString()) + "&skip=" + fIndex + "&limit=100", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // A stale reply returns before touching the list, so a newer query's results
                    // are never mixed with older ones.
                    if (searchId != publicSearchId) return;
                    String sResponse = new String(response);
                    try {
                        JSONArray mainObject = new JSONArray(sResponse);
                        for (int i = 0; i < mainObject.length(); i++) {
                            JSONObject albumObject = mainObject.getJSONObject(i);
                            Album album = new Album(albumObject);
                            publicAlbum.add(album);
                        }

                        if (selected_tab == SelectionTab.MyAlbum.ordinal()) {
                            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                    myAlbum, true, 0);
                        }
                        else if (selected_tab == SelectionTab.CollectionAlbum.ordinal()) {
                            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                    myCollectionAlbum, false, 0);
                        }
                        else {
                            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                    publicAlbum, false, 0);
                            // An empty array shows the no-results message right away, without
                            // waiting for the user to switch tabs.
                            if (publicAlbum.size() > 0) {
                                ll_empty.setVisibility(View.GONE);
                                albumsListView.setVisibility(View.VISIBLE);
                                albumsListView.setAdapter(albumsListAdapterForCollective);
                                albumsListAdapterForCollective.notifyDataSetChanged();
                            } else {
                                lbl_empty.setText("Sorry, no results found.");
                                ll_empty.setVisibility(View.VISIBLE);
                                albumsListView.setVisibility(View.GONE);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String sResponse = "";
                    if (errorResponse != null) {
                        sResponse = new String(errorResponse);
                    }
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                        Global.ShowToastWeakInternet();
                    else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                        Global.ShowToastNoInternet();
                    else
                        Global.ShowToast("Oops :( Could not find any albums with this name");

                }

                @Override
                public void onFinish() {
                    // Only the newest request marks the tab done. This runs after success or
                    // failure, so after a failed request the tab button shows the no-results
                    // message.
                    if (searchId == publicSearchId) isPublicAlbumDone = true;

                }
            });
        }
        else {
            Global.ShowToastNoInternet();
        }

    }

    /**
     * Searches the user's own albums, filling only that list. It redraws the screen only when that
     * tab is selected.
     */
    public void searchMyAlbums() {
        if (Global.isConnected()) {

            myAlbum.clear();
            fIndex = 0;
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            // Request id for the own-albums search, checked in onSuccess and onFinish in the same
            // way as the public search.
            final int searchId = ++myAlbumSearchId;
            client.get("https://api.photoapp.example/v2/search/my_album/?name=" + Uri.encode(searchTxt.getText().toString()) + "&skip=" + fIndex + "&limit=100", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // Creates the shared Utilities object if needed, but does not show a loader
                    // for this request.
                    if (utility == null) {
                        utility = new Utilities();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Drops the reply if a newer own-albums search has started since this one was
                    // sent.
                    if (searchId != myAlbumSearchId) return;
                    String sResponse = new String(response);
                    try {
                        JSONArray mainObject = new JSONArray(sResponse);
                        for (int i = 0; i < mainObject.length(); i++) {
                            JSONObject albumObject = mainObject.getJSONObject(i);
                            Album album = new Album(albumObject);
                            myAlbum.add(album);
                        }

                        // This tab uses flags true and 0, matching the finished case in
                        // btnClickMyAlbums. The adapter is attached only when the list is
                        // non-empty, and otherwise the no-results message is shown.
                        if (selected_tab == SelectionTab.MyAlbum.ordinal()) {
                            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                    myAlbum, true, 0);
                            if (myAlbum.size() > 0) {
                                ll_empty.setVisibility(View.GONE);
                                albumsListView.setVisibility(View.VISIBLE);
                                albumsListView.setAdapter(albumsListAdapterForCollective);
                                albumsListAdapterForCollective.notifyDataSetChanged();
                            } else {
                                lbl_empty.setText("Sorry, no results found.");
                                ll_empty.setVisibility(View.VISIBLE);
                                albumsListView.setVisibility(View.GONE);
                            }

                        }
                        else if (selected_tab == SelectionTab.CollectionAlbum.ordinal()) {
                            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                    myCollectionAlbum, false, 0);
                        }
                        else {
                            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                    publicAlbum, false, 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String sResponse = "";
                    if (errorResponse != null) {
                        sResponse = new String(errorResponse);
                    }
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                        Global.ShowToastWeakInternet();
                    else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                        Global.ShowToastNoInternet();
                    else
                        Global.ShowToast("Oops :( Could not find any albums with this name");

                }

                @Override
                public void onFinish() {
                    // Marks the tab done only for the newest request, after success or failure
                    // alike.
                    if (searchId == myAlbumSearchId) isMyAlbumDone = true;

                }
            });
        }
        else {
            Global.ShowToastNoInternet();
        }

    }

    /**
     * Searches the user's collection, filling only that list. It redraws the screen only when the
     * collection tab is selected.
     */
    public void searchMyCollection() {
        if (Global.isConnected()) {

            myCollectionAlbum.clear();
            fIndex = 0;
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            // Request id for the collection search, used to discard replies from an older query.
            final int searchId = ++collectionSearchId;
            client.get("https://api.photoapp.example/v2/search/my_collection/?name=" + Uri.encode(searchTxt.getText().toString()) + "&skip=" + fIndex + "&limit=100", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // A stale reply leaves the collection list untouched.
                    if (searchId != collectionSearchId) return;
                    String sResponse = new String(response);
                    try {
                        JSONArray mainObject = new JSONArray(sResponse);
                        for (int i = 0; i < mainObject.length(); i++) {
                            JSONObject albumObject = mainObject.getJSONObject(i);
                            Album album = new Album(albumObject);
                            myCollectionAlbum.add(album);
                        }

                        if (selected_tab == SelectionTab.MyAlbum.ordinal()) {
                            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                    myAlbum, true, 0);
                        }
                        else if (selected_tab == SelectionTab.CollectionAlbum.ordinal()) {
                            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                    myCollectionAlbum, false, 0);
                            // If the collection tab is on screen, shows its results, or the
                            // no-results message when the array was empty.
                            if (myCollectionAlbum.size() > 0) {
                                ll_empty.setVisibility(View.GONE);
                                albumsListView.setVisibility(View.VISIBLE);
                                albumsListView.setAdapter(albumsListAdapterForCollective);
                                albumsListAdapterForCollective.notifyDataSetChanged();
                            } else {
                                lbl_empty.setText("Sorry, no results found.");
                                ll_empty.setVisibility(View.VISIBLE);
                                albumsListView.setVisibility(View.GONE);
                            }
                        }
                        else {
                            albumsListAdapterForCollective = new AlbumsListAdapterCollection(SearchResultActivity.this,
                                    publicAlbum, false, 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String sResponse = "";
                    if (errorResponse != null) {
                        sResponse = new String(errorResponse);
                    }
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                        Global.ShowToastWeakInternet();
                    else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                        Global.ShowToastNoInternet();
                    else
                        Global.ShowToast("Oops :( Could not find any albums with this name");

                }

                @Override
                public void onFinish() {
                    // Only the newest collection request sets the done flag that
                    // btnClickCollective reads.
                    if (searchId == collectionSearchId) isCollectionAlbumDone = true;

                }
            });
        }
        else {
            Global.ShowToastNoInternet();
        }

    }

}
