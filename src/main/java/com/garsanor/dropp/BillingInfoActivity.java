/*
 * Collects a billing address, prefills it from the signed-in user and from the "bill_info"
 * preferences, and hands an order bundle to NewSummaryActivity. Order data arrives through public
 * static fields, which this class reads but never assigns, so they must be set before btnNextClick
 * runs. btnNextClick checks the fields, saves them back to "bill_info", and then builds
 * ProductUploadData in one of three ways depending on merchandType. getAmountCalulation, run when
 * messageHandler receives a message, posts the address and one cart item as JSON to the order
 * endpoint. On success it saves the address and opens the summary in a similar way.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.MultipleImage;
import com.garsanor.dropp.Model.ProductUploadData;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.FabricAnalytic;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingInfoActivity extends BaseActivity {

	public Utilities utility;
	public User currentUser;
	EditText txtCity,txtZipCode,txtCountry,txtaddress1,txtaddress2,txtemail,txtfullname,txtPhoneNo;
	Spinner spinner;
	/**
	 * Display names parsed from R.array.countries. Spinner positions index into this list, and
	 * that position is what "country_idx" stores.
	 */
	ArrayList<String> countryNameList = new ArrayList<String>();
	/**
	 * Stays empty until the spinner listener reports a selection. btnNextClick refuses to continue
	 * while it is empty, and both save paths store it under "country".
	 */
	String selectedCountry = "";
	
	public static String color;
	public static MerchandDetail merchandDetail;
	public static String pk;
	public static ArrayList<Bitmap> ref_image;
	public static ArrayList<Bitmap> orignal_image;
	public static ArrayList<MultipleImage> orignal_image_items;
	public static String name;
	public static int quantity;
	public static String price;
	public static String size;
	public static String points;
	/**
	 * Created once for the class and never cleared here, so its contents persist across visits to
	 * this screen.
	 */
	public static ArrayList<String> quantity_for_multiple_items = new ArrayList<String>();
	public static boolean isMultipleItems = false;
	/**
	 * Compared against Utilities.MerchantType ordinals in btnNextClick. The default 0 equals the
	 * ordinal of whichever constant is declared first.
	 */
	public static int merchandType=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing_info);
		utility = new Utilities();
		currentUser = User.getUser(this);
		
		// Only the text before the first ':' is kept, so an entry "A:B" shows as "A". An entry
		// without a colon is kept whole.
		for (String country : getResources().getStringArray(R.array.countries)) {
		    String[] pairs = country.split(":");
			countryNameList.add(pairs[0].toString());
		}

		spinner = (Spinner) findViewById(R.id.countriesPicker);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout_country, countryNameList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(0);
        
        // This listener is the only place selectedCountry is assigned, including for the initial
        // and restored selections.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view,
        			int position, long id) {
            	selectedCountry = countryNameList.get(position);
            	spinner.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

		
        txtfullname = (EditText) findViewById(R.id.txtfullname);
		txtemail = (EditText) findViewById(R.id.txtemail);
		txtPhoneNo = (EditText) findViewById(R.id.txtPhoneNo);
		txtaddress1 = (EditText) findViewById(R.id.txtaddress1);
		txtaddress2 = (EditText) findViewById(R.id.txtaddress2);
		txtCity = (EditText) findViewById(R.id.txtCity);
		txtZipCode = (EditText) findViewById(R.id.txtZipCode);
		txtCountry = (EditText) findViewById(R.id.txtCountry);

		// Must run after the views above are bound, because it writes into them and into the
		// spinner.
		setUserDetails();
	}

	public void setUserDetails(){
		User currentUser = User.getUser(this);
		// Account email and phone are applied first. Saved billing values below overwrite them
		// whenever a previous save exists. The literal "null" string is treated as no phone
		// number.
		txtemail.setText(currentUser.email);
		if (currentUser.phoneNo != null && !currentUser.phoneNo.equals("null")) {
			txtPhoneNo.setText(currentUser.phoneNo);
		}
		
		SharedPreferences sharedPref = getSharedPreferences("bill_info", MODE_PRIVATE);
		// The "fullname" key marks that a save happened; both save paths write every key together.
		// Saved email and phone replace the account values even when they were saved empty.
		if(sharedPref.contains("fullname")){
			txtfullname.setText(sharedPref.getString("fullname", ""));
			txtemail.setText(sharedPref.getString("email", ""));
			txtPhoneNo.setText(sharedPref.getString("phoneno", ""));
			txtaddress1.setText(sharedPref.getString("address1", ""));
			txtaddress2.setText(sharedPref.getString("address2", ""));
			txtCity.setText(sharedPref.getString("city", ""));
			txtZipCode.setText(sharedPref.getString("zipcode", ""));
			// Restores by list position rather than by name, so the stored index only maps back to
			// the same country while R.array.countries keeps its order.
			spinner.setSelection(sharedPref.getInt("country_idx", 0));
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_album_detail, menu);
		// Returning false keeps the menu from being shown, even though it is inflated.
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

	
	public void goBack(View v) {
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);
		finish();
	}

	public void btnNextClick(View v){
		// Raw lengths are checked, while the values saved below are trimmed. A field holding only
		// spaces therefore passes here but is stored as "".
		if(txtfullname.getText().length() > 0 
				&& txtemail.getText().length() > 0 
				&& txtPhoneNo.getText().length() > 0 
				&& txtaddress1.getText().length() > 0 
				&& txtaddress2.getText().length() > 0 
				&& txtCity.getText().length() > 0 
				&& txtZipCode.getText().length() > 0 
				&& selectedCountry.length() > 0){
			
			SharedPreferences sharedPref = getSharedPreferences("bill_info", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("fullname", txtfullname.getText().toString().trim());
			editor.putString("email", txtemail.getText().toString().trim());
			editor.putString("phoneno", txtPhoneNo.getText().toString().trim());
			
			editor.putString("address1",txtaddress1.getText().toString().trim());
			editor.putString("address2", txtaddress2.getText().toString().trim());
			editor.putString("city", txtCity.getText().toString().trim());
			editor.putString("zipcode", txtZipCode.getText().toString().trim());
			editor.putString("country", selectedCountry);
			// Stored so setUserDetails can restore the spinner position on the next visit.
			editor.putInt("country_idx", spinner.getSelectedItemPosition());
			// commit writes synchronously, so the values are already persisted before the next
			// activity starts and reads them.
			editor.commit();
			
			// This path only starts the summary. It does not assign
			// NewSummaryActivity.productUploadData, so that static field keeps whatever value it
			// already holds.
			if(merchandType == Utilities.MerchantType.PhotoBook.ordinal())
			{
				Intent myIntent = new Intent(BillingInfoActivity.this,NewSummaryActivity.class);
				startActivity(myIntent);
			}
			
			else if (merchandType == Utilities.MerchantType.Photo4RAND5R.ordinal()
					|| merchandType == Utilities.MerchantType.Calendar.ordinal()){
				FabricAnalytic fabricAnalytic = FabricAnalytic.getInstance();
				// Logs an event named after the merchandise, with sub category, size and colour
				// attributes. merchandDetail must be non-null here.
				fabricAnalytic.addCustomEventAndAttribute(merchandDetail.getName(),
				        "sub_cat",merchandDetail.getSub_key(), "size",size, "color",color);
				
				ProductUploadData productUploadData = new ProductUploadData();
				productUploadData.setMerchandDetail(merchandDetail);
				productUploadData.setPk(pk);
				productUploadData.setBitmap_ref_image(ref_image);
				// These two merchandise types pass the MultipleImage list, whereas the else branch
				// passes the Bitmap list through setBitmap_orignal_image.
				productUploadData.setOrignal_images(orignal_image_items);
				productUploadData.setName(name);
				productUploadData.setQuantity(quantity);
				productUploadData.setPrice(price);
				productUploadData.setPoints(points);
				productUploadData.setSize(size);
				productUploadData.setColor(color);
				productUploadData.setQuantity_for_multiple_items(quantity_for_multiple_items);
				productUploadData.setMultipleItems(isMultipleItems);
				productUploadData.setIsPhotoBook(false);
				productUploadData.setMerchandType(merchandType);

				Intent myIntent = new Intent(BillingInfoActivity.this,NewSummaryActivity.class);
				// The bundle reaches the next screen through a static field assigned before
				// startActivity, not through intent extras.
				NewSummaryActivity.productUploadData = productUploadData;
				startActivity(myIntent);
			}
			else{
				FabricAnalytic fabricAnalytic = FabricAnalytic.getInstance();
				fabricAnalytic.addCustomEventAndAttribute(merchandDetail.getName(),
				        "sub_cat",merchandDetail.getSub_key(), "size",size, "color",color);
				
				ProductUploadData productUploadData = new ProductUploadData();
				productUploadData.setMerchandDetail(merchandDetail);
				productUploadData.setPk(pk);
				productUploadData.setBitmap_ref_image(ref_image);
				productUploadData.setBitmap_orignal_image(orignal_image);
				productUploadData.setName(name);
				productUploadData.setQuantity(quantity);
				productUploadData.setPrice(price);
				productUploadData.setPoints(points);
				productUploadData.setSize(size);
				productUploadData.setColor(color);
				productUploadData.setQuantity_for_multiple_items(quantity_for_multiple_items);
				productUploadData.setMultipleItems(isMultipleItems);
				productUploadData.setIsPhotoBook(false);
				productUploadData.setMerchandType(merchandType);

				Intent myIntent = new Intent(BillingInfoActivity.this,NewSummaryActivity.class);
				NewSummaryActivity.productUploadData = productUploadData;
				startActivity(myIntent);
			}
		}
		else{
			Global.ShowToast("Please enter all the details to continue.");
		}
	}
	
	/**
	 * Posts the address and a single cart line to the order endpoint when connected; otherwise it
	 * only shows the no-internet toast. UnsupportedEncodingException is declared because the
	 * StringEntity constructor can throw it.
	 */
	public void getAmountCalulation() throws UnsupportedEncodingException {
		
		if (Global.isConnected()) {

			JSONObject jsonParams = new JSONObject();

			
			// A JSONException is only printed, so the request still goes out with whatever keys
			// were added before the failure.
			try {
				jsonParams.put("full_name", txtfullname.getText().toString());
				jsonParams.put("phone_number", txtPhoneNo.getText().toString());
				jsonParams.put("city", txtCity.getText().toString());
				jsonParams.put("country", selectedCountry);
				jsonParams.put("zipcode",txtZipCode.getText().toString());
				jsonParams.put("billing_address1", txtaddress1.getText().toString());
				jsonParams.put("billing_address2", txtaddress2.getText().toString());
				

				// Holds exactly one cart entry: merchandise pk, quantity, and one image object
				// whose reference and original are empty strings.
				JSONArray items = new JSONArray();

				JSONObject cart = new JSONObject();
				cart.put("merchandise", pk);
				cart.put("quantity", quantity);

				JSONArray jarray = new JSONArray();
				JSONObject jsonO = new JSONObject();
				jsonO.put("reference", "");
				jsonO.put("original", "");

				jarray.put(jsonO);

				cart.put("images", jarray);

				items.put(cart);

				jsonParams.put("items", items);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			StringEntity entity = new StringEntity(jsonParams.toString());

			// Uses ports 80 and 443 for http and https. The persistent cookie store resends
			// cookies kept from earlier requests, across app launches.
			AsyncHttpClient client = new AsyncHttpClient(false,80,443);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.setTimeout(Global.TIME_OUT);
			client.post(this, "https://api.app.example/v2/order/", entity, "application/json", new AsyncHttpResponseHandler() {
								
				@Override
				public void onStart() {
					// Recreates utility if it is null, so the loader added here can be removed in
					// onFinish.
					if(utility == null)
						utility = new Utilities();
					utility.addLoader(BillingInfoActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					
					// A success with a null body does nothing: nothing is saved and there is no
					// navigation.
					if(response != null){
						
						new String(response);

						SharedPreferences sharedPref = getSharedPreferences("bill_info", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						// Unlike btnNextClick, these values are saved untrimmed.
						editor.putString("fullname", txtfullname.getText().toString());
						editor.putString("email", txtemail.getText().toString());
						editor.putString("phoneno", txtPhoneNo.getText().toString());
						
						editor.putString("address1",txtaddress1.getText().toString());
						editor.putString("address2", txtaddress2.getText().toString());
						editor.putString("city", txtCity.getText().toString());
						editor.putString("zipcode", txtZipCode.getText().toString());
						editor.putString("country", selectedCountry);
						editor.putInt("country_idx", spinner.getSelectedItemPosition());
						editor.commit();

						// This bundle sets neither color, merchandType nor isPhotoBook, unlike the
						// bundles built in btnNextClick.
						ProductUploadData productUploadData = new ProductUploadData();
						productUploadData.setMerchandDetail(merchandDetail);
						productUploadData.setPk(pk);
						productUploadData.setBitmap_ref_image(ref_image);
						productUploadData.setBitmap_orignal_image(orignal_image);
						productUploadData.setName(name);
						productUploadData.setQuantity(quantity);
						productUploadData.setPrice(price);
						productUploadData.setPoints(points);
						productUploadData.setSize(size);
						productUploadData.setQuantity_for_multiple_items(quantity_for_multiple_items);
						productUploadData.setMultipleItems(isMultipleItems);

						Intent myIntent = new Intent(BillingInfoActivity.this,NewSummaryActivity.class);
						NewSummaryActivity.productUploadData = productUploadData;
						startActivity(myIntent);

					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					if(errorResponse != null){
						new String(errorResponse);
					}
					// Matches exact class names, so a subclass such as SSLHandshakeException does
					// not match by name and falls through to the message checks. String.valueOf
					// turns a null message into "null", so these checks do not throw.
					if(e.getClass().getName().equals("javax.net.ssl.SSLException")||
							e.getClass().getName().equals("java.net.SocketTimeoutException")||
									String.valueOf(e.getLocalizedMessage()).contains("timed out")){
						Global.ShowToastWeakInternet();
					}
					else{
						// Anything that is not a timeout or SSL case is told apart by the text of
						// its message: "UnknownHostException" means no internet, and everything
						// else gets the generic retry toast.
						if(String.valueOf(e.getLocalizedMessage()).contains("UnknownHostException")){
							Global.ShowToastNoInternet();	
						}else{
							Global.ShowToast("Oops, Please try again");
						}	
					}
				}

				@Override
				public void onFinish() {
					
					// onFinish runs after both success and failure, so the loader is removed
					// either way.
					if(utility != null)
						utility.removeLoader();
				}
			});

		}else {
			Global.ShowToastNoInternet();
		}
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, the main
	 * thread, so getAmountCalulation runs there. Any message, whatever its contents, triggers a
	 * request.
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
	
	
	
}
