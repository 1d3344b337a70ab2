/*
 * Shows a personal referral link and lets the user send it through the system share chooser.
 * onCreate loads the user, then generateShareLink either reuses a URL cached through Global or
 * asks Branch for a short link. When Branch returns a link, it goes into the text field, into the
 * cache and, through saveReferralURL, to the referral endpoint. onClickShareLink shares whatever
 * the field holds, or a fixed promotional text while it is still empty. getReferralFriendList
 * fetches the referral list and parses each element into a MerchandiseType. Both network calls use
 * the same client setup and sort failures into toasts by exception type.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.garsanor.dropp.Model.MerchandiseType;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.FabricAnalytic;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewShareLinkToFriendActivity extends BaseActivity {

    /**
     * Holds the share link once it is known; whether it is empty decides what onClickShareLink
     * sends.
     */
    EditText txt_link;
    User currentUser;
    /**
     * Shows and hides the loading indicator around getReferralFriendList's request.
     */
    Utilities utilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_friend_invitation_share_activity);
        if (currentUser == null) {
            currentUser = User.getUser(this);
        }
        utilities = new Utilities();

        txt_link = (EditText) findViewById(R.id.txt_link);

        // Fills txt_link now from the cache, or later from the link-creation callback.
        generateShareLink();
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

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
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
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    public void onClickShareLink(View v) {

        // An empty field means no link is available yet, because creation is pending or failed, so
        // a fixed promotional text is shared instead.
        if (txt_link.getText().toString().equals("")) {

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String Subject = "CAMDY - Bringing memories to gifts!";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "You can now easily share and print photos on anything you like. Download CAMDY now! \n" +
                    "Android: http://goo.gl/4Ep7RS \n" +
                    "iOS: http://goo.gl/c9u3dd \n" +
                    "Website: http://photoapp.example");
            // Both branches open the system chooser with request code 100.
            startActivityForResult(Intent.createChooser(sharingIntent, "Share CAMDY to..."), 100);

        } else {

            // Records an analytics event only when an actual link is shared.
            FabricAnalytic.getInstance().addCustomEventAndAttribute("Share", "Shared via", "Facebook Messenger");
            String link = txt_link.getText().toString();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "CAMDY - Bringing memories to gifts!");
            sendIntent.putExtra(Intent.EXTRA_TEXT, link);
            sendIntent.setType("text/plain");
            startActivityForResult(Intent.createChooser(sendIntent, "Share CAMDY to..."), 100);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void generateShareLink() {
        // A non-empty cached URL is reused, so the link request and the server post happen only
        // while nothing is cached.
        if (Global.getBranchReferrelResponseUrl(this).equals("")) {
            // The metadata carries the user's id and email into the link, so currentUser must be
            // loaded before this runs.
            BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                    .setCanonicalIdentifier("item/1")
                    .setTitle("Camdy")
                    .setContentDescription("Preserve your memories!")
                    .setContentImageUrl("http://photoapp.example/wp-content/uploads/2016/10/logo-01.png")
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .addContentMetadata("android_link", "True")
                    .addContentMetadata("ios_link", "False")
                    .addContentMetadata("user_pk", currentUser.userId)
                    .addContentMetadata("user_email", currentUser.email);

            // The control parameters give a fallback destination for each platform when the link
            // is opened.
            LinkProperties linkProperties = new LinkProperties()
                    .setChannel("Camdy")
                    .setFeature("Sharing with friend")
                    .addControlParameter("$desktop_url", "http://photoapp.example/")
                    .addControlParameter("$ios_url", "https://itunes.apple.com/us/app/camdy-snap-.-share-.-print/id1009188596?mt=8")
                    .addControlParameter("$android_url", "https://play.google.com/store/apps/details?id=com.garsanor.dropp");

            branchUniversalObject.generateShortUrl(this, linkProperties, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    // On error the callback does nothing, leaving txt_link empty so sharing falls
                    // back to the fixed text.
                    if (error == null) {
                        txt_link.setText(url);
                        // Caching the URL first makes later visits take the else branch; after
                        // that the URL is posted to the server.
                        Global.saveBranchReferrelUrl(NewShareLinkToFriendActivity.this, url);
                        Log.i("MyApp", "got my Branch link to share: " + url);
                        saveReferralURL(url);
                    }
                }
            });
        } else {
            String url = Global.getBranchReferrelResponseUrl(this);
            txt_link.setText(url);
        }
    }

    private void saveReferralURL(String url) {
        if (Global.isConnected()) {

            // Uses standard ports 80 and 443; the persistent cookie store sends cookies saved by
            // earlier requests along with this one.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            RequestParams params = new RequestParams();
            // Form fields: the link, the device type and the referral type.
            params.put("url", url);
            params.put("device_type", "android");
            params.put("referral_type", "friend_referral");

            client.post("https://api.photoapp.example/v2/referral_friend/", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String sResponse = null;
                    if (errorResponse != null) {
                        sResponse = new String(errorResponse);
                    }

                    // Failures are sorted by exception class name or by message. An SSLException
                    // or SocketTimeoutException, matched by exact class name, or any message
                    // containing "timed out" gives the weak-connection toast. A message mentioning
                    // UnknownHostException gives the no-connection toast, and anything else gives
                    // a generic retry toast. String.valueOf turns a null message into "null", so
                    // the contains checks cannot throw.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") ||
                            String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else {
                        Global.ShowToast("Error, Please try again");
                    }
                }

                @Override
                public void onFinish() {

                }
            });

        } else {
            // When offline, the URL is not posted and only a toast is shown.
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Fetches the friend referral list, with the loader shown from onStart to onFinish.
     */
    public void getReferralFriendList() {
        if (Global.isConnected()) {

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);


            client.get("https://api.photoapp.example/v2/referral_friend/list/", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                    // utilities is created here if it is unset, so the loader can always be shown.
                    if (utilities == null) {
                        utilities = new Utilities();
                    }
                    utilities.addLoader(NewShareLinkToFriendActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);

                        try {
                            // nextValue reveals the top-level JSON type; only an array is
                            // processed, and an object response is left alone.
                            Object json = new JSONTokener(sResponse).nextValue();

                            if (json instanceof JSONObject) {

                            } else if (json instanceof JSONArray) {

                                JSONArray mainObject = new JSONArray(sResponse);

                                for (int idx = 0; idx < mainObject.length(); idx++) {
                                    JSONObject albumObject = mainObject.getJSONObject(idx);

                                    // Each element's fields are copied into a string map;
                                    // getString turns other JSON values into text, so {"id": 5}
                                    // gives key id the value "5".
                                    Map<String, Object> albumObj = new HashMap<>();
                                    Iterator<?> iter = albumObject.keys();
                                    while (iter.hasNext()) {
                                        String oKey = (String) iter.next();
                                        String value = albumObject.getString(oKey);
                                        albumObj.put(oKey, value);
                                    }

                                    // Each element's map builds a MerchandiseType.
                                    MerchandiseType album = new MerchandiseType(albumObj);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String sResponse = null;
                    if (errorResponse != null) {
                        sResponse = new String(errorResponse);
                    }

                    // Same failure sorting as saveReferralURL, with a different generic message.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") ||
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
                    // onFinish runs after success or failure, so the loader is removed either way.
                    if (utilities != null) {
                        utilities.removeLoader();
                    }
                }
            });

        } else {
            Global.ShowToastNoInternet();
        }
    }

}
