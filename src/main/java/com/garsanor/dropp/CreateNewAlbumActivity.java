/*
 * A form for an album's name, caption, privacy, passcode, discoverability and address.
 * editingAlbum, set before the screen starts, decides both the prefill in onCreate and whether
 * saveAlbum sends a POST or a PUT with the album's key. On success the returned album is saved as
 * the current one; a new album then opens in AlbumDetailActivity with the photos in imageDetail
 * passed through its static fields, while an edit clears editingAlbum and sets
 * AlbumDetailActivity.refreshAlbum. Leaving by back drops the handed-over photos.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an album (editingAlbum null) and opens it with the photos in imageDetail, or updates
 * editingAlbum and returns to it.
 */
public class CreateNewAlbumActivity extends BaseActivity {

    /**
     * Non-null puts the screen in edit mode; it is cleared only after a successful save.
     */
    public static Album editingAlbum;
    /**
     * Photos to upload into a new album; moved to AlbumDetailActivity on a successful create and
     * dropped on back.
     */
    public static ArrayList<HashMap<String, String>> imageDetail;
    public static List<Uri> imagesUri;

    EditText txtAlbumName, txtCaption, txtPasscode, txtAddress;
    CheckBox chkPrivate, chkDiscoverable;
    Utilities utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_album);

        txtAlbumName = (EditText) findViewById(R.id.txtAlbumName);
        txtCaption = (EditText) findViewById(R.id.txtAlbumCaption);
        txtPasscode = (EditText) findViewById(R.id.txtAlbumPasscode);
        txtAddress = (EditText) findViewById(R.id.txtAlbumAddress);
        chkPrivate = (CheckBox) findViewById(R.id.chkAlbumPrivate);
        chkDiscoverable = (CheckBox) findViewById(R.id.chkAlbumDiscoverable);

        if (editingAlbum != null) {
            ((TextView) findViewById(R.id.createAlbumTitleLbl)).setText("Edit Album");
            ((Button) findViewById(R.id.btnSaveAlbum)).setText("Save");
            txtAlbumName.setText(editingAlbum.getAlbumName());
            txtCaption.setText(editingAlbum.getCaption());
            txtAddress.setText(editingAlbum.getAlbumLocation());
            // A null private flag leaves the box unchecked.
            chkPrivate.setChecked(Boolean.TRUE.equals(editingAlbum.getIsPrivateAlbum()));
            txtPasscode.setText(editingAlbum.getPasscode());
            chkDiscoverable.setChecked(editingAlbum.getIsDiscoverable());
        }
    }

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // the photos were handed over for this album only
        imageDetail = null;
        imagesUri = null;
        finish();
    }

    public void saveAlbum(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        String name = txtAlbumName.getText().toString().trim();
        // The name is trimmed first, so a name of spaces only is refused.
        if (name.length() == 0) {
            Global.ShowToast("Please enter the album name.");
            return;
        }
        if (!Global.isConnected()) {
            Global.ShowToastNoInternet();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("caption", txtCaption.getText().toString().trim());
        params.put("is_private", chkPrivate.isChecked() ? "true" : "false");
        // The passcode is sent only for a private album; a public one sends an empty value even if
        // text was typed.
        params.put("passcode", chkPrivate.isChecked() ? txtPasscode.getText().toString().trim() : "");
        // is_private is sent as true or false, but discoverable as yes or no.
        params.put("discoverable", chkDiscoverable.isChecked() ? "yes" : "no");
        params.put("address", txtAddress.getText().toString().trim());

        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);
        client.setTimeout(Global.TIME_OUT);

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                utility = new Utilities();
                utility.addLoader(CreateNewAlbumActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String sResponse = new String(response);
                try {
                    Album album = new Album(new JSONObject(sResponse));
                    Global.currentAlbum = album;
                    Album.saveAlbum(album, getApplicationContext());

                    if (editingAlbum == null) {
                        // Opens the new album in upload mode with the photos moved over; the
                        // fields here are nulled so a later create does not reuse them.
                        AlbumDetailActivity.viewFlag = 102;
                        AlbumDetailActivity.imageDetail = imageDetail;
                        AlbumDetailActivity.imagesUri = imagesUri;
                        AlbumDetailActivity.isUploadFromExplore = imageDetail != null;
                        imageDetail = null;
                        imagesUri = null;
                        startActivity(new Intent(CreateNewAlbumActivity.this, AlbumDetailActivity.class));
                    } else {
                        editingAlbum = null;
                        // No new screen is started: finishing returns to the album screen, which
                        // reloads in onResume because of this flag.
                        AlbumDetailActivity.refreshAlbum = true;
                    }
                    finish();
                } catch (JSONException e) {
                    Global.ShowToast("Oops :( Please try again");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                    Global.ShowToastWeakInternet();
                } else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                    Global.ShowToastNoInternet();
                } else {
                    Global.ShowToast("Oops :( Could not save the album, please try again");
                }
            }

            @Override
            public void onFinish() {
                if (utility != null) {
                    utility.removeLoader();
                }
            }
        };

        // A create posts to the album collection; an edit puts to the album's own key.
        if (editingAlbum == null) {
            client.post("https://api.photoapp.example/v2/album/", params, responseHandler);
        } else {
            client.put("https://api.photoapp.example/v2/album/" + editingAlbum.getAlbumPK() + "/", params, responseHandler);
        }
    }
}
