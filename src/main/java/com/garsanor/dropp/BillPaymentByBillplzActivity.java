/*
 * Runs a Billplz payment for one order inside a WebView. On creation it posts a bill request to
 * the Billplz API built from the order data in the static fields, then loads the returned bill
 * page in the WebView and hides the payment panel. When the WebView finishes a page whose URL
 * contains "/completion", it reports the order key and bill id to the shop backend. A Paid status
 * copies every static order field into CompletedActivity before starting it. The WebView client
 * and the three HTTP handlers share one lazily created loader, and they share the cached bill URL
 * and id.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BillPaymentByBillplzActivity extends BaseActivity {

    /**
     * Panel holding the payment controls; it and the WebView are shown one at a time, swapped
     * after a bill is created, in btnPayClick and in onBackPressed.
     */
    LinearLayout ll_payment;

    WebView webView;

    /**
     * Order key, sent as reference_2 on the bill and as "order" when confirming. This class reads
     * its static fields but never sets them, so they must hold values before the activity starts,
     * since onCreate already builds the bill from them.
     */
    public static String pk;
    public static MerchandDetail merchandDetail;
    public static ArrayList<Bitmap> orignal_image;
    public static ArrayList<Bitmap> ref_image;

    /**
     * Item name; getBillPlzDetail URL-encodes it, and URLEncoder.encode throws on null, so it must
     * be set.
     */
    public static String name;
    public static int quantity;
    /**
     * Price in whole currency units; getBillPlzDetail multiplies it by 100 to get the bill amount.
     */
    public static double price;
    public static String size;
    public static String points;

    public User currentUser;

    /**
     * Filled by getCurrenCalulation from the ratio field of its response.
     */
    double currency_ratio = 0.0;
    /**
     * Bill page URL and id from the last successful bill creation. An empty URL tells btnPayClick
     * that no bill exists yet, and the id is what paymentConfirm reports.
     */
    String billplz_url = "";
    String billplz_id = "";

    /**
     * Loader helper shared by the WebView client and every HTTP handler, created on first use by
     * whichever of them starts first.
     */
    public Utilities utility;

    /**
     * Wires up the WebView client and requests the bill at once, so the bill page opens without a
     * button press when the request succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_billplz);

        webView = (WebView) findViewById(R.id.webView);
        ll_payment  = (LinearLayout)findViewById(R.id.ll_payment);

        currentUser = User.getUser(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onLoadResource(WebView view, String url) {
            }
            // Keeps every navigation, including the redirects after paying, inside this WebView.
            // Returning true stops the system browser from taking over, and only this client's
            // onPageFinished can spot the completion URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows a cancelable loader, which onPageFinished removes.
                if (utility == null)
                    utility = new Utilities();
                utility.addLoaderWithCancelable(BillPaymentByBillplzActivity.this);
                super.onPageStarted(view, url, favicon);
            }

            // paymentConfirm runs once for each finished completion page, so reloading that page
            // sends another confirmation.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (utility != null)
                    utility.removeLoader();

                // Billplz redirects to the completion page once the bill is settled
                if (url.contains("/completion"))
                    paymentConfirm();
            }
        });

        getBillPlzDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returning false keeps the inflated menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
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
     * The first back press closes the WebView and brings the payment panel back; only a press made
     * while the WebView is hidden finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (webView.getVisibility()  == View.VISIBLE) {
            webView.setVisibility(View.GONE);
            ll_payment.setVisibility(View.VISIBLE);
        }
        else
            finish();
    }

    /**
     * Plays the click sound and closes, leaving the cached bill state untouched.
     */
    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);

        finish();
    }

    /**
     * With no bill yet, for example when the first request failed, this asks Billplz for one;
     * otherwise it reopens the cached bill page instead of creating a second bill.
     */
    public void btnPayClick(View v) {
        if (billplz_url.isEmpty()) {
            BuyProduct();
        } else {
            webView.loadUrl(billplz_url);
            webView.setVisibility(View.VISIBLE);
            ll_payment.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a fresh bill by delegating to getBillPlzDetail.
     */
    public void BuyProduct() {
        getBillPlzDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates a Billplz bill for the order and, on success, caches its URL and id and opens its
     * page. When Global reports no connection it only shows the no-internet toast.
     */
    public void getBillPlzDetail() {
        if (Global.isConnected()) {
            // False leaves the library's NoHttpResponseException workaround off, with HTTP on port
            // 80 and HTTPS on port 443; PersistentCookieStore keeps cookies across launches.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.setBasicAuth(Global.BillPlzAuthId, "");

            // Payer name and email come from the private bill_info preferences.
            SharedPreferences pref = this.getSharedPreferences("bill_info", 0); // 0 - for private mode

            // Billplz expects the amount in cents
            double total_price = price * 100;

            String url = "";
            String fullname = "";
            String email = "";
            // Java always supports UTF-8, so the catch should not run; if it did, the affected
            // fields would keep their initial values.
            try {
                url = URLEncoder.encode(name, "utf-8");
                fullname = URLEncoder.encode(pref.getString("fullname", ""), "utf-8");
                email = URLEncoder.encode(pref.getString("email",""), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // All fields travel in the query string. The amount is a double, so a price of 12.5
            // becomes amount=1250.0. reference_1 and reference_2 tag the bill with the user id and
            // the order key.
            url = "https://www.billplz.com/api/v3/bills"
                    + "?collection_id=" + Global.getCollectionId(this)
                    + "&email=" + email.trim()
                    + "&name=" + fullname.trim()
                    + "&amount=" + total_price
                    + "&reference_1=" + currentUser.userId
                    + "&reference_2=" + pk
                    + "&description=Please%20select%20a%20payment%20option%20from%20below"
                    + "&callback_url=https://api.printshop.example/v2/payment/billplz/callback/";

            client.post(url, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (utility == null)
                        utility = new Utilities();
                    utility.addLoader(BillPaymentByBillplzActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        // The body is decoded with the platform default charset.
                        String sResponse = new String(response);

                        try {
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {
                                // Each top-level value is flattened to a string with getString, so
                                // nested objects arrive as JSON text.
                                Map<String, Object> Obj = new HashMap<String, Object>();
                                JSONObject jObj = (JSONObject) json;
                                Iterator iter = jObj.keys();
                                while (iter.hasNext()) {
                                    String oKey = (String) iter.next();
                                    String value = jObj.getString(oKey);
                                    Obj.put(oKey, value);
                                }

                                // The response must contain url and id: for a missing key, get
                                // returns null and toString throws.
                                billplz_url = Obj.get("url").toString();
                                billplz_id  = Obj.get("id").toString();

                                // Opens the bill straight away with the same view swap that
                                // btnPayClick does for a cached bill.
                                webView.loadUrl(billplz_url);
                                webView.setVisibility(View.VISIBLE);
                                ll_payment.setVisibility(View.GONE);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }

                    // Sorts failures by exception class name or message. SSL errors, socket
                    // timeouts and any message containing "timed out" count as a weak connection.
                    // A message naming UnknownHostException counts as no connection. Any other
                    // failure shows nothing here.
                    if(e.getClass().getName().equals("javax.net.ssl.SSLException")
                            || e.getClass().getName().equals("java.net.SocketTimeoutException")
                            || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                        Global.ShowToastWeakInternet();
                    else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after both success and failure, so the loader from onStart is cleared
                    // either way.
                    if (utility != null)
                        utility.removeLoader();
                }
            });
        } else
            Global.ShowToastNoInternet();
    }

    /**
     * Fetches the currency ratio from the backend, stores it in currency_ratio, and then creates a
     * bill through BuyProduct.
     */
    public void getCurrenCalulation() {
        if (Global.isConnected()) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.get("https://api.printshop.example/v2/payment/currency_ratio/", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (utility == null)
                        utility = new Utilities();
                    utility.addLoader(BillPaymentByBillplzActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);

                        try {
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {
                                Map<String, Object> Obj = new HashMap<String, Object>();
                                JSONObject jObj = (JSONObject) json;
                                Iterator iter = jObj.keys();
                                while (iter.hasNext()) {
                                    String oKey = (String) iter.next();
                                    String value = jObj.getString(oKey);
                                    Obj.put(oKey, value);
                                }

                                // After flattening, the ratio arrives as text, so it is parsed
                                // with BigDecimal before being narrowed to double.
                                BigDecimal ratio = new BigDecimal(Obj.get("ratio").toString());
                                currency_ratio = ratio.doubleValue();

                                BuyProduct();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }

                    // Unlike bill creation, any failure that is not a network error here shows the
                    // address-detail message.
                    if(e.getClass().getName().equals("javax.net.ssl.SSLException")
                            || e.getClass().getName().equals("java.net.SocketTimeoutException")
                            || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                        Global.ShowToastWeakInternet();
                    else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else
                        Global.ShowToast("Please correct address detail");
                }

                @Override
                public void onFinish() {
                    utility.removeLoader();
                }
            });
        } else
            Global.ShowToastNoInternet();
    }

    /**
     * Asks the backend for the bill's status by posting the order key and bill id as form fields.
     * It relies on billplz_id from a successful bill creation.
     */
    public void paymentConfirm() {

        if (Global.isConnected()) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            RequestParams params = new RequestParams();
            params.put("order", pk);
            params.put("bill_id", billplz_id);

            client.post("https://api.printshop.example/v2/payment/billplz/", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (utility == null)
                        utility = new Utilities();
                    utility.addLoader(BillPaymentByBillplzActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);

                        try {
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {
                                Map<String, Object> Obj = new HashMap<String, Object>();
                                JSONObject jObj = (JSONObject) json;
                                Iterator iter = jObj.keys();
                                while (iter.hasNext()) {
                                    String oKey = (String) iter.next();
                                    String value = jObj.getString(oKey);
                                    Obj.put(oKey, value);
                                }

                                // Because of the flattening above, status comes back as JSON text,
                                // so it is parsed again to read its name.
                                JSONObject json_status = new JSONObject(Obj.get("status").toString());
                                // Paid moves on to CompletedActivity and Pending only shows a
                                // toast; any other status does nothing, leaving the WebView on the
                                // completion page.
                                if (json_status.get("name").toString().equals("Paid")) {
                                    Global.ShowToast("Your product is on its way.\nWe have emailed you the invoice and details to your " + currentUser.email);

                                    // The order data reaches CompletedActivity through its static
                                    // fields rather than intent extras, so they are all set before
                                    // startActivity.
                                    Intent myIntent = new Intent(BillPaymentByBillplzActivity.this, CompletedActivity.class);
                                    CompletedActivity.merchandDetail = merchandDetail;
                                    CompletedActivity.pk   = pk;
                                    CompletedActivity.ref_image = ref_image;
                                    CompletedActivity.orignal_image = orignal_image;
                                    CompletedActivity.name = name;
                                    CompletedActivity.quantity = quantity;
                                    CompletedActivity.price    = price;
                                    CompletedActivity.points   = points;
                                    CompletedActivity.size     = size;

                                    startActivity(myIntent);
                                } else if (json_status.get("name").toString().equals("Pending"))
                                    Global.ShowToast("You still have to pay some more...");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // Acts only when an error body exists and parses as JSON. Network errors then
                    // get the same toasts as elsewhere, and any other failure shows the backend's
                    // details field.
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);

                        try {
                            JSONObject jObj = new JSONObject(sResponse);

                            if (e.getClass().getName().equals("javax.net.ssl.SSLException")
                                    || e.getClass().getName().equals("java.net.SocketTimeoutException")
                                    || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                                Global.ShowToastWeakInternet();
                            else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                                Global.ShowToastNoInternet();
                            } else {
                                Global.ShowToast(jObj.get("details").toString());
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFinish() {
                    if (utility != null)
                        utility.removeLoader();
                }
            });
        } else
            Global.ShowToastNoInternet();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
