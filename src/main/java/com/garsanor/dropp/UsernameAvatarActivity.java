/*
 * Lets the user pick a name and a picture, then sends both to the server in one PUT request and
 * stores the reply in the saved user. A picture chosen through the system picker is only
 * remembered as a uri and previewed in the circle crop; nothing is read until saveProfile opens it
 * as a stream for the request. The request's callbacks share that stream and a loader with
 * saveProfile: onStart shows the loader, onSuccess updates and saves the user, and onFinish, which
 * follows success or failure, hides the loader and closes the stream.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.CircularImageTransformation;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the user's name and avatar. editingUser null is the first setup after login, which then
 * opens the landing screen; otherwise the profile of editingUser is edited and the screen closes.
 */
public class UsernameAvatarActivity extends BaseActivity {

    /**
     * Set by the caller before starting this screen and read both in onCreate and in onSuccess, so
     * changing it while a save is in flight changes whether onSuccess opens the landing screen.
     */
    public static User editingUser;

    /**
     * Request code that onActivityResult matches to tell the picker's answer apart from other
     * results.
     */
    private static final int PICK_AVATAR = 1;

    EditText nameTxt;
    ImageView avatarIV;
    /**
     * Uri of the newly picked picture; null leaves the avatar unchanged and sends no avatar part.
     */
    Uri avatarUri;
    Utilities utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_username_avatar);

        nameTxt = (EditText) findViewById(R.id.nameTxt);
        avatarIV = (ImageView) findViewById(R.id.avatarIV);

        if (editingUser != null) {
            nameTxt.setText(editingUser.username);
            // An empty or missing URL leaves the layout's own image in place.
            if (editingUser.avatarURL != null && editingUser.avatarURL.length() > 0) {
                Picasso.with(this).load(editingUser.avatarURL).placeholder(R.drawable.circularavatar)
                        .transform(new CircularImageTransformation()).into(avatarIV);
            }
        }
    }

    public void selectAvatar(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_AVATAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without a uri, keeps the previous choice and preview.
        if (requestCode == PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            avatarUri = data.getData();
            Picasso.with(this).load(avatarUri).placeholder(R.drawable.circularavatar)
                    .transform(new CircularImageTransformation()).into(avatarIV);
        }
    }

    public void saveProfile(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        // Trimmed, so a name of only spaces counts as empty and is refused.
        final String name = nameTxt.getText().toString().trim();
        if (name.length() == 0) {
            Global.ShowToast("Please enter your name");
            return;
        }
        if (!Global.isConnected()) {
            Global.ShowToastNoInternet();
            return;
        }

        // When editing, the object passed in is changed in place, so the caller sees the new name
        // and avatar after finish.
        final User currentUser = editingUser != null ? editingUser : User.getUser(this);

        RequestParams params = new RequestParams();
        params.put("name", name);
        InputStream openedStream = null;
        if (avatarUri != null) {
            try {
                // The stream is left open here because the client reads it while sending; onFinish
                // closes it.
                openedStream = getContentResolver().openInputStream(avatarUri);
                params.put("avatar", openedStream, "avatar.jpg");
            } catch (FileNotFoundException e) {
                // A uri the resolver cannot open stops the save before any request is made.
                Global.ShowToast("Could not read the picture, please choose another one");
                return;
            }
        }

        // A final copy so the callback below can close it.
        final InputStream avatarStream = openedStream;

        // Ports 80 and 443 for plain and TLS connections; the persistent cookie store sends the
        // cookies kept from earlier requests, and the timeout is Global.TIME_OUT in milliseconds.
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);
        client.setTimeout(Global.TIME_OUT);
        client.put("https://api.snapshare.example/v2/user/" + currentUser.userId + "/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                utility = new Utilities();
                utility.addLoader(UsernameAvatarActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The name is taken as sent even if the reply cannot be parsed; in that case the
                // old avatarURL is kept.
                currentUser.username = name;
                try {
                    JSONObject mainObject = new JSONObject(new String(response));
                    String avatarURL = mainObject.getString("avatar_url");
                    // org.json's getString turns a JSON null into the text "null", which is stored
                    // as an empty string so onCreate's length check skips loading.
                    currentUser.avatarURL = avatarURL.equals("null") ? "" : avatarURL;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                User.saveUser(currentUser, UsernameAvatarActivity.this);

                // First setup: the explore screen's search is reset and the landing screen
                // replaces the whole task, so Back cannot return here.
                if (editingUser == null) {
                    NewExploreAlbumActivity.searchTerm = "";
                    NewExploreAlbumActivity.selectedOption = 0;
                    Intent myIntent = new Intent(UsernameAvatarActivity.this, Global.landingActivity);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(myIntent);
                }
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failures are told apart by class name and message: TLS errors and timeouts count
                // as a weak connection, an unknown host as none, anything else as a generic error.
                if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                    Global.ShowToastWeakInternet();
                else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                    Global.ShowToastNoInternet();
                else
                    Global.ShowToast("Error, Please try again.");
            }

            @Override
            public void onFinish() {
                // Runs after onSuccess or onFailure, so the loader and the avatar stream are
                // released on both paths.
                utility.removeLoader();
                Utilities.closeConnection(avatarStream, null);
            }
        });
    }

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        // Leaves without saving; a picked picture is dropped.
        finish();
    }
}
