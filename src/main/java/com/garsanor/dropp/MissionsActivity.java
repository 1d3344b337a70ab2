/*
 * Shows a list of missions loaded from the server, with an ad banner, and swaps in an empty panel
 * when the response reports an error. getMissions clears missionsList and fetches a JSON array. It
 * appends each object to the list the adapter was built over, rebuilds Global.points from each
 * mission's key and point, and then notifies the adapter. A loader covers the request from start
 * to finish, and the back button plays a click and closes the screen.
 */
package com.garsanor.dropp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.garsanor.dropp.Adapter.MissionsAdapter;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

public class MissionsActivity extends BaseActivity {
    User currentUser;
    FrameLayout emptyPanelView;
    Utilities utility;
    ListView missionsListView;
    private MissionsAdapter missionsAdapter;
    private WebView webViewDetail;
    /**
     * getMissions clears and refills this list in place; the field is never reassigned, and the
     * adapter is constructed with it.
     */
    private List<JSONObject> missionsList = new ArrayList<>();
    AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missions);

        missionsListView = (ListView) findViewById(R.id.missionsListView);
        emptyPanelView = (FrameLayout) findViewById(R.id.emptyPanelView);

        missionsAdapter = new MissionsAdapter(this, missionsList, this);
        missionsListView.setAdapter(missionsAdapter);

        missionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The banner is sent a default AdRequest built with no extra options.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        getMissions();
    }

    public void getMissions() {
        // Without a connection the method does nothing: no toast is shown, and the list is not
        // cleared.
        if (Global.isConnected()) {
            missionsList.clear();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);

            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // Initiated the request
                    if (utility == null) {
                        utility = new Utilities();
                    }

                    utility.addLoader(MissionsActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String sResponse = new String(response);
                    // Any body containing the text error, even inside a mission field, shows the
                    // empty panel. That path leaves the list cleared but unparsed and does not
                    // notify the adapter.
                    if (sResponse.contains("error")) {
                        emptyPanelView.setVisibility(View.VISIBLE);
                        missionsListView.setVisibility(View.GONE);
                    } else {
                        emptyPanelView.setVisibility(View.GONE);
                        missionsListView.setVisibility(View.VISIBLE);

                        JSONObject mainObject;
                        try {
                            JSONArray dataArray = new JSONArray(sResponse);
                            // Global.points is replaced, not merged, on each response that parses
                            // as an array, so keys from an earlier load are dropped. Example:
                            // [{"key":"invite","point":5}] gives points {"invite":"5"}, with the
                            // point turned into a string by toString.
                            Global.points = new HashMap<String, String>();

                            for (int idx = 0; idx < dataArray.length(); idx++) {
                                mainObject = dataArray.getJSONObject(idx);

                                missionsList.add(mainObject);
                                // the points table the feedback and invite screens read
                                Global.points.put(mainObject.getString("key"), mainObject.get("point").toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This call sits outside the try, so a parse error partway through still
                        // shows the missions added before it.
                        missionsAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }

                    // The classification matches the other screens, but the generic fallback toast
                    // reads no requests.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") ||
                            e.getClass().getName().equals("java.net.SocketTimeoutException") ||
                            String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else {
                        Global.ShowToast("Oops :( No requests");
                    }

                }

                @Override
                public void onFinish() {
                    // Removes the loader added in onStart, after success and failure alike.
                    if (utility != null) {
                        utility.removeLoader();
                    }
                }
            };
            client.get("https://api.sharedalbums.example/v2/missions/list/",
                    responseHandler);
        }
    }

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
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
}
