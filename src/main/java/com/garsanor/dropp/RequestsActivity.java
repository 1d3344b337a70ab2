/*
 * Loads the privacy requests pending on the user's albums, lists them, and lets each be accepted
 * or rejected. getRequests runs once from onCreate, fetches a JSON array of albums, and flattens
 * every album's privacy_requests into one map per request in the requests list that the adapter
 * displays. Answers arrive as a local broadcast carrying a row position and a type, which this
 * activity hears only between onResume and onPause; answerRequest then sends the answer and drops
 * the row on success. A response body containing "error" shows the empty panel instead of the
 * list.
 */
package com.garsanor.dropp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.garsanor.dropp.Adapter.RequestsListAdapter;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestsActivity extends BaseActivity {

    Utilities utility;
    FrameLayout emptyPanelView;
    private RequestsListAdapter requestsListAdapter;
    private ListView requestsListView;
    /**
     * Shared with the adapter by reference, so every change here must be followed by
     * notifyDataSetChanged; each element is a Map holding albumName, albumPk and the raw request
     * JSONObject.
     */
    private List<Object> requests = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);

        requestsListView = (ListView) findViewById(R.id.requestsListView);
        emptyPanelView = (FrameLayout)findViewById(R.id.emptyPanelView);
        // The adapter receives this same list instance, so later filling it and notifying is
        // enough to update the rows.
        requestsListAdapter = new RequestsListAdapter(this,requests,this,0);
        requestsListView.setAdapter(requestsListAdapter);

        getRequests();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_requests, menu);
        // Returning false keeps the inflated menu from being displayed.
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

    public void getRequests() {
        if (Global.isConnected()) {
            // Emptied before fetching so a reload does not append duplicates; when offline nothing
            // is cleared or fetched.
            requests.clear();
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.get("https://api.photoapp.example/v2/privacy_requests" ,new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started

                    utility = new Utilities();
                    utility.addLoader(RequestsActivity.this);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    String sResponse = new String(response);
                    // Any body containing the text "error" anywhere, even inside an album name, is
                    // treated as no requests.
                    if (sResponse.contains("error")) {
                        emptyPanelView.setVisibility(View.VISIBLE);
                        requestsListView.setVisibility(View.GONE);
                    }else {
                        emptyPanelView.setVisibility(View.GONE);
                        requestsListView.setVisibility(View.VISIBLE);
                        try {
                            // Example: two albums with 2 and 1 requests give 3 rows, each copying
                            // its album's name and pk next to its own request object.
                            JSONArray requestsJArray = new JSONArray(sResponse);
                            // one entry per album, each holding its own privacy requests
                            for (int i = 0; i< requestsJArray.length() ; i++){
                                JSONObject aRequests = requestsJArray.getJSONObject(i);
                                JSONArray reqPrivacyRequests = aRequests.getJSONArray("privacy_requests");
                                String albumName = aRequests.getString("name").toString();
                                String albumPK = aRequests.getString("pk").toString();

                                for(int j=0 ; j<reqPrivacyRequests.length(); ++j){
                                    JSONObject request = reqPrivacyRequests.getJSONObject(j);
                                    Map<String, Object> data = new HashMap<String, Object>();
                                    data.put("albumName", albumName);
                                    data.put("albumPk", albumPK);
                                    data.put("request", request);
                                    requests.add(data);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed entry stops the loop; rows added before it stay and the
                            // list is still refreshed below.
                            e.printStackTrace();
                            Global.ShowToast("Oops :( Some requests could not be loaded");
                        }
                        // Runs after parsing even when parsing failed part way, so whatever was
                        // read is shown.
                        requestsListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }
                    // Same failure classification as in answerRequest; only the fallback message
                    // differs.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    }else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    }else{
                        Global.ShowToast("Oops :( No requests");
                    }
                }

                @Override
                public void onFinish() {
                    // Removes the loader that onStart created for this request.
                    utility.removeLoader();
                }

            });
        }
    }

    public void goBack(View v){
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    @Override
    public void onPause() {
        // Unregistered on pause, so answers broadcast while the screen is not in front are
        // dropped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(requestReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The action string must match the one the adapter broadcasts, or no answers arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(requestReceiver,
                new IntentFilter("com.garsanor.dropp.RequestSent"));
        super.onResume();
    }

    // the Accept and Reject buttons of RequestsListAdapter
    private BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 marks a missing position; any Request_Type other than "Accept", including a
            // different spelling, is treated as a rejection.
            int position = intent.getIntExtra("Request_Position", -1);
            String result = intent.getStringExtra("Request_Type");
            if (position != -1 && result != null)
                answerRequest(position, result.equals("Accept"));
        }
    };

    // the same calls as the requests tab of NotificationsActivity
    private void answerRequest(final int position, final boolean accept) {
        // The map itself is kept so the success handler removes this exact entry even if other
        // rows were removed meanwhile.
        final Map<String, Object> requestMap = (Map<String, Object>) requests.get(position);
        RequestParams params = new RequestParams();
        params.put("album_id", requestMap.get("albumPk").toString());
        try {
            // user_id is the pk field of the stored request object; if it is missing the exception
            // is only printed and the request goes out without user_id.
            params.put("user_id", ((JSONObject) requestMap.get("request")).get("pk").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setCookieStore(new PersistentCookieStore(this));
        client.setTimeout(Global.TIME_OUT);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                utility = new Utilities();
                utility.addLoader(RequestsActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Global.ShowToast(accept ? "Request accepted" : "Request Rejected");
                // Removal by object rather than by index, matching the map captured above.
                requests.remove(requestMap);
                requestsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                    Global.ShowToastWeakInternet();
                }else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                    Global.ShowToastNoInternet();
                }else{
                    Global.ShowToast(accept ? "Oops :( Could not accept request, please try again" : "Oops :( Could not deny request, please try again");
                }
            }

            @Override
            public void onFinish() {
                utility.removeLoader();
            }
        };
        // Accepting is sent as PUT and rejecting as DELETE to separate endpoints, both with
        // album_id and user_id.
        if (accept)
            client.put("https://api.photoapp.example/v2/privacy_request/accept", params, handler);
        else
            client.delete("https://api.photoapp.example/v2/privacy_request/deny", params, handler);
    }

}
