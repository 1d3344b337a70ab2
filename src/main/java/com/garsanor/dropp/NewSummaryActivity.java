/*
 * Shows one product order from the static productUploadData, creates it on the server, then
 * uploads its photos and attaches their URLs. A queued message posts the items and saved billing
 * details; the reply fills the price and points labels, the order and item pks, and starts two
 * threads that upload originals and references one at a time. Each thread counts uploads under the
 * activity's lock, and whichever reaches both totals posts to messageHandlerUpdateDetail, which
 * sends the URLs once with a PUT. Points and promo codes are applied or removed through payment
 * requests that recompute the amount to pay; a Paid status opens CompletedActivity.
 */
package com.garsanor.dropp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
 * Network replies of the AsyncHttpClient requests below arrive on the main thread, because those
 * requests are started there, so their handlers set labels directly. The upload methods instead
 * run on worker threads with blocking clients and callbacks in synchronous mode; they append to
 * the URL lists, bump the counters under the activity's lock, and reach the screen through
 * messageHandlerUpdateDetail, runOnUiThread and uploadFailed. Each instance creates one order,
 * whose server id is kept in _order_id for every later request.
 */
public class NewSummaryActivity extends BaseActivity {

    TextView lbl_orignalPrice;
    TextView lbl_shipping_amount;
    TextView lbl_total_amount_to_pay;
    TextView lbl_total_points_required;
    
    TextView lbl_info_name;
    TextView lbl_info_address1;
    TextView lbl_info_address2;
    TextView lbl_info_city;
    TextView lbl_info_country;
    
    /**
     * _subtotal_price_orig and _shipping_price come from the order reply and are only shown.
     * _total_price starts as the order's total_price and is replaced by total_price minus
     * total_paid after each points or promo reply; it is the amount handed to the payment and
     * completed screens.
     */
    float _subtotal_price_orig = 0;
    float _shipping_price = 0;
    double _total_price = 0;
    /**
     * Keeps the first total_price of the order; only the order reply sets it, and no discount
     * reply touches it.
     */
    double _tota_fixed_price = 0;
    double promo_code_total_paid = 0;
    /**
     * _total_points is the points price of the whole order as received. Redemptions and promo
     * codes change labels, totalPointRedeemed and the user's balance but never this value, so the
     * redeem check and the promo label always start from the original figure.
     */
    int _total_points = 0;
    float _total_paid = 0;
    /**
     * _order_id is the pk the server gives the new order and stays empty until the order reply.
     * Every payment, removal and update request puts it in its body or URL, so none of them may
     * run before that reply.
     */
    String _order_id = "";

    /**
     * Shows and hides the loading overlay; the request callbacks create it again when it is null
     * before adding a loader, and every removal checks for null first.
     */
    public Utilities utility;
    
    /**
     * Loaded in onCreate. Its points field is changed in memory as points are redeemed or given
     * back, and only written back with User.saveUser when paying by cash or when an order reaches
     * Paid.
     */
    public User currentUser;
    
    EditText txt_redeem_points;
    EditText txt_promoCode;
    
    TextView lbl_quantity;
    TextView lbl_productName;
    TextView lbl_your_points;
    TextView lblsize;
    TextView lblpoints;
    
    /**
     * Sends the PreOrder, Order Success and Order Failure events around the order request, each
     * tagged with the same random number.
     */
    GoogleAnalyticsTracker googleAnalyticsTracker;
    
    /**
     * Size limit passed to Utilities.getResizedBitmap for originals; references use 300 and photo
     * book pages 250.
     */
    private static final int PHOTO_SIZE = 1280;
    Bitmap uploadingOriginalImage;
    
    ImageView img_custom;
    
    /**
     * Formatted points total of the order reply, such as 12500 shown as "12,500", kept so removing
     * a promo code can put the points label back; it stays "0" until that reply.
     */
    String fixed_total_points = "0";
    
    boolean isRedeemUse = false;
    
    /**
     * Set by the calling screen before this activity starts: onCreate reads it at once without a
     * null check, and every row, label, request body and upload comes from it. Being static, one
     * value serves every instance and outlives the activity.
     */
    public static ProductUploadData productUploadData;
    /**
     * Server URLs of uploaded images, originals and references in separate lists. Each list is
     * appended only by its own worker thread, in the order its blocking uploads succeed, and the
     * update requests pair the two lists by index.
     */
    ArrayList<String> orignal_url = new ArrayList<String>();
    ArrayList<String> reference_url = new ArrayList<String>();
    /**
     * Item pks from the order reply, in the reply's item order; the multi-item update pairs
     * pks.get(i) with entry i of the quantity list and with URL pair i.
     */
    ArrayList<String> pks = new ArrayList<String>();
    /**
     * Body of the order creation request, filled once by getAmountCalulation. The upload callbacks
     * declare a local variable of the same name, so they never touch this field.
     */
    JSONObject jSONObject = new JSONObject();
    /**
     * Counts of successful uploads. Both are changed and compared only inside synchronized
     * (NewSummaryActivity.this) blocks, and when each equals its list size the order update is
     * posted.
     */
    int orignal_image_uploaded_count = 0;
    int ref_image_uploaded_count = 0;
    /**
     * Body of the single item in the single item and photo book updates. The order reply puts the
     * last item's pk into it; the update methods add images, and for photo books also merchandise
     * and quantity, before sending it.
     */
    JSONObject objectDetail = new JSONObject();
    
    /**
     * Set the first time messageHandlerUpdateDetail handles a message, so a repeated completion
     * message cannot send a second update; onCreate clears it before the order request.
     */
    boolean isUpdate = false;
    
    ListView lv_summary_product;
    
    /**
     * Rows of the product list, one per reference image. The popup reads the tapped row by its
     * list position, so rows must stay in the order given to the adapter.
     */
    ArrayList<SummaryProduct> summaryProducts = new ArrayList<SummaryProduct>();
    SummaryProductAdapter summaryProductAdapter;
    
    RelativeLayout rl_single_item;
    
    /**
     * Builds the rows and binds every view from productUploadData, then queues the order request;
     * the rest of the screen fills in when that reply arrives.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_new_summary_page);
        
        utility = new Utilities();
        currentUser = User.getUser(this);
        
        rl_single_item = (RelativeLayout)findViewById(R.id.rl_single_item);
        lv_summary_product = (ListView)findViewById(R.id.lv_summary_product);
        summaryProducts = new ArrayList<SummaryProduct>();
        // Orders with several items show the scrolling list of rows; single item orders show the
        // fixed row whose labels are set further down.
        if(productUploadData.getMultipleItems())
        {
            rl_single_item.setVisibility(View.GONE);
            lv_summary_product.setVisibility(View.VISIBLE);
            
        }
        else
        {
            rl_single_item.setVisibility(View.VISIBLE);
            lv_summary_product.setVisibility(View.GONE);
        }
        
       // Photo book rows come from getRef_images. Each row shares the product's name, size,
       // points, quantity and price, and keeps the entry's path with a flag saying whether that
       // path is a URL.
       if(productUploadData.getIsPhotoBook()){

    	    for (MultipleImage multipleImage : productUploadData.getRef_images()) {
    	    	
    	    	// Points are grouped by thousands with no decimals, so "12500" becomes "12,500"; a
    	    	// null points value shows "0". The same text goes into every row.
    	    	DecimalFormat formatter = new DecimalFormat("#,###,###");
                String point;
                if(productUploadData.getPoints()!=null){
                    
                    point  = formatter.format(Double.parseDouble(productUploadData.getPoints()));
                }
                else{
                    
                    point = "0";
                }
                
                SummaryProduct summaryProduct = new SummaryProduct();
                summaryProduct.setProductName(productUploadData.getName());
                summaryProduct.setSize(productUploadData.getSize());
                summaryProduct.setPoints(point);
                summaryProduct.setQuantity(productUploadData.getQuantity());
                summaryProduct.setPrice(productUploadData.getPrice());
                
                

                // Both branches keep the same path; only the flag differs, and
                // showReferenceImagePopup uses it to load the path as a URL or as a local file.
                if(multipleImage.getIsUrl()){
                    summaryProduct.setIsUrl(true);
                    summaryProduct.setPath(multipleImage.getPhotoPath());
                }
                else{

                    summaryProduct.setIsUrl(false);
                    summaryProduct.setPath(multipleImage.getPhotoPath());
                }

      			
    			summaryProducts.add(summaryProduct);
    	    }
       }
        else{
    
            // Other products get one row per bitmap in getBitmap_ref_image. j walks the per-item
            // quantity list and only advances for multi-item orders, where it moves in step with
            // i.
            for (int i = 0 , j = 0; i < productUploadData.getBitmap_ref_image().size(); i++)
	        {
	            
	            DecimalFormat formatter = new DecimalFormat("#,###,###");
	            String point;
	            if(productUploadData.getPoints()!=null){
	                
	                point  = formatter.format(Double.parseDouble(productUploadData.getPoints()));
	            }
	            else{
	                
	                point = "0";
	            }
	            
	            SummaryProduct summaryProduct = new SummaryProduct();
	            summaryProduct.setProductName(productUploadData.getName());
	            summaryProduct.setSize(productUploadData.getSize());
	            summaryProduct.setPoints(point);
	            summaryProduct.setPrice(productUploadData.getPrice());
	            
	            if(productUploadData.getMultipleItems()){

	                // Multi-item rows take their quantity from the matching text entry, parsed as
	                // an int: entries "2", "1", "3" give rows with 2, 1 and 3. An empty quantity
	                // list gives every row the overall quantity.
	                if (productUploadData.getQuantity_for_multiple_items().size() > 0) {
	                    summaryProduct.setQuantity(Integer.parseInt(productUploadData.getQuantity_for_multiple_items()
	                            .get(j)));
	                } else {
	                    summaryProduct.setQuantity(productUploadData.getQuantity());
	                }
	                j++;
	            }
	            else{
	                
	                summaryProduct.setQuantity(productUploadData.getQuantity());
	            }
	            
	            
	            // These rows carry the bitmap itself and are marked as bitmaps, so the popup shows
	            // them directly without loading anything.
	            summaryProduct.setIsUrl(false);
	            summaryProduct.setBitmapImg(productUploadData.getBitmap_ref_image().get(i));
	            summaryProduct.setIsBitmap(true);
	            
	            summaryProducts.add(summaryProduct);
	        }
        }
            summaryProductAdapter = new SummaryProductAdapter(this, summaryProducts, getApplicationContext());
            lv_summary_product.setAdapter(summaryProductAdapter);
            summaryProductAdapter.notifyDataSetChanged();
            
            // Tapping a row opens the full screen preview of that row's image.
            lv_summary_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    showReferenceImagePopup(position);
                }
            });
            
            // On touch down the parent is asked not to intercept the gesture, so drags scroll this
            // list rather than an enclosing view; on release the parent may intercept again. The
            // event is then fed to the list's own onTouchEvent and reported handled, so the list
            // still scrolls and reports item taps.
            lv_summary_product.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    
                        int action = event.getAction();
                        switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                        }

                        v.onTouchEvent(event);
                    return true;
                }
            });
            
            
            
        
        googleAnalyticsTracker = new GoogleAnalyticsTracker(getApplication());

        lbl_info_name = (TextView)findViewById(R.id.lbl_info_name);
        lbl_info_address1 = (TextView)findViewById(R.id.lbl_info_address1);
        lbl_info_address2 = (TextView)findViewById(R.id.lbl_info_address2);
        lbl_info_city = (TextView)findViewById(R.id.lbl_info_city);
        lbl_info_country = (TextView)findViewById(R.id.lbl_info_country);
        
        txt_promoCode = (EditText)findViewById(R.id.txt_promoCode);
        
        txt_redeem_points = (EditText)findViewById(R.id.txt_redeem_points);
        // Submitting from the keyboard, by its search or done action or an Enter press, applies
        // the typed code; an empty field sends nothing. Returning true for those actions keeps the
        // keyboard's default action from also running.
        txt_promoCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A hardware Enter press delivers a down and an up event; only the down one
                // counts, so one press submits once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String redeemCode = txt_promoCode.getText().toString();
                    if (redeemCode.length() > 0) {
                        getRedeemCodeCalulation(redeemCode);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        
        // Same keyboard submit as the promo field, but the text becomes redemptionPoints and
        // passes through the checks of redeemPointCalculate.
        txt_redeem_points.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String points = txt_redeem_points.getText().toString();
                    if (points.length() > 0) {
                        // A value beyond int range, about ten or more digits, is refused with a
                        // toast.
                        try {
                            redemptionPoints = Integer.parseInt(points);
                        } catch (NumberFormatException e) {
                            Global.ShowToast("Please enter a valid number of points.");
                            return true;
                        }
                        redeemPointCalculate();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        
        lbl_your_points = (TextView)findViewById(R.id.lbl_your_points);

        lbl_total_points_required = (TextView)findViewById(R.id.lbl_total_points_required);
        lbl_total_amount_to_pay = (TextView)findViewById(R.id.lbl_total_amount_to_pay);
        
        // Empty until the order reply supplies the amount to pay.
        lbl_total_amount_to_pay.setText("");
        
        lbl_orignalPrice = (TextView)findViewById(R.id.lbl_orignalPrice);
        lbl_shipping_amount = (TextView)findViewById(R.id.lbl_shipping_amount);
        
        lbl_quantity = (TextView)findViewById(R.id.lbl_quantity);
        lbl_productName = (TextView)findViewById(R.id.lbl_productName);

        lblsize = (TextView)findViewById(R.id.lblsize);
        lblpoints = (TextView)findViewById(R.id.lblpoints);
        
        img_custom = (ImageView)findViewById(R.id.img_custom);
        
        // The single item row shows the first reference bitmap. Photo books skip this, and an
        // empty bitmap list leaves the image as the layout sets it.
        if(!productUploadData.getIsPhotoBook()){
            
            if(productUploadData.getBitmap_ref_image().size() > 0){
                
                img_custom.setImageBitmap(productUploadData.getBitmap_ref_image().get(0));
            }
        }
        
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        if(productUploadData.getPoints()!=null){
            
            formatter.format(Double.parseDouble(productUploadData.getPoints()));
        }
        
        // lblpoints shows the product price, as "MYR " followed by getPrice(), and not a points
        // value.
        lblpoints.setText("MYR " +productUploadData.getPrice() );
        lblpoints.setVisibility(View.VISIBLE);
        
        lbl_quantity.setText("QTY : " + productUploadData.getQuantity());
        lbl_productName.setText(productUploadData.getName());
        lblsize.setText("Size : " + productUploadData.getSize());
        
        
        // The balance is grouped like the points above, e.g. 1500 shows as "(You have 1,500 pts)".
        String userpoints  = formatter.format(currentUser.points);
        
        lbl_your_points.setText("(You have " + userpoints + " pts)");
        
        isUpdate = false;
        // Sending through the handler rather than calling getAmountCalulation directly runs the
        // request after onCreate returns, once setAddressDetail and the rest of the setup are
        // done. isUpdate is cleared first so this order's upload completion can send its update.
        messageHandler.sendEmptyMessage(0);
        
        setAddressDetail();
    }
    
    /**
     * Fills the address card from the "bill_info" preferences, taking the presence of "fullname"
     * as the sign that details were saved. Other missing keys show as empty text, and without
     * "fullname" the labels keep the text set by the layout.
     */
    private void setAddressDetail(){
        
        SharedPreferences sharedPref = getSharedPreferences("bill_info", Context.MODE_PRIVATE);

        if (sharedPref.contains("fullname")) {
        
            lbl_info_name.setText( sharedPref.getString("fullname", ""));
            lbl_info_address1.setText( sharedPref.getString("address1", ""));
            lbl_info_address2.setText( sharedPref.getString("address2", ""));
            lbl_info_city.setText( sharedPref.getString("city", ""));
            lbl_info_country.setText( sharedPref.getString("country", ""));
        }
    }

    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
        // Returning false keeps the inflated menu from being shown.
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
    public void onBackPressed() {
        finish();
    }
    
    /**
     * Plays the click sound, then closes like the back key; nothing here cancels the order already
     * created on the server.
     */
    public void goBack(View v){
        Utilities.playButtonSound(this.getApplicationContext(), Utilities.SoundType.Click);
        finish();
    }
    
    public void btnRedeemClick(View v)
    {
        redeemPoint();
    }
    
    public void btnRedeemCodeClick(View v)
    {
        redeemCode();
    }
    
    public void btnRedeemCodeRemoveClick(View v)
    {
        // A disabled field means the server accepted a code, since the promo reply disables it, so
        // the button asks the server to remove the code. While the field is still editable the
        // button only clears the typed text.
        if(!txt_promoCode.isEnabled()){
        
            // The field is cleared and re-enabled once the server confirms the removal.
            removeRedeemCodeCalulation();
        }
        else{
            
            txt_promoCode.setText("");
        }
    }
    
    public void btnRedeemPointRemoveClick(View v)
    {
        // A disabled field means points were accepted. The field is cleared and enabled again
        // before the removal request is sent, and while it is editable the button does nothing.
        if(!txt_redeem_points.isEnabled()){
        
            txt_redeem_points.setText("");
            txt_redeem_points.setEnabled(true);
            removeRedeemPointCalulation();
        }
    }
    
    /**
     * Saves the points balance as reduced on this screen, then hands the order to the payment
     * screen through its static fields before starting it. pk is the server order id and price is
     * the remaining amount after any points or promo code.
     */
    public void btnPayByCash(View v){

        User.saveUser(currentUser,this);
        
        Intent myIntent = new Intent(this, BillPaymentByBillplzActivity.class);
        BillPaymentByBillplzActivity.merchandDetail = productUploadData.getMerchandDetail();
        BillPaymentByBillplzActivity.pk = _order_id;
        BillPaymentByBillplzActivity.ref_image = productUploadData.getBitmap_ref_image();
        BillPaymentByBillplzActivity.orignal_image = productUploadData.getBitmap_orignal_image();
        BillPaymentByBillplzActivity.name = productUploadData.getName();
        BillPaymentByBillplzActivity.quantity = productUploadData.getQuantity();
        BillPaymentByBillplzActivity.price = _total_price;
        BillPaymentByBillplzActivity.points = productUploadData.getPoints();
        BillPaymentByBillplzActivity.size = productUploadData.getSize();

        startActivity(myIntent);
    }
    
    /**
     * Only closes this screen.
     */
    public void btnChangeAddress(View v){
    	
	finish();
    }
    
    /**
     * Points of the latest redeem request, set by the dialog or the points field just before
     * redeemPointCalculate. getRedeemCalulation sends this value, and its failure path gives the
     * amount held here back.
     */
    int redemptionPoints = 0;
    /**
     * Asks for a number of points in a dialog whose message states the order's full points price.
     * The input accepts digits only; empty text does nothing and a number beyond int range shows
     * the invalid points toast.
     */
    private void redeemPoint()
    {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Redeem Points");

        builder.setMessage("You need " + _total_points + " pts to redeem for free. You can use as many points as you like to get a discount.");
        
        // Set up the input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("Redeem", new DialogInterface.OnClickListener() { 

            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                String points = input.getText().toString();
                if (points.length() > 0) {
                    try {
                        redemptionPoints  = Integer.parseInt(points);
                    } catch (NumberFormatException e) {
                        Global.ShowToast("Please enter a valid number of points.");
                        return;
                    }
                    redeemPointCalculate();
                }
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
     * Asks for a promo code in a dialog. Unlike the keyboard submit on the promo field, Submit
     * sends the text even when it is empty.
     */
    private void redeemCode()
    {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Promo Code");

        builder.setMessage("Please type in your Promo code to get discount on your order.");
        
        // Set up the input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        
        
        // Set up the buttons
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
     * Runs getAmountCalulation on the main thread, where this handler was created with the
     * activity. An encoding failure of the request body is only printed, so the labels stay empty.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            try {
                getAmountCalulation();
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
        }
    };
    
    
    /**
     * Upload callbacks run on worker threads. This handler moves the order update onto the thread
     * that created it. Because it is a field initialised with the activity, that is the main
     * thread. Both upload threads run the completion check under one lock, so the thread that
     * completes the second counter sends the message.
     */
    private Handler messageHandlerUpdateDetail = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            try {

                // isUpdate is read and set only on the main thread, here and in onCreate, so the
                // update goes out at most once per order.
                if (!isUpdate) {
                    isUpdate = true;
                    
                    // The branch follows who showed a loader: photo book, calendar and
                    // Photo4RAND5R uploads add an "Uploading Photo(s)" loader, removed here, while
                    // other products' loader went away when the order request finished. Photo book
                    // and calendar orders then send the single item with merchandise and quantity;
                    // the rest use getUpdateItemDetail.
                    if (productUploadData.getIsPhotoBook()) {
                        
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (utility != null)
                                    utility.removeLoader();
                            }
                        });
                        thread.start();

                        getPhotoBookUpdateItemDetail();
                    }
                    else if(productUploadData.getMerchandType() == Utilities.MerchantType.Calendar.ordinal()){

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                        if (utility != null)
                            utility.removeLoader();
                            }
                        });
                        thread.start();
                        getPhotoBookUpdateItemDetail();
                    }
                    else if(productUploadData.getMerchandType() == Utilities.MerchantType.Photo4RAND5R.ordinal()){
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                        if (utility != null)
                            utility.removeLoader();
                            }
                        });
                        thread.start();
                        getUpdateItemDetail();
                    }
                    else {

                        getUpdateItemDetail();
                    }
                }
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
        }
    };

    
    /**
     * Uploads each original bitmap on the calling worker thread, in list order. The SyncHttpClient
     * blocks until each post ends, so one upload at a time is in flight and orignal_url fills in
     * bitmap order. A failed upload shows the error toast and the loop moves on to the next
     * bitmap.
     */
    public void uploadOrignalImage(){
        
        for(Bitmap bitmap_image : productUploadData.getBitmap_orignal_image()){

            
            // Originals are resized with the 1280 limit and sent as JPEG at quality 90, as a
            // multipart part named "image" with file name "image.jpg".
            Bitmap newImg = Utilities.getResizedBitmap(bitmap_image, PHOTO_SIZE);
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();  
            newImg.compress(CompressFormat.JPEG, 90, bos); 
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

            // A new client per image, each with the persistent cookie store, so cookies the app
            // has stored go with every upload.
            AsyncHttpClient client = new SyncHttpClient(false,80,443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
     
            RequestParams params = new RequestParams();
            params.put("image", bs, "image.jpg");
            params.setForceMultipartEntityContentType(true);

            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                
                    // A reply without a "url" string throws JSONException, which is printed; that
                    // image then adds neither a URL nor a count.
                    if(response != null)
                    {
                        String sResponse = new String(response);
                        
                        try {
                            JSONObject jSONObject = new JSONObject(sResponse);
                            
                            
                            orignal_url.add(jSONObject.getString("url"));
                            // Example: two originals and two references. After the second
                            // reference the counters read 1 and 2 and nothing is sent; the second
                            // original makes them 2 and 2, and that thread posts the update.
                            synchronized (NewSummaryActivity.this) {
                                orignal_image_uploaded_count++;
                                if (orignal_image_uploaded_count == productUploadData.getBitmap_orignal_image()
                                        .size() && ref_image_uploaded_count == productUploadData.getBitmap_ref_image().size())
                                    messageHandlerUpdateDetail.sendEmptyMessage(0);
                            }
                            
                        } catch (JSONException e) {
                            
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    
                    // uploadFailed switches to the main thread itself, because in synchronous mode
                    // this callback runs on the worker.
                    uploadFailed();
                    if(errorResponse != null)
                    {
                        String sResponse = new String(errorResponse);
                    }
                }
                @Override
                public void onFinish() {
                }
			};

			// Synchronous mode runs the callbacks above on this worker thread, which has no Looper
			// to post them to; that is why the URL lists and counters are changed off the main
			// thread.
			responseHandler.setUseSynchronousMode(true);
			client.post("https://api.printshop.example/v2/order/upload_image", params, responseHandler); 
        }
        
    }
    
    
    /** An image upload failed, so the order's details are not sent: the user is told. */
    private void uploadFailed() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (utility != null)
                    utility.removeLoader();
                Global.ShowToast("Oops :( Could not upload the photos, please try again");
            }
        });
    }

    /**
     * Same blocking loop as uploadOrignalImage for the reference bitmaps, run on the second worker
     * thread started by the order reply, with the smaller 300 limit.
     */
    public void uploadReferenceImage(){
        
        for(Bitmap bitmap_image : productUploadData.getBitmap_ref_image()){

            
            Bitmap newImg = Utilities.getResizedBitmap(bitmap_image, 300);
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();  
            newImg.compress(CompressFormat.JPEG, 90, bos); 
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

            AsyncHttpClient client = new SyncHttpClient(false,80,443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
     
            RequestParams params = new RequestParams();
            params.put("image", bs, "image.jpg");
            params.setForceMultipartEntityContentType(true);

            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                
                    if(response != null)
                    {
                        String sResponse = new String(response);
                        
                        try {
                            JSONObject jSONObject = new JSONObject(sResponse);
                            
                            
                            // Only this thread appends to reference_url, while the originals
                            // thread appends to orignal_url, so each list keeps its own upload
                            // order.
                            reference_url.add(jSONObject.getString("url"));
                            synchronized (NewSummaryActivity.this) {
                                ref_image_uploaded_count++;
                                if (orignal_image_uploaded_count == productUploadData.getBitmap_orignal_image()
                                        .size() && ref_image_uploaded_count == productUploadData.getBitmap_ref_image().size())
                                    messageHandlerUpdateDetail.sendEmptyMessage(0);
                            }
                            
                        } catch (JSONException e) {
                            
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    
                    uploadFailed();
                    if(errorResponse != null)
                    {
                        String sResponse = new String(errorResponse);
                    }
                }
                @Override
                public void onFinish() {
                }
			};

			
			responseHandler.setUseSynchronousMode(true);
			client.post("https://api.printshop.example/v2/order/upload_image", params, responseHandler); 
        }
        
    }
    
    
    /**
     * Creates the order from the saved billing details and productUploadData; on success it fills
     * the price labels, stores the order and item pks and starts the uploads. It runs through
     * messageHandler once per onCreate. When Global.isConnected reports no connection only the
     * no-internet toast appears and nothing else loads.
     */
    public void getAmountCalulation() throws UnsupportedEncodingException {
        
        if(Global.isConnected()){
            
            try {
                SharedPreferences sharedPref = getSharedPreferences("bill_info", Context.MODE_PRIVATE);
                
                // Billing keys are copied only when "fullname" was saved, the same test
                // setAddressDetail uses; otherwise the body carries only the items. Other missing
                // keys go in as empty strings.
                if (sharedPref.contains("fullname")) {
                
                    jSONObject.put("full_name", sharedPref.getString("fullname", ""));
                    jSONObject.put("phone_number", sharedPref.getString("phoneno", ""));
                    jSONObject.put("email", sharedPref.getString("email", ""));
                    jSONObject.put("city", sharedPref.getString("city", ""));
                    jSONObject.put("country", sharedPref.getString("country", ""));
                    jSONObject.put("zipcode", sharedPref.getString("zipcode", ""));
                    jSONObject.put("billing_address1", sharedPref.getString("address1", ""));
                    jSONObject.put("billing_address2", sharedPref.getString("address2", ""));
                }
                
                // Items are chosen by lower-cased name text. A photo book, or any name containing
                // "calendar", becomes one item of merchandise getPk() with the overall quantity.
                if (!productUploadData.getIsPhotoBook() &&  !productUploadData.getName().toLowerCase().contains("calendar")) {
                    
                    
                    if (productUploadData.getMultipleItems()) {
                        
                        // A multi-item "photo 4r" order is one item whose quantity is the number
                        // of entries in the quantity list, not their sum: entries "2", "1", "3"
                        // give quantity 3.
                        if(productUploadData.getName().toLowerCase().contains("photo 4r")){
                        	
                        	JSONArray items = new JSONArray();
                            JSONObject item = new JSONObject();
                            
                            item.put("merchandise", productUploadData.getPk());
                            item.put("quantity", productUploadData.getQuantity_for_multiple_items().size());

                            JSONArray images = new JSONArray();
                            
                            for (int i = 0; i < productUploadData.getQuantity_for_multiple_items().size(); i++) {
                                
                                JSONObject image = new JSONObject();
                                image.put("reference", "");
                                image.put("original", "");
                                
                                images.put(image);
                            }
                            
                            items.put(item);
                            
                            jSONObject.put("items", items);
                        }
                        else
                        {
                            // Other multi-item orders send one item per quantity entry, all for
                            // the same merchandise pk: entries "2" and "1" give two items of
                            // quantities 2 and 1.
                            JSONArray items = new JSONArray();

                            for (int i = 0; i < productUploadData.getQuantity_for_multiple_items().size(); i++) {
                                
                                JSONObject item = new JSONObject();
                                
                                item.put("merchandise", productUploadData.getPk());
                                item.put("quantity",
                                        Integer.parseInt(productUploadData.getQuantity_for_multiple_items().get(i)));
                                
                                JSONArray images = new JSONArray();
                                JSONObject image = new JSONObject();
                                image.put("reference", "");
                                image.put("original", "");
                                
                                images.put(image);
                                items.put(item);
                            }
                            
                            jSONObject.put("items", items);
                        }
                    }
                    else{
                        
                        // A single item order sends one item with the overall quantity.
                        JSONArray items = new JSONArray();
                        JSONObject item = new JSONObject();
	                    
	                    item.put("merchandise", productUploadData.getPk());
	                    item.put("quantity", productUploadData.getQuantity());
	         

                            JSONArray images = new JSONArray();
		                    JSONObject image = new JSONObject();
		                    image.put("reference", "");
		                    image.put("original", "");
	                    
		                    images.put(image);
		                    items.put(item);
		                    
		                    jSONObject.put("items", items);
                    }
                }
                else{

                    JSONArray items = new JSONArray();
                    JSONObject item = new JSONObject();

                    item.put("merchandise", productUploadData.getPk());
                    item.put("quantity", productUploadData.getQuantity());

                    JSONArray images = new JSONArray();
                    JSONObject image = new JSONObject();
                    image.put("reference", "");
                    image.put("original", "");

                    images.put(image);
                    items.put(item);

                    jSONObject.put("items", items);
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
            
            // orderId is a random value from 1 to 9999, since nextInt(9999) returns 0 to 9998. It
            // only tags this attempt's three tracking events with one shared number.
            Random random = new Random();
            long orderId = random.nextInt(9999) + 1;

            // The request body text goes to tracking before the request is sent.
            googleAnalyticsTracker.sendTrackEvent("Summary Activity","PreOrder" , jSONObject.toString(), orderId);
            
            // Building the body can throw UnsupportedEncodingException, which leaves this method
            // before the request and is printed by messageHandler.
            StringEntity entity = new StringEntity(jSONObject.toString());
            
            AsyncHttpClient client = new AsyncHttpClient(false,80,443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
     
			// Posted from the main thread, so the callbacks below run there and may set the views
			// directly.
			client.post(this,"https://api.printshop.example/v2/order/", entity, "application/json",
                    new AsyncHttpResponseHandler() {

                        // The loader covers the screen from the start of the request; onFinish
                        // removes it for non-photo-book orders, and the originals thread removes
                        // it for photo books.
                        public void onStart() {

                            if (utility == null)
                                utility = new Utilities();
                            utility.addLoader(NewSummaryActivity.this);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                            if (response != null) {
                                String sResponse = new String(response);

                                googleAnalyticsTracker.sendTrackEvent("Summary Activity", "Order Success",
                                        sResponse, orderId);

                                try {
                                    // JSONTokener tells an object reply from an array; only an
                                    // object is used, and an array leaves the screen unchanged.
                                    Object json = new JSONTokener(sResponse).nextValue();

                                    if (json instanceof JSONObject) {
                                        // Each top-level value is read with getString, so nested
                                        // objects and arrays come back as JSON text, and "items"
                                        // is parsed again below.
                                        Map<String, Object> Obj = new HashMap<String, Object>();

                                        Iterator iter = ((JSONObject) json).keys();
                                        while (iter.hasNext()) {
                                            String oKey = (String) iter.next();
                                            String value = ((JSONObject) json).getString(oKey);
                                            Obj.put(oKey, value);
                                        }

                                        // Prices are parsed from their text into floats and
                                        // doubles, and the labels show them through
                                        // convertTo2digitDecimal after "MYR "; total_points must
                                        // be a whole number for Integer.parseInt.
                                        _subtotal_price_orig = Float.parseFloat(Obj.get("subtotal_price").toString());
                                        _shipping_price = Float.parseFloat(Obj.get("shipping_price").toString());
                                        _total_price = Double.parseDouble(Obj.get("total_price").toString());
                                        // Both totals start equal; only _total_price is later
                                        // replaced by the discount replies.
                                        _tota_fixed_price = Double.parseDouble(Obj.get("total_price").toString());
                                        _total_points = Integer.parseInt(Obj.get("total_points").toString());
                                        _total_paid = Float.parseFloat(Obj.get("total_paid").toString());
                                        _order_id = Obj.get("pk").toString();

                                        lbl_orignalPrice.setText("MYR "
                                                + Utilities.convertTo2digitDecimal(String.valueOf(_subtotal_price_orig)));
                                        lbl_shipping_amount.setText("MYR "
                                                + Utilities.convertTo2digitDecimal(String.valueOf(_shipping_price)));
                                        

                                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                                        String total_points = formatter
                                                .format(Double.parseDouble(String.valueOf(_total_points)));
                                        
                                        
                                        fixed_total_points =total_points;
                                        
                                        // The amount to pay starts as the full total, and the
                                        // points label as the grouped points total, e.g. 12500 as
                                        // "12,500 pts".
                                        lbl_total_amount_to_pay.setText("MYR "
                                                + Utilities.convertTo2digitDecimal(String.valueOf(_total_price)));
                                        lbl_total_points_required.setText(total_points + " pts");
                                        
                                        JSONArray mainObject = null;
                                        try {
                                            mainObject = new JSONArray(Obj.get("items").toString());
                                        } catch (JSONException e) {

                                            e.printStackTrace();
                                        }

                                        // One map serves every item; each item's keys overwrite
                                        // the previous ones, so the pk read after the inner loop
                                        // is the current item's when the item has one.
                                        // objectDetail ends up with the last item's pk, the only
                                        // one in a single item order.
                                        Map<String, Object> obj = new HashMap<String, Object>();

                                        for (int idx = 0; idx < mainObject.length(); idx++) {

                                            JSONObject objItem = null;
                                            try {
                                                objItem = mainObject.getJSONObject(idx);
                                            } catch (JSONException e) {

                                                e.printStackTrace();
                                            }

                                            Iterator iter1 = objItem.keys();
                                            while (iter1.hasNext()) {
                                                String oKey = (String) iter1.next();
                                                String value = null;

                                                try {
                                                    value = objItem.getString(oKey);
                                                } catch (JSONException e) {

                                                    e.printStackTrace();
                                                }
                                                obj.put(oKey, value);
                                            }
                                            pks.add(obj.get("pk").toString());
                                            objectDetail.put("pk", obj.get("pk"));
                                        }

                                        // Two worker threads then upload originals and references
                                        // at the same time. For originals, photo books walk their
                                        // image list, calendar and Photo4RAND5R use
                                        // uploadPhoto4rOrignalImage, and other types upload the
                                        // prepared bitmaps. For photo books and calendars the
                                        // order loader is removed here before the upload method
                                        // shows its own.
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (productUploadData.getIsPhotoBook()) {

                                                    if (utility != null)
                                                        utility.removeLoader();
                                                    uploadPhotoBookOrignalImage();
                                                } 
                                                else if (productUploadData.getMerchandType() == Utilities.MerchantType.Calendar.ordinal()) {

                                                    if (utility != null)
                                                        utility.removeLoader();
                                                    uploadPhoto4rOrignalImage();
                                                }
                                                else if (productUploadData.getMerchandType() == Utilities.MerchantType.Photo4RAND5R.ordinal()){
                                                	
                                                	uploadPhoto4rOrignalImage();
                                                }
                                                else {

                                                    uploadOrignalImage();
                                                }
                                            }
                                        });
                                        thread.start();

                                        // The references thread uses the matching method for each
                                        // type, so both threads of an order compare their counters
                                        // against the same pair of list sizes.
                                        Thread thread1 = new Thread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (productUploadData.getIsPhotoBook()) {

                                                    uploadPhotoBookReferenceImage();
                                                } 
                                                else if (productUploadData.getMerchandType() == Utilities.MerchantType.Photo4RAND5R.ordinal() 
                                                		|| productUploadData.getMerchandType() == Utilities.MerchantType.Calendar.ordinal()){

                                                    uploadPhoto4rReferenceImage();
                                                }
                                                else {

                                                    uploadReferenceImage();
                                                }
                                            }

                                        });
                                        thread1.start();
                                    } else if (json instanceof JSONArray) {
                                    }
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                            // The error body, if any, goes to tracking; then network trouble is
                            // told apart from a server rejection.
                            String sResponse = "";
                            if (errorResponse != null) {
                                sResponse = new String(errorResponse);

                                googleAnalyticsTracker.sendTrackEvent("Summary Activity", "Order Failure", sResponse,
                                        orderId);
                            }

                            // Only these exact class names match, so a subclass such as
                            // SSLHandshakeException falls through to the message checks.
                            // String.valueOf turns a null message into "null", so contains never
                            // meets null.
                            if (e.getClass().getName().equals("javax.net.ssl.SSLException")
                                    || e.getClass().getName().equals("java.net.SocketTimeoutException")
                                    || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                                Global.ShowToastWeakInternet();
                            else {

                                // The host lookup case is found by the text UnknownHostException
                                // in the message, not by class.
                                if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                                    Global.ShowToastNoInternet();
                                else{
                                    
                                    // A server rejection with an empty body gets the shipping
                                    // address toast; otherwise a "detail" holding a "phone_number"
                                    // array shows its first message, e.g. {"detail":
                                    // {"phone_number": ["msg"]}} shows "msg".
                                    if(sResponse.isEmpty())
                                    {
                                        Global.ShowToast("Please check your shipping address and try again.");
                                    }
                                    else
                                    {
                                        JSONObject jsonObject;
                                        try {
                                            jsonObject = new JSONObject(sResponse);
                                            
                                            if(jsonObject.has("detail")){
                                                
                                                // detail is read as text and parsed again, so it may
                                                // be a nested object or a string holding one; a
                                                // detail that is not JSON is printed and gives no
                                                // toast.
                                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("detail"));
                                                
                                                if(jsonObject1.has("phone_number")){
                                        		try {
                                					Global.ShowToast(new JSONArray(jsonObject1.getString("phone_number")).get(0).toString());
                                				} catch (JSONException e1) {
                                					e1.printStackTrace();
                                				}
                                

                                                }
                                                else
                                                    Global.ShowToast("Please check your shipping address and try again.");
                                            }
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    
                                // Only server rejections close the screen; weak or missing
                                // connections leave it open for another try.
                                finish();
                                }
        }
                        }

                        @Override
                        public void onFinish() {

                            // Runs after onSuccess or onFailure. For photo books the loader is
                            // left for the originals thread to remove.
                            if (!productUploadData.getIsPhotoBook()) {

                                if (utility != null)
                                    utility.removeLoader();
                            }
                        }
                    });
        }
        else{

            Global.ShowToastNoInternet();
        }
        
    }
    
    
    /**
     * Checks redemptionPoints against the order's full points price and the user's balance, then
     * deducts it on screen before asking the server. Example: an order of 5,000 pts and a balance
     * of 3,000; redeeming 2,000 passes, totalPointRedeemed grows by 2,000 and the label shows
     * 1,000 left, while 4,000 is refused for exceeding the balance. Zero passes and is sent as is.
     */
    public void redeemPointCalculate(){

        int user_points = currentUser.points;
        
        // The test uses _total_points itself rather than what earlier redemptions left, and
        // currentUser.points, which those redemptions already reduced.
        if(redemptionPoints>_total_points || redemptionPoints > user_points){

            Global.ShowToast("You don't have enough points to redeem.");
            return;
        }
        else{
            

            totalPointRedeemed = totalPointRedeemed + redemptionPoints;
            int i = _total_points - totalPointRedeemed;

            DecimalFormat formatter = new DecimalFormat("#,###,###");

            
            String points = formatter.format(totalPointRedeemed);
            
            
            // The balance drops before the server answers; getRedeemCalulation's failure path adds
            // the amount back.
            int cUserPoint = user_points - redemptionPoints;
            String left_points = formatter.format(cUserPoint);
            lbl_your_points.setText("(You have " + left_points + " pts)");
            
            currentUser.points = cUserPoint;
                
                try {
                    getRedeemCalulation();
                } catch (UnsupportedEncodingException e) { 

                    e.printStackTrace();
                }
        }
    
    }
    
    /**
     * Sum of points redeemed on this screen. A failed redeem subtracts its amount again, and
     * removing points credits the whole sum back and resets it to zero.
     */
    int totalPointRedeemed = 0;
    
    /**
     * Sends the redeemed amount and the order id as JSON to the points payment endpoint, from the
     * main thread so the replies below run there. Building the body can throw
     * UnsupportedEncodingException, which the caller prints.
     */
    public void getRedeemCalulation() throws UnsupportedEncodingException{
        
        if(Global.isConnected()){
            
            // amount is the number just redeemed, not the running total, so each request covers
            // one redemption.
            JSONObject pointJson = new JSONObject();

            try {
                pointJson.put("amount", redemptionPoints);
                pointJson.put("order", _order_id);
                
            } catch (JSONException e) { 

                e.printStackTrace();
            }

            StringEntity entity = new StringEntity(pointJson.toString());
            
            AsyncHttpClient client = new AsyncHttpClient(false,80,443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
     
			client.post(this,"https://api.printshop.example/v2/payment/point/", entity, "application/json",
                    new AsyncHttpResponseHandler() {

                        public void onStart() {
                            
                        	if(utility == null)
                        		utility = new Utilities();
                        	utility.addLoader(NewSummaryActivity.this);
                        }
                        
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        
                            if(response != null)
                            {
                                
                                // The field is disabled as soon as a reply body arrives, before
                                // parsing; btnRedeemPointRemoveClick reads that as points applied.
                                txt_redeem_points.setEnabled(false);
                                
                                String sResponse = new String(response);
                                
                                
                                try {
                                    Object json = new JSONTokener(sResponse).nextValue();

                                    
                                    if(json instanceof JSONObject){
                                        
                                        Map<String, Object> Obj = new HashMap<String, Object>();

                                        Iterator iter = ((JSONObject) json).keys();
                                        while (iter.hasNext()) {
                                            String oKey = (String) iter.next();
                                            String value = ((JSONObject) json).getString(oKey);

                                            Obj.put(oKey, value);
                                        }
                                        
                                        // order comes back as JSON text inside the flattened map
                                        // and is parsed again.
                                        JSONObject order = new JSONObject(Obj.get("order").toString());

                                        BigDecimal total_paid = new BigDecimal(order.get("total_paid").toString());
                                        BigDecimal total_price = new BigDecimal(order.get("total_price").toString());

                                        // The amount to pay is what is left after payments so far.
                                        // Example: total_price 120.00 with total_paid 30.00 leaves
                                        // 90.00. Both are parsed as exact decimals before the
                                        // subtraction.
                                        _total_price = total_price.subtract(total_paid).doubleValue();
                                        lbl_total_amount_to_pay.setText("MYR " + Utilities.convertTo2digitDecimal(String.valueOf(_total_price)));

                                        
                                        JSONObject jsonResponse = new JSONObject(Obj.get("status").toString());

                                        // On a Paid status the balance is saved and
                                        // CompletedActivity gets the summary through static
                                        // fields, with the product pk as pk. Pending leaves the
                                        // screen open with the new amount to pay.
                                        if(jsonResponse.get("name").toString().equals("Paid")){
                                            
                                        
                                            
                                            Global.ShowToast("Your product is on its way.\nWe have emailed you the invoice and details to your " + currentUser.email);
                                            User.saveUser(currentUser,NewSummaryActivity.this);
                                            
                                            Intent myIntent = new Intent(NewSummaryActivity.this, CompletedActivity.class);
                                            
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
                    
                                        }
                                        else if(jsonResponse.get("name").toString().equals("Pending"))
                                        {
                                        }
                                        
                                    }
                                    else if(json instanceof JSONArray){
                                        

                                    }
                    
                                } catch (JSONException e) { 

                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        
                            if(errorResponse != null) 
                            {
                                String sResponse = new String(errorResponse);  
                            }
                            
                            // Undoes redeemPointCalculate: totalPointRedeemed drops by
                            // redemptionPoints and the balance rises by it, e.g. from 1,000 back
                            // to 3,000 after a failed 2,000 redeem. This path leaves the points
                            // field as it was.
                            int user_points = currentUser.points;
                            
                            
                            totalPointRedeemed = totalPointRedeemed - redemptionPoints;
                            int i = _total_points - totalPointRedeemed;

                            DecimalFormat formatter = new DecimalFormat("#,###,###");

                            
                            String points = formatter.format(totalPointRedeemed);
                            
                            
                            int cUserPoint = user_points + redemptionPoints;
                            String left_points = formatter.format(cUserPoint);
                            lbl_your_points.setText("(You have " + left_points + " pts)");
                            
                            currentUser.points = cUserPoint;
                            
                            
                            // Same sorting of network errors as the order request, with a generic
                            // retry toast for everything else.
                            if (e.getClass().getName().equals("javax.net.ssl.SSLException")
                                    || e.getClass().getName().equals("java.net.SocketTimeoutException")
                                    || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                                Global.ShowToastWeakInternet();
                            else {

                                if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                                    Global.ShowToastNoInternet();
                                else
                                    Global.ShowToast("Oops, Please try again");
                            }
                        }
                        @Override
                        public void onFinish() {
                            
                        	if(utility != null)
                            	utility.removeLoader();
                                }
                            });
        }
        else{
            
            Global.ShowToastNoInternet();
        }
    }
    
    
    /**
     * Applies a promo code to the order from the main thread. Unlike getRedeemCalulation it
     * catches the encoding exception of the body itself, so callers need no try block.
     */
    public void getRedeemCodeCalulation(String redeemCode){
        
        if(Global.isConnected()){
            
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
            
            AsyncHttpClient client = new AsyncHttpClient(false,80,443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
     
			client.post(this,"https://api.printshop.example/v2/payment/promo/", entity, "application/json",
                    new AsyncHttpResponseHandler() {

                        public void onStart() {
                            
                        	if(utility == null)
                        		utility = new Utilities();
                        	utility.addLoader(NewSummaryActivity.this);
                        	            
                        }
                        
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                            if (response != null) {
                                
                                // The field is disabled as soon as a reply body arrives, and
                                // btnRedeemCodeRemoveClick reads that as a code applied.
                                txt_promoCode.setEnabled(false);
                                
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

                                        // order, payment and status come back as JSON text in the
                                        // flattened map and are parsed again; result stays text.
                                        JSONObject order = new JSONObject(Obj.get("order").toString());
                                        JSONObject payment = new JSONObject(Obj.get("payment").toString());

                                        JSONObject status = new JSONObject(Obj.get("status").toString());


                                        // result is compared as text, so only the JSON value true
                                        // or the string "true" counts; any other value leaves the
                                        // labels unchanged.
                                        String result = Obj.get("result").toString();
                                        
                                        if(result.equals("true")){
                                        
                                            // A code whose status reaches Paid completes the order
                                            // like the points path, with the same static fields
                                            // and the product pk.
                                            if(status.get("name").toString().equals("Paid")){
                                                
                                                Global.ShowToast("Your product is on its way.\nWe have emailed you the invoice and details to your " + currentUser.email);
                                                User.saveUser(currentUser,NewSummaryActivity.this);
                                                
                                                Intent myIntent = new Intent(NewSummaryActivity.this, CompletedActivity.class);
                                                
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
                                            }
                                            else
                                        	{
                                        		
                                        		// Otherwise the amount to pay becomes total_price
                                        		// minus total_paid, and the points label drops by
                                        		// the code's cash value converted with
                                        		// Global.getRateToPoint. _total_points itself is
                                        		// kept, so removing the code can restore the
                                        		// original label.
                                        		BigDecimal total_paid = new BigDecimal(order.get("total_paid").toString());
                                        		BigDecimal total_price = new BigDecimal(order.get("total_price").toString());
                                        		
                                        		// cash is parsed as a float, then widened to double
                                        		// for the conversion.
                                        		double coupon_cash = Float.parseFloat(payment.get("cash").toString());
                                        		_total_price = total_price.subtract(total_paid).doubleValue();
                                                
                                                // Example: if 5,000 pts less the conversion gives
                                                // 3,999.5, the whole number pattern rounds half even
                                                // to "4,000".
                                                double newPoints = (_total_points - Global.getRateToPoint(NewSummaryActivity.this,coupon_cash)); 
                                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                                String total_points = formatter.format(Double.parseDouble(String.valueOf(newPoints)));
                                                
                                                lbl_total_amount_to_pay.setText("MYR " + Utilities.convertTo2digitDecimal(String.valueOf(_total_price)));
                                                lbl_total_points_required.setText(total_points + " pts");
                                            }
                                        }
                                	
                                    } else if (json instanceof JSONArray) {
                                    }

                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        
                            // A JSON body with "detail" shows that text and returns, skipping the
                            // connection toasts; a body that is not JSON or lacks detail falls
                            // through to them.
                            if (errorResponse != null) {
                                
                                String sResponse = new String(errorResponse);
                                
                                JSONObject jsonResponse;
                                try {
                                    jsonResponse = new JSONObject(sResponse);
                                    Global.ShowToast(jsonResponse.get("detail").toString());
                                	return;
                                } catch (JSONException e1) { 
                                    e1.printStackTrace();
                                }
                            }
                            
                            if (e.getClass().getName().equals("javax.net.ssl.SSLException")
                                    || e.getClass().getName().equals("java.net.SocketTimeoutException")
                                    || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                                Global.ShowToastWeakInternet();
                            else {

                                if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                                    Global.ShowToastNoInternet();
                                else
                                    Global.ShowToast("Oops, Please try again");
                            }
                        }
                        @Override
                        public void onFinish() {
                            
                        	if(utility != null)
                            	utility.removeLoader();
                                }
                            });
        }
        else{
            
            Global.ShowToastNoInternet();
        }
    }
    

    /**
     * Deletes the order's promo payment, passing the order id as a query parameter. On a true
     * result the amount to pay is recomputed from the returned order and the points label goes
     * back to the total saved at order creation.
     */
    public void removeRedeemCodeCalulation(){
        
        if(Global.isConnected()){
            

            AsyncHttpClient client = new AsyncHttpClient(false,80,443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
     
			client.delete(this,"https://api.printshop.example/v2/payment/promo/?order="+_order_id, new AsyncHttpResponseHandler(){
            	
                public void onStart() {
                    
                	if(utility == null)
                		utility = new Utilities();
                	utility.addLoader(NewSummaryActivity.this);
                }
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    if (response != null) {
                        
                        
                        String sResponse = new String(response);
                        
                        try {
                            Object json = new JSONTokener(sResponse).nextValue();

                            
                            if(json instanceof JSONObject){
                                
                                Map<String, Object> Obj = new HashMap<String, Object>();

                                Iterator iter = ((JSONObject) json).keys();
                                while (iter.hasNext()) {
                                    String oKey = (String) iter.next();
                                    String value = ((JSONObject) json).getString(oKey);

                                    Obj.put(oKey, value);
                                }
                                
                                JSONObject order = new JSONObject(Obj.get("order").toString());

                                String result = Obj.get("result").toString();
                                
                                if(result.equals("true")){
                                
                                    txt_promoCode.setText("");
                                    txt_promoCode.setEnabled(true);

                                    // Both values are parsed as exact decimals before the
                                    // subtraction.
                                    BigDecimal total_paid = new BigDecimal(order.get("total_paid").toString());
                                    BigDecimal total_price = new BigDecimal(order.get("total_price").toString());

                                    _total_price = total_price.subtract(total_paid).doubleValue();
                                    lbl_total_amount_to_pay.setText("MYR " + Utilities.convertTo2digitDecimal(String.valueOf(_total_price)));

                                    // fixed_total_points is the grouped text saved from the order
                                    // reply, so the label shows the full points price again.
                                    lbl_total_points_required.setText(fixed_total_points + " pts");
                                }
                            }
                            else if(json instanceof JSONArray){
                            }
            
                        } catch (JSONException e) { 
                            e.printStackTrace();
                        }
                    
                        
                    }
                }
                // A failure only shows a toast; the field stays disabled, so the code still counts
                // as applied and the button can send the removal again.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                

                    if (e.getClass().getName().equals("javax.net.ssl.SSLException")
                            || e.getClass().getName().equals("java.net.SocketTimeoutException")
                            || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                        Global.ShowToastWeakInternet();
                    else {

                        if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                            Global.ShowToastNoInternet();
                        else
                            Global.ShowToast("Oops, Please try again");
                    }
                }
                @Override
                public void onFinish() {
                    
                	if(utility != null)
                    	utility.removeLoader();
                }
			});
        }
        else{
            
            Global.ShowToastNoInternet();
        }
    }
    
    /**
     * Deletes the order's points payment. Any object reply credits totalPointRedeemed back to the
     * balance, resets it and sets the amount to pay from the returned order.
     */
    public void removeRedeemPointCalulation(){
        
        if(Global.isConnected()){
            

            AsyncHttpClient client = new AsyncHttpClient(false,80,443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
     
			client.delete(this,"https://api.printshop.example/v2/payment/point/?order="+_order_id, new AsyncHttpResponseHandler(){
				
                public void onStart() {
                    
                	if(utility == null)
                		utility = new Utilities();
                	utility.addLoader(NewSummaryActivity.this);
                }
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    
                
                    if(response != null) 
                    {
                           
                        String sResponse = new String(response);   
                        
                        
                        try {
                            Object json = new JSONTokener(sResponse).nextValue();

                            
                            if(json instanceof JSONObject){
                                
                                Map<String, Object> Obj = new HashMap<String, Object>();

                                Iterator iter = ((JSONObject) json).keys();
                                while (iter.hasNext()) {
                                    String oKey = (String) iter.next();
                                    String value = ((JSONObject) json).getString(oKey);

                                    // Values are kept as text for the order read below.
                                    Obj.put(oKey, value);
                                }
                                
                                int user_points = currentUser.points;
                        
                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                
                                // Example: a balance of 1,000 after redeeming 1,500 and then 500
                                // goes back to 3,000.
                                int cUserPoint = user_points + totalPointRedeemed;
                                String left_points = formatter.format(cUserPoint);
                                lbl_your_points.setText("(You have " + left_points + " pts)");
                                
                                currentUser.points = cUserPoint;
                                // Every redeemed point is back, and the amount to pay is the
                                // server's remainder again, as after removing a promo code.
                                totalPointRedeemed = 0;
                                JSONObject order = new JSONObject(Obj.get("order").toString());
                                _total_price = new BigDecimal(order.get("total_price").toString()).subtract(new BigDecimal(order.get("total_paid").toString())).doubleValue();
                                lbl_total_amount_to_pay.setText("MYR " + Utilities.convertTo2digitDecimal(String.valueOf(_total_price)));
                            }
                            else if(json instanceof JSONArray){
                            }
            
                        } catch (JSONException e) { 
                            e.printStackTrace();
                        }
                        
                            
                    }
                }
                // On failure the deducted points stay deducted on screen, while the button had
                // already cleared and enabled the field.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    if (e.getClass().getName().equals("javax.net.ssl.SSLException")
                            || e.getClass().getName().equals("java.net.SocketTimeoutException")
                            || String.valueOf(e.getLocalizedMessage()).contains("timed out"))
                        Global.ShowToastWeakInternet();
                    else {

                        if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException"))
                            Global.ShowToastNoInternet();
                        else
                            Global.ShowToast("Oops, Please try again");
                    }
                }
                @Override
                public void onFinish() {
                    
                	if(utility != null)
                    	utility.removeLoader();
                }
            });
            
        
        }
        else{
            
            Global.ShowToastNoInternet();
        }
    }
    
    
    
    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * Update the item with reference and original url
     */
    public void getUpdateItemDetail() throws UnsupportedEncodingException {
        
        // Sends a PUT to this order with the item pks, quantities and reference and original URL
        // pairs once both uploads are complete. Neither reply changes the screen. Building the
        // body can throw UnsupportedEncodingException, which messageHandlerUpdateDetail prints.
        if (Global.isConnected()) {

            if (productUploadData.getMultipleItems()) {

                // Multi-item names containing "photo 4r" or "calendar" send one item under the
                // first pk, matching the single item created for them, with URL pair i for each
                // quantity entry; both URL lists need at least as many entries as the quantity
                // list.
                if (productUploadData.getName().toLowerCase().contains("photo 4r")
                        || productUploadData.getName().toLowerCase().contains("calendar")) {
                    
                    
                    JSONArray items = new JSONArray();
                    JSONObject itemDetail = new JSONObject();

                    try {
                        
                        JSONObject item = new JSONObject();
                        JSONArray images = new JSONArray();

                        item.put("quantity", productUploadData.getQuantity_for_multiple_items().size());
                        item.put("pk", pks.get(0));

                        for (int i = 0; i < productUploadData.getQuantity_for_multiple_items().size(); i++) {

                            JSONObject image = new JSONObject();
                            // Every backslash is stripped from the URL text before it goes into
                            // the body.
                            image.put("reference", reference_url.get(i).replace("\\", ""));
                            image.put("original", orignal_url.get(i).replace("\\", ""));

                            images.put(image);
                        }

                        item.put("images", images);
                        items.put(item);

                        itemDetail.put("items", items);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    StringEntity entity = new StringEntity(itemDetail.toString());

                    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                    PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
                    client.setCookieStore(myCookieStore);
                    client.setTimeout(Global.TIME_OUT);

                    client.put(this, "https://api.printshop.example/v2/order/" + _order_id + "/", entity, "application/json",
                            new AsyncHttpResponseHandler() {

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

                                    if (errorResponse != null) {

                                        String sResponse = new String(errorResponse);
                                    }
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                } else {
                    
                    
                    JSONArray items = new JSONArray();
                    JSONObject itemDetail = new JSONObject();

                    try {

                        // Other multi-item orders send one item per quantity entry, each with its
                        // own pk from the order reply and the URL pair at the same index: entry 0
                        // gets pks.get(0), reference 0 and original 0.
                        for (int i = 0; i < productUploadData.getQuantity_for_multiple_items().size(); i++) {
                            
                            JSONObject item = new JSONObject();
                            item.put("quantity",Integer.parseInt( productUploadData.getQuantity_for_multiple_items().get(i)));
                            item.put("pk", pks.get(i));
                            
                            JSONArray images = new JSONArray();
                            JSONObject image = new JSONObject();
                            image.put("reference", reference_url.get(i).replace("\\", ""));
                            image.put("original", orignal_url.get(i).replace("\\", ""));

                            images.put(image);
                            
                            item.put("images", images);
                            
                            items.put(item);
                        }
                        
                        itemDetail.put("items", items);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    StringEntity entity = new StringEntity(itemDetail.toString());

                    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                    PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
                    client.setCookieStore(myCookieStore);
                    client.setTimeout(Global.TIME_OUT);

                    client.put(this, "https://api.printshop.example/v2/order/" + _order_id + "/", entity, "application/json",
                            new AsyncHttpResponseHandler() {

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

                JSONArray item = new JSONArray();
                JSONObject itemDetail = new JSONObject();

                JSONArray images = new JSONArray();
                
                // A single item's images pair the two URL lists. One reference with one original
                // gives one pair; one reference with several originals repeats that reference for
                // each, e.g. 1 and 3 give three pairs sharing the reference.
                if (reference_url.size() == 1) {
                    
                    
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
                        
                    } else {
                        
                        for (int i = 0; i < orignal_url.size(); i++) {
                            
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
                    

                    
                } else if (orignal_url.size() == reference_url.size()) {
                    
                    
                    // Equal list sizes pair by index; two empty lists give an empty image list.
                    for (int i = 0; i < orignal_url.size(); i++) {
                        
                        JSONObject image = new JSONObject();

                        try {
                            image.put("reference", reference_url.get(i).replace("\\", ""));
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
                else {
                    
                    // Otherwise each original takes the reference at its index, or an empty string
                    // once references run out: 2 references and 4 originals give references for
                    // pairs 0 and 1 and "" for 2 and 3. References beyond the originals are left
                    // out.
                    for (int i = 0; i < orignal_url.size(); i++) {
                        
                        JSONObject image = new JSONObject();

                        try {
                            
                            if (i < reference_url.size()) {
                                image.put("reference", reference_url.get(i).replace("\\", ""));
                            } else {
                                image.put("reference", "");
                            }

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

                try {
                    // objectDetail already holds the item pk from the order reply; the images
                    // complete the one item in the items array.
                    objectDetail.put("images", images);
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                try {
                    item.put(objectDetail);
                    itemDetail.put("items", item);
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                StringEntity entity = new StringEntity(itemDetail.toString());

                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
                client.setCookieStore(myCookieStore);
                client.setTimeout(Global.TIME_OUT);

                client.put(this, "https://api.printshop.example/v2/order/" + _order_id + "/", entity, "application/json",
                        new AsyncHttpResponseHandler() {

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
     * Shows the first reference bitmap full screen in a popup that the close button dismisses. Any
     * exception while building it is printed instead of shown.
     */
    public void btnReferenceImageOnClick(View v) {

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.summery_reference_image_popup,
                    (ViewGroup) findViewById(R.id.popup_element));

            final PopupWindow pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    true);
            // The popup is match-parent both ways and centred, with a y offset of 100.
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
     * Shows the tapped row's image in the same full screen popup. A row bitmap is used as is;
     * otherwise Picasso loads the path as a URL or as a local file.
     */
    private void showReferenceImagePopup(int position) {

        try {
            // position indexes summaryProducts directly, in the order the rows were built.
            SummaryProduct summaryProduct = summaryProducts.get(position);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.summery_reference_image_popup,
                    (ViewGroup) findViewById(R.id.popup_element));

            final PopupWindow pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    true);
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 100);

            Button btnClosePopup = (Button) layout.findViewById(R.id.btn_close);

            ImageView img_ref = (ImageView) layout.findViewById(R.id.img_ref);
            
            // A bitmap row is shown from memory even when its URL flag is also set.
            if(summaryProduct.getIsBitmap()){
                
                img_ref.setImageBitmap(summaryProduct.getBitmapImg());
            }
            else if(summaryProduct.getIsUrl()){
                                
                // RGB_565 stores two bytes a pixel instead of four, and both policies skip cached
                // copies in memory and on disk, so each opening loads the image again; the
                // placeholder shows until it arrives.
                Picasso.with(this).load(summaryProduct.getPath()).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.imageplaceholder).into(img_ref);
            } else {
                
                Picasso.with(this).load(new File(summaryProduct.getPath())).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.imageplaceholder).into(img_ref);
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
    
    /**
     * Runs on the originals worker thread for photo books. It asks the main thread to show an
     * "Uploading Photo(s)" loader, then loads each original from its URL or file and uploads it
     * with the blocking client, in list order.
     */
    public void uploadPhotoBookOrignalImage() {

    	// The helper thread only posts to runOnUiThread, so the loader appears on the main thread
    	// while this loop starts without waiting for it.
    	Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
    			    		
            	runOnUiThread(new Runnable() { 
            		@Override
            		public void run() {
						if(utility==null)
				            utility = new Utilities();
						utility.addLoaderWithLoadingText(NewSummaryActivity.this,"Uploading Photo(s)");
            		}
            	});

            }
        });
        thread.start();
        
    	// The loop goes over getOrignal_images rather than the bitmap list, so photo book
    	// originals are loaded here from their paths.
    	for (MultipleImage multipleImage : productUploadData.getOrignal_images()) {

            Bitmap bitmap_images = null;

            // Remote images are downloaded and decoded, and local ones are decoded from their file
            // path. Data that cannot be fetched or decoded leaves bitmap_images null, and the image
            // is skipped.
            if(multipleImage.getIsUrl()){
	            // The download runs on this worker thread, and closeConnection is called in
	            // finally whether decoding worked or not.
	            HttpURLConnection connection = null;
	            InputStream input = null;
	            try {
	                URL url = new URL(multipleImage.getPhotoPath());
	                connection = (HttpURLConnection) url.openConnection();
	                connection.setDoInput(true);
	                connection.connect();
	                input = connection.getInputStream();
	
	                bitmap_images = BitmapFactory.decodeStream(input);
	                
	            } catch (MalformedURLException e2) {
	                e2.printStackTrace();
	            } catch (IOException e2) {
	                e2.printStackTrace();
	            } finally {
	                Utilities.closeConnection(input, connection);
	            }
            }
            else{
            	
            	BitmapFactory.Options bmOptions = new BitmapFactory.Options();

            	bitmap_images = BitmapFactory.decodeFile(multipleImage.getPhotoPath(), bmOptions);
            }

            if (bitmap_images == null) {
                continue;
            }

            // Resized with the 1280 limit like the other originals.
            Bitmap newImg = Utilities.getResizedBitmap(bitmap_images, PHOTO_SIZE);
	             
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            newImg.compress(CompressFormat.JPEG, 90, bos); 
	            byte[] bitmapdata = bos.toByteArray();
	            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
	
	            AsyncHttpClient client = new SyncHttpClient(false,80,443);
				PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
				client.setCookieStore(myCookieStore);
				client.setTimeout(Global.TIME_OUT);
	     
	            RequestParams params = new RequestParams();
	            
	            
	            params.put("image", bs, "image.jpg");
	            params.setForceMultipartEntityContentType(true);
	
	            // The resized bitmap is recycled once its JPEG bytes are in bitmapdata; the upload
	            // reads only from that array.
	            newImg.recycle(); 
	            
	            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
	                
	                @Override
	                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	                
	                    if(response != null)
	                    {
	                        String sResponse = new String(response);
	                        
	                        try {
	                            JSONObject jSONObject = new JSONObject(sResponse);
	                            
	                            
	                            orignal_url.add(jSONObject.getString("url"));
	                            synchronized (NewSummaryActivity.this) {
	                                orignal_image_uploaded_count++;
	                                // Photo book totals are the sizes of getOrignal_images and
	                                // getRef_images, the lists the two photo book loops walk.
	                                if (orignal_image_uploaded_count == productUploadData.getOrignal_images()
	                                        .size() && ref_image_uploaded_count == productUploadData.getRef_images().size()) {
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
	                    if(errorResponse != null)
	                    {
	                        String sResponse = new String(errorResponse);
	                    }
	                }
	                @Override
	                public void onFinish() {
	                }
				};
	
				responseHandler.setUseSynchronousMode(true);
				client.post("https://api.printshop.example/v2/order/upload_image", params, responseHandler); 
        } 
	    }
    
    
    /**
     * Turns each photo book reference into a framed 512 by 512 page and uploads it, on the
     * references worker thread. count numbers the content pages, and originalCount counts every
     * reference handled so far, front cover included.
     */
    public void uploadPhotoBookReferenceImage(){
        
        int count = 0;
        int originalCount = 0;
        
        for (MultipleImage multipleImage : productUploadData.getRef_images()) {

            Bitmap bitmap_images = null;
            
            // The front cover takes the prepared cover bitmap when there is one, without loading
            // its path; when there is none the bitmap stays null.
            if(multipleImage.getIsFrontCover()){
                
                if(productUploadData.getBitmap_ref_front_cover() != null)
                    bitmap_images = productUploadData.getBitmap_ref_front_cover();
            }
            else{
                
                
	            if(multipleImage.getIsUrl()){
	                HttpURLConnection connection = null;
	                InputStream input = null;
	                try {
	                    URL url = new URL(multipleImage.getPhotoPath());
	                    connection = (HttpURLConnection) url.openConnection();
	                    connection.setDoInput(true);
	                    connection.connect();
	                    input = connection.getInputStream();
	    
	                    bitmap_images = BitmapFactory.decodeStream(input);
	                    
	                } catch (MalformedURLException e2) {
	                    e2.printStackTrace();
	                } catch (IOException e2) {
	                    e2.printStackTrace();
	                } finally {
	                    Utilities.closeConnection(input, connection);
	                }
	            }
	            else{
	            	
	            	BitmapFactory.Options bmOptions = new BitmapFactory.Options();

	            	bitmap_images = BitmapFactory.decodeFile(multipleImage.getPhotoPath(), bmOptions);
	            }
            }

                // The page counters below frame each page by its place, so a page that cannot be
                // loaded ends the uploads here.
                if (bitmap_images == null) {
                    return;
                }

                // Pages start from a bitmap resized with the 250 limit.
                Bitmap newImg = Utilities.getResizedBitmap(bitmap_images, 250);
	            
	            Bitmap merge_image;
	            if(!multipleImage.getIsFrontCover()){
	            
	                // Example with three originals and the back cover flag: references [front
	                // cover, a, b, c] give the cover unframed, a as left page "1", b as right page
	                // "2", and c, reached when originalCount is 3, as the back cover "B".
	                if(originalCount == productUploadData.getOrignal_images().size() && productUploadData.getBackCover()){
	                    
	                    // A mutable copy of the resized bitmap goes into marge2Bitmap, whose new
	                    // 512 by 512 result replaces it.
	                    merge_image = newImg.copy(newImg.getConfig(), true);
	                    merge_image = marge2Bitmap(R.drawable.photobook_cover_back, merge_image, false, "B");
	                }
	                else{
	                    
	                    // Even counts take the left frame and odd the right, labelled count plus
	                    // one, so pages read 1, 2, 3; the back cover does not advance count.
	                    if(count%2==0){
	                        
	                        merge_image = newImg.copy(newImg.getConfig(), true);
	                        merge_image = marge2Bitmap(R.drawable.photobook_left,merge_image,false, String.valueOf(count + 1));
	                    }
	                    else{
	                        
	                        merge_image = newImg.copy(newImg.getConfig(), true);
	                        merge_image = marge2Bitmap(R.drawable.photobook_right,merge_image,false, String.valueOf(count + 1));
	                    }
	                    
	                    count++;
	                }
	            }
	            else{
	                
	                
	                // The front cover is uploaded without a frame or label.
	                merge_image = newImg.copy(newImg.getConfig(), true);
	            }
	            originalCount++;
                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                merge_image.compress(CompressFormat.JPEG, 90, bos); 
                byte[] bitmapdata = bos.toByteArray();
                ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

                AsyncHttpClient client = new SyncHttpClient(false,80,443);
    			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
    			client.setCookieStore(myCookieStore);
    			client.setTimeout(Global.TIME_OUT);
         
                RequestParams params = new RequestParams();
                
                
                params.put("image", bs, "image.jpg");
                params.setForceMultipartEntityContentType(true);

                // Both bitmaps are recycled after their JPEG bytes were taken.
                newImg.recycle();
                merge_image.recycle();
                AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
                    
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    
                        if(response != null)
                        {
                            String sResponse = new String(response);
                            
                            try {
                                JSONObject jSONObject = new JSONObject(sResponse);
                                
                                
                                reference_url.add(jSONObject.getString("url"));
                                // Counts against the same photo book list sizes as the originals
                                // loop.
                                synchronized (NewSummaryActivity.this) {
                                    ref_image_uploaded_count++;
                                    if (orignal_image_uploaded_count == productUploadData.getOrignal_images().size()
                                            && ref_image_uploaded_count == productUploadData.getRef_images().size())
                                        messageHandlerUpdateDetail.sendEmptyMessage(0);
                                }
                                    
                            } catch (JSONException e) {
                                
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        
                        uploadFailed();
                        if(errorResponse != null)
                        {
                            String sResponse = new String(errorResponse);
                        }
                    }
                    @Override
                    public void onFinish() {
                    }
                };

                responseHandler.setUseSynchronousMode(true);
                client.post("https://api.printshop.example/v2/order/upload_image", params, responseHandler); 
        } 
    }
    
    /**
     * Draws a frame resource and a photo onto a new 512 by 512 ARGB_8888 bitmap, with a black size
     * 20 label at x 20, baseline 250. The frame is stretched past the edges and the photo into the
     * square from 50 to 450 whatever its aspect; any exception is swallowed and the bitmap as far
     * as drawn, or null, is returned.
     */
    public Bitmap marge2Bitmap(int drawableId, Bitmap bitmap_photo, boolean isleft ,String text){
        
        Bitmap bitmap = null;
         
        try{
            
            bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);  
            
            Canvas c = new Canvas(bitmap);  
             
            Resources res = getResources();
            // The frame resource is decoded again on every call.
            Bitmap bitmap_frame = BitmapFactory.decodeResource(res, drawableId);
            
            Drawable drawable1 = new BitmapDrawable(bitmap_frame);
            Drawable drawable2 = new BitmapDrawable(bitmap_photo);
            
            // isleft stretches the frame from -40 to 562, 40 pixels past the top and left edges
            // and 50 past the bottom and right; the other layout goes to 552, 40 past every edge.
            if(isleft){
                
                drawable1.setBounds(-40, -40, 562, 562);  
                drawable2.setBounds(50, 50, 450, 450);    
             
                // The frame is drawn first so the photo covers its middle and the label goes on
                // top of both.
                drawable1.draw(c);
                
                drawable2.draw(c);
                Paint paint = new Paint();
                paint.setTextSize(20);
                paint.setColor(Color.BLACK);
                c.drawText(String.valueOf(text), 20, 250, paint);
            }
            else{
                
                drawable1.setBounds(-40, -40, 552, 552);  
                drawable2.setBounds(50, 50, 450, 450);    
             
                drawable1.draw(c);
                
                drawable2.draw(c);
                Paint paint = new Paint();
                paint.setTextSize(20);
                paint.setColor(Color.BLACK);
                
                c.drawText(String.valueOf(text), 20, 250, paint);
            }
        
        }catch(Exception e){}
             
        return bitmap;  
    }
    
    /**
     * Same drawing as the isleft layout of marge2Bitmap, but the label sits near the bottom at x
     * 180, baseline 490.
     */
    public Bitmap writeCoverPage(int drawableId, Bitmap bitmap_photo, String text){
        
        Bitmap bitmap = null;
         
        try{
            
            bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);  
            
            Canvas c = new Canvas(bitmap);  
             
            Resources res = getResources();
            Bitmap bitmap_frame = BitmapFactory.decodeResource(res, drawableId);
            
            Drawable drawable1 = new BitmapDrawable(bitmap_frame);
            Drawable drawable2 = new BitmapDrawable(bitmap_photo);
            
            
            
            drawable1.setBounds(-40, -40, 562, 562);  
            drawable2.setBounds(50, 50, 450, 450);    
         
            drawable1.draw(c);
            
            drawable2.draw(c);
            Paint paint = new Paint();
            paint.setTextSize(20);
            paint.setColor(Color.BLACK);
            c.drawText(String.valueOf(text), 180, 490, paint);
            
        
        }catch(Exception e){}
             
        return bitmap;  
    }
    
    /**
     * Sends a single item for photo book and calendar orders, with the same pairing of reference
     * and original URLs as the single item case of getUpdateItemDetail. Besides images,
     * objectDetail gets the merchandise pk and quantity, next to the item pk the order reply
     * stored.
     */
    public void getPhotoBookUpdateItemDetail() throws UnsupportedEncodingException {
        
        if (Global.isConnected()) {

            
            JSONArray item = new JSONArray();
            JSONObject itemDetail = new JSONObject();

            JSONArray images = new JSONArray();
            
            // Example of the pairing: 1 reference and 3 originals give three pairs sharing that
            // reference.
            if (reference_url.size() == 1) {
                
                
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
                    
                } else {
                    
                    for (int i = 0; i < orignal_url.size(); i++) {
                        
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
                

                
            } else if (orignal_url.size() == reference_url.size()) {
                
                for (int i = 0; i < orignal_url.size(); i++) {
                    
                    JSONObject image = new JSONObject();

                    try {
                        image.put("reference", reference_url.get(i).replace("\\", ""));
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
            else {
                
                for (int i = 0; i < orignal_url.size(); i++) {
                    
                    JSONObject image = new JSONObject();

                    try {
                        
                        if (i < reference_url.size()) {
                            image.put("reference", reference_url.get(i).replace("\\", ""));
                        } else {
                            image.put("reference", "");
                        }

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

            try {
                
                // Putting images replaces any images objectDetail held before.
                objectDetail.put("merchandise",  productUploadData.getPk());
                objectDetail.put("quantity",  productUploadData.getQuantity());
                objectDetail.put("images", images);
                
            } catch (JSONException e) {

                e.printStackTrace();
            }

            try {
                
                item.put(objectDetail);
                itemDetail.put("items", item);
            } catch (JSONException e) {

                e.printStackTrace();
            }

            // Building the body can throw UnsupportedEncodingException, which
            // messageHandlerUpdateDetail prints.
            StringEntity entity = new StringEntity(itemDetail.toString());

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.put(this, "https://api.printshop.example/v2/order/" + _order_id + "/", entity, "application/json",
                    new AsyncHttpResponseHandler() {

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

                            if (errorResponse != null) {

                                String sResponse = new String(errorResponse);
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        } else {

            Global.ShowToastNoInternet();
        }
    }

    /********************** CODE FOR PHOTO 4R & CALENDAR *********************************/
    public void uploadPhoto4rOrignalImage() {

    	// Runs on the originals worker thread for calendar and Photo4RAND5R orders, with the same
    	// loader request and per-image load, resize and blocking upload as the photo book
    	// originals loop.
    	Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
    			    		
            	runOnUiThread(new Runnable() { 
            		@Override
            		public void run() {
						if(utility==null)
				            utility = new Utilities();
						utility.addLoaderWithLoadingText(NewSummaryActivity.this,"Uploading Photo(s)");
            		}
            	});

            }
        });
        thread.start();
        
    	for (MultipleImage multipleImage : productUploadData.getOrignal_images()) {

            Bitmap bitmap_images = null;

            if(multipleImage.getIsUrl()){
	            HttpURLConnection connection = null;
	            InputStream input = null;
	            try {
	                URL url = new URL(multipleImage.getPhotoPath());
	                connection = (HttpURLConnection) url.openConnection();
	                connection.setDoInput(true);
	                connection.connect();
	                input = connection.getInputStream();
	
	                bitmap_images = BitmapFactory.decodeStream(input);
	                
	            } catch (MalformedURLException e2) {
	                e2.printStackTrace();
	            } catch (IOException e2) {
	                e2.printStackTrace();
	            } finally {
	                Utilities.closeConnection(input, connection);
	            }
            }
            else{
            	
            	BitmapFactory.Options bmOptions = new BitmapFactory.Options();

            	bitmap_images = BitmapFactory.decodeFile(multipleImage.getPhotoPath(), bmOptions);
            }
	
            // An original that cannot be fetched or decoded is skipped without a count or a toast.
            if (bitmap_images == null) {
                continue;
            }

            Bitmap newImg = Utilities.getResizedBitmap(bitmap_images, PHOTO_SIZE);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImg.compress(CompressFormat.JPEG, 90, bos); 
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

            AsyncHttpClient client = new SyncHttpClient(false,80,443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
     
            RequestParams params = new RequestParams();
            
            
            params.put("image", bs, "image.jpg");
            params.setForceMultipartEntityContentType(true);

            // Recycled after its JPEG bytes are in bitmapdata, which is all the upload reads.
            newImg.recycle(); 
            
            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                
                    if(response != null)
                    {
                        String sResponse = new String(response);
                        
                        try {
                            JSONObject jSONObject = new JSONObject(sResponse);
                            
                            
                            orignal_url.add(jSONObject.getString("url"));
                            synchronized (NewSummaryActivity.this) {
                                orignal_image_uploaded_count++;
                                // The reference total comes from getBitmap_ref_image, matching
                                // uploadPhoto4rReferenceImage.
                                if (orignal_image_uploaded_count == productUploadData.getOrignal_images()
                                        .size() && ref_image_uploaded_count == productUploadData.getBitmap_ref_image().size()) {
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
                    if(errorResponse != null)
                    {
                        String sResponse = new String(errorResponse);
                    }
                }
                @Override
                public void onFinish() {
                }
			};

			responseHandler.setUseSynchronousMode(true);
			client.post("https://api.printshop.example/v2/order/upload_image", params, responseHandler); 
        } 
    }
    
    
    /**
     * Uploads the reference bitmaps with the 300 limit for calendar and Photo4RAND5R orders; it
     * differs from uploadReferenceImage in measuring originals against getOrignal_images, the list
     * uploadPhoto4rOrignalImage walks.
     */
    public void uploadPhoto4rReferenceImage(){
        
        for(Bitmap bitmap_image : productUploadData.getBitmap_ref_image()){

            
            Bitmap newImg = Utilities.getResizedBitmap(bitmap_image, 300);
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();  
            newImg.compress(CompressFormat.JPEG, 90, bos); 
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

            AsyncHttpClient client = new SyncHttpClient(false,80,443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
     
            RequestParams params = new RequestParams();
            params.put("image", bs, "image.jpg");
            params.setForceMultipartEntityContentType(true);

            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                
                    if(response != null)
                    {
                        String sResponse = new String(response);
                        
                        try {
                            JSONObject jSONObject = new JSONObject(sResponse);
                            
                            
                            reference_url.add(jSONObject.getString("url"));
                            synchronized (NewSummaryActivity.this) {
                                ref_image_uploaded_count++;
                                if (orignal_image_uploaded_count == productUploadData.getOrignal_images()
                                        .size() && ref_image_uploaded_count == productUploadData.getBitmap_ref_image().size())
                                    messageHandlerUpdateDetail.sendEmptyMessage(0);
                            }
                            
                        } catch (JSONException e) {
                            
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    
                    uploadFailed();
                    if(errorResponse != null)
                    {
                        String sResponse = new String(errorResponse);
                    }
                }
                @Override
                public void onFinish() {
                }
			};

			
			responseHandler.setUseSynchronousMode(true);
			client.post("https://api.printshop.example/v2/order/upload_image", params, responseHandler); 
        }
        
    }
    
    
    /**
     * Builds and puts the same single item body as getPhotoBookUpdateItemDetail: the paired URLs
     * plus merchandise, quantity and the stored item pk. Building the body can throw
     * UnsupportedEncodingException to the caller.
     */
    public void getPhoto4rUpdateItemDetail() throws UnsupportedEncodingException {
        
        if (Global.isConnected()) {

            
            JSONArray item = new JSONArray();
            JSONObject itemDetail = new JSONObject();

            JSONArray images = new JSONArray();
            
            if (reference_url.size() == 1) {
                
                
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
                    
                } else {
                    
                    for (int i = 0; i < orignal_url.size(); i++) {
                        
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
                

                
            } else if (orignal_url.size() == reference_url.size()) {
                
                for (int i = 0; i < orignal_url.size(); i++) {
                    
                    JSONObject image = new JSONObject();

                    try {
                        image.put("reference", reference_url.get(i).replace("\\", ""));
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
            else {
                
                for (int i = 0; i < orignal_url.size(); i++) {
                    
                    JSONObject image = new JSONObject();

                    try {
                        
                        if (i < reference_url.size()) {
                            image.put("reference", reference_url.get(i).replace("\\", ""));
                        } else {
                            image.put("reference", "");
                        }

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

            // objectDetail is a field, so keys from an earlier build stay unless overwritten here.
            try {
                
                objectDetail.put("merchandise",  productUploadData.getPk());
                objectDetail.put("quantity",  productUploadData.getQuantity());
                objectDetail.put("images", images);
                
            } catch (JSONException e) {

                e.printStackTrace();
            }

            try {
                
                item.put(objectDetail);
                itemDetail.put("items", item);
            } catch (JSONException e) {

                e.printStackTrace();
            }

            StringEntity entity = new StringEntity(itemDetail.toString());

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            client.setCookieStore(myCookieStore);
            client.setTimeout(Global.TIME_OUT);

            client.put(this, "https://api.printshop.example/v2/order/" + _order_id + "/", entity, "application/json",
                    new AsyncHttpResponseHandler() {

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

                            if (errorResponse != null) {

                                String sResponse = new String(errorResponse);
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        } else {

            Global.ShowToastNoInternet();
        }
    }
}
