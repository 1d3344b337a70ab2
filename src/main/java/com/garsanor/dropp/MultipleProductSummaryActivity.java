/*
 * Shows the checkout summary for one product that carries several photos, creates the order on the
 * server, uploads the photos, and lets the user lower the amount due with points or a promo code
 * before paying. The caller must set the static _productUploadData before the screen starts,
 * because onCreate builds one list row per reference image from it and then posts to
 * messageHandler, which runs getAmountCalulation. That request's response fills the totals,
 * _order_id and pks, then starts two threads: one uploads the original images, the other frames
 * each reference image as a page and uploads it. When both upload counts reach their list sizes,
 * messageHandlerUpdateDetail runs getUpdateItemDetail, which sends the returned URLs back to the
 * order. The redemption calls and the pay button use the _order_id from that first response, and
 * each redemption response replaces _total_price with the amount still due.
 */
package com.garsanor.dropp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.garsanor.dropp.Adapter.SummaryProductAdapter;
import com.garsanor.dropp.Model.MultipleImage;
import com.garsanor.dropp.Model.ProductUploadData;
import com.garsanor.dropp.Model.SummaryProduct;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.GoogleAnalyticsTracker;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fields below are shared between the main thread, which runs the requests and their
 * callbacks, and the two upload threads, which append URLs and raise the upload counts.
 */
public class MultipleProductSummaryActivity extends BaseActivity{

    /**
     * Static so the previous screen can hand the product over before starting this one; onCreate
     * reads it without a null check, so it must be set first. The pay and completed screens
     * receive their values from it in the same static way.
     */
    public static ProductUploadData _productUploadData;

    /**
     * Address labels, filled from the bill_info preferences by setAddressDetail.
     */
    TextView lbl_info_name;
    TextView lbl_info_address1;
    TextView lbl_info_address2;
    TextView lbl_info_city;
    TextView lbl_info_country;

    /**
     * Promo code field; a promo response disables it, and btnRedeemCodeRemoveClick reads that
     * disabled state as "a code is applied".
     */
    EditText txt_redeemCode;

    /**
     * Shows the user's points minus any points redeemed on this screen.
     */
    TextView lbl_your_points;
    TextView lbl_shipping_amount;


    /**
     * Shows _total_price as MYR text; every response that changes the amount due rewrites it.
     */
    TextView lbl_total_amount_to_pay;


    /**
     * Totals from the order response: subtotal, shipping and total_paid are kept as float, the
     * total as double.
     */
    float _subtotal_price_orig = 0;
    float _shipping_price = 0;
    /**
     * Starts as the order's total_price; after that, each redemption or promo response replaces it
     * with total_price minus total_paid, so it holds the amount still due as last reported.
     */
    double _total_price = 0;
    /**
     * Keeps the first total_price, which later redemptions leave untouched.
     */
    double _tota_fixed_price = 0;
    /**
     * Points needed to cover the whole order, from total_points; redeemPointCalculate uses it as
     * the cap for a single redemption.
     */
    int _total_points = 0;
    float _total_paid = 0;
    /**
     * Order key from the pk field of the order response. It stays empty until that response
     * arrives, so redemption, promo and update requests sent before then carry an empty order.
     */
    String _order_id = "";

    /**
     * total_points grouped for display, e.g. 2500 becomes 2,500.
     */
    String fixed_total_points = "0";
    public User currentUser;
    public Utilities utility;
    GoogleAnalyticsTracker googleAnalyticsTracker;

    /**
     * URLs returned by the upload endpoint, appended in upload order. Each upload thread posts its
     * images one after another, so index i matches the i-th image that uploaded successfully.
     */
    ArrayList<String> orignal_url = new ArrayList<String>();
    ArrayList<String> reference_url  = new ArrayList<String>();
    /**
     * Item keys from the order response's items array, in response order; getUpdateItemDetail
     * pairs them by index with the quantity list.
     */
    ArrayList<String> pks  = new ArrayList<String>();
    /**
     * Body of the order creation request; put overwrites existing keys, so a repeated call
     * replaces values rather than adding them.
     */
    JSONObject jSONObject = new JSONObject();

    /**
     * Counts of finished uploads. Each callback raises its own count and reads both under the
     * activity's lock, because the original and reference uploads run on separate threads.
     */
    int orignal_image_uploaded_count = 0;
    int ref_image_uploaded_count = 0;

    /**
     * Holds the pk of the last item in the order response and, in the single item case, the images
     * array that getUpdateItemDetail sends.
     */
    JSONObject objectDetail = new JSONObject();

    ListView lv_summary_product;
    SummaryProductAdapter summaryProductAdapter;
    ArrayList<SummaryProduct> summaryProducts;

    /**
     * Set by messageHandlerUpdateDetail so the image details are sent at most once per screen;
     * onCreate resets it.
     */
    boolean isUpdate = false;

    /**
     * Last number entered in the redeem dialog; both the request and its failure rollback read it.
     */
    int redemptionPoints = 0;

    /**
     * Running sum of points redeemed on this screen; raised before the request and lowered again
     * if the request fails.
     */
    int totalPointRedeemed = 0;

    /**
     * Builds the list rows, wires the controls, shows the user's points, then posts the order
     * request and fills the address labels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_summary);

        utility = new Utilities();
        currentUser = User.getUser(MultipleProductSummaryActivity.this);

        googleAnalyticsTracker = new GoogleAnalyticsTracker(getApplication());


        summaryProducts = new ArrayList<SummaryProduct>();

        // One row per reference image: every row repeats the product's name, size, points,
        // quantity and price, and the rows differ only in their image.
        for (MultipleImage multipleImage : _productUploadData.getRef_images()) {
            String point = "";

            // Groups thousands and shows no decimals, e.g. 12500.0 becomes 12,500 and 12.6 rounds
            // to 13.
            DecimalFormat formatter = new DecimalFormat("#,###,###");

            // A null points value shows as 0. A non-numeric value makes parseDouble throw
            // NumberFormatException, which onCreate does not catch.
            if (_productUploadData.getPoints() != null){
                point = formatter.format(Double.parseDouble(_productUploadData.getPoints()));
            }
            else {
                point = "0";
            }

            SummaryProduct summaryProduct = new SummaryProduct();
            summaryProduct.setProductName(_productUploadData.getName());
            summaryProduct.setSize(_productUploadData.getSize());
            summaryProduct.setPoints(point);
            summaryProduct.setQuantity(_productUploadData.getQuantity());
            summaryProduct.setPrice(_productUploadData.getPrice());

            // Both branches store the same path; only the flag differs, and
            // showReferenceImagePopup uses it to load the path as a URL or as a file.
            if (multipleImage.getIsUrl()) {
                summaryProduct.setIsUrl(true);
                summaryProduct.setPath(multipleImage.getPhotoPath());
            } else {
                summaryProduct.setIsUrl(false);
                summaryProduct.setPath(multipleImage.getPhotoPath());
            }
            summaryProducts.add(summaryProduct);
        }

        RelativeLayout rl_single_item = (RelativeLayout)findViewById(R.id.rl_single_item);
        lv_summary_product = (ListView)findViewById(R.id.lv_summary_product);

        // The multi-image layout hides the single item block and shows the list in its place.
        rl_single_item.setVisibility(View.GONE);
        lv_summary_product.setVisibility(View.VISIBLE);

        summaryProductAdapter = new SummaryProductAdapter(this,summaryProducts,getApplicationContext());
        lv_summary_product.setAdapter(summaryProductAdapter);
        summaryProductAdapter.notifyDataSetChanged();

        // A row tap opens that row's image full screen. The position indexes summaryProducts,
        // which is the list the adapter was built from.
        lv_summary_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                showReferenceImagePopup(position);
            }
        });

        // The list sits inside a scrolling parent. On a press the parent is told not to intercept,
        // so the list keeps the scroll gesture; on release the parent may intercept again.
        lv_summary_product.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                // Forwarding to the list's own handler keeps row clicks and scrolling working;
                // returning true marks the event as consumed.
                return true;
            }
        });


        lbl_info_name = (TextView) findViewById(R.id.lbl_info_name);
        lbl_info_address1 = (TextView) findViewById(R.id.lbl_info_address1);
        lbl_info_address2 = (TextView) findViewById(R.id.lbl_info_address2);
        lbl_info_city = (TextView) findViewById(R.id.lbl_info_city);
        lbl_info_country = (TextView) findViewById(R.id.lbl_info_country);

        txt_redeemCode = (EditText) findViewById(R.id.txt_redeemCode);
        // The keyboard's search or done action, or a hardware Enter press, submits the code. An
        // empty field sends nothing, but the action is still consumed so the keyboard does not
        // handle it further.
        txt_redeemCode.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String redeemCode = txt_redeemCode.getText().toString();
                    if (redeemCode.length() > 0) {
                        getRedeemCodeCalulation(redeemCode);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        lbl_your_points = (TextView) findViewById(R.id.lbl_your_points);
        lbl_total_amount_to_pay = (TextView) findViewById(R.id.lbl_total_amount_to_pay);
        lbl_shipping_amount = (TextView) findViewById(R.id.lbl_shipping_amount);


            String points = "";

            DecimalFormat formatter = new DecimalFormat("#,###,###");

            if (_productUploadData.getPoints() != null){
                points = formatter.format(Double.parseDouble(_productUploadData.getPoints()));
            }

        // Reuses the formatter declared above, e.g. 1500 points show as 1,500 points.
        String userpoints = formatter.format(currentUser.points);

        lbl_your_points.setText(userpoints+" points");

        // Reset so this order's image details can be sent once its uploads finish.
        isUpdate = false;
        // Posting to the handler defers the order request until the main thread's queue reaches
        // it, which is after onCreate has returned and all views are set up.
        messageHandler.sendEmptyMessage(0);

        setAddressDetail();


    }

    /**
     * Fills the address labels only when the bill_info preferences contain fullname; otherwise the
     * labels keep their layout text, and any key missing beside fullname shows as empty. It runs
     * only from onCreate, so address edits made elsewhere appear only in a new instance of this
     * screen.
     */
    private void setAddressDetail(){
        SharedPreferences sharedPref = getSharedPreferences("bill_info", 0);

        if (sharedPref.contains("fullname")){
            lbl_info_name.setText(sharedPref.getString("fullname",""));
            lbl_info_address1.setText(sharedPref.getString("address1",""));
            lbl_info_address2.setText(sharedPref.getString("address2",""));
            lbl_info_city.setText(sharedPref.getString("city",""));
            lbl_info_country.setText(sharedPref.getString("country",""));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }



    /**
     * The menu is inflated, but returning false keeps it from being shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; all other items go to the base class.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the screen with no confirmation; the upload threads started by the order
     * response keep running on their own.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Called from a layout click; plays the click sound before closing.
     */
    public void goBack(View v){
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    public void btnRedeemClick(View v) {
        redeemPoint();
    }

    public void btnRedeemCodeClick(View v){
        redeemCode();
    }

    /**
     * Only a promo response disables the field, so an enabled field means no code is applied and
     * the tap does nothing.
     */
    public void btnRedeemCodeRemoveClick(View v) {
        if (txt_redeemCode.isEnabled()) {

        } else {
            // The field is cleared and re-enabled once the server confirms the removal.
            removeRedeemCodeCalulation();
        }

    }

    /**
     * Saves the user first so that points deducted on this screen persist, then hands the order to
     * the payment screen through its static fields. The price is _total_price, the amount still
     * due after any redemption. The pk is the server order key, which is still empty if the order
     * request has not succeeded.
     */
    public void btnPayByCash(View v){

        User.saveUser(currentUser,MultipleProductSummaryActivity.this);

        Intent myIntent = new Intent(this, com.garsanor.dropp.BillPaymentByBillplzActivity.class);

        BillPaymentByBillplzActivity.merchandDetail = _productUploadData.getMerchandDetail();
        BillPaymentByBillplzActivity.pk = _order_id;
        BillPaymentByBillplzActivity.name = _productUploadData.getName();
        BillPaymentByBillplzActivity.quantity = _productUploadData.getQuantity();
        BillPaymentByBillplzActivity.price = _total_price;
        BillPaymentByBillplzActivity.points = _productUploadData.getPoints();
        BillPaymentByBillplzActivity.size = _productUploadData.getSize();

        startActivity(myIntent);

    }

    /**
     * Closes this screen and returns to the previous one; the address labels are read only in
     * onCreate, so a changed address shows only when this screen is opened again.
     */
    public void btnChangeAddress(View v){

        finish();
    }


    /**
     * Asks for a number of points and hands it to redeemPointCalculate. The numeric input type
     * limits the keyboard to digits. An empty field, or a value beyond int range such as
     * 3000000000, fails parseInt, shows a toast and sends nothing, and redemptionPoints keeps its
     * previous value.
     */
    private void redeemPoint(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MultipleProductSummaryActivity.this);
        builder.setTitle("Redeem Points");
        // The message quotes the points needed for the whole order, taken from _total_points.
        builder.setMessage("You need " + _total_points +" pts to redeem for free. You can use as many points as you like to get a discount.");

        final EditText input = new EditText(MultipleProductSummaryActivity.this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    redemptionPoints = Integer.parseInt(input.getText().toString());
                } catch (NumberFormatException e) {
                    Global.ShowToast("Please enter a valid number of points.");
                    return;
                }
                redeemPointCalculate();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    /**
     * Asks for a promo code; unlike the inline field, this dialog submits even an empty code.
     */
    private void redeemCode(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MultipleProductSummaryActivity.this);
        builder.setTitle("Redeem Code");
        builder.setMessage("Enter redeem code for discount.");

        final EditText input = new EditText(MultipleProductSummaryActivity.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String redeemCode = input.getText().toString();
                getRedeemCodeCalulation(redeemCode);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    /**
     * Created while the activity is constructed on the main thread, so getAmountCalulation runs
     * there. If building the request body throws, the exception is printed and no order request is
     * sent.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                getAmountCalulation();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Upload callbacks run on the upload threads, so they post here to send the image details from
     * the main thread. The isUpdate check also runs on the main thread, so any later message sends
     * nothing.
     */
    private Handler messageHandlerUpdateDetail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {

                if (!isUpdate) {

                    isUpdate = true;

                    getUpdateItemDetail();
                }


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Runs on its own thread. Each original image is fetched over HTTP when it is a URL, or
     * decoded from its file path otherwise; it is then scaled, JPEG encoded and posted as a
     * multipart image part. The sync client in synchronous mode blocks each post until its
     * callbacks have run, so the images upload one after another on this thread.
     */
    public void uploadOrignalImage(){

        for (MultipleImage multipleImage : _productUploadData.getOrignal_images()) {

            Bitmap bitmap_images = null;

            // A failed fetch or decode leaves the bitmap null; the finally block closes the stream
            // and connection in every case.
            if (multipleImage.getIsUrl()) {
                URL imageUrl;

                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    imageUrl = new URL(multipleImage.getPhotoPath());
                    conn= (HttpURLConnection)imageUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();
                    bitmap_images = BitmapFactory.decodeStream(is);


                } catch (MalformedURLException e2) {
                    e2.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                } finally {
                    Utilities.closeConnection(is, conn);
                }
            }
            else {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bitmap_images = BitmapFactory.decodeFile(multipleImage.getPhotoPath(), bmOptions);
            }


            // An image that cannot be loaded is skipped: it adds nothing to orignal_url and does
            // not raise the upload count.
            if (bitmap_images == null) {
                continue;
            }

            // Resized with 1280 as the size argument before encoding.
            Bitmap bitmap = Utilities.getResizedBitmap(bitmap_images,1280);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Encodes at JPEG quality 90 into memory; the byte copy taken here is what gets
            // posted.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

            SyncHttpClient orignal_client = new SyncHttpClient(false,80,443);

            // Uses the stored cookie store, so the session cookies from earlier requests go with
            // each upload even though every upload gets a new client.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(
                    MultipleProductSummaryActivity.this);
            orignal_client.setCookieStore(myCookieStore);
            orignal_client.setTimeout(Global.TIME_OUT);

            RequestParams orignal_params = new RequestParams();

            orignal_params.put("image", bs, "image.jpg");
            // Forces a multipart body even though there is only one part.
            orignal_params.setForceMultipartEntityContentType(true);

            // The scaled bitmap can be recycled here because the request reads only the encoded
            // bytes.
            bitmap.recycle();

            AsyncHttpResponseHandler responseHandler  = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] response) {
                    // A successful response must be JSON with a url field; that URL is appended
                    // and the count raised. A body that is not such JSON prints the exception and
                    // leaves the count unchanged.
                    if (response != null) {
                        String sResponse = new String(response);
                        try {
                            JSONObject jSONObject = new JSONObject(sResponse);
                            orignal_url.add(jSONObject.getString("url"));
                            // Both threads raise and read the two counts, so the check runs under
                            // the same lock. Only the callback that brings both counts to their
                            // list sizes posts the update message.
                            synchronized (MultipleProductSummaryActivity.this) {
                                orignal_image_uploaded_count++;

                                if ((orignal_image_uploaded_count == _productUploadData
                                        .getOrignal_images().size())&&(ref_image_uploaded_count == _productUploadData
                                        .getRef_images().size())) {

                                    messageHandlerUpdateDetail.sendEmptyMessage(0);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] errorResponse, Throwable e) {
                    // The count is not raised on failure.
                    uploadFailed();
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }
                }

                @Override
                public void onFinish() {

                }
            };
            // Synchronous mode runs the callbacks on this thread before post returns, which keeps
            // the uploads and the appended URLs in order.
            responseHandler.setUseSynchronousMode(true);
            orignal_client.post("https://api.orders.example/v2/order/upload_image",
                    orignal_params, responseHandler);
        }
    }

    /** An image upload failed, so the order's details are not sent: the user is told. */
    private void uploadFailed() {
        // Posted to the main thread because this is called from an upload thread's callback.
        runOnUiThread(new Runnable() {
            public void run() {
                Global.ShowToast("Oops :( Could not upload the photos, please try again");
            }
        });
    }

    /**
     * Follows the same fetch, scale and post loop as the original images, but each reference image
     * is first drawn into a page frame. rightPageCounter counts every page framed so far;
     * leftPageCounter counts only inner pages and chooses their side and number.
     */
    public void uploadReferenceImage(){

        int leftPageCounter = 0;
        int rightPageCounter = 0;

        for (MultipleImage multipleImage : _productUploadData.getRef_images()) {

            Bitmap bitmap_images = null;

            if (multipleImage.getIsUrl()) {

                URL imageUrl;

                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    imageUrl = new URL(multipleImage.getPhotoPath());
                    conn= (HttpURLConnection)imageUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();
                    bitmap_images = BitmapFactory.decodeStream(is);


                } catch (MalformedURLException e2) {
                    e2.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                } finally {
                    Utilities.closeConnection(is, conn);
                }
            }
            else {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bitmap_images = BitmapFactory.decodeFile(multipleImage.getPhotoPath(), bmOptions);
            }


            // The page counters below frame each page by its place, so a page that cannot be
            // loaded ends the uploads here.
            if (bitmap_images == null) {
                return;
            }

            Bitmap bitmap = Utilities.getResizedBitmap(bitmap_images,1280);

            Bitmap alteredBitmap = null;

            // Frame the page: front cover, back cover, or alternating left/right pages
            if (rightPageCounter == 0 && _productUploadData.getFrontCover()) {
                // copy with mutable set to true gives a separate bitmap to draw from; the framing
                // call returns a new 512 by 512 bitmap, which replaces it.
                alteredBitmap = bitmap.copy(bitmap.getConfig(), true);
                // The cover caption is drawn below the photo.
                alteredBitmap = writeCoverPage(R.drawable.photobook_cover, alteredBitmap, _productUploadData.getCoverCaption());
            }
            else if(rightPageCounter == _productUploadData.getOrignal_images().size() && _productUploadData.getBackCover()){
                alteredBitmap = bitmap.copy(bitmap.getConfig(), true);
                // Every call in this method passes false for isleft, so the inner pages share one
                // frame geometry and differ only in the drawable.
                alteredBitmap = marge2Bitmap(R.drawable.photobook_cover_back, alteredBitmap, false, "B");
            }
            else {
                // Even inner pages get the left frame and odd ones the right; the label is the
                // one-based inner page number.
                if (leftPageCounter % 2 == 0) {
                    alteredBitmap = bitmap.copy(bitmap.getConfig(), true);
                    alteredBitmap = marge2Bitmap(R.drawable.photobook_left, alteredBitmap, false, String.valueOf(leftPageCounter + 1));
                }
                else if (leftPageCounter % 2 == 1) {
                    alteredBitmap = bitmap.copy(bitmap.getConfig(), true);
                    alteredBitmap = marge2Bitmap(R.drawable.photobook_right, alteredBitmap, false, String.valueOf(leftPageCounter + 1));
                }
                leftPageCounter++;
            }

            // Counted after framing, so the back cover test compares against the number of pages
            // already done.
            rightPageCounter++;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            alteredBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

            SyncHttpClient reference_client = new SyncHttpClient(false,80,443);

            PersistentCookieStore myCookieStore = new PersistentCookieStore(
                    MultipleProductSummaryActivity.this);
            reference_client.setCookieStore(myCookieStore);
            reference_client.setTimeout(Global.TIME_OUT);

            RequestParams reference_params = new RequestParams();

            reference_params.put("image", bs, "image.jpg");
            reference_params.setForceMultipartEntityContentType(true);

            bitmap.recycle();
            // Both bitmaps are recycled once their JPEG bytes have been copied.
            alteredBitmap.recycle();

            AsyncHttpResponseHandler responseHandler  = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);
                        try {
                            JSONObject jSONObject = new JSONObject(sResponse);
                            reference_url.add(jSONObject.getString("url"));
                            // Same lock and completion check as the original uploads; whichever
                            // kind finishes last posts the update.
                            synchronized (MultipleProductSummaryActivity.this) {
                                ref_image_uploaded_count++;

                                if ((orignal_image_uploaded_count == _productUploadData
                                        .getOrignal_images().size())&&(ref_image_uploaded_count == _productUploadData
                                        .getRef_images().size())) {

                                    messageHandlerUpdateDetail.sendEmptyMessage(0);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] errorResponse, Throwable e) {
                    uploadFailed();
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }
                }

                @Override
                public void onFinish() {

                }
            };
            responseHandler.setUseSynchronousMode(true);
            reference_client.post("https://api.orders.example/v2/order/upload_image", reference_params,
                    responseHandler);
        }
    }


    /**
     * Draws a frame drawable and the photo onto a new 512 by 512 ARGB canvas, then writes text in
     * black at size 20 with its baseline at x 20, y 250. The frame is stretched 40 pixels past the
     * top and left edges and out to 562 when isleft is true or 552 otherwise, so its outer border
     * is clipped; the photo is scaled into the 400 by 400 square from 50 to 450. Any exception is
     * swallowed, and the result is the bitmap as drawn so far, or null if creating it failed.
     */
    public Bitmap marge2Bitmap(int drawableId,Bitmap bitmap_photo, boolean isleft,String text) {
        Bitmap bitmap = null;
        try {

            /* create a bitmap with width and height */
            bitmap = Bitmap.createBitmap(512, 512,
                    Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(bitmap);

            /* if we want to use images for frame , we need images in drawable */
            Resources res = getResources();
            Bitmap bitmap_frame = BitmapFactory.decodeResource(res, drawableId);
            /*
             * now we have 2 bitmaps one is the frame and another is
             * photoBitmap,
             */

            Drawable drawable1 = new BitmapDrawable(bitmap_frame);
            Drawable drawable2 = new BitmapDrawable(bitmap_photo);


            if (isleft){

                drawable1.setBounds(-40,
                        -40, 562,
                        562);
                drawable2.setBounds(50,
                        50, 450,
                        450);
                drawable1.draw(c);
                drawable2.draw(c);

                Paint paint = new android.graphics.Paint();
                paint.setTextSize(20);
                paint.setColor(Color.BLACK);

                // A null text is drawn as the word null.
                c.drawText(String.valueOf(text), 20, 250, paint);
            }
            else {
                drawable1.setBounds(-40,
                        -40, 552,
                        552);
                drawable2.setBounds(50,
                        50, 450,
                        450);
                drawable1.draw(c);
                drawable2.draw(c);

                Paint paint = new android.graphics.Paint();
                paint.setTextSize(20);
                paint.setColor(Color.BLACK);

                c.drawText(String.valueOf(text), 20, 250, paint);
            }


        } catch (Exception e) {
        }

        return bitmap;

    }

    /**
     * Builds a cover page with the same frame and photo geometry as the isleft layout of
     * marge2Bitmap, then writes the caption at x 180 with its baseline at 490, below the photo,
     * which ends at 450. Exceptions are swallowed the same way, and a null caption is drawn as
     * null.
     */
    public Bitmap writeCoverPage(int drawableId,Bitmap bitmap_photo, String text)
    {
        Bitmap bitmap = null;
        try{

            /* create a bitmap with width and height */
            bitmap=Bitmap.createBitmap(512, 512,
                    Bitmap.Config.ARGB_8888);

            Canvas c=new Canvas(bitmap);

            /* if we want to use images for frame , we need images in drawable */
            Resources res = getResources();
            Bitmap bitmap_frame = BitmapFactory.decodeResource(res, drawableId);
            /*
             * now we have 2 bitmaps one is the frame and another is
             * photoBitmap,
             */

            Drawable drawable1 = new BitmapDrawable(bitmap_frame);
            Drawable drawable2 = new BitmapDrawable(bitmap_photo);


            drawable1.setBounds(-40,
                    -40, 562,
                    562);
            drawable2.setBounds(50,
                    50, 450,
                    450);
            drawable1.draw(c);
            drawable2.draw(c);

            Paint paint = new android.graphics.Paint();
            paint.setTextSize(20);
            paint.setColor(Color.BLACK);

            c.drawText(String.valueOf(text), 180, 490, paint);


        }catch(Exception e){}

        return bitmap;
    }

    /**
     * Sends the order creation request. The body holds billing details from the bill_info
     * preferences when fullname is present, plus an items array with the product key and quantity.
     * The response sets the totals, _order_id and pks, then starts both upload threads.
     * UnsupportedEncodingException comes from building the request body.
     */
    public void getAmountCalulation() throws UnsupportedEncodingException {
        if (Global.isConnected()) {
            try {


                SharedPreferences sharedPref = getSharedPreferences("bill_info", 0);

                // Keys missing beside fullname are sent as empty strings.
                if (sharedPref.contains("fullname")){

                    jSONObject.put("full_name", sharedPref.getString("fullname",""));
                    jSONObject.put("phone_number", sharedPref.getString("phoneno",""));
                    jSONObject.put("email", sharedPref.getString("email",""));
                    jSONObject.put("city", sharedPref.getString("city",""));
                    jSONObject.put("country", sharedPref.getString("country",""));
                    jSONObject.put("zipcode", sharedPref.getString("zipcode",""));
                    jSONObject.put("billing_address1", sharedPref.getString("address1",""));
                    jSONObject.put("billing_address2", sharedPref.getString("address2",""));
                }

                // Multiple items: one entry per quantity string, each naming the same merchandise
                // key, e.g. quantities 2 and 1 give two items with 2 and 1. A non-numeric string
                // makes parseInt throw NumberFormatException, which the JSONException catch below
                // does not handle.
                if (_productUploadData.getMultipleItems()) {


                    JSONArray items = new JSONArray();

                    for (int i = 0;i<_productUploadData.getQuantity_for_multiple_items().size();i++) {

                        JSONObject item = new JSONObject();
                        item.put("merchandise", _productUploadData.getPk());
                        item.put("quantity", Integer.parseInt(_productUploadData.getQuantity_for_multiple_items().get(i)));

                        JSONArray images = new JSONArray();
                        JSONObject image = new JSONObject();
                        image.put("reference", "");
                        image.put("original", "");
                        images.put(image);
                        items.put(item);
                    }


                    jSONObject.put("items", items);

                }
                else {

                    // Single item: one entry with the product's quantity as given.
                    JSONArray items = new JSONArray();

                    JSONObject item = new JSONObject();
                    item.put("merchandise", _productUploadData.getPk());
                    item.put("quantity", _productUploadData.getQuantity());

                    JSONArray images = new JSONArray();
                    JSONObject image = new JSONObject();
                    image.put("reference", "");
                    image.put("original", "");
                    images.put(image);
                    items.put(item);

                    jSONObject.put("items", items);

                }

            } catch (JSONException e2) {
                e2.printStackTrace();
            }


            // nextInt(9999) returns 0 to 9998, so the id ranges from 1 to 9999. It serves only as
            // the value attached to the analytics events, linking the pre-order event to its
            // success or failure event.
            Random randomGenerator = new Random();
            final long orderId = (long) (randomGenerator.nextInt(9999) + 1);

            googleAnalyticsTracker.sendTrackEvent("Summary Activity","PreOrder", jSONObject.toString(), orderId);

            // The JSON text becomes the request body; this constructor is what can throw
            // UnsupportedEncodingException.
            StringEntity params = new StringEntity(jSONObject.toString());
            // The client uses ports 80 and 443, and the stored cookie store sends the session
            // cookies.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            client.post(this, "https://api.orders.example/v2/order/", params,
                    "application/json", new AsyncHttpResponseHandler() {

                        // Each request shows the loader in onStart and removes it in onFinish,
                        // which runs after both success and failure.
                        @Override
                        public void onStart() {
                            if (utility == null) {
                                utility = new Utilities();
                            }
                            utility.addLoader(MultipleProductSummaryActivity.this);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] response) {
                            if (response != null) {
                                String sResponse = new String(response);


                                googleAnalyticsTracker.sendTrackEvent("Summary Activity","Order Success", sResponse, orderId);


                                try {
                                    Object json = new JSONTokener(sResponse)
                                            .nextValue();

                                    if (json instanceof JSONObject) {

                                        // Each top-level value is read as a string, so nested
                                        // objects and arrays become JSON text that is parsed again
                                        // below.
                                        Map<String, Object> Obj = new HashMap<String, Object>();

                                        @SuppressWarnings("unchecked")
                                        Iterator<String> iter = ((JSONObject) json)
                                                .keys();
                                        while (iter.hasNext()) {
                                            String oKey = iter.next();
                                            String value = ((JSONObject) json).getString(oKey);
                                            Obj.put(oKey, value);
                                        }



                                        // Each total must be present and numeric. A missing key
                                        // gives null and then a NullPointerException, and a
                                        // non-numeric value gives a NumberFormatException; neither
                                        // is caught here.
                                        _subtotal_price_orig = Float.parseFloat(Obj.get("subtotal_price").toString());
                                        _shipping_price = Float.parseFloat(Obj.get("shipping_price").toString());
                                        _total_price = Double.parseDouble(Obj.get("total_price").toString());
                                        _tota_fixed_price = Double.parseDouble(Obj.get("total_price").toString());
                                        _total_points = Integer.parseInt(Obj.get("total_points").toString());
                                        _total_paid = Float.parseFloat(Obj.get("total_paid").toString());

                                        _order_id = Obj.get("pk").toString();

                                        // The labels show the raw number, e.g. 12.5 gives MYR 12.5
                                        // and 12.0 gives MYR 12.0.
                                        lbl_shipping_amount.setText("MYR "+ String.valueOf(_shipping_price));
                                        lbl_total_amount_to_pay.setText("MYR "+ String.valueOf(_total_price));

                                        String total_points = "";

                                        DecimalFormat formatter = new DecimalFormat("#,###,###");

                                        // For example, 2500 formats as 2,500.
                                        total_points = formatter.format(Double.parseDouble(String.valueOf(_total_points)));

                                        fixed_total_points = total_points;

                                        JSONArray mainObject = null;
                                        try {
                                            mainObject = new JSONArray(Obj.get("items").toString());
                                        } catch (JSONException e2) {
                                            e2.printStackTrace();
                                        }

                                        // One map is reused for every item, so an earlier item's
                                        // keys stay unless a later item overwrites them; pk is
                                        // overwritten each time. pks gets every item's key in
                                        // order, and objectDetail ends up with the last item's
                                        // key.
                                        Map<String, Object> obj = new HashMap<String, Object>();
                                        for (int idx = 0; idx < mainObject.length(); ++idx) {
                                            JSONObject objItem = null;
                                            try {
                                                objItem = mainObject.getJSONObject(idx);
                                            } catch (JSONException e2) {
                                                e2.printStackTrace();
                                            }

                                            @SuppressWarnings("unchecked")
                                            Iterator<String> iter1 = objItem.keys();
                                            while (iter1.hasNext()) {
                                                String oKey = iter1.next();
                                                String t = null;

                                                try {
                                                    t = objItem.getString(oKey);
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                obj.put(oKey, t);

                                            }

                                            pks.add(obj.get("pk").toString());

                                            objectDetail.put("pk", obj.get("pk"));

                                        }

                                        // The two upload threads start together and run side by
                                        // side. Each uploads its own list in order, and the last
                                        // successful upload of either kind triggers the detail
                                        // update.
                                        Thread orignalimages = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                uploadOrignalImage();
                                            }
                                        });
                                        orignalimages.start();

                                        Thread referenceimages = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                uploadReferenceImage();
                                            }
                                        });
                                        referenceimages.start();

                                    }



                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, byte[] errorResponse, Throwable e) {
                            if (errorResponse != null) {
                                String sResponse = new String(errorResponse);
                                googleAnalyticsTracker.sendTrackEvent("Summary Activity","Order Failure", sResponse, orderId);
                            }

                            // Failures are sorted by exact exception class name or by message
                            // text: SSL errors and timeouts get the weak connection toast, an
                            // unknown host gets the no connection toast, and anything else gets
                            // the address message. An exact name match does not cover subclasses,
                            // which fall through to the message checks; String.valueOf turns a
                            // null message into null so contains still works.
                            if (e.getClass().getName()
                                    .equals("javax.net.ssl.SSLException")
                                    || e.getClass()
                                    .getName()
                                    .equals("java.net.SocketTimeoutException")
                                    || String.valueOf(e.getLocalizedMessage()).contains(
                                    "timed out")) {
                                Global.ShowToastWeakInternet();
                            } else if (String.valueOf(e.getLocalizedMessage()).contains(
                                    "UnknownHostException")) {
                                Global.ShowToastNoInternet();
                            }
                            else {
                                Global.ShowToast("Please check your shipping address and try again.");
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (utility != null) {
                                utility.removeLoader();
                            }
                        }
                    });

        } else {
            // With no connection, no request is sent and the totals stay unset.
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Checks the entry against both the order's total points and the user's balance, deducts it
     * locally and updates the label, then sends the request. Example: with a balance of 1500, a
     * total of 1000 and an entry of 400, totalPointRedeemed becomes 400 and the label shows 1,100
     * points. The in-memory user changes here but is saved only by btnPayByCash, and a failed
     * request adds the points back.
     */
    public void redeemPointCalculate(){
        int userPoints = currentUser.points;

        if ((redemptionPoints <= _total_points) && (redemptionPoints <=  userPoints)){
            totalPointRedeemed = totalPointRedeemed + redemptionPoints;

            int i = _total_points - totalPointRedeemed;

            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String total_points = formatter.format(totalPointRedeemed);

            userPoints = userPoints - redemptionPoints;

            String left_points = formatter.format(userPoints);

            lbl_your_points.setText(left_points + " points");

            currentUser.points = userPoints;

            try {
                getRedeemCalulation();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else {
            // An entry above either limit changes nothing.
            Global.ShowToast("You don't have enough points to redeem.");
        }

    }

    /**
     * Posts the entered amount for this order; the order in the response gives the amount still
     * due, and its status decides whether the order is complete.
     */
    public void getRedeemCalulation() throws UnsupportedEncodingException {
        if (Global.isConnected()) {

            JSONObject pointJson = new JSONObject();

            try {
                pointJson.put("amount", redemptionPoints);
                pointJson.put("order", _order_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            StringEntity params = new StringEntity(pointJson.toString());
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            client.post(this, "https://api.orders.example/v2/payment/point/", params,
                    "application/json", new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            if (utility == null) {
                                utility = new Utilities();
                            }
                            utility.addLoader(MultipleProductSummaryActivity.this);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] response) {
                            if (response != null) {
                                String sResponse = new String(response);
                                try {
                                    Object json = new JSONTokener(sResponse)
                                            .nextValue();

                                    if (json instanceof JSONObject) {

                                        Map<String, Object> Obj = new HashMap<String, Object>();

                                        @SuppressWarnings("unchecked")
                                        Iterator<String> iter = ((JSONObject) json)
                                                .keys();
                                        while (iter.hasNext()) {
                                            String oKey = iter.next();
                                            String value = ((JSONObject) json).getString(oKey);
                                            Obj.put(oKey, value);
                                        }

                                        // The order arrives as JSON text inside the response and
                                        // is parsed again; a missing order key throws a
                                        // NullPointerException, which is not caught.
                                        JSONObject order = new JSONObject(Obj.get("order").toString());

                                        BigDecimal total_paid = new BigDecimal(order.get("total_paid").toString());
                                        BigDecimal total_price = new BigDecimal(order.get("total_price").toString());

                                        // The amount still due is the order total minus what has
                                        // already been paid. Example: total_price "50.00" and
                                        // total_paid "20.00" give 30.0, shown as "MYR 30.0". Both
                                        // are parsed as exact decimals before the subtraction.
                                        _total_price = total_price.subtract(total_paid).doubleValue();

                                        lbl_total_amount_to_pay.setText("MYR " + _total_price);

                                        JSONObject jsonResponse = new JSONObject(Obj.get("status").toString());

                                        // Paid means the points covered the order. The completed
                                        // screen receives the order through its static fields,
                                        // with price set to the amount still due, e.g. 0.0.
                                        if (jsonResponse.get("name").toString().equals("Paid")) {

                                            Global.ShowToast("Your product is on its way. \n We have emailed you the invoice and details to your " + currentUser.email);

                                            Intent myIntent = new Intent(MultipleProductSummaryActivity.this, com.garsanor.dropp.CompletedActivity.class);

                                            CompletedActivity.merchandDetail = _productUploadData.getMerchandDetail();
                                            CompletedActivity.pk = _productUploadData.getPk();
                                            CompletedActivity.name = _productUploadData.getName();
                                            CompletedActivity.quantity = _productUploadData.getQuantity();
                                            CompletedActivity.price = _total_price;
                                            CompletedActivity.points = _productUploadData.getPoints();
                                            CompletedActivity.size = _productUploadData.getSize();

                                            startActivity(myIntent);

                                        } else if (jsonResponse.get("name").toString().equals("Pending")) {


                                        }
                                    }

                                else if (json instanceof JSONArray) {
                                }


                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, byte[] errorResponse, Throwable e) {
                            if (errorResponse != null) {
                                String sResponse = new String(errorResponse);
                            }



                            // Rolls back the local deduction made by redeemPointCalculate, e.g.
                            // 1,100 plus 400 restores 1,500. The rollback uses redemptionPoints,
                            // so it relies on that value not having changed since the request was
                            // sent.
                            int userPoints = currentUser.points;

                                totalPointRedeemed = totalPointRedeemed - redemptionPoints;

                                int i = _total_points - totalPointRedeemed;

                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                String total_points = formatter.format(totalPointRedeemed);

                                userPoints = userPoints + redemptionPoints;

                                String left_points = formatter.format(userPoints);

                                lbl_your_points.setText(left_points + " points");

                                currentUser.points = userPoints;

                            // Uses the same failure sorting as the order request, with a generic
                            // retry message as the fallback.
                            if (e.getClass().getName()
                                    .equals("javax.net.ssl.SSLException")
                                    || e.getClass()
                                    .getName()
                                    .equals("java.net.SocketTimeoutException")
                                    || String.valueOf(e.getLocalizedMessage()).contains(
                                    "timed out")) {
                                Global.ShowToastWeakInternet();
                            } else if (String.valueOf(e.getLocalizedMessage()).contains(
                                    "UnknownHostException")) {
                                Global.ShowToastNoInternet();
                            }
                            else {
                                Global.ShowToast("Oops, Please try again");
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (utility != null) {
                                utility.removeLoader();
                            }
                        }
                    });
        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Posts a promo code for this order, from either the inline field or the dialog. If building
     * the body fails, params stays null.
     */
    public void getRedeemCodeCalulation(String redeemCode){
        if (Global.isConnected()) {
            JSONObject pointJson = new JSONObject();

            try {
                pointJson.put("code", redeemCode);
                pointJson.put("order", _order_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            StringEntity params = null;
            try {
                params = new StringEntity(pointJson.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            client.post(this, "https://api.orders.example/v2/payment/promo/", params,
                    "application/json", new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            if (utility == null) {
                                utility = new Utilities();
                            }
                            utility.addLoader(MultipleProductSummaryActivity.this);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] response) {
                            if (response != null) {
                                // Any response body disables the field, whatever result holds,
                                // which lets the remove button send the delete.
                                txt_redeemCode.setEnabled(false);

                                String sResponse = new String(response);
                                try {
                                    Object json = new JSONTokener(sResponse)
                                            .nextValue();

                                    if (json instanceof JSONObject) {

                                        Map<String, Object> Obj = new HashMap<String, Object>();

                                        @SuppressWarnings("unchecked")
                                        Iterator<String> iter = ((JSONObject) json)
                                                .keys();
                                        while (iter.hasNext()) {
                                            String oKey = iter.next();
                                            String value = ((JSONObject) json).getString(oKey);
                                            Obj.put(oKey, value);
                                        }

                                        // order, payment and status arrive as JSON text and are
                                        // parsed again; all three must be present, or a missing
                                        // key throws a NullPointerException that is not caught.
                                        JSONObject order = new JSONObject(Obj.get("order").toString());
                                        JSONObject payment = new JSONObject(Obj.get("payment").toString());
                                        JSONObject status = new JSONObject(Obj.get("status").toString());

                                        // Values were read with getString, so a boolean true
                                        // arrives as the string true.
                                        String result = Obj.get("result").toString();

                                        // Only a result of true applies the code: a Paid status
                                        // opens the completed screen as getRedeemCalulation does,
                                        // and any other status refreshes the amount due.
                                        if (result.equals("true")) {

                                            if (status.get("name").toString().equals("Paid")) {

                                                Global.ShowToast("Your product is on its way. \n We have emailed you the invoice and details to your " + currentUser.email);

                                                Intent myIntent = new Intent(MultipleProductSummaryActivity.this, com.garsanor.dropp.CompletedActivity.class);

                                                CompletedActivity.merchandDetail = _productUploadData.getMerchandDetail();
                                                CompletedActivity.pk = _productUploadData.getPk();
                                                CompletedActivity.name = _productUploadData.getName();
                                                CompletedActivity.quantity = _productUploadData.getQuantity();
                                                CompletedActivity.price = _total_price;
                                                CompletedActivity.points = _productUploadData.getPoints();
                                                CompletedActivity.size = _productUploadData.getSize();

                                                startActivity(myIntent);

                                            } else {

                                                BigDecimal total_paid = new BigDecimal(order.get("total_paid").toString());
                                                BigDecimal total_price = new BigDecimal(order.get("total_price").toString());
                                                // The coupon's cash value is read as a float and
                                                // widened to double, then converted to points by
                                                // getRateToPoint and subtracted from the order's
                                                // total points.
                                                double coupon_cash = Float.parseFloat(payment.get("cash").toString());

                                                _total_price = total_price.subtract(total_paid).doubleValue();

                                                lbl_total_amount_to_pay.setText("MYR " + _total_price);

                                                double newPoints = _total_points - Global.getRateToPoint(MultipleProductSummaryActivity.this,coupon_cash);

                                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                                String left_points = formatter.format(Double.parseDouble(String.valueOf(newPoints)));
                                            }
                                            }
                                    }

                                    else if (json instanceof JSONArray) {
                                    }


                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, byte[] errorResponse, Throwable e) {
                            // A JSON error body with a detail field shows that text and stops; any
                            // other body prints the parse error and falls through to the
                            // connection checks.
                            if (errorResponse != null) {
                                String sResponse = new String(errorResponse);
                                try {
                                    JSONObject response = new JSONObject(sResponse);
                                    Global.ShowToast(response.get("detail").toString());

                                    return;

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            }

                            if (e.getClass().getName()
                                    .equals("javax.net.ssl.SSLException")
                                    || e.getClass()
                                    .getName()
                                    .equals("java.net.SocketTimeoutException")
                                    || String.valueOf(e.getLocalizedMessage()).contains(
                                    "timed out")) {
                                Global.ShowToastWeakInternet();
                            } else if (String.valueOf(e.getLocalizedMessage()).contains(
                                    "UnknownHostException")) {
                                Global.ShowToastNoInternet();
                            }
                            else {
                                Global.ShowToast("Oops, Please try again");
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (utility != null) {
                                utility.removeLoader();
                            }
                        }
                    });
        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Removes the applied promo code with a DELETE that names the order in the query string. On a
     * result of true, the field is cleared and re-enabled and the amount due is recomputed from
     * the returned order; any other result leaves the field disabled.
     */
    public void removeRedeemCodeCalulation() {
        if (Global.isConnected()) {


            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);
            client.delete(this,
                    "https://api.orders.example/v2/payment/promo/?order=" + _order_id,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            if (utility == null) {
                                utility = new Utilities();
                            }
                            utility.addLoader(MultipleProductSummaryActivity.this);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] response) {
                            if (response != null) {
                                String sResponse = new String(response);
                                try {
                                    Object json = new JSONTokener(sResponse)
                                            .nextValue();

                                    if (json instanceof JSONObject) {

                                        Map<String, Object> Obj = new HashMap<String, Object>();

                                        @SuppressWarnings("unchecked")
                                        Iterator<String> iter = ((JSONObject) json)
                                                .keys();
                                        while (iter.hasNext()) {
                                            String oKey = iter.next();
                                            String value = ((JSONObject) json).getString(oKey);
                                            Obj.put(oKey, value);
                                        }

                                        // The order must be present in the response; it is parsed
                                        // before result is checked.
                                        JSONObject order = new JSONObject(Obj.get("order").toString());

                                        String result = Obj.get("result").toString();

                                        if (result.equals("true")) {

                                            txt_redeemCode.setText("");
                                            txt_redeemCode.setEnabled(true);

                                            BigDecimal total_paid = new BigDecimal(order.get("total_paid").toString());
                                            BigDecimal total_price = new BigDecimal(order.get("total_price").toString());

                                            _total_price = total_price.subtract(total_paid).doubleValue();

                                            lbl_total_amount_to_pay.setText("MYR " + _total_price);
                                        }
                                    }

                                    else if (json instanceof JSONArray) {
                                    }


                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, byte[] errorResponse, Throwable e) {

                            // Failures show only the connection toasts; the error body is not
                            // read.
                            if (e.getClass().getName()
                                    .equals("javax.net.ssl.SSLException")
                                    || e.getClass()
                                    .getName()
                                    .equals("java.net.SocketTimeoutException")
                                    || String.valueOf(e.getLocalizedMessage()).contains(
                                    "timed out")) {
                                Global.ShowToastWeakInternet();
                            } else if (String.valueOf(e.getLocalizedMessage()).contains(
                                    "UnknownHostException")) {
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
                    });
        } else {
            Global.ShowToastNoInternet();
        }
    }




    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends the uploaded image URLs to the order with a PUT on its path. Responses are not read
     * and no loader is shown. Backslashes are stripped from each URL, e.g. a\/b becomes a/b.
     */
    public void getUpdateItemDetail() throws UnsupportedEncodingException {
        if (Global.isConnected()) {

            // Multiple items: entry i pairs the i-th quantity, the i-th item key and the i-th
            // reference and original URLs. pks and both URL lists therefore need at least as many
            // entries as the quantity list; otherwise get throws IndexOutOfBoundsException, which
            // the JSONException catch does not handle.
            if (_productUploadData.getMultipleItems()) {

                JSONArray items = new JSONArray();

                JSONObject itemDetail = new JSONObject();

                try {

                    for (int i = 0; i < _productUploadData.getQuantity_for_multiple_items().size(); i++) {
                        JSONObject item = new JSONObject();

                        item.put("quantity", Integer.parseInt(_productUploadData.getQuantity_for_multiple_items().get(i)));
                        item.put("pk", pks.get(i));
                        JSONArray images = new JSONArray();

                        JSONObject image = new JSONObject();
                        image.put("reference", reference_url.get(i).replace("\\",""));
                        image.put("original", orignal_url.get(i).replace("\\",""));
                        images.put(image);
                        item.put("images", images);
                        items.put(item);
                    }

                    itemDetail.put("items", items);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                StringEntity params = new StringEntity(itemDetail.toString());

                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
                client.setCookieStore(myCookieStore);
                client.setTimeout(Global.TIME_OUT);
                client.put(
                        MultipleProductSummaryActivity.this,
                        "https://api.orders.example/v2/order/" + _order_id + "/",
                        params, "application/json",
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, byte[] response) {
                                if (response != null) {
                                    String sResponse = new String(response);

                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, byte[] errorResponse, Throwable e) {
                                if (errorResponse != null) {
                                    String sResponse = new String(errorResponse);

                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        });

            }
            else {



                // Single item: the images array pairs references with originals by the rules below
                // and is attached to objectDetail, which already carries the item key.
                JSONArray item = new JSONArray();

                JSONObject itemDetail = new JSONObject();

                JSONArray images = new JSONArray();

                // One reference: with one original they form one pair; with any other number of
                // originals, the reference is repeated beside each original, e.g. 3 originals give
                // 3 entries sharing it, and 0 originals give an empty array.
                if (reference_url.size() == 1){

                    if (orignal_url.size() == 1) {
                        JSONObject image = new JSONObject();
                        try {
                            image.put("reference", reference_url.get(0).replace("\\", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            image.put("original", orignal_url.get(0).replace("\\", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        images.put(image);
                    }
                    else {
                        for (int i = 0;i < orignal_url.size(); i++) {
                            JSONObject image = new JSONObject();
                            try {
                                image.put("reference", reference_url.get(0).replace("\\", ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                image.put("original", orignal_url.get(i).replace("\\", ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            images.put(image);
                        }
                    }

                }
                else if (orignal_url.size() == reference_url.size()){

                    // Equal counts pair by index.
                    for (int i = 0;i < orignal_url.size(); i++){
                        JSONObject image = new JSONObject();
                        try {
                            image.put("reference", reference_url.get(i).replace("\\",""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            image.put("original", orignal_url.get(i).replace("\\",""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        images.put(image);
                    }
                }
                else {

                    // Otherwise there is one entry per original: references pair by index, and an
                    // original past the last reference gets an empty reference, e.g. 3 originals
                    // and 2 references give a third entry with an empty reference. References
                    // beyond the originals are left out.
                    for (int i = 0;i < orignal_url.size(); i++){
                        JSONObject image = new JSONObject();
                        try {
                            if (i < reference_url.size()){
                                image.put("reference", reference_url.get(i).replace("\\",""));
                            }
                            else {
                                image.put("reference", "");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            image.put("original", orignal_url.get(i).replace("\\",""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        images.put(image);
                    }
                }

                try {
                    objectDetail.put("images", images);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // objectDetail becomes the only element of the items array.
                    item.put(objectDetail);
                    itemDetail.put("items", item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Building the entity is what can throw UnsupportedEncodingException; the
                // exception propagates to the handler, which prints it.
                StringEntity params = new StringEntity(itemDetail.toString());

                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
                client.setCookieStore(myCookieStore);
                client.setTimeout(Global.TIME_OUT);
                client.put(
                        MultipleProductSummaryActivity.this,
                        "https://api.orders.example/v2/order/" + _order_id + "/",
                        params, "application/json",
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, byte[] response) {
                                if (response != null) {
                                    String sResponse = new String(response);

                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, byte[] errorResponse, Throwable e) {
                                if (errorResponse != null) {
                                    String sResponse = new String(errorResponse);

                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
            }
        } else {
            Global.ShowToastNoInternet();
        }
    }


    // For showing reference image on click
    public void btnReferenceImageOnClick(View v){
        // show the popup window

        try {
            // Inflates the popup layout and shows it full screen, centred with a 100 pixel
            // vertical offset; passing true makes the window focusable, so it takes input until it
            // is closed.
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(this.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.summery_reference_image_popup,
                    (ViewGroup) findViewById(R.id.popup_element));
            final PopupWindow pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 100);

            // The close button dismisses the window it belongs to.
            Button btnClosePopup = (Button) layout.findViewById(R.id.btn_close);
            ImageView view1 = (ImageView)layout.findViewById(R.id.img_ref);

            btnClosePopup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwindo.dismiss();

                }
            });



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the tapped row's image in the same full-screen popup. Picasso loads the path as a URL
     * or as a file according to the row's flag and decodes it as RGB_565, which uses 2 bytes per
     * pixel against 4 for ARGB_8888. It skips both the memory and network caches, so each opening
     * loads the image again, with a placeholder shown meanwhile. An invalid position throws inside
     * the try and is only printed.
     */
    private void showReferenceImagePopup(int position){
        try {

            final SummaryProduct summaryProduct = summaryProducts.get(position);

            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(this.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.summery_reference_image_popup,
                    (ViewGroup) findViewById(R.id.popup_element));
            final PopupWindow pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 100);

            Button btnClosePopup = (Button) layout.findViewById(R.id.btn_close);
            ImageView img_ref = (ImageView)layout.findViewById(R.id.img_ref);

            if (summaryProduct.getIsUrl()){

                Picasso.with(this)
                        .load(summaryProduct.getPath())
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.imageplaceholder)
                        .into(img_ref);
            }
            else {
                Picasso.with(this)
                        .load(new File(summaryProduct.getPath()))
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.imageplaceholder)
                        .into(img_ref);
            }

            btnClosePopup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwindo.dismiss();

                }
            });



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
