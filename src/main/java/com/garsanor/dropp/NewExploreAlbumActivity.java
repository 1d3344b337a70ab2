/*
 * Runs the home screen. onCreate builds an album list and a hidden side menu, registers a local
 * broadcast receiver that counts notification updates into a badge, and then calls getAlbums.
 * getAlbums fetches public albums filtered by the shared static searchTerm into the albums list
 * and swaps in a fresh adapter, with a loader shown between onStart and onFinish. Menu rows and
 * buttons start other screens, some after setting those screens' static fields first. uploadPhotos
 * asks the system picker for images, and onActivityResult hands their file Uris to
 * NewPictureActivity through its static fields.
 */
package com.garsanor.dropp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsanor.dropp.Adapter.MenuListAdapter;
import com.garsanor.dropp.Adapter.NewExploreAlbumsListAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.User;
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

/**
 * Home screen: the public album feed, the side menu and the buttons to the other screens.
 */
public class NewExploreAlbumActivity extends BaseActivity {

    /**
     * Static so that another screen, such as the launcher, can reset it before this one opens;
     * getAlbums sends it URL-encoded as the name filter.
     */
    public static String searchTerm = "";
    /**
     * Static and reset to 0 by the launcher before this screen opens.
     */
    public static int selectedOption = 0;

    /**
     * The request code that onActivityResult matches to pick out the image picker's reply.
     */
    private static final int PICK_IMAGES = 1;

    ListView exploreListView;
    ListView menuListView;
    TextView lbl_badge;
    private NewExploreAlbumsListAdapter albumsAdapter;
    private List<Album> albums = new ArrayList<Album>();
    private BroadcastReceiver notificationReceiver;
    /**
     * Counts the notification broadcasts received since notifications() last cleared the badge.
     */
    int notificationCount = 0;
    User currentUser;
    Utilities utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_explore_album);

        currentUser = User.getUser(this);
        lbl_badge = (TextView) findViewById(R.id.lbl_badge);
        lbl_badge.setVisibility(View.GONE);

        exploreListView = (ListView) findViewById(R.id.exploreListView);
        // An empty adapter fills the list until getAlbums swaps in one built from the response.
        albumsAdapter = new NewExploreAlbumsListAdapter(this, albums, this, "", 1);
        exploreListView.setAdapter(albumsAdapter);
        exploreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Null items are ignored, so a tap on a row without an album opens nothing.
                Album selectedAlbum = (Album) albumsAdapter.getItem(position);
                if (selectedAlbum == null)
                    return;

                Intent myIntent = new Intent(NewExploreAlbumActivity.this, AlbumDetailActivity.class);
                // These statics are read by AlbumDetailActivity when it starts, so they must be
                // set before startActivity.
                AlbumDetailActivity.isUploadFromExplore = false;
                Global.currentAlbum = selectedAlbum;
                // The album goes both into Global.currentAlbum and through Album.saveAlbum before
                // the detail screen starts.
                Album.saveAlbum(selectedAlbum, getApplicationContext());
                // viewFlag becomes 88 when the album owner's key equals the current user's id and
                // 99 otherwise; for example, an album owned by another user gives 99.
                AlbumDetailActivity.viewFlag = selectedAlbum.getUserPK().equals(currentUser.userId) ? 88 : 99;
                startActivity(myIntent);
            }
        });

        // the order fixes the icons of MenuListAdapter; the last row is its invisible spacer
        String[] menuList = {"Explore", "Share with friends", "Settings", "Feedback", "Privacy Policy", "Terms of Use", "Log out", ""};
        menuListView = (ListView) findViewById(R.id.menuListView);
        menuListView.setAdapter(new MenuListAdapter(this, menuList));
        // The menu starts hidden; openMenu toggles it, and every menu tap hides it again.
        menuListView.setVisibility(View.GONE);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                menuItemClick(position);
            }
        });

        // Only intents whose isNotificationUpdate extra is true raise the badge; for example, two
        // such broadcasts show 2.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("isNotificationUpdate", false)) {
                    notificationCount++;
                    lbl_badge.setText("" + notificationCount);
                    lbl_badge.setVisibility(View.VISIBLE);
                }
            }
        };
        // Listens for the app's local notification-update action; onDestroy unregisters this same
        // receiver, so the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
                new IntentFilter("com.garsanor.dropp.notificationUpdate"));

        getAlbums();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so that no broadcast reaches this finished screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // the login screen stays under this one, so leave the app instead of going back to it
        moveTaskToBack(true);
    }

    /**
     * Loads the public albums matching searchTerm (all of them for "").
     */
    public void getAlbums() {
        // Without a connection, only a toast is shown and the current list stays as it is.
        if (Global.isConnected()) {
            // The list is emptied and an empty adapter is set first, so old albums do not show
            // while the request runs.
            albums.clear();
            albumsAdapter = new NewExploreAlbumsListAdapter(this, albums, this, "", 1);
            exploreListView.setAdapter(albumsAdapter);

            // The port arguments are the usual HTTP and HTTPS ports; the persistent cookie store
            // sends cookies kept from earlier responses.
            AsyncHttpClient client = new AsyncHttpClient(80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            // Asks for at most 100 albums, starting from the first (skip 0, limit 100).
            client.get("https://api.photoapp.example/v2/search/public/?name=" + Uri.encode(searchTerm) + "&skip=0&limit=100", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // The loader is created here and removed in onFinish, which the client runs
                    // after both success and failure.
                    utility = new Utilities();
                    utility.addLoader(NewExploreAlbumActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Decodes the bytes with the platform default charset.
                    String sResponse = new String(response);
                    try {
                        // The body must be a top-level JSON array with one album object per
                        // element.
                        JSONArray mainObject = new JSONArray(sResponse);
                        for (int i = 0; i < mainObject.length(); i++) {
                            albums.add(new Album(mainObject.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error drops any albums added so far and returns before the
                        // counting adapter is built.
                        albums.clear();
                        Global.ShowToast("Oops :( Could not load the albums");
                        return;
                    }
                    // The new adapter gets a heading with the count and flag 0 instead of the 1
                    // used while loading; for example, 3 parsed albums give "3 albums".
                    albumsAdapter = new NewExploreAlbumsListAdapter(NewExploreAlbumActivity.this, albums, NewExploreAlbumActivity.this, albums.size() + " albums", 0);
                    exploreListView.setAdapter(albumsAdapter);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // SSL errors, socket timeouts and messages mentioning "timed out" show the
                    // weak-connection toast, an unknown host shows the no-connection toast, and
                    // anything else shows the generic one; String.valueOf keeps a null message
                    // from throwing.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                        Global.ShowToastWeakInternet();
                    else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                        Global.ShowToastNoInternet();
                    else
                        Global.ShowToast("Oops :( Could not load the albums");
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
     * Positions follow the menuList order in onCreate; the empty last row, like any unmatched
     * position, starts nothing but still closes the menu.
     */
    private void menuItemClick(int position) {
        Intent myIntent = null;
        menuListView.setVisibility(View.GONE);
        if (position == 0) {
            // Explore reloads the feed in place instead of starting a screen.
            getAlbums();
        } else if (position == 1) {
            myIntent = new Intent(this, NewShareLinkToFriendActivity.class);
        } else if (position == 2) {
            myIntent = new Intent(this, SettingsActivity.class);
        } else if (position == 3) {
            myIntent = new Intent(this, FeedbackActivity.class);
        } else if (position == 4) {
            // The page address and title are static fields that TermsNPolicyActivity reads in
            // onCreate, so they are set before the intent starts it.
            TermsNPolicyActivity.webUrl = "https://api.snapalbum.example/v2/privacy_policy/?lang=en";
            TermsNPolicyActivity.title = "Privacy Policy";
            myIntent = new Intent(this, TermsNPolicyActivity.class);
        } else if (position == 5) {
            TermsNPolicyActivity.webUrl = "https://api.snapalbum.example/v2/term_of_use/?lang=en";
            TermsNPolicyActivity.title = "Terms of Use";
            myIntent = new Intent(this, TermsNPolicyActivity.class);
        } else if (position == 6) {
            // Log out removes the stored user and starts the launcher in a new task with the old
            // one cleared, so no earlier screen can be returned to; the launcher then finds no
            // user and stays on its sign-up and log-in choice.
            User.removeUser(this);
            myIntent = new Intent(this, LauncherActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (myIntent != null)
            startActivity(myIntent);
    }

    public void openMenu(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        // Switches between shown and hidden on each tap.
        menuListView.setVisibility(menuListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void searchAlbums(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        startActivity(new Intent(this, SearchResultActivity.class));
    }

    public void myAlbums(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        startActivity(new Intent(this, MyAlbumsActivity.class));
    }

    public void myProfile(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        startActivity(new Intent(this, MyProfileActivity.class));
    }

    public void notifications(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        // The count is reset and the badge hidden before the notifications screen starts.
        notificationCount = 0;
        lbl_badge.setVisibility(View.GONE);
        startActivity(new Intent(this, NotificationsActivity.class));
    }

    public void printShop(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        startActivity(new Intent(this, PrintShopActivity.class));
    }

    public void nearbyAlbums(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        startActivity(new Intent(this, ExploreAlbumsActivity.class));
    }

    public void createAlbum(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        // editingAlbum is static, so it is cleared here to keep a value left over from an earlier
        // use out of the new screen.
        CreateNewAlbumActivity.editingAlbum = null;
        startActivity(new Intent(this, CreateNewAlbumActivity.class));
    }

    public void uploadPhotos(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        // ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE lets pickers that support it return several
        // images; the reply arrives in onActivityResult under PICK_IMAGES.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, PICK_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGES && resultCode == RESULT_OK && data != null) {
            List<Uri> imagesUri = new ArrayList<Uri>();
            // Several picks come as ClipData and a single pick as getData; both go through
            // getFileUri.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    imagesUri.add(getFileUri(data.getClipData().getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                imagesUri.add(getFileUri(data.getData()));
            }
            // A cancelled or empty pick starts nothing; otherwise NewPictureActivity receives the
            // Uris and starts at index 0.
            if (imagesUri.size() > 0) {
                NewPictureActivity.imagesUri = imagesUri;
                NewPictureActivity.pictureIndex = 0;
                startActivity(new Intent(this, NewPictureActivity.class));
            }
        }
    }

    /**
     * NewPictureActivity reads plain file paths, so a gallery content Uri is turned into its file.
     */
    private Uri getFileUri(Uri uri) {
        // Asks the content resolver for the DATA column, which holds the stored file path.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // With no row or a null path, the Uri passed in is returned unchanged.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                uri = Uri.parse(cursor.getString(0));
            }
            // The cursor is closed whether or not a path was found.
            cursor.close();
        }
        return uri;
    }
}
