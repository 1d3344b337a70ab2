/*
 * Lists people tied to an album in a grid. By default these are everyone with access to the
 * current album; when the static isFromPicture flag is set, they are the users who liked the
 * static currentPicture. Both lists come from asynchronous HTTP GETs whose JSON is parsed into
 * ContactUser items in _accessorsArray, after which a new MembersAdapter is set on the grid.
 * Tapping a cell opens that user's profile. A local broadcast carrying an index asks to remove
 * that accessor, which sends a DELETE request and then either closes with a result or reloads the
 * accessor list.
 */
package com.garsanor.dropp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garsanor.dropp.Adapter.MembersAdapter;
import com.garsanor.dropp.Model.Album;
import com.garsanor.dropp.Model.ContactUser;
import com.garsanor.dropp.Model.Picture;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.AlwaysAsyncHttpResponseHandler;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MemberActivity extends BaseActivity {
    User currentUser;
    public Album currentAlbum;
    MembersAdapter membersAdapter;
    GridView membersGridView;
    ArrayList<ContactUser> _accessorsArray = new ArrayList<>();
    Boolean isAdmin = false;
    public Utilities utility;
    /**
     * These statics are read in onCreate, so isFromPicture and currentPicture must already hold
     * the wanted values when this activity is created; nothing here resets them.
     */
    public static boolean isFromPicture = false;
    public static Picture currentPicture;

    /**
     * Created in setBroadCast during onCreate and registered only between onResume and onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    TextView titleLbl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_activity);

        currentUser = User.getUser(MemberActivity.this);
        currentAlbum = Global.currentAlbum;
        currentAlbum = Album.getAlbum(getApplicationContext());
        utility = new Utilities();

        membersGridView = (GridView) this.findViewById(R.id.membersGridView);
        titleLbl = (TextView) findViewById(R.id.titleLbl);

        // The current user counts as admin only when their id equals the album owner's pk; every
        // MembersAdapter built here receives this flag.
        if (currentAlbum.getUserPK().equals(currentUser.userId)) {
            isAdmin = true;
        }
        // The grid first gets an adapter over the still-empty list with a final argument of 2; the
        // success handlers below replace it with one built with 0.
        membersAdapter = new MembersAdapter(MemberActivity.this, _accessorsArray, MemberActivity.this,
                isFromPicture, isAdmin, currentUser.userId, 2);
        membersGridView.setAdapter(membersAdapter);
        membersAdapter.notifyDataSetChanged();

        membersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes straight into _accessorsArray, so the grid must be
                // showing that same list; the guard ignores taps while the list is empty.
                if (_accessorsArray != null && _accessorsArray.size() > 0) {
                    ContactUser contactUser = _accessorsArray.get(position);
                    userProfile(contactUser);
                }
            }
        });

        // The flag picks both the title and which request fills the grid; on the accessor path the
        // title from the layout stays.
        if (isFromPicture) {
            titleLbl.setText("Photo Liked by");
            getImageLikeMembers();
        } else {
            getAlbumAccessors();
        }

        // The receiver has to exist before onResume registers it, and onResume runs after onCreate
        // returns.
        setBroadCast();
    }

    /**
     * Hands the chosen user to the profile screen through its static fields rather than intent
     * extras, then starts it; isFromAlbum is set to false each time.
     */
    public void userProfile(ContactUser contactUser) {
        Intent intent = new Intent(this, UserProfileActivity.class);

        UserProfileActivity.currentUser = contactUser;
        UserProfileActivity.isFromAlbum = false;

        startActivity(intent);
    }

    /**
     * The list is cleared and the album requested only when a connection is reported; otherwise
     * the no-internet toast is shown and the list is left as it is.
     */
    private void getAlbumAccessors() {
        if (Global.isConnected()) {
            _accessorsArray.clear();

            // Ports 80 and 443 are the standard HTTP and HTTPS ports; a fresh client is built for
            // each call.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            // The persistent cookie store keeps cookies between app runs, so this request carries
            // whatever cookies earlier requests stored.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // A null body adds nothing, not even the owner, and leaves the current adapter
                    // in place.
                    if (response != null) {
                        String sResponse = new String(response);

                        // The album owner is listed first, before the other accessors
                        ContactUser adminUser = new ContactUser();
                        adminUser.setName(currentAlbum.getUserName());
                        adminUser.setPk(currentAlbum.getUserPK());
                        adminUser.setAvatar_url(currentAlbum.getUserAvatarURL());
                        _accessorsArray.add(adminUser);

                        try {
                            JSONObject mainObject;
                            // JSONTokener checks that the top-level value is an object. An array
                            // or plain value skips parsing, so the list holds only the owner when
                            // the adapter is rebuilt.
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {
                                mainObject = new JSONObject(sResponse);
                                Map<String, Object> Obj = new HashMap<>();

                                // Every top-level value is flattened to a string by getString,
                                // which is why accessors is re-parsed from text into a JSONArray
                                // next.
                                for (Iterator<String> iter = mainObject.keys(); iter.hasNext(); ) {
                                    String oKey = iter.next();
                                    String value = mainObject.getString(oKey);
                                    Obj.put(oKey, value);
                                }

                                JSONArray userArray = new JSONArray(Obj.get("accessors").toString());
                                JSONObject userObject;

                                Map<String, Object> objUser = new HashMap<>();

                                // Example:
                                // {"accessors":[{"pk":"7","name":"B","avatar_url":"b.png"}]} gives
                                // the list [owner, B]. Any exception while parsing is caught
                                // below, which keeps the entries added so far and skips rebuilding
                                // the adapter.
                                for (int idx = 0; idx < userArray.length(); idx++) {
                                    userObject = userArray.getJSONObject(idx);

                                    for (Iterator<String> iter = userObject.keys(); iter.hasNext(); ) {
                                        String oKey = iter.next();
                                        String value = userObject.getString(oKey);

                                        objUser.put(oKey, value);
                                    }

                                    ContactUser contactUser = new ContactUser();
                                    contactUser.setAvatar_url(objUser.get("avatar_url").toString());
                                    contactUser.setName(objUser.get("name").toString());
                                    contactUser.setPk(objUser.get("pk").toString());

                                    _accessorsArray.add(contactUser);
                                }
                            }
                            membersAdapter = new MembersAdapter(MemberActivity.this, _accessorsArray,
                                    MemberActivity.this, isFromPicture, isAdmin, currentUser.userId, 0);
                            membersGridView.setAdapter(membersAdapter);
                            membersAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }
                    // Failures are sorted by exception class name or message. An SSL error, a
                    // socket timeout or a message containing timed out shows the weak-connection
                    // toast. A message naming UnknownHostException shows the no-internet toast,
                    // and anything else shows a generic retry toast. String.valueOf turns a null
                    // message into the text null, so these checks cannot throw on it.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") ||
                            e.getClass().getName().equals("java.net.SocketTimeoutException") ||
                            String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else {
                        Global.ShowToast("Oops, Please try again");
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            // The album pk is the only path variable; the success handler reads the response as an
            // object holding an accessors array.
            client.get("https://api.sharedalbums.example/v2/album/" + currentAlbum.getAlbumPK() + "/",
                    responseHandler);
        } else
            Global.ShowToastNoInternet();
    }

    public void getImageLikeMembers() {


        // A picture flagged as coming from a file gets only a toast and no request. Unlike
        // getAlbumAccessors, this path neither checks connectivity nor clears _accessorsArray, so
        // fetched users are appended to whatever the list already holds.
        if (currentPicture.getIsFromFile()) {
            Global.ShowToast("Sorry, Photo is currently uploading.");
        } else {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(MemberActivity.this);

            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            AlwaysAsyncHttpResponseHandler responseHandler = new AlwaysAsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String sResponse = new String(response);

                    try {
                        // The likes response is a top-level array. Each entry's user field is read
                        // as a string through getString and re-parsed as an object for avatar_url,
                        // name and pk. Example:
                        // [{"user":{"pk":"3","name":"C","avatar_url":"c.png"}}] adds one
                        // ContactUser with pk 3 and, unlike the accessor list, no owner entry.
                        JSONArray userArray = new JSONArray(sResponse);
                        JSONObject userObject;
                        Map<String, Object> objUser = new HashMap<String, Object>();

                        for (int idx = 0; idx < userArray.length(); idx++) {
                            userObject = userArray.getJSONObject(idx);

                            for (Iterator<String> iter = userObject.keys(); iter.hasNext(); ) {
                                String oKey = iter.next();
                                String value = userObject.getString(oKey);

                                objUser.put(oKey, value);
                            }

                            userObject = new JSONObject(objUser.get("user").toString());

                            ContactUser contactUser = new ContactUser();
                            contactUser.setAvatar_url(userObject.get("avatar_url").toString());
                            contactUser.setName(userObject.get("name").toString());
                            contactUser.setPk(userObject.get("pk").toString());

                            _accessorsArray.add(contactUser);
                        }

                        membersAdapter = new MembersAdapter(MemberActivity.this, _accessorsArray,
                                MemberActivity.this, isFromPicture, isAdmin, currentUser.userId, 0);
                        membersGridView.setAdapter(membersAdapter);
                        membersAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            // The path combines the album pk with the picture id read from the static
            // currentPicture.
            client.get("https://api.sharedalbums.example/v2/album/" + currentAlbum.getAlbumPK() + "/image/"
                    + MemberActivity.currentPicture.getPictureId() + "/like/", responseHandler);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_picture, menu);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This unregister pairs with the register in onResume, so remove requests are handled only
        // while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered with LocalBroadcastManager for the remove_member action only,
        // so only in-process broadcasts with that action reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("com.garsanor.dropp.remove_member"));
    }

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    public void setBroadCast() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The index defaults to -1 when absent and must be a position in _accessorsArray.
                // The request runs only when isRemoveFromMember is true and an index was given;
                // for example, index 2 with the flag set removes the third listed user.
                int index = intent.getIntExtra("index", -1);
                boolean isRemoveFromMember = intent.getBooleanExtra("isRemoveFromMember", false);

                if (isRemoveFromMember && index != -1) {
                    removeContributor(_accessorsArray.get(index));
                }
            }
        };
    }

    /**
     * Sends a DELETE whose JSON body names the album pk and the chosen user's pk. If building the
     * body throws, the exception is printed and the request still goes out with a null entity.
     */
    public void removeContributor(ContactUser removingUserFromAlbum) {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);

        client.setCookieStore(myCookieStore);
        client.setTimeout(Global.TIME_OUT);

        JSONObject jSONObject = new JSONObject();
        StringEntity entity = null;
        try {
            jSONObject.put("album_id", currentAlbum.getAlbumPK());
            jSONObject.put("user_id", removingUserFromAlbum.getPk());
            entity = new StringEntity(jSONObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Initiated the request
                if (utility == null) {
                    utility = new Utilities();
                }

                // The loader shown here is removed in onFinish, which the handler reaches after
                // success or failure.
                utility.addLoader(MemberActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response != null) {
                    // This uses the same owner test as isAdmin. A non-owner gets RESULT_OK with
                    // remove_from_album set to true, and the screen closes. The owner instead
                    // reloads the accessor list, which clears it and fetches it again.
                    if (!currentAlbum.getUserPK().equals(currentUser.userId)) {
                        Intent data = new Intent();
                        data.putExtra("remove_from_album", true);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        getAlbumAccessors();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (errorResponse != null) {
                    String sResponse = new String(errorResponse);
                }
                if (e.getClass().getName().equals("javax.net.ssl.SSLException") ||
                        e.getClass().getName().equals("java.net.SocketTimeoutException") ||
                        String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                    Global.ShowToastWeakInternet();
                } else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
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
        };
        // The DELETE overload that takes a Context, an entity and a content type sends the JSON
        // body marked as application/json.
        client.delete(this, "https://api.sharedalbums.example/v2/privacy_request/revoke",
                entity,
                "application/json",
                responseHandler);
    }
}
