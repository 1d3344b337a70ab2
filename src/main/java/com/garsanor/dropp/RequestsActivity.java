package com.garsanor.dropp;

import android.os.Bundle;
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
    private List<Object> requests = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);

        requestsListView = (ListView) findViewById(R.id.requestsListView);
        emptyPanelView = (FrameLayout)findViewById(R.id.emptyPanelView);
        requestsListAdapter = new RequestsListAdapter(this,requests,this,0);
        requestsListView.setAdapter(requestsListAdapter);

        getRequests();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_requests, menu);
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
                    if (sResponse.contains("error")) {
                        emptyPanelView.setVisibility(View.VISIBLE);
                        requestsListView.setVisibility(View.GONE);
                    }else {
                        emptyPanelView.setVisibility(View.GONE);
                        requestsListView.setVisibility(View.VISIBLE);
                        try {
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
                            e.printStackTrace();
                        }
                        requestsListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || e.getLocalizedMessage().contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    }else if (e.getLocalizedMessage().contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    }else{
                        Global.ShowToast("Oops :( No requests");
                    }
                }

                @Override
                public void onFinish() {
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
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
