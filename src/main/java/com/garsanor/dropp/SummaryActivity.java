/*
 * Shows the order summary for the product held in productUploadData, creates the order on the
 * server, and lets the user pay with points, a promo code or cash. onCreate fills the single-item
 * card or the item list, then posts to messageHandler, which creates the order. That reply sets
 * the prices, the order pk and the item pks, and starts two threads that upload the original and
 * reference images. When both upload counters reach their list sizes, messageHandlerUpdateDetail
 * sends the image URLs once with a PUT. Point and promo replies then set _total_price to
 * total_price minus total_paid.
 */
package com.garsanor.dropp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import com.garsanor.dropp.Adapter.SummaryProductAdapter;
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
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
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
 * Order state lives in fields shared by the request callbacks. The order, point and promo replies
 * arrive on the main thread. The image upload callbacks run on two worker threads; they share the
 * URL lists and counters with the rest of the class and hand off through
 * messageHandlerUpdateDetail.
 */
public class SummaryActivity extends BaseActivity {
    /**
     * Static input for this screen, which must be assigned before the activity starts because
     * onCreate reads it at once for the bitmaps, quantities, points, name, size and pk. Being
     * static, it outlives this instance and is shared with any later instance.
     */
    public static ProductUploadData productUploadData;
    TextView lbl_quantity, lbl_productName, lblsize, lblpoints, lbl_your_points, lbl_total_points_required, lbl_redeem_point, lbl_total_amount_to_pay, lbl_orignalPrice, lbl_shipping_amount;
    ImageView img_custom;
    EditText txt_redeemCode;
    Bitmap uploadingOriginalImage;
    public User currentUser;
    GoogleAnalyticsTracker googleAnalyticsTracker;
    /**
     * Money values from the order creation reply. _subtotal_price_orig, _shipping_price and
     * _total_paid are set only there, and they are shown or kept as read.
     */
    float _subtotal_price_orig = 0, _shipping_price = 0, _total_paid = 0;
    /**
     * _total_price starts as the order total and is overwritten with the amount still to pay after
     * each point, promo or promo-removal reply; _tota_fixed_price keeps the first total.
     */
    double _total_price = 0, _tota_fixed_price = 0, promo_code_total_paid = 0;
    /**
     * The points price from the order reply. redeemPointCalculate checks each entry against it,
     * and the promo path subtracts the coupon's point value from it for display.
     */
    int _total_points = 0;
    /**
     * Pk of the created order. It stays empty until the creation reply arrives, so any payment
     * request sent before then carries an empty order value.
     */
    String _order_id = "";
    /**
     * Formatted points total from the creation reply, put back on the label when a promo code is
     * removed.
     */
    String fixed_total_points = "0";
    boolean isRedeemUse = false;
    public Utilities utility;
    TextView lbl_info_name, lbl_info_address1, lbl_info_address2, lbl_info_city, lbl_info_country;
    /**
     * URLs returned by the image uploads. Each list is filled by one worker thread in upload
     * order, and getUpdateItemDetail pairs the two lists by index.
     */
    ArrayList<String> orignal_url = new ArrayList<String>();
    ArrayList<String> reference_url = new ArrayList<String>();
    /**
     * Order item pks from the creation reply, in reply order. In the multi-item PUT, index i is
     * paired with quantity entry i.
     */
    ArrayList<String> pks = new ArrayList<String>();
    JSONObject jsonObject = new JSONObject();
    /**
     * Upload counters, changed and compared only inside synchronized (SummaryActivity.this), so
     * that only the final increment of the pair sees both counts complete.
     */
    int orignal_image_uploaded_count = 0;
    int ref_image_uploaded_count = 0;
    /**
     * Collects the item pk from the creation reply and, in the single-item PUT, the images array.
     */
    JSONObject objectDetail = new JSONObject();
    /**
     * Makes getUpdateItemDetail run at most once per activity instance.
     */
    boolean isUpdate = false;

    ListView lv_summary_product;
    /**
     * One row per reference bitmap. showReferenceImagePopup reads the row at the clicked position
     * from this list.
     */
    ArrayList<SummaryProduct> summaryProducts = new ArrayList<SummaryProduct>();
    SummaryProductAdapter summaryProductAdapter;
    RelativeLayout rl_single_item;

    /**
     * Builds the rows and the single-item card from productUploadData, wires up the list and the
     * promo-code field, and starts order creation through messageHandler. setAddressDetail then
     * fills the shipping block from the saved billing preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        utility = new Utilities();
        currentUser = User.getUser(this);

        rl_single_item = (RelativeLayout) findViewById(R.id.rl_single_item);
        lv_summary_product = (ListView) findViewById(R.id.lv_summary_product);

        summaryProducts = new ArrayList<>();

        // getMultipleItems picks which view is visible: the list for several items, the card for
        // one. Both are still filled below.
        if (productUploadData.getMultipleItems()) {
            rl_single_item.setVisibility(View.GONE);
            lv_summary_product.setVisibility(View.VISIBLE);
        } else {
            rl_single_item.setVisibility(View.VISIBLE);
            lv_summary_product.setVisibility(View.GONE);
        }

        // Index into the quantity list, advanced only for multiple items, so quantity i goes with
        // reference bitmap i. That list needs at least as many entries as there are reference
        // bitmaps, or get(i) throws.
        int i = 0;

        for (Bitmap bitmap : productUploadData.getBitmap_ref_image()) {
            // The pattern '#,###,###' groups thousands with commas and shows no decimals, so
            // points "12500" show as "12,500". Null points show as "0", and a non-numeric string
            // makes parseDouble throw.
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String point = "";
            if (productUploadData.getPoints() != null) {
                point = formatter.format(Double.parseDouble(productUploadData.getPoints()));
            } else {
                point = "0";
            }

            SummaryProduct summaryProduct = new SummaryProduct();
            summaryProduct.setProductName(productUploadData.getName());
            summaryProduct.setSize(productUploadData.getSize());
            summaryProduct.setPoints(point);
            if (productUploadData.getMultipleItems()) {
                // The quantity is held as text and parsed here. A non-numeric entry throws
                // NumberFormatException and ends onCreate.
                summaryProduct.setQuantity(Integer.parseInt(productUploadData.getQuantity_for_multiple_items().get(i)));
                i++;
            } else {
                summaryProduct.setQuantity(productUploadData.getQuantity());
            }

            // Rows built here always carry a bitmap, so showReferenceImagePopup takes its bitmap
            // branch for them.
            summaryProduct.setIsUrl(false);

            summaryProduct.setBitmapImg(bitmap);
            summaryProduct.setIsBitmap(true);

            summaryProducts.add(summaryProduct);
        }

        summaryProductAdapter = new SummaryProductAdapter(this, summaryProducts, getApplicationContext());
        lv_summary_product.setAdapter(summaryProductAdapter);
        summaryProductAdapter.notifyDataSetChanged();

        // Tapping a row opens that row's reference image in a full-screen popup.
        lv_summary_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showReferenceImagePopup(position);
            }
        });

        // Keeps a scrolling parent from taking drags that start on the list: interception is
        // blocked from ACTION_DOWN until ACTION_UP. The event is handed to the list's own
        // onTouchEvent and true is returned, so the touch counts as handled whatever the list did
        // with it.
        lv_summary_product.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    /* Disallow the parent to intercept touch events. */
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    /* Allow the parent to intercept touch events. */
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

        /* Handle ListView touch events. */
                v.onTouchEvent(event);
                return true;
            }
        });

        // Used by getAmountCalulation to log the order request, its success and its failure.
        googleAnalyticsTracker = new GoogleAnalyticsTracker(getApplication());

        lbl_info_name = (TextView) findViewById(R.id.lbl_info_name);
        lbl_info_address1 = (TextView) findViewById(R.id.lbl_info_address1);
        lbl_info_address2 = (TextView) findViewById(R.id.lbl_info_address2);
        lbl_info_city = (TextView) findViewById(R.id.lbl_info_city);
        lbl_info_country = (TextView) findViewById(R.id.lbl_info_country);

        txt_redeemCode = (EditText) findViewById(R.id.txt_redeemCode);
        // The keyboard's search or done action, or a hardware Enter key-down, sends the typed
        // code. The event is null for soft-keyboard actions, hence the null check. An empty field
        // sends nothing, but the action is still reported as handled.
        txt_redeemCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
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
        lbl_total_points_required = (TextView) findViewById(R.id.lbl_total_points_required);
        lbl_redeem_point = (TextView) findViewById(R.id.lbl_redeem_point);
        lbl_total_amount_to_pay = (TextView) findViewById(R.id.lbl_total_amount_to_pay);

        lbl_orignalPrice = (TextView) findViewById(R.id.lbl_orignalPrice);
        lbl_shipping_amount = (TextView) findViewById(R.id.lbl_shipping_amount);

        lbl_quantity = (TextView) findViewById(R.id.lbl_quantity);
        lbl_productName = (TextView) findViewById(R.id.lbl_productName);
        lblsize = (TextView) findViewById(R.id.lblsize);
        lblpoints = (TextView) findViewById(R.id.lblpoints);
        img_custom = (ImageView) findViewById(R.id.img_custom);
        // The card shows only the first reference bitmap, so an empty list throws here.
        img_custom.setImageBitmap(productUploadData.getBitmap_ref_image().get(0));
        DecimalFormat formatter = new DecimalFormat("#,###,###");

        // Same formatting as the rows: null points show as "0 pts".
        String s = "0";
        if (productUploadData.getPoints() != null) {
            s = formatter.format(Double.parseDouble(productUploadData.getPoints()));
        } else {
            s = "0";
        }

        lblpoints.setText(s + " pts");
        lbl_quantity.setText("QTY : " + productUploadData.getQuantity());
        lbl_productName.setText(productUploadData.getName());
        lblsize.setText("Size : " + productUploadData.getSize());
        // User points come from the stored user loaded at the top of onCreate. They are reduced on
        // screen as points are redeemed.
        String userpoints = formatter.format(currentUser.points);
        lbl_your_points.setText(userpoints + " points");

        // isUpdate is reset before order creation starts, so the image-detail PUT can go out once
        // for this order. The message makes getAmountCalulation run on the main thread after
        // onCreate returns.
        isUpdate = false;
        messageHandler.sendEmptyMessage(0);

        setAddressDetail();
    }


    /**
     * Fills the shipping block only when a full name was saved under "bill_info"; otherwise the
     * labels keep their layout text. Any other missing key shows as an empty string.
     */
    private void setAddressDetail() {
        SharedPreferences sharedPref = getSharedPreferences("bill_info", MODE_PRIVATE);

        if (sharedPref.contains("fullname")) {
            lbl_info_name.setText(sharedPref.getString("fullname", ""));
            lbl_info_address1.setText(sharedPref.getString("address1", ""));
            lbl_info_address2.setText(sharedPref.getString("address2", ""));
            lbl_info_city.setText(sharedPref.getString("city", ""));
            lbl_info_country.setText(sharedPref.getString("country", ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Returning false keeps the options menu from being shown, even though it is inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
        return false;
    }

    /**
     * The settings item is consumed with no action, and other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes this screen directly instead of using the default handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    public void goBack(View v) {
        Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }

    public void btnRedeemClick(View v) {
        redeemPoint();
    }

    public void btnRedeemCodeClick(View v) {
        redeemCode();
    }

    /**
     * A successful promo reply disables the field, so a disabled field is the sign that a code is
     * applied and may be removed. While the field is enabled, the tap does nothing.
     */
    public void btnRedeemCodeRemoveClick(View v) {
        if (!txt_redeemCode.isEnabled()) {
            // The field is cleared and re-enabled once the server confirms the removal.
            removeRedeemCodeCalulation();
        }
    }

    /**
     * Saves currentUser first so points deducted by redemptions persist, then hands the order to
     * the cash payment screen through its static fields. price is the remaining _total_price, and
     * pk is the server order pk, which is empty if the creation reply has not arrived.
     */
    public void btnPayByCash(View v) {
        User.saveUser(currentUser, this);

        Intent myIntent = new Intent(SummaryActivity.this, BillPaymentByBillplzActivity.class);
        BillPaymentByBillplzActivity.merchandDetail = productUploadData.getMerchandDetail();
        BillPaymentByBillplzActivity.pk = this._order_id;
        BillPaymentByBillplzActivity.ref_image = productUploadData.getBitmap_ref_image();
        BillPaymentByBillplzActivity.orignal_image = productUploadData.getBitmap_orignal_image();
        BillPaymentByBillplzActivity.name = productUploadData.getName();
        BillPaymentByBillplzActivity.quantity = productUploadData.getQuantity();
        BillPaymentByBillplzActivity.price = this._total_price;
        BillPaymentByBillplzActivity.points = productUploadData.getPoints();
        BillPaymentByBillplzActivity.size = productUploadData.getSize();
        startActivity(myIntent);
    }

    /**
     * Only closes this screen; nothing is saved or edited here.
     */
    public void btnChangeAddress(View v) {
        finish();
    }

    /**
     * Asks for a points amount and passes it to redeemPointCalculate through the redemptionPoints
     * field. The prompt shows the raw _total_points without digit grouping.
     */
    private void redeemPoint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Redeem Points");
        builder.setMessage("You need " + _total_points + " pts to redeem for free. You can use as many points as you like to get a discount.");

        // Set up the input
        final EditText input = new EditText(this);

        // Only numbers are accepted
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Empty input, or a number beyond int range, throws NumberFormatException. The
                    // dialog then closes with no further action, and redemptionPoints keeps its
                    // earlier value.
                    redemptionPoints = Integer.parseInt(input.getText().toString());
                } catch (NumberFormatException e) {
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
     * Asks for a code in a dialog. Unlike the inline field, this path sends an empty code as well.
     */
    private void redeemCode() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Redeem Code");
        builder.setMessage("Enter redeem code for discount.");
        // Set up the input
        final EditText input = new EditText(this);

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
     * Uploads each original bitmap in turn on the calling thread: the SyncHttpClient post blocks,
     * and the synchronous handler runs its callbacks on this same thread. It is started from a
     * worker thread in the creation reply, since Android forbids network calls on the main thread.
     */
    public void uploadOrignalImage() {
        for (Bitmap bitmap : productUploadData.getBitmap_orignal_image()) {
            // Each bitmap is resized with a limit argument of 1280 and compressed in memory to
            // JPEG at quality 90. It is then sent as a multipart field named "image" with the file
            // name "image.jpg".
            Bitmap resizedBitmap = Utilities.getResizedBitmap(bitmap, 1280);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

            // A new client for each image. It is given the persistent cookie store, so it reuses
            // the cookies saved by earlier requests. Ports 80 and 443 are the plain and TLS
            // defaults.
            AsyncHttpClient client = new SyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            RequestParams params = new RequestParams();
            params.put("image", bs, "image.jpg");
            params.setForceMultipartEntityContentType(true);

            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(sResponse);
                            // The URL is appended in upload order. A reply that is not JSON or
                            // lacks "url" throws JSONException, which is caught here, so the
                            // counter is not advanced for that image.
                            orignal_url.add(jsonObj.getString("url"));
                            // Both counters are compared in one locked step, and the reference
                            // thread does the same, so whichever thread finishes last posts the
                            // single completion message. Example: with 2 originals and 1
                            // reference, the increment that brings the counts to 2 and 1 sends it.
                            synchronized (SummaryActivity.this) {
                                orignal_image_uploaded_count++;
                                if (orignal_image_uploaded_count == productUploadData.getBitmap_orignal_image().size() && ref_image_uploaded_count == productUploadData.getBitmap_ref_image().size()) {
                                    messageHandlerUpdateDetail.sendEmptyMessage(0);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // uploadFailed moves its toast to the main thread because this callback runs
                    // on the upload thread. The loop still goes on to the next bitmap.
                    uploadFailed();
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                    }
                }

                @Override
                public void onFinish() {
                }
            };

            // Synchronous mode runs the callbacks on this thread as part of post, so the loop
            // waits for each reply before encoding the next image.
            responseHandler.setUseSynchronousMode(true);
            client.post("https://api.orders.example/v2/order/upload_image", params, responseHandler);
        }
    }

    /** An image upload failed, so the order's details are not sent: the user is told. */
    private void uploadFailed() {
        runOnUiThread(new Runnable() {
            public void run() {
                Global.ShowToast("Oops :( Could not upload the photos, please try again");
            }
        });
    }

    /**
     * Same steps as uploadOrignalImage, for the reference bitmaps, filling reference_url and
     * ref_image_uploaded_count. The two methods run in parallel on separate threads.
     */
    public void uploadReferenceImage() {
        for (Bitmap bitmap : productUploadData.getBitmap_ref_image()) {
            Bitmap resizedBitmap = Utilities.getResizedBitmap(bitmap, 1280);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

            AsyncHttpClient client = new SyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            RequestParams params = new RequestParams();
            params.put("image", bs, "image.jpg");
            params.setForceMultipartEntityContentType(true);

            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(sResponse);
                            // The completion test below uses the same condition as the
                            // original-image path, so either thread can be the one that sends the
                            // message.
                            reference_url.add(jsonObj.getString("url"));

                            synchronized (SummaryActivity.this) {
                                ref_image_uploaded_count++;
                                if (orignal_image_uploaded_count == productUploadData.getBitmap_orignal_image().size() && ref_image_uploaded_count == productUploadData.getBitmap_ref_image().size()) {
                                    messageHandlerUpdateDetail.sendEmptyMessage(0);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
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
            client.post("https://api.orders.example/v2/order/upload_image", params, responseHandler);
        }

    }

    /**
     * Creates the order: builds a JSON body of billing details and items, posts it, and from the
     * reply sets the prices, points, order pk and item pks, then starts the image uploads. It runs
     * on the main thread from messageHandler, so the reply callbacks update views directly. With
     * no connection it only shows a toast, and the order is never created.
     */
    public void getAmountCalulation() throws UnsupportedEncodingException {
        if (Global.isConnected()) {
            try {
                SharedPreferences sharedPref = getSharedPreferences("bill_info", MODE_PRIVATE);
                // Billing fields are added only when a full name was saved, and each missing key
                // is sent as an empty string.
                if (sharedPref.contains("fullname")) {
                    jsonObject.put("full_name", sharedPref.getString("fullname", ""));
                    jsonObject.put("phone_number", sharedPref.getString("phoneno", ""));
                    jsonObject.put("email", sharedPref.getString("email", ""));
                    jsonObject.put("city", sharedPref.getString("city", ""));
                    jsonObject.put("country", sharedPref.getString("country", ""));
                    jsonObject.put("zipcode", sharedPref.getString("zipcode", ""));
                    jsonObject.put("billing_address1", sharedPref.getString("address1", ""));
                    jsonObject.put("billing_address2", sharedPref.getString("address2", ""));
                }

                // Multiple items: one entry per quantity string, each naming the same merchandise
                // pk with its own parsed quantity. Example: quantities ["2","1"] give two items,
                // with quantities 2 and 1.
                if (productUploadData.getMultipleItems()) {
                    JSONArray itemsAll = new JSONArray();
                    for (int i = 0; i < productUploadData.getQuantity_for_multiple_items().size(); i++) {
                        JSONObject objectItems = new JSONObject();

                        objectItems.put("merchandise", productUploadData.getPk());
                        objectItems.put("quantity", Integer.parseInt(productUploadData.getQuantity_for_multiple_items().get(i)));

                        JSONArray array_images = new JSONArray();
                        JSONObject object_images = new JSONObject();

                        object_images.put("reference", "");
                        object_images.put("original", "");

                        array_images.put(object_images);

                        itemsAll.put(objectItems);
                    }
                    jsonObject.put("items", itemsAll);
                } else {
                    // Single item: one entry with the product pk and its quantity.
                    JSONArray itemsAll = new JSONArray();
                    JSONObject objectItems = new JSONObject();

                    objectItems.put("merchandise", productUploadData.getPk());
                    objectItems.put("quantity", productUploadData.getQuantity());

                    JSONArray array_images = new JSONArray();
                    JSONObject object_images = new JSONObject();

                    object_images.put("reference", "");
                    object_images.put("original", "");

                    array_images.put(object_images);

                    itemsAll.put(objectItems);
                    jsonObject.put("items", itemsAll);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A number from 1 to 9999 tags the three analytics events of this request so they can
            // be matched: nextInt(9999) gives 0 to 9998, and the +1 shifts the range. Each event
            // also carries the request body or the reply.
            Random random = new Random();
            final long orderId = random.nextInt(9999) + 1;
            googleAnalyticsTracker.sendTrackEvent("Summary Activity", "PreOrder", jsonObject.toString(), orderId);


            StringEntity entity = new StringEntity(jsonObject.toString());

            // Non-synchronous client created on the main thread, so its handler delivers callbacks
            // on the main thread.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.post(this, "https://api.orders.example/v2/order/", entity, "application/json", new AsyncHttpResponseHandler() {

                // A loader is shown when the request starts and removed in onFinish, which runs
                // after success or failure. utility is recreated here if it was cleared.
                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(SummaryActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);
                        googleAnalyticsTracker.sendTrackEvent("Summary Activity", "Order Success", sResponse, orderId);

                        try {
                            // Each top-level value is read with getString, so nested objects and
                            // arrays arrive as JSON text and are parsed again where needed, as
                            // with "items" below.
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {
                                Map<String, Object> Obj = new HashMap<String, Object>();
                                Iterator iter = ((JSONObject) json).keys();
                                while (iter.hasNext()) {
                                    String oKey = (String) iter.next();
                                    String value = ((JSONObject) json).getString(oKey);
                                    Obj.put(oKey, value);
                                }

                                // Prices are parsed as float (the two totals as double) and shown
                                // with String.valueOf, which drops trailing zeros: "12.50" shows as
                                // "MYR 12.5".
                                _subtotal_price_orig = Float.parseFloat(Obj.get("subtotal_price").toString());
                                _shipping_price = Float.parseFloat(Obj.get("shipping_price").toString());
                                // Both totals are read from "total_price": _total_price changes as
                                // payments are applied, while _tota_fixed_price keeps this first
                                // value.
                                _total_price = Double.parseDouble(Obj.get("total_price").toString());
                                _tota_fixed_price = Double.parseDouble(Obj.get("total_price").toString());
                                _total_points = Integer.parseInt(Obj.get("total_points").toString());
                                _total_paid = Float.parseFloat(Obj.get("total_paid").toString());
                                // The order pk, used by every later payment request and by the
                                // image PUT.
                                _order_id = Obj.get("pk").toString();

                                lbl_orignalPrice.setText("MYR " + String.valueOf(_subtotal_price_orig));
                                lbl_shipping_amount.setText("MYR " + String.valueOf(_shipping_price));
                                lbl_total_amount_to_pay.setText("MYR " + String.valueOf(_total_price));

                                // _total_points is turned into text and back into a double so the
                                // grouping format applies: 12500 shows as "12,500 pts". The
                                // formatted text is kept so it can be restored after a promo code
                                // is removed.
                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                String total_points = formatter.format(Double.parseDouble(String.valueOf(_total_points)));
                                fixed_total_points = total_points;
                                lbl_total_points_required.setText(total_points + " pts");


                                // Items are parsed from their JSON text. Each item's keys are
                                // copied into one map that is reused across items, and the item's
                                // pk is appended to pks in reply order.
                                JSONArray mainObject = null;
                                try {
                                    mainObject = new JSONArray(Obj.get("items").toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                Map<String, Object> obj = new HashMap<>();

                                for (int idx = 0; idx < mainObject.length(); idx++) {
                                    JSONObject objItem = null;
                                    try {
                                        objItem = mainObject.getJSONObject(idx);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Iterator itemIter = objItem.keys();
                                    while (itemIter.hasNext()) {
                                        String oKey = (String) itemIter.next();
                                        String value = null;

                                        try {
                                            value = objItem.getString(oKey);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        obj.put(oKey, value);
                                    }

                                    pks.add(obj.get("pk").toString());

                                    // objectDetail ends up holding the pk of the last item in the
                                    // loop. The single-item PUT sends it together with the images.
                                    objectDetail.put("pk", obj.get("pk"));
                                }

                                // Both uploads start only after the order exists, each on its own
                                // thread because each loop blocks on synchronous posts. The later
                                // PUT needs _order_id and pks from this reply.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadOrignalImage();
                                    }
                                }).start();

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadReferenceImage();
                                    }
                                }).start();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }

                // Logs the failure body, then picks a toast by error type. Class names are
                // compared exactly, so subclasses match only through the "timed out" text.
                // String.valueOf turns a null message into "null" rather than throwing.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                        googleAnalyticsTracker.sendTrackEvent("Summary Activity", "Order Failure", sResponse, orderId);

                    }

                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || (e.getClass().getName().equals("java.net.SocketTimeoutException") || (String.valueOf(e.getLocalizedMessage()).contains("timed out")))) {
                        Global.ShowToastWeakInternet();
                    } else if (String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")) {
                        Global.ShowToastNoInternet();
                    } else {
                        // Any other failure, including an HTTP error status, is reported as a
                        // shipping-address problem.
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
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Created on the main thread with the default looper, so handleMessage runs there. onCreate
     * posts to it to start order creation.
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
     * Receives the completion message from whichever upload thread finishes last and runs
     * getUpdateItemDetail on the main thread. isUpdate stops a second run.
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
     * redemptionPoints is the amount last entered in the points dialog; getRedeemCalulation and
     * its failure rollback both reuse it. totalPointRedeemed is the running sum shown in
     * lbl_redeem_point.
     */
    int redemptionPoints = 0;
    int totalPointRedeemed = 0;

    /**
     * Applies the entered points on screen before the server answers. The amount must not exceed
     * the order's points price or the user's points; otherwise a toast is shown and no request is
     * sent. Example: with 5000 user points, an order of 3000 and an entry of 1000, the screen
     * shows "1,000 pts" redeemed and "4,000 points" left, and currentUser.points becomes 4000
     * before getRedeemCalulation posts.
     */
    public void redeemPointCalculate() {
        int userPoints = currentUser.points;

        if ((redemptionPoints <= _total_points) && redemptionPoints <= userPoints) {
            totalPointRedeemed = totalPointRedeemed + redemptionPoints;
            int i = _total_points - (totalPointRedeemed);
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String point = formatter.format(totalPointRedeemed);
            lbl_redeem_point.setText(point + " pts");


            int userPointsLeft = userPoints - redemptionPoints;
            String left_points = formatter.format(userPointsLeft);
            lbl_your_points.setText(left_points + " points");
            currentUser.points = userPointsLeft;

            try {
                getRedeemCalulation();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Global.ShowToast("You don't have enough points to redeem.");
        }
    }

    /**
     * Posts the entered amount against _order_id. The order in the reply gives the amount still
     * due, and a "Paid" status moves on to the completion screen. On failure, the on-screen
     * deduction made by redeemPointCalculate is reversed.
     */
    public void getRedeemCalulation() throws UnsupportedEncodingException {
        if (Global.isConnected()) {

            JSONObject pointJson = new JSONObject();
            try {
                // amount is the single latest entry, not the running total.
                pointJson.put("amount", redemptionPoints);
                pointJson.put("order", _order_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            StringEntity entity = new StringEntity(pointJson.toString());

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.post(this, "https://api.orders.example/v2/payment/point/", entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(SummaryActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);

                        try {
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {
                                Map<String, Object> Obj = new HashMap<String, Object>();
                                Iterator iter = ((JSONObject) json).keys();
                                while (iter.hasNext()) {
                                    String oKey = (String) iter.next();
                                    String value = ((JSONObject) json).getString(oKey);
                                    Obj.put(oKey, value);
                                }

                                // "order" and "status" arrive as JSON text in the map and are
                                // parsed again.
                                JSONObject order = new JSONObject(Obj.get("order").toString());
                                // The values are parsed as exact decimals before the
                                // subtraction. Example: "29.9" minus "10.0" shows "MYR 19.9".
                                BigDecimal total_paid = new BigDecimal(order.get("total_paid").toString());
                                BigDecimal total_price = new BigDecimal(order.get("total_price").toString());

                                _total_price = total_price.subtract(total_paid).doubleValue();
                                lbl_total_amount_to_pay.setText("MYR " + _total_price);


                                JSONObject jsonResponse = new JSONObject(Obj.get("status").toString());
                                // "Paid" means the points covered the order. The completion screen
                                // gets the product data and the remaining _total_price, and its pk
                                // is the product pk from productUploadData.
                                if (jsonResponse.get("name").toString().equals("Paid")) {
                                    Global.ShowToast("Your product is on its way.\nWe have emailed you the invoice and details to your " + currentUser.email);
                                    Intent myIntent = new Intent(SummaryActivity.this, CompletedActivity.class);
                                    CompletedActivity.merchandDetail = productUploadData.getMerchandDetail();
                                    CompletedActivity.pk = productUploadData.getPk();
                                    CompletedActivity.ref_image = productUploadData.getBitmap_ref_image();
                                    CompletedActivity.orignal_image = productUploadData.getBitmap_orignal_image();
                                    CompletedActivity.name = productUploadData.getName();
                                    CompletedActivity.quantity = productUploadData.getQuantity();
                                    CompletedActivity.price = _total_price;
                                    CompletedActivity.points = productUploadData.getPoints();
                                    CompletedActivity.size = productUploadData.getSize();
                                    startActivity(myIntent);
                                } else if (jsonResponse.get("name").toString().equals("Pending")) {

                                }

                            } else if (json instanceof JSONArray) {
                                //it's a json array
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


                    // Reverses redeemPointCalculate using the same redemptionPoints, so it relies
                    // on no new amount having been entered before this failure arrives. Example:
                    // with 4000 points left and 1000 entered, the user is back at 5000 and the
                    // redeemed total drops from 1000 to 0.
                    int userPoints = currentUser.points;
                    totalPointRedeemed = totalPointRedeemed - redemptionPoints;
                    int i = _total_points - (totalPointRedeemed);
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String point = formatter.format(totalPointRedeemed);
                    lbl_redeem_point.setText(point + " pts");

                    int userPointsLeft = userPoints + redemptionPoints;
                    String left_points = formatter.format(userPointsLeft);
                    lbl_your_points.setText(left_points + " points");
                    currentUser.points = userPointsLeft;

                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || (e.getClass().getName().equals("java.net.SocketTimeoutException") || (String.valueOf(e.getLocalizedMessage()).contains("timed out")))) {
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
            });

        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Applies a promo code to the order. Any non-null success reply disables the field before
     * parsing, which lets the remove button act. A "true" result with status "Paid" completes the
     * order; otherwise the amount due and the points needed are recomputed from the reply.
     */
    public void getRedeemCodeCalulation(String redeemCode) {
        if (Global.isConnected()) {

            JSONObject pointJson = new JSONObject();
            try {
                pointJson.put("code", redeemCode);
                pointJson.put("order", _order_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            StringEntity entity = null;
            try {
                entity = new StringEntity(pointJson.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.post(this, "https://api.orders.example/v2/payment/promo/", entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(SummaryActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        txt_redeemCode.setEnabled(false);
                        String sResponse = new String(response);

                        try {
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {
                                Map<String, Object> Obj = new HashMap<String, Object>();
                                Iterator iter = ((JSONObject) json).keys();
                                while (iter.hasNext()) {
                                    String oKey = (String) iter.next();
                                    String value = ((JSONObject) json).getString(oKey);
                                    Obj.put(oKey, value);
                                }

                                JSONObject order = new JSONObject(Obj.get("order").toString());
                                JSONObject payment = new JSONObject(Obj.get("payment").toString());
                                JSONObject status = new JSONObject(Obj.get("status").toString());

                                String result = Obj.get("result").toString();

                                // result is compared as text because every top-level value was
                                // read with getString.
                                if (result.equals("true")) {
                                    if (status.get("name").toString().equals("Paid")) {
                                        Global.ShowToast("Your product is on its way.\nWe have emailed you the invoice and details to your " + currentUser.email);
                                        Intent myIntent = new Intent(SummaryActivity.this, CompletedActivity.class);
                                        CompletedActivity.merchandDetail = productUploadData.getMerchandDetail();
                                        CompletedActivity.pk = productUploadData.getPk();
                                        CompletedActivity.ref_image = productUploadData.getBitmap_ref_image();
                                        CompletedActivity.orignal_image = productUploadData.getBitmap_orignal_image();
                                        CompletedActivity.name = productUploadData.getName();
                                        CompletedActivity.quantity = productUploadData.getQuantity();
                                        CompletedActivity.price = _total_price;
                                        CompletedActivity.points = productUploadData.getPoints();
                                        CompletedActivity.size = productUploadData.getSize();
                                        startActivity(myIntent);
                                    } else {
                                        BigDecimal total_paid = new BigDecimal(order.get("total_paid").toString());
                                        BigDecimal total_price = new BigDecimal(order.get("total_price").toString());
                                        // The coupon's cash value is parsed as a float and widened
                                        // to double before it is converted to points.
                                        double coupon_cash = Float.parseFloat(payment.get("cash").toString());

                                        _total_price = total_price.subtract(total_paid).doubleValue();
                                        lbl_total_amount_to_pay.setText("MYR " + _total_price);

                                        // Points needed are the creation reply's _total_points
                                        // minus the coupon's value in points from
                                        // Global.getRateToPoint. Points already redeemed are not
                                        // subtracted here.
                                        double newPoints = (_total_points - Global.getRateToPoint(SummaryActivity.this, coupon_cash));

                                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                                        // newPoints is a double, so String.valueOf gives text such
                                        // as "2500.0", which the format shows as "2,500". A
                                        // fractional result is rounded to a whole number.
                                        String total_points = formatter.format(Double.parseDouble(String.valueOf(newPoints)));
                                        lbl_total_points_required.setText(total_points + " pts");
                                    }
                                }

                            } else if (json instanceof JSONArray) {
                                //it's a json array
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // An error body with a "detail" field is shown as the toast, and handling ends
                    // there. A body that is not JSON or has no "detail" falls through to the
                    // error-type toasts. The field stays enabled in both cases.
                    if (errorResponse != null) {
                        String sResponse = new String(errorResponse);
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(sResponse);
                            Global.ShowToast(obj.get("detail").toString());
                            return;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || (e.getClass().getName().equals("java.net.SocketTimeoutException") || (String.valueOf(e.getLocalizedMessage()).contains("timed out")))) {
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
            });

        } else {
            Global.ShowToastNoInternet();
        }
    }

    /**
     * Removes the applied promo code with a DELETE keyed by _order_id. On a "true" result it
     * recomputes the amount due from the reply's order and restores the points label to the text
     * saved at order creation.
     */
    public void removeRedeemCodeCalulation() {
        if (Global.isConnected()) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.delete(this, "https://api.orders.example/v2/payment/promo/?order=" + _order_id, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (utility == null) {
                        utility = new Utilities();
                    }
                    utility.addLoader(SummaryActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (response != null) {
                        String sResponse = new String(response);

                        try {
                            Object json = new JSONTokener(sResponse).nextValue();
                            if (json instanceof JSONObject) {
                                Map<String, Object> Obj = new HashMap<String, Object>();
                                Iterator iter = ((JSONObject) json).keys();
                                while (iter.hasNext()) {
                                    String oKey = (String) iter.next();
                                    String value = ((JSONObject) json).getString(oKey);
                                    Obj.put(oKey, value);
                                }

                                JSONObject order = new JSONObject(Obj.get("order").toString());
                                String result = Obj.get("result").toString();
                                // Any other result leaves the field disabled and the totals
                                // unchanged.
                                if (result.equals("true")) {
                                    txt_redeemCode.setText("");
                                    txt_redeemCode.setEnabled(true);

                                    BigDecimal total_paid = new BigDecimal(order.get("total_paid").toString());
                                    BigDecimal total_price = new BigDecimal(order.get("total_price").toString());

                                    _total_price = total_price.subtract(total_paid).doubleValue();
                                    lbl_total_amount_to_pay.setText("MYR " + _total_price);
                                    lbl_total_points_required.setText(fixed_total_points + " pts");
                                }
                            } else if (json instanceof JSONArray) {
                                //it's a json array
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    // Failures leave the field disabled, so removal can be tried again.
                    if (e.getClass().getName().equals("javax.net.ssl.SSLException") || (e.getClass().getName().equals("java.net.SocketTimeoutException") || (String.valueOf(e.getLocalizedMessage()).contains("timed out")))) {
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
     * Sends the uploaded image URLs to the order with a PUT. Its reply is not read and no loader
     * is shown. It is called once, from messageHandlerUpdateDetail, after both upload counters are
     * complete.
     */
    public void getUpdateItemDetail() throws UnsupportedEncodingException {
        if (Global.isConnected()) {

            // Multi-item: entry i pairs quantity i, item pk i, and reference and original URL i.
            // So pks and both URL lists need at least as many entries as the quantity list.
            if (productUploadData.getMultipleItems()) {
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                try {
                    for (int i = 0; i < productUploadData.getQuantity_for_multiple_items().size(); i++) {
                        JSONObject objectDetail = new JSONObject();
                        objectDetail.put("quantity", Integer.parseInt(productUploadData.getQuantity_for_multiple_items().get(i)));
                        objectDetail.put("pk", pks.get(i));
                        JSONArray array_images = new JSONArray();
                        JSONObject object_images = new JSONObject();
                        // Backslashes are stripped from each URL, so "a\/b.jpg" becomes "a/b.jpg".
                        object_images.put("reference", reference_url.get(i).replace("\\", ""));
                        object_images.put("original", orignal_url.get(i).replace("\\", ""));
                        array_images.put(object_images);
                        objectDetail.put("images", array_images);
                        array.put(objectDetail);
                    }

                    object.put("items", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                StringEntity entity = new StringEntity(object.toString());

                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
                client.setCookieStore(myCookieStore);
                client.setTimeout(Global.TIME_OUT);

                client.put(this, "https://api.orders.example/v2/order/" + _order_id + "/", entity, "application/json", new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        if (response != null) {
                            String sResponse = new String(response);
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
                });
            } else {
                JSONArray array = new JSONArray();
                JSONArray images = new JSONArray();

                // Single item with exactly one reference: that reference is paired with every
                // original. Example: 1 reference and 3 originals give 3 entries that share
                // reference 0.
                if (reference_url.size() == 1) {
                    if (orignal_url.size() == 1) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("reference", reference_url.get(0).replace("\\", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            obj.put("original", orignal_url.get(0).replace("\\", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        images.put(obj);
                    } else {
                        for (int i = 0; i < orignal_url.size(); i++) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("reference", reference_url.get(0).replace("\\", ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                obj.put("original", orignal_url.get(i).replace("\\", ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            images.put(obj);
                        }
                    }
                } else if (orignal_url.size() == reference_url.size()) {

                    // Equal counts are paired by index. With no URLs on either side, the images
                    // array is empty.
                    for (int i = 0; i < orignal_url.size(); i++) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("reference", reference_url.get(i).replace("\\", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            obj.put("original", orignal_url.get(i).replace("\\", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        images.put(obj);
                    }
                } else {
                    // Other unequal counts: the originals drive the loop, and missing references
                    // are sent as "". Example: 2 references and 3 originals give a third entry
                    // with an empty reference; 3 references and 2 originals leave the third
                    // reference out.
                    for (int i = 0; i < orignal_url.size(); i++) {
                        JSONObject obj = new JSONObject();
                        try {
                            if (i < reference_url.size()) {
                                obj.put("reference", reference_url.get(i).replace("\\", ""));
                            } else {
                                obj.put("reference", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            obj.put("original", orignal_url.get(i).replace("\\", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        images.put(obj);
                    }
                }


                try {
                    // The images array joins the pk already stored in objectDetail, and that
                    // object is the only item sent.
                    objectDetail.put("images", images);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject object = new JSONObject();

                try {
                    array.put(objectDetail);
                    object.put("items", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                StringEntity entity = new StringEntity(object.toString());

                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
                client.setCookieStore(myCookieStore);
                client.setTimeout(Global.TIME_OUT);

                client.put(this, "https://api.orders.example/v2/order/" + _order_id + "/", entity, "application/json", new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        if (response != null) {
                            String sResponse = new String(response);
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
                });
            }
        } else {
            Global.ShowToastNoInternet();
        }
    }


    /**
     * Shows the first reference bitmap in a full-screen, focusable popup placed 100 pixels down
     * from center. Any error while inflating or showing it is printed, and no popup appears.
     */
    public void btnReferenceImageOnClick(View v) {
        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.summery_reference_image_popup, (ViewGroup) findViewById(R.id.popup_element));
            final PopupWindow pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 100);

            Button btnClosePopup = (Button) layout.findViewById(R.id.btn_close);

            ImageView img_ref = (ImageView) layout.findViewById(R.id.img_ref);
            img_ref.setImageBitmap(productUploadData.getBitmap_ref_image().get(0));

            btnClosePopup.setOnClickListener(new View.OnClickListener() {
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
     * Shows the clicked row's image: a held bitmap directly, otherwise Picasso loads the path as a
     * URL or as a local file. Both Picasso loads skip the memory and disk caches, so the image is
     * fetched each time. They decode as RGB_565, which uses 2 bytes per pixel instead of 4.
     */
    private void showReferenceImagePopup(int position) {
        try {
            SummaryProduct summaryProduct = summaryProducts.get(position);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.summery_reference_image_popup, (ViewGroup) findViewById(R.id.popup_element));
            final PopupWindow pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 100);

            Button btnClosePopup = (Button) layout.findViewById(R.id.btn_close);

            ImageView img_ref = (ImageView) layout.findViewById(R.id.img_ref);
            if (summaryProduct.getIsBitmap()) {
                img_ref.setImageBitmap(summaryProduct.getBitmapImg());
            } else if (summaryProduct.getIsUrl()) {
                Picasso.with(this)
                        .load(summaryProduct.getPath())
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.imageplaceholder)
                        .into(img_ref);
            } else {
                Picasso.with(this)
                        .load(new File(summaryProduct.getPath()))
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.imageplaceholder)
                        .into(img_ref);
            }

            btnClosePopup.setOnClickListener(new View.OnClickListener() {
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
