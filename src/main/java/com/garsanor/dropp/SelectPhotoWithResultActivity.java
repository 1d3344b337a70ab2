/*
 * Lets the user pick up to photo_quanity pictures from four sources and returns the chosen paths
 * or URLs to the calling activity. The sources are the device gallery, the user's albums,
 * contributed collections and illustrations. Each source fills the shared pictures list and binds
 * a grid adapter over it. Picks arrive from grid taps or from a local broadcast carrying an index
 * into pictures, and are recorded in two parallel lists, selected_Pictures and pic_paths. Gallery
 * images are read from MediaStore in pages of fSize on background tasks, with the static
 * listOfAllImages as a running cache. Switching tabs first folds the current grid's selected flags
 * into the selection, then resets the tab bar and loads the new source.
 */
package com.garsanor.dropp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.garsanor.dropp.Adapter.AlbumsListAdapter;
import com.garsanor.dropp.Adapter.PictureMultiSelectGridAdapter;
import com.garsanor.dropp.Adapter.PictureSelectIllustrationGridAdapter;
import com.garsanor.dropp.Adapter.PictureSelectedGridAdapter;
import com.garsanor.dropp.Adapter.PrintSelectGalleryAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.CurlViewPage.CurlActivity;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SelectPhotoWithResultActivity extends BaseActivity {

    /**
     * Number of pictures the caller wants. It is static, so it must be set before this activity is
     * created; onCreate copies it to Global and the counter shows "selected / photo_quanity". Grid
     * taps stop adding once the selection reaches it, and a value of 1 makes the first tap return
     * at once.
     */
    public static int photo_quanity = 0;
    /**
     * When true, Done demands exactly photo_quanity pictures: it reports how many are still
     * missing or drops the extras. When false, Done returns whatever is selected.
     */
    public static boolean isSelectAllPhotos = false;
    TextView Title;
    /**
     * Created by setBroadCast in onCreate, registered in onResume and unregistered in onPause, so
     * selection broadcasts are only handled while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    GridView gridviewpictures;
    ListView albumsListView;
    private AlbumsListAdapter albumArrayAdapter;
    /**
     * Backing list of albumArrayAdapter. Both the album and the collection loaders clear and
     * refill it, and taps on albumsListView index into it.
     */
    private List<Album> albums = new ArrayList<>();
    TextView txt_myalbum;
    TextView txt_mycollection;
    TextView txt_gallery;
    TextView txt_illustrations;
    ImageView img_bottom_1;
    ImageView img_bottom_2;
    ImageView img_bottom_3;
    ImageView img_bottom_4;
    /**
     * After any tab switch only the chosen tab's flag is true, because every switch first calls
     * setBottomButton(None). The click handlers use these flags to ignore taps on the tab already
     * open, and the scroll listener pages only while the gallery flag is set.
     */
    boolean isMyAlbumOpen = false;
    boolean isMyCollectionOpen = false;
    boolean isGalleryOpen = false;
    boolean isIllustrationsOpen = false;
    /**
     * Loaded in onCreate; only its userId is used, to build the album request.
     */
    public User currentUser;
    TextView txt_quantity_count;
    public Utilities utility;
    /**
     * Pictures shown by the picture grid for the current tab, and every loader clears or replaces
     * it. Grid positions and broadcast indexes are positions in this list, so it must stay the
     * list the current grid adapter was built from.
     */
    ArrayList<Picture> pictures;
    /**
     * Chosen pictures in pick order. Entry i always pairs with entry i of pic_paths, and removals
     * depend on that to find the position to drop.
     */
    ArrayList<Picture> selected_Pictures = new ArrayList<>();
    /**
     * Selection keys parallel to selected_Pictures: the file path for device images, the picture
     * URL otherwise. It rejects duplicate picks and restores the selected flag when a source is
     * reloaded.
     */
    ArrayList<String> pic_paths = new ArrayList<>();
    PrintSelectGalleryAdapter printSelectGalleryAdapter;
    PictureSelectIllustrationGridAdapter pictureIllustrationGridAdapter;
    PictureMultiSelectGridAdapter pictureMultiSelectGridAdapter;
    PictureSelectedGridAdapter pictureSelectedGridAdapter;
    GridView lvItems;
    LinearLayout ll_selected_image;
    /**
     * Static cache of every gallery picture read so far, shared by all instances and cleared in
     * onCreate. getBatchofPhotoPath appends each page to it and treats an empty cache as the start
     * of a fresh read.
     */
    private static ArrayList<Picture> listOfAllImages = new ArrayList<>();
    public static int remove_index = 0;
    /**
     * Source handed to the image editor. It stays empty until an edit returns; onActivityResult
     * then stores the edited file's path, so the next edit starts from that result.
     */
    String _orignalImageUrl = "";
    boolean isFromUrl = false;
    /**
     * Slot number passed in by the caller under "pic_index" and returned unchanged in the result,
     * so the caller can tell which slot the pictures belong to. It stays 0 when the extra is
     * absent.
     */
    int pic_index=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos_with_result);

        utility = new Utilities();

        currentUser = User.getUser(this);

        ll_selected_image = (LinearLayout) findViewById(R.id.ll_selected_image);
        // Resetting the page offset here, together with clearing listOfAllImages below, makes the
        // first gallery batch start at row 0.
        fIndex = 0;
        // Global.photo_selected mirrors the selection count outside this class; the broadcast
        // receiver refreshes it after every selection change.
        Global.photo_selected = 0;
        Global.photo_quanity = photo_quanity;

        Title = (TextView) findViewById(R.id.Title);

        txt_myalbum = (TextView) findViewById(R.id.txt_myalbum);
        txt_mycollection = (TextView) findViewById(R.id.txt_mycollection);
        txt_gallery = (TextView) findViewById(R.id.txt_gallery);
        txt_illustrations = (TextView) findViewById(R.id.txt_illustrations);
        lvItems = (GridView) findViewById(R.id.lvItems);

        txt_quantity_count = (TextView) findViewById(R.id.txt_quantity_count);

        img_bottom_1 = (ImageView) findViewById(R.id.img_bottom_1);
        img_bottom_2 = (ImageView) findViewById(R.id.img_bottom_2);
        img_bottom_3 = (ImageView) findViewById(R.id.img_bottom_3);
        img_bottom_4 = (ImageView) findViewById(R.id.img_bottom_4);

        albumsListView = (ListView) findViewById(R.id.albumsListView);
        gridviewpictures = (GridView) findViewById(R.id.gridviewpictures);

        gridviewpictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // A tap only ever adds. It marks the picture and records its key unless the
                // selection is already full or the key is already present. Unselecting goes
                // through the broadcast path or setSelectedPictures instead.
                if (selected_Pictures.size() < photo_quanity) {
                    Picture picked = pictures.get(position);
                    // Device pictures are keyed by file path and remote ones by URL, the same rule
                    // selectPicture and setSelectedPictures use, so a picture has one key wherever
                    // it was picked.
                    String key = picked.getfile() != null ? picked.getfile().getPath() : picked.getPictureURL();
                    if (!pic_paths.contains(key)) {
                        picked.setIsSelected(true);
                        pic_paths.add(key);
                        selected_Pictures.add(picked);
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            txt_quantity_count.setText(selected_Pictures.size() + " / " + photo_quanity);
                        }
                    });

                }
                // a single requested photo is returned right away
                if (photo_quanity == 1 && selected_Pictures.size() == photo_quanity) {
                    setResultBackToActivity();
                }
            }
        });

        gridviewpictures.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // load the next batch once the end of the grid is reached
                if ((firstVisibleItem + visibleItemCount) == totalItemCount
                        && totalItemCount != 0) {

                    // isLoading stops repeated onScroll calls at the bottom from starting a second
                    // batch. getBatchofPhotoPath sets it back to false only when more rows remain
                    // and leaves it true once the gallery is exhausted.
                    if (!isLoading) {
                        // Paging applies only to the gallery tab, and only once the grid holds at
                        // least one full page of 20. A shorter first page means the device had
                        // fewer usable images, so no further request is made.
                        if (isGalleryOpen && pictures.size() >= 20) {
                            isLoading = true;
                            // fIndex counts cursor rows, so after the first page it goes from 0 to
                            // 20 and the next batch starts reading at row 20.
                            fIndex += fSize;
                            new AsyncTaskLoadInBatchGalleryPhotos().execute("");
                        }
                    }
                }

            }
        });

        // The lower strip shows the current selection through this adapter, which is built on
        // selected_Pictures rather than on pictures.
        pictureMultiSelectGridAdapter = new PictureMultiSelectGridAdapter(SelectPhotoWithResultActivity.this, selected_Pictures, gridviewpictures);
        lvItems.setAdapter(pictureMultiSelectGridAdapter);
        pictureMultiSelectGridAdapter.notifyDataSetChanged();

        Title.setText("Select Photo(s)");
        txt_quantity_count.setText(selected_Pictures.size() + " / " + photo_quanity);
        albumArrayAdapter = new AlbumsListAdapter(this, albums, this);
        albumsListView.setAdapter(albumArrayAdapter);
        // Tapping an album in either the album tab or the collection tab loads that album's images
        // into the picture grid.
        albumsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Album selectedAlbum = albums.get(position);
                getAlbumDetails(selectedAlbum);
            }
        });
        // The listeners above read pictures only when events fire, so creating the list after
        // attaching them is enough.
        pictures = new ArrayList<>();

        Bundle bundle=getIntent().getExtras();
        if(bundle!=null && bundle.containsKey("pic_index")){
            pic_index=bundle.getInt("pic_index");
        }

        Global.isLoadGallary = false;
        // Clearing the static cache makes getBatchofPhotoPath treat the next call as a first page,
        // even if an earlier instance of this screen left pictures in it.
        listOfAllImages.clear();

        // The gallery is the starting tab. When this task finishes it also highlights the gallery
        // button and binds the gallery adapter.
        new AsyncTaskLoadGalleryPhotos().execute("");
        // Set at once rather than when the task ends, so a tap on the gallery button during the
        // first load does not start a second load.
        isGalleryOpen = true;


        // The receiver must exist before onResume registers it, which is why it is built here in
        // onCreate.
        setBroadCast();


    }

    @Override
    public void onResume() {
        // Listens for the local "AddPhotoCount" action, whose extras carry an isAdd flag and an
        // index into pictures, as read by the receiver built in setBroadCast.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("com.garsanor.dropp.AddPhotoCount"));
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
        // Returning false keeps the inflated menu from being shown.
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaves without calling setResult, so the caller receives RESULT_CANCELED and no
        // pictures.
        finish();
    }

    public void goBack(View v) {
        // Same as the back key: a click sound, then finish with no result.
        Utilities.playButtonSound(getApplicationContext(),Utilities.SoundType.Click);
        finish();
    }

    /**
     * Tab choices for setBottomButton. None is not a tab but the reset that clears all four.
     */
    public enum BottomBar {
        None, MyAlbum, MyCollection, Gallery, Illustrations
    }

    /**
     * Highlights one tab and starts loading its source, or with None restores all four buttons to
     * their idle look and clears every open flag. The specific branches set only their own tab and
     * never reset the others, so callers pass None first and then the new tab.
     */
    public void setBottomButton(BottomBar bottomBarSelection) {
        if (bottomBarSelection == BottomBar.MyAlbum) {
            img_bottom_1.setBackgroundResource(R.drawable.myalbum_click);
            txt_myalbum.setTextColor(Color.parseColor("#0F75BC"));
            isMyAlbumOpen = true;
            // get Album
            getlistOfMyAlbums();
        } else if (bottomBarSelection == BottomBar.MyCollection) {
            img_bottom_2.setBackgroundResource(R.drawable.mycollection_click);
            txt_mycollection.setTextColor(Color.parseColor("#0F75BC"));
            isMyCollectionOpen = true;
            // get Contributed
            getlistOfContributedPictures();
        } else if (bottomBarSelection == BottomBar.Gallery) {
            img_bottom_3.setBackgroundResource(R.drawable.gallery_click);
            txt_gallery.setTextColor(Color.parseColor("#0F75BC"));
            isGalleryOpen = true;
            // Restarting at row 0 makes getBatchofPhotoPath clear the cached gallery list and read
            // the first page again.
            fIndex = 0;
            // get photo from gallery
            new AsyncTaskLoadGalleryPhotos().execute("");
        } else if (bottomBarSelection == BottomBar.Illustrations) {
            img_bottom_4.setBackgroundResource(R.drawable.gorilla_click);
            txt_illustrations.setTextColor(Color.parseColor("#0F75BC"));
            isIllustrationsOpen = true;
            // get Illustration from here
            getIllustrations();
        } else {

            img_bottom_1.setBackgroundResource(R.drawable.myalbum);
            img_bottom_2.setBackgroundResource(R.drawable.mycollection);
            img_bottom_3.setBackgroundResource(R.drawable.gallery);
            img_bottom_4.setBackgroundResource(R.drawable.gorilla);

            isMyAlbumOpen = false;
            isMyCollectionOpen = false;
            isGalleryOpen = false;
            isIllustrationsOpen = false;
            txt_myalbum.setTextColor(Color.parseColor("#AA808080"));
            txt_mycollection.setTextColor(Color.parseColor("#AA808080"));
            txt_gallery.setTextColor(Color.parseColor("#AA808080"));
            txt_illustrations.setTextColor(Color.parseColor("#AA808080"));
        }

    }

    public void btnMyAlbumClick(View v) {
        if (isMyAlbumOpen == false) {
            // Before the shared pictures list is replaced by the new source, selected flags set by
            // the current grid are copied into selected_Pictures and pic_paths.
            setSelectedPictures();
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.MyAlbum);
            // Albums and collections are lists of albums, so the album list is shown over the
            // picture grid until an album is picked.
            albumsListView.setVisibility(View.VISIBLE);
            gridviewpictures.setVisibility(View.INVISIBLE);
        }
    }

    public void btnMyCollectionClick(View v) {
        if (isMyCollectionOpen == false) {
            setSelectedPictures();
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.MyCollection);
            albumsListView.setVisibility(View.VISIBLE);
            gridviewpictures.setVisibility(View.INVISIBLE);
        }
    }

    public void btnGalleryClick(View v) {
        if (isGalleryOpen == false) {
            setSelectedPictures();
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.Gallery);

            // The gallery shows pictures directly, so the album list is hidden and the grid shown
            // while the gallery task loads its first page.
            albumsListView.setVisibility(View.INVISIBLE);
            gridviewpictures.setVisibility(View.VISIBLE);
        }
    }

    public void btnIllustrationsClick(View v) {
        if (isIllustrationsOpen == false) {
            setSelectedPictures();
            setBottomButton(BottomBar.None);
            setBottomButton(BottomBar.Illustrations);
            albumsListView.setVisibility(View.INVISIBLE);
            gridviewpictures.setVisibility(View.VISIBLE);
        }
    }

    public void btnDone(View v) {
        // With photo_quanity 3: two picks show "Please select 1 more photo(s)" and the screen
        // stays open, three picks return at once, and five picks are trimmed to three first.
        if (isSelectAllPhotos == true) {
            if (selected_Pictures.size() < photo_quanity) {
                Global.ShowToast("Please select " + (photo_quanity - (selected_Pictures.size())) + " more photo(s)");
            } else if (selected_Pictures.size() > photo_quanity) {

                // drop the most recently selected pictures beyond the quantity
                for (int i = selected_Pictures.size() - 1; i >= 0; i--) {
                    // The loop walks from the end, so with 5 picked and 3 wanted it removes
                    // indexes 4 and 3, then stops at size 3 and keeps the earliest picks.
                    if (selected_Pictures.size() > photo_quanity) {
                        selected_Pictures.remove(i);
                    } else {
                        break;
                    }
                }
                setResultBackToActivity();
            } else if (selected_Pictures.size() == photo_quanity) {
                setResultBackToActivity();
            }
        } else {
            isSelectAllPhotos = false;
            // Without the exact-count rule, any selection is returned, and an empty one cancels.
            setResultBackToActivity();

        }

    }

    /**
     * Sends the selection back in two arrays of equal length, indexed like selected_Pictures.
     * "pictures" holds a remote picture's URL or a device file's absolute path. "thumbnil_picture"
     * holds the device thumbnail path, or an empty string for remote pictures. With nothing
     * selected the result is RESULT_CANCELED, and the activity finishes in both cases.
     */
    private void setResultBackToActivity() {
        if (selected_Pictures.size() > 0) {
            String[] pics = new String[selected_Pictures.size()];
            String[] thumbnils=new String[selected_Pictures.size()];
            for (int i = 0; i < selected_Pictures.size(); i++) {
                Picture picture = selected_Pictures.get(i);
                // Gallery pictures are built in this class from an image file and a thumbnail
                // file, so the file branch expects both to be present.
                if (!picture.getIsFromFile())
                {
                    pics[i] = picture.getPictureURL();
                    thumbnils[i]="";
                }
                else {
                    pics[i] = picture.getfile().getAbsolutePath();
                    thumbnils[i]=picture.getThumbnil_File().getAbsolutePath();
                }

            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra("pictures", pics);
            returnIntent.putExtra("thumbnil_picture", thumbnils);
            returnIntent.putExtra("pic_index",pic_index);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    /**
     * Opens the image editor on the last edited image when there is one. Otherwise it opens the
     * transparent print template in the app's private print folder, and does nothing if that file
     * is missing.
     */
    public void btnEditedImage(View v) {
        if (_orignalImageUrl != null && !_orignalImageUrl.equals("")) {
            imageEditingSetup();
        }
        else
        {
            File file=new File("/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png");
            if(file.exists())
            {
                String imageUrlTransparent="/data/data/com.garsanor.dropp/app_print/transparentimageforprint.png";
                imageEditingSetupForTransparet(imageUrlTransparent);
            }

        }
    }

    /**
     * Loads the current user's albums into albums and refreshes the album list; when offline it
     * only shows the no-connection toast. The list is cleared before the request, so it shows
     * empty until the response arrives, and a failed request leaves it empty.
     */
    public void getlistOfMyAlbums(){
        if (Global.isConnected()) {

            albums.clear();
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            // The persistent cookie store sends cookies saved by earlier requests with this one.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            String request = "https://api.photoservice.example/v2/album/?user_id=" + currentUser.userId;
            client.get(request, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // The loader overlay stays up for the whole request and is removed in
                    // onFinish.
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(SelectPhotoWithResultActivity.this);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when response HTTP status is "200 OK"
                    if (response != null) {
                        String sResponse = new String(response);
                        try {

                            // Expects a JSON array of album objects, each turned into an Album by
                            // its constructor.
                            JSONArray mainObject = new JSONArray(sResponse);
                            Album album;
                            Map<String, String> queryValues = new WeakHashMap<String, String>();
                            Map<String, Object> dataValues = new WeakHashMap<String, Object>();
                            for (int idx = 0; idx < mainObject.length(); idx++) {
                                JSONObject albumObject = mainObject.getJSONObject(idx);
                                album = new Album(albumObject);

                                albums.add(album);

                            }

                        } catch (JSONException e) {
                            // A parse error ends the loop, but albums added before it stay and the
                            // adapter is still refreshed below.
                            e.printStackTrace();
                        }
                        albumArrayAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                      byte[] errorResponse, Throwable e) {
                    // called when response HTTP status is "4XX" (eg. 401, 403,
                    // 404)
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);

                    }

                    // Failures are sorted by exception class name and message. SSL errors and
                    // timeouts count as a weak connection, a message naming UnknownHostException
                    // as no connection, and anything else gets a generic retry toast.
                    // String.valueOf turns a null message into "null", so contains never throws.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out") ) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage())
                            .contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else {
                        Global.ShowToast("Oops, Please try again");

                    }
                }

                @Override
                public void onFinish() {
                    if (utility != null) {
                        utility.removeLoader();
                    }
                }
            });

        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Same flow as getlistOfMyAlbums, for the collections endpoint. That endpoint takes no user
     * id, and the results fill the same albums list.
     */
    public void getlistOfContributedPictures(){
        if (Global.isConnected()) {

            albums.clear();
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            String request = "https://api.photoservice.example/v2/album/collection/";
            client.get(request, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(SelectPhotoWithResultActivity.this);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when response HTTP status is "200 OK"
                    if (response != null) {
                        String sResponse = new String(response);
                        try {

                            JSONArray mainObject = new JSONArray(sResponse);
                            Album album;
                            Map<String, String> queryValues = new WeakHashMap<String, String>();
                            Map<String, Object> dataValues = new WeakHashMap<String, Object>();
                            for (int idx = 0; idx < mainObject.length(); idx++) {
                                JSONObject albumObject = mainObject.getJSONObject(idx);
                                album = new Album(albumObject);

                                albums.add(album);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        albumArrayAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                      byte[] errorResponse, Throwable e) {
                    // called when response HTTP status is "4XX" (eg. 401, 403,
                    // 404)
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);

                    }

                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") ||
                            e.getClass().getName().equals("java.net.SocketTimeoutException") ||
                            String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage())
                            .contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else {
                        Global.ShowToast("Oops, Please try again");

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
     * Shows the picture grid and fills pictures with the chosen album's images, requested by the
     * album's PK. pictures is cleared before the request, so the grid keeps its previous adapter
     * over an empty list until the response is parsed.
     */
    public void getAlbumDetails(final Album selectedAlbum){
        albumsListView.setVisibility(View.INVISIBLE);
        gridviewpictures.setVisibility(View.VISIBLE);
        if (Global.isConnected()) {
            pictures.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            String request = "https://api.photoservice.example/v2/album/" + selectedAlbum.getAlbumPK() + "/images";
            client.get(request, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(SelectPhotoWithResultActivity.this);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when response HTTP status is "200 OK"
                    if (response != null) {
                        String sResponse = new String(response);
                        try {
                            // The first JSON value decides the shape. An object response is
                            // ignored and leaves pictures empty; only an array is parsed.
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {


                            } else if (json instanceof JSONArray) {
                                JSONArray mainObject = new JSONArray(sResponse);
                                Map<String, Object> albumObj;
                                Map<String, String> queryValues = new HashMap<String, String>();
                                for (int idx = 0; idx < mainObject.length(); idx++) {
                                    JSONObject albumObject = mainObject.getJSONObject(idx);

                                    // Every field of the item is flattened to a string, nested
                                    // objects included, so the numeric and boolean fields below
                                    // are parsed back from text.
                                    albumObj = new HashMap<String, Object>();
                                    Iterator iter = albumObject.keys();
                                    while (iter.hasNext()) {
                                        String oKey = (String) iter.next();
                                        String value = albumObject.getString(oKey);
                                        albumObj.put(oKey, value);
                                    }

                                    Picture picture = new Picture();
                                    picture.setPictureId(albumObj.get("_id").toString());
                                    picture.setPictureURL(albumObj.get("url").toString());
                                    picture.setDateCreated(albumObj.get("date_created").toString());
                                    // likes arrives as text and is parsed, so "12" becomes 12.
                                    picture.setNumberOfLikes(Integer.parseInt(albumObj.get("likes").toString()));
                                    picture.setPictureCaption(albumObj.get("caption").toString());

                                    // is_liked is false when it is missing or exactly "false"; any
                                    // other text, "true" included, marks the picture liked.
                                    if (!albumObj.containsKey("is_liked")) {
                                        picture.setLiked(false);
                                    } else {
                                        String isLiked = albumObj.get("is_liked").toString();
                                        if (isLiked.equals("false")) {
                                            picture.setLiked(false);
                                        } else {
                                            picture.setLiked(true);
                                        }
                                    }

                                    // The user field is read again as an object, not from the
                                    // flattened map, to pull the uploader's name, avatar URL and
                                    // pk.
                                    JSONObject userObject = (JSONObject) albumObject.get("user");

                                    Map<String, Object> userObj;
                                    userObj = new HashMap<String, Object>();
                                    Iterator ite = userObject.keys();
                                    while (ite.hasNext()) {
                                        String key = (String) ite.next();
                                        String value = userObject.getString(key);
                                        userObj.put(key, value);
                                    }

                                    picture.setPictureUserName(userObj.get("name").toString());
                                    picture.setPictureAvatarURL(userObj.get("avatar_url").toString());
                                    picture.setPictureUserPK(userObj.get("pk").toString());
                                    pictures.add(picture);
                                }
                                // An empty album hides the grid instead of showing an empty one.
                                if (pictures.size() > 0) {
                                    gridviewpictures.setVisibility(View.VISIBLE);
                                    setGridViewPictures();
                                } else {
                                    gridviewpictures.setVisibility(View.GONE);
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                      byte[] errorResponse, Throwable e) {
                    // called when response HTTP status is "4XX" (eg. 401, 403,
                    // 404)
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);

                    }

                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") ||
                            e.getClass().getName().equals("java.net.SocketTimeoutException") ||
                            String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage())
                            .contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else {
                        Global.ShowToast("Oops, Please try again");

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
     * Fills pictures with illustrations, keeping only each item's url. Parsing, empty handling and
     * error toasts follow getAlbumDetails.
     */
    public void getIllustrations(){
        albumsListView.setVisibility(View.INVISIBLE);
        gridviewpictures.setVisibility(View.VISIBLE);
        if (Global.isConnected()) {
            pictures.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            String request = "https://api.photoservice.example/v2/merchandise/illustrations/";
            client.get(request, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(SelectPhotoWithResultActivity.this);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when response HTTP status is "200 OK"
                    if (response != null) {
                        String sResponse = new String(response);
                        try {
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {


                            } else if (json instanceof JSONArray) {
                                JSONArray mainObject = new JSONArray(sResponse);
                                Map<String, Object> albumObj;
                                Map<String, String> queryValues = new HashMap<String, String>();
                                for (int idx = 0; idx < mainObject.length(); idx++) {
                                    JSONObject albumObject = mainObject.getJSONObject(idx);

                                    albumObj = new HashMap<String, Object>();
                                    Iterator iter = albumObject.keys();
                                    while (iter.hasNext()) {
                                        String oKey = (String) iter.next();
                                        String value = albumObject.getString(oKey);
                                        albumObj.put(oKey, value);
                                    }

                                    Picture picture = new Picture();

                                    picture.setPictureURL(albumObj.get("url").toString());


                                    pictures.add(picture);
                                }
                                if (pictures.size() > 0) {
                                    gridviewpictures.setVisibility(View.VISIBLE);
                                    setGridViewIllustrations();
                                } else {
                                    gridviewpictures.setVisibility(View.GONE);
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers,
                                      byte[] errorResponse, Throwable e) {
                    // called when response HTTP status is "4XX" (eg. 401, 403,
                    // 404)
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);

                    }

                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") ||
                            e.getClass().getName().equals("java.net.SocketTimeoutException") ||
                            String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage())
                            .contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else {
                        Global.ShowToast("Oops, Please try again");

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
     * Restores the selected flag on every picture whose URL is already in pic_paths, then binds a
     * fresh selectable-grid adapter over pictures. Picks made earlier therefore survive leaving
     * and reopening an album.
     */
    private void setGridViewPictures() {
        for (Picture pics : pictures) {
            if (pic_paths.contains(pics.getPictureURL())) {
                pics.setIsSelected(true);
            }
        }
        pictureSelectedGridAdapter = new PictureSelectedGridAdapter(this, pictures, gridviewpictures);
        gridviewpictures.setAdapter(pictureSelectedGridAdapter);
        pictureSelectedGridAdapter.notifyDataSetChanged();

    }

    /**
     * Same restore-then-bind step as setGridViewPictures, using the illustration grid adapter.
     */
    private void setGridViewIllustrations() {
        for (Picture pics : pictures) {
            if (pic_paths.contains(pics.getPictureURL())) {
                pics.setIsSelected(true);
            }
        }
        pictureIllustrationGridAdapter = new PictureSelectIllustrationGridAdapter(this, pictures, gridviewpictures);
        gridviewpictures.setAdapter(pictureIllustrationGridAdapter);
        pictureIllustrationGridAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the whole device gallery at once, reversed from the order read. It uses the cached
     * list when that has entries and a full MediaStore scan otherwise.
     */
    private void getGalleryPictures() {
        pictures.clear();
        if (listOfAllImages.size() > 0) {
            // Reversing a copy leaves the order of the static cache untouched.
            pictures = new ArrayList<>(listOfAllImages);
            Collections.reverse(pictures);
        } else {
            pictures = new ArrayList<>(getAllShownImagesPath());
            Collections.reverse(pictures);
        }
        printSelectGalleryAdapter = new PrintSelectGalleryAdapter(SelectPhotoWithResultActivity.this, pictures, gridviewpictures);
        gridviewpictures.setAdapter(printSelectGalleryAdapter);
        printSelectGalleryAdapter.notifyDataSetChanged();

    }

    /**
     * Scans every image in external MediaStore and appends each one that has a mini thumbnail and
     * lies outside the app's private files folder. It appends to the static cache and returns that
     * cache. The cache is not cleared here, so the caller decides whether it starts empty.
     */
    public ArrayList<Picture> getAllShownImagesPath() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        while (cursor.moveToNext()) {
            String absolutePathOfImage = cursor.getString(column_index_data);
            // The image id is looked up by path because the thumbnail query takes an id, not a
            // path.
            Cursor ca = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{absolutePathOfImage}, null);
            if (ca != null && ca.moveToFirst()) {
                int id = ca.getInt(ca.getColumnIndex(MediaStore.MediaColumns._ID));
                ca.close();
                // Images with no mini thumbnail row are left out, since each gallery Picture
                // carries both the full file and its thumbnail file.
                Cursor cursor1 = MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                if (cursor1 != null && cursor1.getCount() > 0) {
                    cursor1.moveToFirst();
                    String uri1 = cursor1.getString(cursor1.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // skip the app's own private files
                    if (!absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/")) {
                        listOfAllImages.add(new Picture(new File(absolutePathOfImage), new File(uri1), true));
                    }

                    cursor1.close();
                }
            }
            ca.close();
        }
        return listOfAllImages;
    }

    /**
     * Walks parentDir recursively and collects files ending in .png, .jpg or .jpeg. The match is
     * case-sensitive, so ".JPG" is skipped. parentDir must be a readable directory, because its
     * listing is iterated directly.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        for (File file : files) {


            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg")) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Reads the device's images newest first (DATE_MODIFIED DESC) and returns the next batch of at
     * most fSize pictures. An empty listOfAllImages, or fIndex 0 (the gallery opened again), means
     * this is the first page: the list is cleared and reading starts at row 0; later pages start
     * reading at row fIndex. isLoading also serves as the end flag. It
     * is left true when everything is already loaded or fIndex has passed the last row, so the
     * scroll listener asks for no more batches. It is reset to false only when rows remain.
     */
    public ArrayList<Picture> getBatchofPhotoPath() {
        ArrayList<Picture> picture_batch = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};
        // Sorting newest first gives each call the same row order while the library is unchanged,
        // and the row offset in fIndex depends on that order.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (listOfAllImages.size() == 0 || fIndex == 0) {
            listOfAllImages.clear();
            // A new cursor sits before row 0, so moving by 0 leaves it there and the first
            // moveToNext reads row 0.
            cursor.move(0);
            isLoading = false;
        } else {
            // Stops once the cache already holds as many pictures as the cursor has rows.
            if (listOfAllImages.size() >= cursor.getCount()) {
                isLoading = true;
                cursor.close();
                return picture_batch;
            } else {

                if (fIndex >= cursor.getCount()) {
                    isLoading = true;
                    cursor.close();
                    return picture_batch;
                } else {
                    // The move is relative to the starting position of -1, so for fIndex 20 the
                    // cursor lands on row 19. The first moveToNext then reads row 20, the first
                    // row past the previous page.
                    cursor.move(fIndex);
                    isLoading = false;
                }
            }
        }

        // i counts pictures actually added, so rows skipped for lacking a thumbnail or lying in
        // private files do not count. A page holds at most fSize pictures and may draw on more
        // than fSize rows.
        int i = 0;

        while (cursor.moveToNext()) {
            String absolutePathOfImage = cursor.getString(column_index_data);
            Cursor ca = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{absolutePathOfImage}, null);
            if (ca != null && ca.moveToFirst()) {
                int id = ca.getInt(ca.getColumnIndex(MediaStore.MediaColumns._ID));
                ca.close();
                Cursor cursor1 = MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                if (cursor1 != null && cursor1.getCount() > 0) {
                    cursor1.moveToFirst();
                    String uri1 = cursor1.getString(cursor1.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // skip the app's own private files
                    if (!absolutePathOfImage.contains("/data/data/com.garsanor.dropp/files/")) {
                        listOfAllImages.add(new Picture(new File(absolutePathOfImage), new File(uri1), true));
                        // The batch gets its own Picture objects, so selected flags later set on
                        // displayed pictures are not carried into the cache.
                        picture_batch.add(new Picture(new File(absolutePathOfImage), new File(uri1), true));
                        i++;
                    }


                    cursor1.close();
                } else if (cursor1 != null) {
                    cursor1.close();
                }
            }
            ca.close();
            if (i >= fSize) {
                break;
            }
        }
        cursor.close();
        return picture_batch;
    }

    /**
     * Starts the image editor on _orignalImageUrl and writes a new file, named by a random UUID,
     * into the app's files folder. A ".png" anywhere in the source makes the output PNG, otherwise
     * JPEG, at 5 megapixels and quality 90. Request code 1 routes the result to onActivityResult.
     */
    private void imageEditingSetup() {
        Uri imageUri = Uri.parse(_orignalImageUrl);
        Bitmap.CompressFormat extention = Bitmap.CompressFormat.JPEG;
        String ext = ".jpg";

        if (_orignalImageUrl.contains(".png")) {
            extention = Bitmap.CompressFormat.PNG;
            ext = ".png";
        }
        String pic_name = UUID.randomUUID().toString();
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://" + getFilesDir() + "/" + pic_name + ext))
                .withOutputFormat(extention)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();
        startActivityForResult(imageEditorIntent, 1);

    }

    /**
     * Same as imageEditingSetup but always writes PNG, a format that can hold the template's
     * transparency, which JPEG cannot.
     */
    private void imageEditingSetupForTransparet(String imageUrlTransparent) {
        Uri imageUri = Uri.parse(imageUrlTransparent);
        String pic_name = UUID.randomUUID().toString();
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(Uri.parse("file://" + getFilesDir() + "/" + pic_name + ".png"))
                .withOutputFormat(Bitmap.CompressFormat.PNG)
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .build();
        startActivityForResult(imageEditorIntent, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Make sure the request was successful
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri editedImageUri = data.getData();
                    RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder()
                            .borderColor(0)
                            .borderWidthDp(3)
                            .cornerRadiusDp(5)
                            .oval(false);
                    transformationBuilder.build();


                    isFromUrl = false;
                    // Storing the edited file's path makes the next btnEditedImage open this
                    // result instead of the template.
                    _orignalImageUrl = editedImageUri.getPath();
                    break;
            }
        }

    }

    /**
     * Builds the receiver for selection broadcasts. Its work is posted to the UI thread, because
     * it changes the selection lists and the counter view that the grid listener also changes.
     */
    public void setBroadCast() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isAdd is read, but both branches do the same thing: selectPicture
                        // decides between adding and removing from the picture's own selected
                        // flag. An index of -1, the default when the extra is missing, is ignored.
                        boolean isAdd = intent.getBooleanExtra("isAdd", false);
                        int index = intent.getIntExtra("index", -1);
                        if (isAdd) {

                            if (index != -1) {
                                selectPicture(index);
                            }

                        } else {
                            if (index != -1) {
                                selectPicture(index);
                            }
                        }
                        // The shared count and the "n / photo_quanity" label are refreshed after
                        // every message, even an ignored one.
                        Global.photo_selected = selected_Pictures.size();
                        txt_quantity_count.setText(selected_Pictures.size() + " / " + photo_quanity);
                    }
                });


            }
        };
    }

    /**
     * Brings the selection in line with the selected flag of pictures[idx]. A flagged picture is
     * added under its key unless already present; an unflagged one is removed. Removal relies on
     * the parallel lists: if the key sits at position 2 of pic_paths, entry 2 of selected_Pictures
     * is dropped before the key itself. Adding here does not check photo_quanity; that limit is
     * applied by the grid tap and by Done.
     */
    private void selectPicture(int idx) {
        Picture pics = pictures.get(idx);
        if (pics.getIsSelected()) {
            if (pics.getfile() != null) {
                if (!pic_paths.contains(pics.getfile().getPath())) {
                    pic_paths.add(pics.getfile().getPath());
                    selected_Pictures.add(pics);
                }

            } else {
                if (!pic_paths.contains(pics.getPictureURL())) {
                    pic_paths.add(pics.getPictureURL());
                    selected_Pictures.add(pics);
                }
            }
        } else {
            if (pics.getfile() != null) {
                if (pic_paths.contains(pics.getfile().getPath())) {
                    int indx = pic_paths.indexOf(pics.getfile().getPath());
                    if (indx >= 0) {
                        selected_Pictures.remove(indx);
                    }

                    pic_paths.remove(pics.getfile().getPath());
                }
            } else {
                if (pic_paths.contains(pics.getPictureURL())) {
                    int indx = pic_paths.indexOf(pics.getPictureURL());
                    if (indx != -1) {
                        selected_Pictures.remove(indx);
                    }
                    pic_paths.remove(pics.getPictureURL());
                }
            }
        }

    }

    /**
     * Applies the same add-or-remove rule as selectPicture to every picture in the current list.
     * Flags changed in the grid are thereby folded into the selection before a tab switch replaces
     * pictures.
     */
    private void setSelectedPictures() {

        for (Picture pics : pictures) {
            if (pics.getIsSelected()) {
                if (pics.getfile() != null) {
                    if (!pic_paths.contains(pics.getfile().getPath())) {
                        pic_paths.add(pics.getfile().getPath());
                        selected_Pictures.add(pics);
                    }

                } else {
                    if (!pic_paths.contains(pics.getPictureURL())) {
                        pic_paths.add(pics.getPictureURL());
                        selected_Pictures.add(pics);
                    }
                }
            } else {
                if (pics.getfile() != null) {
                    if (pic_paths.contains(pics.getfile().getPath())) {
                        int indx = pic_paths.indexOf(pics.getfile().getPath());
                        if (indx >= 0) {
                            selected_Pictures.remove(indx);
                        }

                        pic_paths.remove(pics.getfile().getPath());
                    }
                } else {
                    if (pic_paths.contains(pics.getPictureURL())) {
                        int indx = pic_paths.indexOf(pics.getPictureURL());
                        if (indx != -1) {
                            selected_Pictures.remove(indx);
                        }
                        pic_paths.remove(pics.getPictureURL());
                    }
                }
            }
        }
    }

    /**
     * Loads a bitmap for each selected picture in the background, downloading remote pictures over
     * HTTP and decoding device files directly. It then hands the pictures and bitmaps to
     * CurlActivity through its static fields and starts it. A failed download adds nothing, so the
     * bitmap list holds one entry per successful load, in selection order.
     */
    public class AsyncTaskLoadMultiImage extends AsyncTask<String, String, ArrayList<Bitmap>> {


        public AsyncTaskLoadMultiImage() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (utility == null) {
                utility = new Utilities();
            }
            utility.addLoader(SelectPhotoWithResultActivity.this);


        }

        @Override
        protected ArrayList<Bitmap> doInBackground(String... param) {
            // Runs off the UI thread, so the network and decoding work does not block the screen
            // while the loader overlay is up.
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (Picture multipleImage : selected_Pictures) {
                Bitmap bitmap;
                if (!multipleImage.getIsFromFile()) {
                    HttpURLConnection connection = null;
                    InputStream input = null;
                    try {
                        URL url = new URL(multipleImage.getPictureURL());
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        input = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(input);
                        bitmaps.add(bitmap);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The stream and connection are released whether the download succeeded or
                        // threw.
                        Utilities.closeConnection(input, connection);
                    }

                } else {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeFile(multipleImage.getfile().getAbsolutePath(), bmOptions);
                    bitmaps.add(bitmap);
                }


            }
            return bitmaps;
        }


        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmap) {

            if (utility != null) {
                utility.removeLoader();
            }

            ArrayList<Bitmap> orignal_image = new ArrayList<>(bitmap);


            Intent myIntent = new Intent(SelectPhotoWithResultActivity.this, CurlActivity.class);
            // Both static fields are assigned before startActivity, so they are in place when
            // CurlActivity starts.
            CurlActivity.pictures = selected_Pictures;
            CurlActivity.orignal_image = orignal_image;

            startActivity(myIntent);
        }
    }

    /**
     * Paging state for gallery batches. fSize is pictures per page, fIndex is the cursor row where
     * the next page starts, and isLoading is the in-progress and end-of-gallery flag described at
     * getBatchofPhotoPath.
     */
    boolean isLoading = false;
    int fSize = 20;
    int fIndex = 0;

    /**
     * Loads the next gallery page after the scroll listener has advanced fIndex, and appends it to
     * the grid already showing. The MediaStore reads and selected-flag restoring run in
     * doInBackground; the append runs in onPostExecute on the UI thread.
     */
    public class AsyncTaskLoadInBatchGalleryPhotos extends AsyncTask<String, String, Boolean> {
        ArrayList<Picture> loadedPictures;

        public AsyncTaskLoadInBatchGalleryPhotos() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (utility == null) {
                utility = new Utilities();
            }
            utility.addLoader(SelectPhotoWithResultActivity.this);

        }

        @Override
        protected Boolean doInBackground(String... param) {
            loadedPictures = new ArrayList<>(getBatchofPhotoPath());
            for (Picture pict : loadedPictures) {
                // Every gallery picture is built from a file, so its key is the file path, and a
                // page that contains earlier picks shows them selected again.
                if (pic_paths.contains(pict.getfile().getPath())) {
                    pict.setIsSelected(true);
                }

            }

            return true;
        }


        @Override
        protected void onPostExecute(Boolean iscompleted) {
            if (utility != null) {
                utility.removeLoader();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Appending keeps pictures the same list the gallery adapter was given, and
                    // notifyDataSetChanged on that adapter then shows the new rows.
                    // AsyncTaskLoadGalleryPhotos must have created printSelectGalleryAdapter
                    // first.
                    for (Picture pic : loadedPictures) {
                        pictures.add(pic);
                    }
                    printSelectGalleryAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Loads the first gallery page and makes the gallery the current tab. The background step
     * reads the page and restores selected flags. The UI step then highlights the gallery button,
     * shows the grid and binds a new gallery adapter over the loaded list.
     */
    public class AsyncTaskLoadGalleryPhotos extends AsyncTask<String, String, Boolean> {
        ArrayList<Picture> loadedPictures;

        public AsyncTaskLoadGalleryPhotos() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (utility == null) {
                utility = new Utilities();
            }
            utility.addLoader(SelectPhotoWithResultActivity.this);

        }

        @Override
        protected Boolean doInBackground(String... param) {

            loadedPictures = new ArrayList<>(getBatchofPhotoPath());
            for (Picture pics : loadedPictures) {
                if (pic_paths.contains(pics.getfile().getPath())) {
                    pics.setIsSelected(true);
                }
            }


            return true;
        }


        @Override
        protected void onPostExecute(Boolean iscompleted) {
            if (utility != null) {
                utility.removeLoader();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    img_bottom_3.setBackgroundResource(R.drawable.gallery_click);
                    txt_gallery.setTextColor(Color.parseColor("#0F75BC"));


                    isGalleryOpen = true;

                    albumsListView.setVisibility(View.INVISIBLE);
                    gridviewpictures.setVisibility(View.VISIBLE);

                    // Clearing the old list before the swap empties any adapter still bound to it.
                    // pictures then becomes the loaded list itself, which later batches append to.
                    pictures.clear();
                    pictures = loadedPictures;
                    printSelectGalleryAdapter = new PrintSelectGalleryAdapter(SelectPhotoWithResultActivity.this, pictures, gridviewpictures);
                    gridviewpictures.setAdapter(printSelectGalleryAdapter);
                    printSelectGalleryAdapter.notifyDataSetChanged();
                }
            });

        }
    }

}
