/*
 * Lets the user pick one of four report reasons for an album or a picture and posts it as an abuse
 * report. The static reportObjectId and reportType must be set before the activity is created:
 * onCreate uses reportType to choose the reason list, and sendReport reads both to build the
 * request. Tapping a row stores its text in selectedValue and passes the row index to the adapter.
 * A send does nothing until a reason is chosen and the device is connected; on a non-null success
 * body a toast shows and the activity closes a second later.
 */
package com.garsanor.dropp;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garsanor.dropp.Adapter.ReportListAdapter;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ReportActivity extends BaseActivity {

    /**
     * Primary key of the reported object, sent as object_pk; being static, it keeps whatever value
     * was last set, across instances.
     */
    public static String reportObjectId;
    /**
     * 1 means album; every other value is treated as picture, both for the reason texts and for
     * object_type.
     */
    public static int reportType;
    Utilities utility;
    ReportListAdapter reportListAdapter;
    ListView reportListView;
    /**
     * Text of the chosen reason; it stays empty until a row is tapped, and sendReport refuses to
     * send while its length is zero.
     */
    String selectedValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        reportListView = (ListView)findViewById(R.id.reportListView);
        // Only the first reason text differs between the two lists; the other three are the same
        // for albums and pictures.
        if (reportType == 1){
            // album
            String[] reportValues = { "I dont like this album", "Inappropiate content", "It's a spam/scam", "It's abusive or harmful" };

            reportListAdapter = new ReportListAdapter(this,reportValues);
        }else {
            // picture
            String[] reportValues = { "I dont like this photo", "Inappropiate content", "It's a spam/scam", "It's abusive or harmful" };

            reportListAdapter = new ReportListAdapter(this,reportValues);
        }

        reportListView = (ListView)findViewById(R.id.reportListView);
        reportListView.setAdapter(reportListAdapter);
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row item is the reason string itself, so it is sent unchanged as the
                // description parameter.
                selectedValue = (String) reportListView.getItemAtPosition(position);
                reportListAdapter.setSelectedIndex(position);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report, menu);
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

    /**
     * Bound to a view; it silently returns when offline or when no reason was picked, so taps
     * without a choice send nothing.
     */
    public void sendReport(View v) {
        if (Global.isConnected() && selectedValue.length() > 0) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            // The persistent store attaches cookies saved on the device by earlier requests.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            RequestParams params = new RequestParams();
            params.put("object_pk", reportObjectId);
            params.put("description", selectedValue);
            // Same rule as the reason lists: 1 gives "album", anything else "picture".
            if (reportType == 1){
                // album
                params.put("object_type", "album");
            }else {
                params.put("object_type", "picture");
            }

            client.post("https://api.photoapp.example/v2/abusive_report/", params,new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started

                    if (utility == null) {
                        // The loader helper is created on the first send and reused by later sends
                        // from this instance.
                        utility = new Utilities();
                    }
                    utility.addLoader(ReportActivity.this);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // With a null body no toast is shown and the activity stays open.
                    if (response != null) {
                        String sResponse = new String(response);
                        Toast.makeText(getApplicationContext(),"Thank you for reporting. Our admin will look into it right away.",Toast.LENGTH_LONG).show();
                        final Handler handler = new Handler();
                        // The 1000 ms delay lets the toast appear before finish closes the screen.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // SSL errors, socket timeouts and messages containing "timed out" count as a
                    // weak connection, a message mentioning UnknownHostException as no connection,
                    // and anything else gets a generic retry toast.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || e.getClass().getName().equals("java.net.SocketTimeoutException") || String.valueOf(e.getLocalizedMessage()).contains("timed out")) {
                        Global.ShowToastWeakInternet();
                    }else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    }else{
                        Global.ShowToast("Oops, Please try again");
                    }
                }

                @Override
                public void onFinish() {
                    // The null check covers a finish callback arriving without onStart having
                    // created the helper.
                    if (utility != null){
                        utility.removeLoader();
                    }
                }

            });
        }
    }

    public void goBack(View v){
        // Leaves without sending, after the click sound.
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
