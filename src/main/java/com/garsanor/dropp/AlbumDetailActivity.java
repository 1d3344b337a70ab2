/*
 * Shows one album. onResume reads the saved album, fills the header labels, rebuilds the picture
 * list from the album's pending local uploads and then fetches server pages of 20 as the grid is
 * scrolled to its end. The list pictures is shared by the grid adapter, the scroll listener, the
 * upload receiver and queueImages: local rows are placed ahead of server rows, and the server's
 * skip offset is the count of non-local rows. Photos handed in through imageDetail are stored as
 * pending rows and the upload service is started; its local broadcasts then swap each local row
 * for the server's picture. The action buttons pass their data to the next screen through static
 * fields before starting it.
 */
package com.garsanor.dropp;

import android.app.Activity;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.garsanor.dropp.Adapter.AlbumDetailGridAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.ContactUser;
import com.garsanor.dropp.Model.PhotoModel;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.UploadingPhotoService;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The album screen: header, photo grid (pending local uploads first, then the server's pages) and
 * the album actions. The album is the one saved with Album.saveAlbum by the caller.
 */
public class AlbumDetailActivity extends BaseActivity {

    /**
     * Entry mode set by the caller: 88 own album or search, 99 someone else's, 102 opened to
     * upload the photos in imageDetail.
     */
    public static int viewFlag;
    /**
     * Photos to queue for upload on the next onResume (keys image, caption, thumbnil_path).
     */
    public static ArrayList<HashMap<String, String>> imageDetail;
    public static List<Uri> imagesUri;
    public static boolean isUploadFromExplore = false;
    /**
     * When true, the next onResume reloads the album even though it was loaded before;
     * CreateNewAlbumActivity sets it after an edit is saved.
     */
    public static boolean refreshAlbum = false;

    /**
     * Request codes told apart in onActivityResult: 100 for the image picker, 101 for the members
     * screen.
     */
    static final int PICK_IMAGES = 100;
    static final int MEMBERS = 101;

    Album currentAlbum;
    User currentUser;
    GridViewWithHeaderAndFooter picturesGridView;
    AlbumDetailGridAdapter gridAdapter;
    ArrayList<Picture> pictures = new ArrayList<Picture>();
    TextView albumNameLbl, captionLbl, ownerLbl, countLbl;
    Button editBtn, reportBtn;
    Utilities utility;
    BroadcastReceiver uploadReceiver;
    /**
     * isLoaded is set on the first onResume, so the scroll listener cannot fetch before loadAlbum
     * has built the adapter; isLoading blocks a second request while one is running; isLastPage
     * stops paging once a short or refused page arrives.
     */
    boolean isLoaded = false;
    boolean isLoading = false;
    boolean isLastPage = false;
    /**
     * Page size sent as limit; a page with fewer items than this is taken as the last one.
     */
    int fSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);

        currentUser = User.getUser(this);

        albumNameLbl = (TextView) findViewById(R.id.albumNameLbl);
        captionLbl = (TextView) findViewById(R.id.albumCaptionLbl);
        ownerLbl = (TextView) findViewById(R.id.albumOwnerLbl);
        countLbl = (TextView) findViewById(R.id.albumCountLbl);
        editBtn = (Button) findViewById(R.id.editAlbumBtn);
        reportBtn = (Button) findViewById(R.id.reportAlbumBtn);
        picturesGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.picturesGridView);

        picturesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell after the pictures is the loading placeholder.
                if (position < pictures.size()) {
                    // The detail screen gets a copy, so pages added here later do not change the
                    // list it moves through.
                    PictureDetailActivity.pictures = new ArrayList<Picture>(pictures);
                    PictureDetailActivity.pictureIndex = position;
                    startActivity(new Intent(AlbumDetailActivity.this, PictureDetailActivity.class));
                }
            }
        });

        picturesGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetches when the last item is visible, e.g. 20 items with first visible 14 and 6
                // visible gives 20 >= 20; totalItemCount > 0 keeps an empty grid from triggering
                // it.
                if (isLoaded && !isLoading && !isLastPage && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    getAlbumImages();
                }
            }
        });

        // UploadingPhotoService sends the server's picture for each uploaded local row.
        uploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String picId = intent.getStringExtra("pic_id");
                String albumId = intent.getStringExtra("album_id");
                byte[] response = intent.getByteArrayExtra("response");
                // Broadcasts for uploads into other albums are ignored.
                if (!currentAlbum.getAlbumPK().equals(albumId))
                    return;
                for (int i = 0; i < pictures.size(); i++) {
                    // Only a local row with the same PhotoModel id is replaced and the search
                    // stops at the first match; if the response cannot be parsed the local row
                    // stays as it was.
                    if (pictures.get(i).getIsFromFile() && pictures.get(i).getPictureId().equals(picId)) {
                        try {
                            Picture picture = new Picture(new JSONObject(new String(response)));
                            picture.setAlbumId(albumId);
                            pictures.set(i, picture);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                gridAdapter.notifyDataSetChanged();
            }
        };
        // Registered for the activity's whole life and removed in onDestroy, so uploads that
        // finish while another screen is on top still update the list.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver,
                new IntentFilter("com.garsanor.dropp.UPDATE"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading clears the grid, so it runs only on the first resume or after refreshAlbum is
        // set; other resumes keep the pages already loaded.
        if (!isLoaded || refreshAlbum) {
            refreshAlbum = false;
            isLoaded = true;
            currentAlbum = Album.getAlbum(getApplicationContext());
            showAlbum();
            loadAlbum();
        }
        // The screens it opens read the saved album: hand on the one on screen again
        Global.currentAlbum = currentAlbum;
        Album.saveAlbum(currentAlbum, getApplicationContext());
        // Runs after any reload, since queueImages inserts at a position counted from the list as
        // it stands.
        if (imageDetail != null) {
            queueImages();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        // The adapter holds a receiver of its own, which is released along with the activity.
        if (gridAdapter != null)
            gridAdapter.unregisterReceiver();
        super.onDestroy();
    }

    private void showAlbum() {
        albumNameLbl.setText(currentAlbum.getAlbumName());
        captionLbl.setText(currentAlbum.getCaption());
        ownerLbl.setText("by " + currentAlbum.getUserName());
        // Example: 12 photos, 3 members and a private flag give "12 photos  3 members  Private"; a
        // null flag shows Public.
        countLbl.setText(currentAlbum.getNumberOfPhotos() + " photos  " + currentAlbum.getNumberOfParticipants() + " members"
                + (Boolean.TRUE.equals(currentAlbum.getIsPrivateAlbum()) ? "  Private" : "  Public"));

        // The owner sees Edit and not Report; everyone else sees Report only.
        boolean isOwner = currentAlbum.getUserPK().equals(currentUser.userId);
        editBtn.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        reportBtn.setVisibility(isOwner ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts the grid again: the album's pending local uploads, then the first server page.
     */
    private void loadAlbum() {
        // isLastPage is reset so paging can start again after a refresh.
        pictures.clear();
        isLastPage = false;

        PhotoModel photoModel = new PhotoModel(this);
        photoModel.open();
        // Pending uploads for this album come from the local database and are placed first.
        pictures.addAll(photoModel.getPhotoNotUploadedWithAlbumId(currentAlbum.getAlbumPK()));
        photoModel.close();

        if (gridAdapter != null)
            gridAdapter.unregisterReceiver();
        // A fresh adapter over the same list; the old one's receiver is released first so only one
        // stays registered.
        gridAdapter = new AlbumDetailGridAdapter(this, pictures, picturesGridView, 1);
        picturesGridView.setAdapter(gridAdapter);

        getAlbumImages();
    }

    /**
     * Loads the next page; skip counts the server pictures already shown, as PictureDetailActivity does.
     */
    private void getAlbumImages() {
        // Offline, nothing is sent and isLoading stays false.
        if (!Global.isConnected()) {
            Global.ShowToastNoInternet();
            return;
        }
        isLoading = true;
        // Local rows are left out of the offset, e.g. 3 pending rows and 20 server rows give skip
        // 20, so the server's 21st picture comes next.
        final int skip = countServerPictures();

        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);
        client.setTimeout(Global.TIME_OUT);

        client.get("https://api.photoapp.example/v2/album/" + currentAlbum.getAlbumPK() + "/images?skip=" + skip + "&limit=" + fSize, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Only the first page shows the blocking loader; later pages load behind the grid.
                if (skip == 0) {
                    utility = new Utilities();
                    utility.addLoader(AlbumDetailActivity.this);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String sResponse = new String(response);
                try {
                    // an object means access to the private album was refused
                    Object json = new JSONTokener(sResponse).nextValue();
                    if (json instanceof JSONObject) {
                        Global.ShowToast("This is a private album, Please request for album access.");
                        endPaging();
                    } else if (json instanceof JSONArray) {
                        JSONArray mainObject = (JSONArray) json;
                        for (int idx = 0; idx < mainObject.length(); idx++) {
                            Picture picture = new Picture(mainObject.getJSONObject(idx));
                            picture.setAlbumId(currentAlbum.getAlbumPK());
                            pictures.add(picture);
                        }
                        // A full page of 20 keeps paging open; 7 items, or an empty array, marks
                        // the last page.
                        if (mainObject.length() < fSize) {
                            endPaging();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a parse error too, so the items added before it still appear.
                gridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A server's answer (such as 403 for a private album) ends paging; a network
                // failure (no status) leaves it open, so a later scroll tries again.
                if (statusCode != 0) {
                    endPaging();
                }
                gridAdapter.notifyDataSetChanged();
                // Errors are sorted by exception class name or message; String.valueOf turns a
                // null message into "null" so contains never throws.
                if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                    Global.ShowToastWeakInternet();
                } else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                    Global.ShowToastNoInternet();
                } else {
                    Global.ShowToast("Oops :( Could not load the photos, please try again");
                }
            }

            @Override
            public void onFinish() {
                // Cleared on success and failure alike, which lets the scroll listener request
                // again.
                isLoading = false;
                if (utility != null) {
                    utility.removeLoader();
                }
            }
        });
    }

    /**
     * Counts the rows not taken from a local file, the ones fetched from the server.
     */
    private int countServerPictures() {
        int count = 0;
        for (Picture picture : pictures) {
            if (!picture.getIsFromFile())
                count++;
        }
        return count;
    }

    /**
     * Marks the last page and sends LoadMoreImage with isLoadMore false; sendBroadcastSync
     * delivers it before this method returns, ahead of the notifyDataSetChanged that follows each
     * call.
     */
    private void endPaging() {
        isLastPage = true;
        Intent intent = new Intent("com.garsanor.dropp.LoadMoreImage");
        intent.putExtra("isLoadMore", false);
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    /**
     * Stores each photo of imageDetail as a pending PhotoModel row, shows it after the other
     * pending ones and starts the upload service.
     */
    private void queueImages() {
        PhotoModel photoModel = new PhotoModel(this);
        photoModel.open();
        // Local rows come first, so this is the local row count: with 2 pending and 20 server
        // rows, size 22 gives index 2, and the new photos go in at 2, 3 and on, ahead of the
        // server rows.
        int index = pictures.size() - countServerPictures();
        for (HashMap<String, String> img : imageDetail) {
            Picture picture = new Picture();
            picture.setAlbumId(currentAlbum.getAlbumPK());
            picture.setIsFromFile(true);
            picture.setIsUploaded(false);
            picture.setFilePath(img.get("image"));
            picture.setFilePathThumbnil(img.get("thumbnil_path"));
            picture.setPictureCaption(img.get("caption"));
            picture.setPictureUserPK(currentUser.userId);
            picture.setPictureUserName(currentUser.username);
            picture.setPictureAvatarURL(currentUser.avatarURL);
            // The id returned by AddPhoto becomes the picture id, which the upload receiver later
            // matches against pic_id.
            picture.setPictureId(photoModel.AddPhoto(picture));
            pictures.add(index++, picture);
        }
        photoModel.close();

        // Clearing the handoff fields stops the next onResume from queueing the same photos again.
        imageDetail = null;
        imagesUri = null;
        isUploadFromExplore = false;
        gridAdapter.notifyDataSetChanged();

        // The service starts only after every row has been written to PhotoModel and added to the
        // grid.
        startService(new Intent(this, UploadingPhotoService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MEMBERS && resultCode == Activity.RESULT_OK && data != null
                && data.getBooleanExtra("remove_from_album", false)) {
            // the user left the album
            finish();
        } else if (requestCode == PICK_IMAGES && resultCode == Activity.RESULT_OK && data != null) {
            List<Uri> picked = new ArrayList<Uri>();
            // Several picks arrive as ClipData, a single pick through getData; both end up in
            // picked.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    picked.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
            // UploadPictureWithCaptionGallery wants Uris of plain file paths
            List<Uri> paths = new ArrayList<Uri>();
            for (Uri uri : picked) {
                // Uris with no file path are dropped, e.g. 3 picked with one unresolved passes 2;
                // if none resolve, nothing opens.
                String path = getPath(uri);
                if (path != null)
                    paths.add(Uri.parse(path));
            }
            if (paths.size() > 0) {
                UploadPictureWithCaptionGallery.imagesUri = paths;
                UploadPictureWithCaptionGallery.pictureIndex = 0;
                startActivity(new Intent(this, UploadPictureWithCaptionGallery.class));
            }
        }
    }

    private String getPath(Uri uri) {
        // file Uris already hold the path; other Uris are looked up in the MediaStore DATA column,
        // giving null when the query returns no cursor or no row.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    public void addPhotos(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        // ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE lets the picker return several images, read
        // back under PICK_IMAGES.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "Select pictures"), PICK_IMAGES);
    }

    public void members(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        MemberActivity.isFromPicture = false;
        // Started for a result so that leaving the album in MemberActivity closes this screen too.
        startActivityForResult(new Intent(this, MemberActivity.class), MEMBERS);
    }

    public void inviteByEmail(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        startActivity(new Intent(this, EmailRequestActivity.class));
    }

    public void reportAlbum(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        ReportActivity.reportType = 1;
        // ReportActivity reads what to report from these static fields.
        ReportActivity.reportObjectId = currentAlbum.getAlbumPK();
        startActivity(new Intent(this, ReportActivity.class));
    }

    public void editAlbum(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        // Photos left over from a create flow are dropped; saving the edit sets refreshAlbum, so
        // this screen reloads when it resumes.
        CreateNewAlbumActivity.editingAlbum = currentAlbum;
        CreateNewAlbumActivity.imageDetail = null;
        CreateNewAlbumActivity.imagesUri = null;
        startActivity(new Intent(this, CreateNewAlbumActivity.class));
    }

    public void ownerProfile(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        ContactUser contactUser = new ContactUser();
        contactUser.setPk(currentAlbum.getUserPK());
        contactUser.setName(currentAlbum.getUserName());
        // A missing avatar URL is passed on as an empty string instead of null.
        contactUser.setAvatar_url(currentAlbum.getUserAvatarURL() != null ? currentAlbum.getUserAvatarURL() : "");
        UserProfileActivity.currentUser = contactUser;
        UserProfileActivity.isFromAlbum = true;
        startActivity(new Intent(this, UserProfileActivity.class));
    }
}
