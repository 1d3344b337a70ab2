/*
 * Shows the order confirmation: a product thumbnail, name, size and quantity from public static
 * fields, plus the address saved in the "bill_info" preferences. Both exits, Back and the
 * on-screen button, reset NewExploreAlbumActivity's search fields and restart
 * Global.landingActivity on a fresh task.
 */
package com.garsanor.dropp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsanor.dropp.Model.MerchandDetail;
import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;
import com.garsanor.dropp.Util.Utilities;

import java.util.ArrayList;

public class CompletedActivity extends BaseActivity {

	/**
	 * These static fields are never assigned in this class and are read only in onCreate, so they
	 * must be set before this activity starts.
	 */
	public static MerchandDetail merchandDetail;
	public static String pk;
	public static ArrayList<Bitmap> ref_image;
	public static ArrayList<Bitmap> orignal_image;
	public static String name;
	public static int quantity;
	public static double price;
	public static String size;
	public static String points;
	
	public User currentUser;
	public Utilities utility;
	TextView lbl_info_name,lbl_info_address1,lbl_info_address2,lbl_info_city,lbl_info_country,lbl_productName,lblsize,lbl_quantity;
	ImageView img_custom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completed);
		
		lbl_info_name = (TextView) findViewById(R.id.lbl_info_name);
		lbl_info_address1 = (TextView) findViewById(R.id.lbl_info_address1);
		lbl_info_address2 = (TextView) findViewById(R.id.lbl_info_address2);
		lbl_info_city = (TextView) findViewById(R.id.lbl_info_city);
		lbl_info_country = (TextView) findViewById(R.id.lbl_info_country);
		lbl_quantity = (TextView) findViewById(R.id.lbl_quantity);
		lbl_productName = (TextView) findViewById(R.id.lbl_productName);
		lblsize = (TextView) findViewById(R.id.lblsize);
		img_custom = (ImageView) findViewById(R.id.img_custom);
				
		// Shows only the first reference image. A null or empty list leaves the image from the
		// layout.
		if(ref_image != null && ref_image.size() > 0)
			img_custom.setImageBitmap(ref_image.get(0));
		
		// Built by plain string concatenation: quantity 0 shows "QTY : 0", and a null size shows
		// "Size : null".
		lbl_quantity.setText("QTY : "+quantity);
		lbl_productName.setText(name);
		lblsize.setText("Size : "+size);
		
		setAddressDetail();
	}

	private void setAddressDetail() {

		SharedPreferences sharedPref = getSharedPreferences("bill_info", MODE_PRIVATE);
		// Without a prior save, the labels keep their layout text. The country label shows the
		// stored name, not the spinner index.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_album_detail, menu);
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
		// Resets the search term to "" and the selected option to 0 before leaving.
		NewExploreAlbumActivity.searchTerm = "";
		NewExploreAlbumActivity.selectedOption = 0;
		Intent myIntent = new Intent(CompletedActivity.this,Global.landingActivity);
		// NEW_TASK with CLEAR_TASK empties the back stack, so Back from the landing screen cannot
		// return to these checkout screens.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(myIntent);
		finish();
	}

	public void goBack(View v) {
		Utilities.playButtonSound(getApplicationContext(), Utilities.SoundType.Click);

		// Repeats onBackPressed so that the on-screen button and system Back behave the same,
		// apart from the click sound.
		NewExploreAlbumActivity.searchTerm = "";
		NewExploreAlbumActivity.selectedOption = 0;
		Intent myIntent = new Intent(CompletedActivity.this, Global.landingActivity);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(myIntent);
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
